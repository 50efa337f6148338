/*
 * Looks up entries in a GBGeoRegion list by country name, country code or region code and returns
 * the first match. Each helper treats a null list as no match and falls back to an empty string,
 * -1 or null. Matching uses contentEquals, so it is exact and case-sensitive. The !! on the
 * compared field throws if an entry lacks that field.
 */
package com.obvizo.v2.commerce.core.utils

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

object ShippingUtils {

    /**
     * Keeps the list order, so positions line up with the source list; a null list gives an empty
     * list.
     */
    fun getCountriesNameList(geoRegion: List<GBGeoRegion>?): List<String> {
        val countryNameList = arrayListOf<String>()
        if (geoRegion != null) {
            for (g in geoRegion) {
                countryNameList.add(g.countryName)
            }
        }
        return countryNameList
    }

    fun getCountryCodeByName(geoRegion: List<GBGeoRegion>?, countryName: String): String {
        if (geoRegion != null) {
            for (g in geoRegion) {
                if (g.countryName!!.contentEquals(countryName)) {
                    return g.countryCode
                }
            }
        }
        return ""
    }

    fun getCountryNameByCode(geoRegion: List<GBGeoRegion>?, countryCode: String): String {
        if (geoRegion != null) {
            for (g in geoRegion) {
                if (g.countryCode!!.contentEquals(countryCode)) {
                    return g.countryName
                }
            }
        }
        return ""
    }

    /**
     * Returns the position of the first region whose regionCode equals stateCode, or -1, the same
     * sentinel List.indexOf uses.
     */
    fun getIndexOfStateCode(geoRegion: List<GBGeoRegion>?, stateCode: String): Int {
        if (geoRegion != null) {
            for (g in geoRegion) {
                if (g.regionCode!!.contentEquals(stateCode)) {
                    return geoRegion.indexOf(g)
                }
            }
        }
        return -1
    }

    fun getGeoRegionFromCountryCode(geoRegion: List<GBGeoRegion>?, countryCode: String): GBGeoRegion? {
        if (geoRegion != null) {
            for (g in geoRegion) {
                if (g.countryCode!!.contentEquals(countryCode)) {
                    return g
                }
            }
        }
        return null
    }
}
