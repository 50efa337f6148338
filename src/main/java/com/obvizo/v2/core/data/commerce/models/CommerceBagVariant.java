package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * The bag line as the bag stock checks name it; it is a {@link GBBagVariant}.
 */
public class CommerceBagVariant extends GBBagVariant {

    public CommerceBagVariant(JSONObject jsonObject) {
        super(jsonObject);
    }
}
