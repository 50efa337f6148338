package com.obvizo.v2.core.data.models.settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * An image from the settings: {"imageUrl": "https://...", "imageId": "promo1", "colored": false},
 * the id naming the image's focal-point data (the URL when not set), the URL absolute or
 * relative to the app's items; a coloured image is a template tinted with the colour of its place.
 * Not valid when the block or its URL is missing.
 */
public class GBSettingsImage {

    private final String mImageUrl;
    private final boolean mColored;
    private final String mImageId;

    public GBSettingsImage(JsonNode node) {
        mImageUrl = Settings.getString(node, "imageUrl", null);
        mColored = Settings.getBool(node, "colored", false);
        mImageId = Settings.getString(node, "imageId", mImageUrl);
    }

    public boolean isValid() {
        return mImageUrl != null && !mImageUrl.trim().isEmpty();
    }

    /** Null when not valid. */
    public String getImageUrl() {
        return isValid() ? mImageUrl : null;
    }

    /** The image is a template to tint. */
    public boolean isColored() {
        return mColored;
    }

    /** The key of the image's focal-point data; may be null. */
    public String getImageId() {
        return mImageId;
    }
}
