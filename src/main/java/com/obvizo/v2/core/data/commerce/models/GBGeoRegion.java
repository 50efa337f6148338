package com.obvizo.v2.core.data.commerce.models;

import java.text.Collator;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * A country (shipping countries) or a region of a country (geo regions):
 * {"country_code", "country_name", "region_code", "region_name", "nb_regions"}.
 */
public class GBGeoRegion extends AbsCommerceBaseModel {

    /** Sorts regions by name, in the device's alphabetical order. */
    public static class RegionNameComparator implements Comparator<GBGeoRegion> {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(GBGeoRegion first, GBGeoRegion second) {
            String firstName = first != null && first.regionName != null ? first.regionName : "";
            String secondName = second != null && second.regionName != null ? second.regionName : "";
            return collator.compare(firstName, secondName);
        }
    }

    private String countryCode;
    private String countryName;
    private String regionCode;
    private String regionName;
    private int nbRegions;

    public GBGeoRegion(JSONObject jsonObject) {
        super(jsonObject);
        countryCode = optString(mJsonObject, "country_code", "");
        countryName = optString(mJsonObject, "country_name", "");
        regionCode = optString(mJsonObject, "region_code", "");
        regionName = optString(mJsonObject, "region_name", "");
        nbRegions = optInt(mJsonObject, "nb_regions", 0);
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    /** How many regions the country has (0: no region to choose). */
    public int getNbRegions() {
        return nbRegions;
    }
}
