/*
 * Parses an option-values response for one section into a map from option name to that option's
 * list of values. It covers each enabled OPTIONS criterion, in the section's configured order.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionValuesAPIResponse extends CommerceAPIResponse {
    private String sectionId;
    private Map mapOptions;

    public OptionValuesAPIResponse(String sectionId) {
        this.sectionId = sectionId;
        mapOptions = new HashMap();
    }

    public Map getMapOptions() {
        return mapOptions;
    }

    @Override
    protected void readJSONData(JSONObject path, boolean isNumberOfPage, Class clazz) {
        // The map is rebuilt on every read. A missing results object or array still produces an
        // empty list for each enabled option criterion.
        mapOptions = new HashMap();
        JSONObject jsonObject = path.optJSONObject("results");
        for (String id : Settings.getGbsettingsSectionsFiltersCriteriaOrder(sectionId)) {
            if (Settings.getGbsettingsSectionsFiltersCriteriaEnabled(sectionId, id) && Settings.getGbsettingsSectionsFiltersCriteriaType(sectionId, id) == SettingsConstants.FilterType.OPTIONS) {
                JSONArray options = jsonObject == null ? null : jsonObject.optJSONArray(Settings.getGbsettingsSectionsFiltersCriteriaOptionname(sectionId, id));
                ArrayList cellValues = new ArrayList();
                if (options != null && options.length() > 0) {
                    for (int i = 0; i < options.length(); i++) {
                        cellValues.add(options.optString(i));
                    }
                }
                mapOptions.put(Settings.getGbsettingsSectionsFiltersCriteriaOptionname(sectionId, id), cellValues);
            }
        }
        // Success is set unconditionally once the loop ends, and the parent's readJSONData is not
        // called.
        setSuccess(true);
    }
}
