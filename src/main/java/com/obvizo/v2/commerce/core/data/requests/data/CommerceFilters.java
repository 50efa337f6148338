/*
 * Holds the filter state for one section, seeded from that section's filter criteria in Settings,
 * and turns it into request parameters. The constructor walks the criteria order once to set a
 * default sort, give each option, collection or tag criterion an empty selection list, and record
 * the configured price bounds along with a copy of them. getFiltersCount compares the current
 * state with that seed, and toQParamsString walks the same criteria order again to build a map of
 * query parameters.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommerceFilters {

    /**
     * Maps a criterion id to its list of selected values; initFilters creates entries only for
     * OPTIONS, COLLECTION and TAG criteria.
     */
    private Map activeOptions;

    /**
     * The configured price bounds, kept so that getFiltersCount can tell whether the current
     * bounds have been moved.
     */
    private String originalMaxPrice;
    private String originalMinPrice;

    private String maxPrice;
    private String minPrice;

    private String[] sortings;
    private String sort;

    private String mSectionId;

    public CommerceFilters(String sectionId) {
        this.mSectionId = sectionId;
        initFilters();
    }

    private void initFilters() {
        this.activeOptions = new HashMap();
        for (String id : Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId)) {
            switch (Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, id)) {
                case SORT: {
                    this.sortings = Settings.getGbsettingsSectionsFiltersCriteriaDisplayedSortings(mSectionId, id);
                    // Falls back to LAST_ADDED when the criterion lists no sortings, whether the
                    // array is null or empty.
                    this.sort = (this.sortings != null && this.sortings.length > 0 ? this.sortings[0] : "LAST_ADDED");
                } break;
                case OPTIONS:
                case COLLECTION:
                case TAG: {
                    activeOptions.put(id, new ArrayList());
                } break;
                case PRICE: {
                    maxPrice = Settings.getGbsettingsSectionsFiltersCriteriaHighvalue(mSectionId, id);
                    originalMaxPrice = maxPrice;
                    minPrice = Settings.getGbsettingsSectionsFiltersCriteriaLowvalue(mSectionId, id);
                    originalMinPrice = minPrice;
                } break;
            }
        }
    }

    /**
     * Adds up the selected values across all criteria, then adds one for each price bound that
     * differs numerically from its configured value. Because the comparison uses Float, 10 and
     * 10.0 count as unchanged, while a move from 10 to 12 adds one.
     */
    public int getFiltersCount() {
        int filtersCount = 0;
        for (Object key : activeOptions.keySet()) {
            List activeOpti = (List) activeOptions.get(key);
            filtersCount = filtersCount+(activeOpti.size());
        }
        if (Utils.isStringValid(originalMaxPrice) && !(Float.valueOf(originalMaxPrice).equals(Float.valueOf(maxPrice)))) {
            filtersCount++;
        }
        if (Utils.isStringValid(originalMinPrice) && !(Float.valueOf(originalMinPrice).equals(Float.valueOf(minPrice)))) {
            filtersCount++;
        }
        return filtersCount;
    }

    /**
     * Each category joins the values of all its criteria, in criteria order, into one string. The
     * first value is bare and each later one is prefixed by its key, so collections a and b become
     * a&collection=b under the key collection. A category with no values is left out of the map.
     */
    public Map toQParamsString() {
        Map params = new HashMap();
        StringBuilder queryParams = new StringBuilder();

        // Collections
        for (String id : Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId)) {
            if (Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, id) == SettingsConstants.FilterType.COLLECTION) {
                for (String item : (List<String>) activeOptions.get(id)) {
                    if (queryParams.length() != 0) {
                        queryParams.append('&').append("collection").append('=');
                    }
                    queryParams.append(item);
                }
            }
        }
        if (!(queryParams.toString().isEmpty())) {
            params.put("collection", queryParams.toString());
            // Starts the options pass with an empty builder; if nothing was appended above, the
            // builder is already empty.
            queryParams = new StringBuilder();
        }

        // Options
        for (String id : Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId)) {
            if (Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, id) == SettingsConstants.FilterType.OPTIONS && activeOptions != null && activeOptions.get(id) != null) {
                for (String item : (List<String>) activeOptions.get(id)) {
                    if (queryParams.length() != 0) {
                        queryParams.append('&').append("option").append('=');
                    }
                    queryParams.append(item);
                }
            }
        }
        if (!(queryParams.toString().isEmpty())) {
            params.put("option", queryParams.toString());
            queryParams = new StringBuilder();
        }

        // Tags
        for (String id : Settings.getGbsettingsSectionsFiltersCriteriaOrder(mSectionId)) {
            if (Settings.getGbsettingsSectionsFiltersCriteriaType(mSectionId, id) == SettingsConstants.FilterType.TAG) {
                for (String item : (List<String>) activeOptions.get(id)) {
                    if (queryParams.length() != 0) {
                        queryParams.append('&').append("tag").append('=');
                    }
                    queryParams.append(item);
                }
            }
        }
        if (!(queryParams.toString().isEmpty())) {
            params.put("tag", queryParams.toString());
        }

        if (Utils.isStringValid(sort)) {
            // Sort is sent lowercased, so the default LAST_ADDED goes out as last_added.
            params.put("sort", sort.toLowerCase());
        }

        // The price bounds go out as a pair, and only when both are set and differ as text
        // ignoring case; equal bounds send neither.
        if (minPrice != null && maxPrice != null && !(minPrice.equalsIgnoreCase(maxPrice))) {
            params.put("price_inf", minPrice);
            params.put("price_sup", maxPrice);
        }

        return params;
    }
}
