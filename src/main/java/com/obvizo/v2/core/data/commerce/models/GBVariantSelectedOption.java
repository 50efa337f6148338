/*
 * Pairs an option with the label this variant has for it.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/** The value a variant has for one option: {"option": {"id", "name", "position"}, "label"}. */
public class GBVariantSelectedOption extends AbsCommerceBaseModel {

    private GBVariantOption option;
    private String label;

    public GBVariantSelectedOption() {
    }

    public GBVariantSelectedOption(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject optionJson = mJsonObject.optJSONObject("option");
        // An absent option becomes an empty one, so getOption is never null after this
        // constructor. The no-argument constructor leaves option and label null until the setters
        // run.
        option = new GBVariantOption(optionJson != null ? optionJson : new JSONObject());
        label = optString(mJsonObject, "label");
    }

    public GBVariantOption getOption() {
        return option;
    }

    public void setOption(GBVariantOption option) {
        this.option = option;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
