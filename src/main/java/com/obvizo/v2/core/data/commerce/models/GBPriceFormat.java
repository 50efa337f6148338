/*
 * Reads how the shop formats prices: currency side, separators and decimal count. Missing fields
 * fall back to the defaults passed in the constructor.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * How the shop writes prices: {"currency_position": "LEFT"|"RIGHT", "decimal_sep",
 * "thousand_sep", "decimal_precision"}.
 */
public class GBPriceFormat extends AbsCommerceBaseModel {

    public String currency_position;
    public String decimal_sep;
    public String thousand_sep;
    public int decimal_precision;

    public GBPriceFormat(JSONObject jsonObject) {
        super(jsonObject);
        // Uppercasing makes "left" and "LEFT" the same; the default is RIGHT.
        currency_position = optString(mJsonObject, "currency_position", "RIGHT").toUpperCase();
        decimal_sep = optString(mJsonObject, "decimal_sep", ".");
        thousand_sep = optString(mJsonObject, "thousand_sep", " ");
        decimal_precision = optInt(mJsonObject, "decimal_precision", 2);
    }
}
