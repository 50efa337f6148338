package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A linear gradient from the settings: {"enabled": true, "colors": ["#000000", "#FFFFFF"],
 * "angle": 270}. The angle follows GradientDrawable: 0 runs left to right, 90 bottom to top,
 * 270 top to bottom (multiples of 45). Disabled when the block is missing or has no colour.
 */
public class GBSettingsGradient {

    private final boolean mEnabled;
    private final int[] mColors;
    private final int mAngle;

    public GBSettingsGradient() {
        this(null);
    }

    public GBSettingsGradient(JsonNode node) {
        JsonNode colors = Settings.getObject(node, "colors");
        int count = colors != null && colors.isArray() ? colors.size() : 0;
        mColors = new int[count];
        for (int i = 0; i < count; i++)
            mColors[i] = Settings.parseColor(colors.get(i), Color.TRANSPARENT);
        mEnabled = count > 0 && Settings.getBool(node, "enabled", true);
        mAngle = ((Settings.getInt(node, "angle", 270) % 360) + 360) % 360;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** The colours from start to end; empty, never null. */
    public int[] getColors() {
        return mColors.clone();
    }

    public GradientDrawable.Orientation getOrientation() {
        switch (((mAngle + 22) / 45) % 8) {
            case 0:
                return GradientDrawable.Orientation.LEFT_RIGHT;
            case 1:
                return GradientDrawable.Orientation.BL_TR;
            case 2:
                return GradientDrawable.Orientation.BOTTOM_TOP;
            case 3:
                return GradientDrawable.Orientation.BR_TL;
            case 4:
                return GradientDrawable.Orientation.RIGHT_LEFT;
            case 5:
                return GradientDrawable.Orientation.TR_BL;
            case 6:
                return GradientDrawable.Orientation.TOP_BOTTOM;
            default:
                return GradientDrawable.Orientation.TL_BR;
        }
    }

    /** A new drawable painting the gradient (transparent when disabled). */
    public Drawable generateDrawable() {
        if (!mEnabled)
            return new GradientDrawable(getOrientation(), new int[]{Color.TRANSPARENT, Color.TRANSPARENT});
        int[] colors = mColors.length >= 2 ? mColors.clone() : new int[]{mColors[0], mColors[0]};
        return new GradientDrawable(getOrientation(), colors);
    }
}
