/*
 * An order list response that also records a count taken from the JSON count field.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import org.json.JSONObject;

public class OrderListAPIResponse extends CommerceAPIResponse {
    private int count;

    public OrderListAPIResponse() {
    }

    @Override
    protected void readJSONData(JSONObject json, boolean isNumberOfPage, Class clazz) {
        super.readJSONData(json, isNumberOfPage, clazz);
        // When count is absent, it defaults to the size of the list parsed by the parent.
        this.count = json.optInt("count", this.getListDataResponse().size());
    }
}
