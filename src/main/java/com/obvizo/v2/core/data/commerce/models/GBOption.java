package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * An option shown in the quick buy popup: {"id", "name"}. The popup only hands the list to the
 * options adapter.
 */
public class GBOption extends AbsCommerceBaseModel {

    public GBOption(JSONObject jsonObject) {
        super(jsonObject);
    }
}
