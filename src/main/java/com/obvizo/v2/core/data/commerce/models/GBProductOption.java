package com.obvizo.v2.core.data.commerce.models;

import java.util.List;

import org.json.JSONObject;

/** An option of a product with all its values: {"id", "name", "values": ["S", "M"]}. */
public class GBProductOption extends AbsCommerceBaseModel {

    private String name;
    private List<String> values;

    public GBProductOption(JSONObject jsonObject) {
        super(jsonObject);
        name = optString(mJsonObject, "name");
        values = optStringList(mJsonObject, "values");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }
}
