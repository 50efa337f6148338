package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/** The picture of an ordered item: {"id", "url"}. */
public class GBMediaOrder extends GBVariant.GBMedia {

    public GBMediaOrder(JSONObject jsonObject) {
        super(jsonObject);
    }
}
