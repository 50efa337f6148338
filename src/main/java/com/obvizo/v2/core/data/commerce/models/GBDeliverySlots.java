package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A delivery time slot of a shipping method: {"id", "date": "yyyy-MM-dd", "info_start",
 * "info_end" (date-times), "available"}. The chosen one is sent back whole as
 * "selected_delivery_subslot".
 */
public class GBDeliverySlots extends AbsCommerceBaseModel {

    public String date;
    public String info_start;
    public String info_end;
    public Boolean available = Boolean.FALSE;

    public GBDeliverySlots(JSONObject jsonObject) {
        super(jsonObject);
        date = optString(mJsonObject, "date");
        info_start = optString(mJsonObject, "info_start");
        info_end = optString(mJsonObject, "info_end");
        available = optBoolean(mJsonObject, "available", false);
    }

    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        if (id != null) {
            putSafe(json, "id", id);
        }
        putSafe(json, "date", date);
        putSafe(json, "info_start", info_start);
        putSafe(json, "info_end", info_end);
        putSafe(json, "available", available);
        return json;
    }
}
