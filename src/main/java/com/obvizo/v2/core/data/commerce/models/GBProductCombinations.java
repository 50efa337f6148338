/*
 * Parses the option combinations a product is sold in and finds the ones that agree with a partial
 * choice of option values. Each combination maps an option id to a value. A selection matches when
 * every selected id is present in the combination with an equal value, so options left unselected
 * are free. Both lookups go through matches: one stops at the first hit, and the other collects
 * every hit after building its selection from option ids and labels.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The option combinations a product is sold in ("combinations" of a product):
 * [{"<option id>": "<value>", ...}, ...], one object per combination.
 */
public class GBProductCombinations {

    /**
     * Kept in the order of the JSON array; getListCombinations hands out this same list, not a
     * copy.
     */
    private final List<GBProductCombination> listCombinations = new ArrayList<>();

    public GBProductCombinations(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                JSONObject combination = jsonArray.optJSONObject(i);
                if (combination != null) {
                    listCombinations.add(new GBProductCombination(combination));
                }
            }
        }
    }

    public List<GBProductCombination> getListCombinations() {
        return listCombinations;
    }

    /**
     * The first combination holding every option value of the map (options not in the map are
     * free), or null.
     */
    public GBProductCombination getFirstCombinationMatchOptionSelection(Map<String, String> optionidToValueMap) {
        // With a null or empty map this returns the first combination, or null when there are
        // none.
        for (GBProductCombination combination : listCombinations) {
            if (combination.matches(optionidToValueMap)) {
                return combination;
            }
        }
        return null;
    }

    /** Every combination holding all the selected option values (all of them for no selection). */
    public List<GBProductCombination> getCombinationsForOptionsSelection(List<GBVariantSelectedOption> selectedOptions) {
        // A later selected option with the same id overwrites an earlier one. A null label makes
        // that id match no combination, because the stored value never equals null.
        Map<String, String> selection = new HashMap<>();
        if (selectedOptions != null) {
            for (GBVariantSelectedOption selectedOption : selectedOptions) {
                if (selectedOption != null && selectedOption.getOption() != null) {
                    selection.put(selectedOption.getOption().getId(), selectedOption.getLabel());
                }
            }
        }
        List<GBProductCombination> result = new ArrayList<>();
        for (GBProductCombination combination : listCombinations) {
            if (combination.matches(selection)) {
                result.add(combination);
            }
        }
        return result;
    }

    public static class GBProductCombination {

        private final Map<String, String> optionidToValueMap = new HashMap<>();

        public GBProductCombination(JSONObject jsonObject) {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                optionidToValueMap.put(key, jsonObject.optString(key));
            }
        }

        public Map<String, String> getOptionidToValueMap() {
            return optionidToValueMap;
        }

        /**
         * A null or empty selection matches every combination. Example: {size=M, color=Red}
         * matches {size=M}, but it does not match {size=L} or {fit=Slim}, because a missing id
         * fails.
         */
        boolean matches(Map<String, String> selection) {
            if (selection == null) {
                return true;
            }
            for (Map.Entry<String, String> entry : selection.entrySet()) {
                String value = optionidToValueMap.get(entry.getKey());
                if (value == null || !value.equals(entry.getValue())) {
                    return false;
                }
            }
            return true;
        }
    }
}
