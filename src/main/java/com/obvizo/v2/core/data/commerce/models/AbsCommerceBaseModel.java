package com.obvizo.v2.core.data.commerce.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every commerce model built from the shop API. It keeps the JSON it was read from, so
 * that the model can be written to the disk cache and read back with the same constructor.
 */
public abstract class AbsCommerceBaseModel implements Serializable {

    public String id;

    /** The JSON the model was built from (not serialized: getItemJsonString() carries it). */
    protected transient JSONObject mJsonObject;

    public AbsCommerceBaseModel() {
    }

    public AbsCommerceBaseModel(JSONObject jsonObject) {
        mJsonObject = jsonObject != null ? jsonObject : new JSONObject();
        id = optString(mJsonObject, "id");
    }

    /**
     * The model as JSON text, readable back by the model's JSONObject constructor.
     */
    public String getItemJsonString() {
        return mJsonObject != null ? mJsonObject.toString() : new JSONObject().toString();
    }

    public void setItemJsonString(String itemJsonString) {
        try {
            mJsonObject = new JSONObject(itemJsonString);
        } catch (org.json.JSONException e) {
            mJsonObject = new JSONObject();
        }
    }

    // region JSON helpers
    /** String value, or null when the key is absent or JSON null. Numbers are turned into text. */
    protected static String optString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    protected static String optString(JSONObject json, String key, String fallback) {
        String value = optString(json, key);
        return value != null ? value : fallback;
    }

    protected static double optDouble(JSONObject json, String key, double fallback) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return fallback;
        }
        double value = json.optDouble(key, fallback);
        return Double.isNaN(value) ? fallback : value;
    }

    protected static int optInt(JSONObject json, String key, int fallback) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return fallback;
        }
        return json.optInt(key, fallback);
    }

    protected static Boolean optBoolean(JSONObject json, String key, Boolean fallback) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return fallback;
        }
        return json.optBoolean(key, fallback != null && fallback);
    }

    protected static List<String> optStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json != null ? json.optJSONArray(key) : null;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    list.add(array.optString(i));
                }
            }
        }
        return list;
    }

    protected static void putSafe(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ignored) {
            // org.json only throws for a null key or a non-finite number
        }
    }
    // endregion
}
