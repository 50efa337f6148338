package com.obvizo.v2.core.data.models.settings;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.v2.data.Settings;

/**
 * The look of a text field from the settings: {"textFont": {...}, "placeholderColor": "#888888",
 * "backgroundColor": "#FFFFFF", "borderColor": "#CCCCCC", "iconColor": "#000000", "shape": {...},
 * "leftIcon": "search", "rightIcon": "close", "focus": {...}, "complete": {...}}. "focus" and
 * "complete" hold the same keys for the focused field and the filled field; a key they lack keeps
 * the normal state's value. Icons are settings icon keys; code may change them (setIconsKey).
 */
public class GBSettingsField {

    private final GBSettingsFont mTextFont;
    private final int mPlaceholderColor;
    private final int mBackgroundColor;
    private final int mBorderColor;
    private final int mIconColor;
    private final GBSettingsShape mShape;
    private String mLeftIconKey;
    private String mRightIconKey;
    private GBSettingsField mFocus;
    private GBSettingsField mComplete;

    public GBSettingsField(JsonNode node) {
        this(node, null);
        mFocus = new GBSettingsField(Settings.getObject(node, "focus"), this);
        mComplete = new GBSettingsField(Settings.getObject(node, "complete"), this);
    }

    /** A state of the field; missing keys take the values of base (when not null). */
    private GBSettingsField(JsonNode node, GBSettingsField base) {
        mTextFont = new GBSettingsFont(Settings.getObject(node, "textFont"), base != null ? base.mTextFont : null);
        mPlaceholderColor = Settings.getColor(node, "placeholderColor", base != null ? base.mPlaceholderColor : Color.GRAY);
        mBackgroundColor = Settings.getColor(node, "backgroundColor", base != null ? base.mBackgroundColor : Color.WHITE);
        mBorderColor = Settings.getColor(node, "borderColor", base != null ? base.mBorderColor : Color.LTGRAY);
        mIconColor = Settings.getColor(node, "iconColor", base != null ? base.mIconColor : mTextFont.getColor());
        mShape = Settings.getObject(node, "shape") == null && base != null ? base.mShape
                : new GBSettingsShape(Settings.getObject(node, "shape"), GBUIShape.ShapeType.SHARP);
        mLeftIconKey = Settings.getString(node, "leftIcon", base != null ? base.mLeftIconKey : null);
        mRightIconKey = Settings.getString(node, "rightIcon", base != null ? base.mRightIconKey : null);
    }

    public GBSettingsFont getTextFont() {
        return mTextFont;
    }

    public int getPlaceholderColor() {
        return mPlaceholderColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getBorderColor() {
        return mBorderColor;
    }

    public int getIconColor() {
        return mIconColor;
    }

    public GBSettingsShape getShape() {
        return mShape;
    }

    /** Settings icon key shown at the start of the field; may be null. */
    public String getLeftIconKey() {
        return mLeftIconKey;
    }

    /** Settings icon key shown at the end of the field; may be null. */
    public String getRightIconKey() {
        return mRightIconKey;
    }

    public void setIconsKey(String leftIconKey, String rightIconKey) {
        mLeftIconKey = leftIconKey;
        mRightIconKey = rightIconKey;
    }

    /** The look while the field has focus (this object for a state). */
    public GBSettingsField getFocus() {
        return mFocus != null ? mFocus : this;
    }

    /** The look once the field is filled (this object for a state). */
    public GBSettingsField getComplete() {
        return mComplete != null ? mComplete : this;
    }
}
