package com.obvizo.v2.core.data.models;

/**
 * An icon drawn by the app ("close", "search", ...) in a colour.
 */
public class GBIcon {

    private final String mKey;
    private final int mColor;

    public GBIcon(String key, int color) {
        mKey = key;
        mColor = color;
    }

    public String getKey() {
        return mKey;
    }

    public int getColor() {
        return mColor;
    }
}
