/*
 * Reads a postal address from JSON with every part defaulting to an empty string, and joins the
 * non-empty parts into one display line.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/** A postal address of the shop: {"street", "zipcode", "city", "country" (code)}. */
public class GBAddress extends AbsCommerceBaseModel {

    public String street;
    public String zipcode;
    public String city;
    public String country;

    public GBAddress(JSONObject jsonObject) {
        super(jsonObject);
        // Missing or null keys become "", so toString can join the parts without null checks.
        street = optString(mJsonObject, "street", "");
        zipcode = optString(mJsonObject, "zipcode", "");
        city = optString(mJsonObject, "city", "");
        country = optString(mJsonObject, "country", "");
    }

    /** "street, zipcode city, country", leaving out the empty parts. */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        append(builder, street, ", ");
        // Trimming drops the space when zipcode or city is empty. With both empty the result is ""
        // and is skipped. Example: "", "75001", "Paris", "FR" gives "75001 Paris, FR".
        append(builder, (zipcode + " " + city).trim(), ", ");
        append(builder, country, ", ");
        return builder.toString();
    }

    private static void append(StringBuilder builder, String part, String separator) {
        if (part != null && !part.isEmpty()) {
            // The separator goes only between parts, so the line never starts with ", ".
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
    }
}
