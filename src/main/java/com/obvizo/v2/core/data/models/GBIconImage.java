package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A picture used as an icon in the settings: {"url": "...", "colored": false}. A monochrome
 * picture ("colored": false) is tinted by the screen.
 */
public class GBIconImage {

    /** The picture of the icon. */
    public static class Image {
        private final String mImageUrl;
        private final boolean mColored;

        Image(String imageUrl, boolean colored) {
            mImageUrl = imageUrl;
            mColored = colored;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public boolean isColored() {
            return mColored;
        }
    }

    private final Image mImage;

    public GBIconImage(JsonNode node) {
        mImage = new Image(Settings.getString(node, "url", ""), Settings.getBool(node, "colored", false));
    }

    /** An icon picture is set. */
    public boolean isValid() {
        return mImage.getImageUrl() != null && !mImage.getImageUrl().isEmpty();
    }

    public Image getImage() {
        return mImage;
    }
}
