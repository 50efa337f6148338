package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.SettingsConstants.ButtonStyleV2;

/**
 * A button style from the settings: {"style": "rounded", "display": true, "backgroundColor":
 * "#000000", "backgroundColorGradient": {...}, "borderColor": "#000000", "titleFont": {...}}.
 * Built from a missing (or JSON null) node it reports isJsonNull(), so callers can fall back to
 * another setting, and holds the defaults: a black square button with white text.
 */
public class GBSettingsButton {

    private final boolean mJsonNull;
    private final ButtonStyleV2 mStyle;
    private final boolean mDisplay;
    private final int mBackgroundColor;
    private final int mBorderColor;
    private final GBSettingsGradient mGradient;
    private final GBSettingsFont mTitleFont;

    public GBSettingsButton() {
        this(null);
    }

    public GBSettingsButton(JsonNode node) {
        mJsonNull = node == null || node.isNull();
        mStyle = SettingsConstants.fromValue(ButtonStyleV2.class, Settings.getString(node, "style", null), ButtonStyleV2.SQUARE);
        mDisplay = Settings.getBool(node, "display", true);
        mBackgroundColor = Settings.getColor(node, "backgroundColor", Color.BLACK);
        mBorderColor = Settings.getColor(node, "borderColor", mBackgroundColor);
        mGradient = new GBSettingsGradient(Settings.getObject(node, "backgroundColorGradient"));
        mTitleFont = GBSettingsFont.Builder(Settings.getObject(node, "titleFont")).setDefaultColor(Color.WHITE).build();
    }

    /** The settings had no button here (missing or JSON null). */
    public boolean isJsonNull() {
        return mJsonNull;
    }

    /** Never null; SQUARE by default. */
    public SettingsConstants.ButtonStyleV2 getStyle() {
        return mStyle;
    }

    /** Whether the button is shown; true by default. */
    public boolean isDisplay() {
        return mDisplay;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    /** The background gradient, used instead of the colour when enabled. */
    public GBSettingsGradient getGradient() {
        return mGradient;
    }

    /** Style of the button's text. */
    public GBSettingsFont getTitleFont() {
        return mTitleFont;
    }
}
