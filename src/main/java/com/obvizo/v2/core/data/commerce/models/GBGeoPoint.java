/*
 * Reads a map position's latitude and longitude from JSON, passing 0 as each field's default.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/** A map position: {"lat", "lng"}. */
public class GBGeoPoint extends AbsCommerceBaseModel {

    public double lat;
    public double lng;

    public GBGeoPoint(JSONObject jsonObject) {
        super(jsonObject);
        lat = optDouble(mJsonObject, "lat", 0);
        lng = optDouble(mJsonObject, "lng", 0);
    }
}
