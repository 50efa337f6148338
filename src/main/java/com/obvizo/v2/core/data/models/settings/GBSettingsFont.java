package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;
import android.graphics.Typeface;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A text style from the settings: {"size": 16, "color": "#000000", "selectedColor": "#FF0000",
 * "fontType": "sans-serif-medium", "urlFont": "fonts/brand.ttf"}. Missing keys take the
 * defaults (14, black, selected = color) or those of a fallback font. Each settings getter makes
 * a new object, so callers may change it.
 */
public class GBSettingsFont {

    public static final int DEFAULT_SIZE = 14;

    private int mSize;
    private int mColor;
    private int mSelectedColor;
    private String mFontType;
    private String mUrlFont;

    public GBSettingsFont(JsonNode node) {
        this(node, DEFAULT_SIZE, Color.BLACK);
    }

    /** Keys missing from node are taken from fallback (when not null). */
    public GBSettingsFont(JsonNode node, GBSettingsFont fallback) {
        this(node, fallback != null ? fallback.mSize : DEFAULT_SIZE, fallback != null ? fallback.mColor : Color.BLACK);
        if (fallback != null) {
            mSelectedColor = Settings.getColor(node, "selectedColor", Settings.getObject(node, "color") != null ? mColor : fallback.mSelectedColor);
            mFontType = Settings.getString(node, "fontType", fallback.mFontType);
            mUrlFont = Settings.getString(node, "urlFont", fallback.mUrlFont);
        }
    }

    private GBSettingsFont(JsonNode node, int defaultSize, int defaultColor) {
        mSize = Settings.getInt(node, "size", defaultSize);
        mColor = Settings.getColor(node, "color", defaultColor);
        mSelectedColor = Settings.getColor(node, "selectedColor", mColor);
        mFontType = Settings.getString(node, "fontType", null);
        mUrlFont = Settings.getString(node, "urlFont", null);
    }

    /** A builder reading node, whose defaults can be set before build(). */
    public static Builder Builder(JsonNode node) {
        return new Builder(node);
    }

    public static class Builder {

        private final JsonNode mNode;
        private int mDefaultSize = DEFAULT_SIZE;
        private int mDefaultColor = Color.BLACK;

        /** A builder with no settings node: the font is made of the defaults only. */
        public Builder() {
            this(null);
        }

        private Builder(JsonNode node) {
            mNode = node;
        }

        public Builder setDefaultSize(int size) {
            mDefaultSize = size;
            return this;
        }

        public Builder setDefaultColor(int color) {
            mDefaultColor = color;
            return this;
        }

        public GBSettingsFont build() {
            return new GBSettingsFont(mNode, mDefaultSize, mDefaultColor);
        }
    }

    /** Size in sp. */
    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    /** The colour of the text when its view is selected. */
    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    /** The font family name; null for the system font. */
    public String getFontType() {
        return mFontType;
    }

    public void setFontType(String fontType) {
        mFontType = fontType;
    }

    /** The URL (absolute or relative to the app's items) of a font file; may be null. */
    public String getUrlFont() {
        return mUrlFont;
    }

    public void setUrlFont(String urlFont) {
        mUrlFont = urlFont;
    }

    /**
     * The typeface of the font family; a family name containing "bold" or "italic" (e.g.
     * "Roboto-Bold") also gives that style. The system font when no family is set.
     */
    public Typeface getTypeFace() {
        if (mFontType == null || mFontType.trim().isEmpty())
            return Typeface.DEFAULT;
        String lower = mFontType.toLowerCase();
        boolean bold = lower.contains("bold");
        boolean italic = lower.contains("italic");
        int style = bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL;
        return Typeface.create(mFontType, style);
    }
}
