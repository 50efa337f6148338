package com.obvizo.v2.core.data.models.settings;

import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.data.Settings;

/**
 * Margins of a block from the settings, in dp: {"top": 8, "bottom": 8, "left": 8, "right": 8}.
 * A missing side is 0, or the default brick margin (8 dp) when useDefaultBrickValue is true.
 * The getters give pixels.
 */
public class GBSettingsMargin extends GBMargin {

    public static final int DEFAULT_BRICK_MARGIN = 8;

    private final int mTop;
    private final int mBottom;
    private final int mLeft;
    private final int mRight;

    public GBSettingsMargin(JsonNode node, boolean useDefaultBrickValue) {
        int def = useDefaultBrickValue ? DEFAULT_BRICK_MARGIN : 0;
        mTop = toPixels(Settings.getInt(node, "top", def));
        mBottom = toPixels(Settings.getInt(node, "bottom", def));
        mLeft = toPixels(Settings.getInt(node, "left", def));
        mRight = toPixels(Settings.getInt(node, "right", def));
    }

    private static int toPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int getMarginTop() {
        return mTop;
    }

    public int getMarginBottom() {
        return mBottom;
    }

    public int getMarginLeft() {
        return mLeft;
    }

    public int getMarginRight() {
        return mRight;
    }
}
