/*
 * Holds one option's id, name and display position, filled either from JSON or through the setters
 * when it is built by hand.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/** An option of a variant: {"id", "name", "position"}. */
public class GBVariantOption extends AbsCommerceBaseModel {

    private String name;
    /**
     * -1 means no position was given; the JSON constructor keeps it when the key is absent.
     */
    private int position = -1;

    public GBVariantOption() {
    }

    public GBVariantOption(JSONObject jsonObject) {
        super(jsonObject);
        name = optString(mJsonObject, "name");
        position = optInt(mJsonObject, "position", -1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
