/*
 * A yes/no form field backed by one CheckBox added under the base layout. Its value, its filled
 * check and its reset all read or set the box's checked state.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A yes/no form field (e.g. accept the terms): its value is "id":true or "id":false; a required
 * one must be checked.
 */
public class GBFormCheckbox extends GBFieldCommon {

    protected CheckBox mCheckBox;

    public GBFormCheckbox(Context context) {
        super(context);
        init(context);
    }

    public GBFormCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBFormCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mCheckBox = new CheckBox(context);
        // Reads mFieldTextColor right after the base constructor, so the box gets the base default
        // color.
        mCheckBox.setTextColor(mFieldTextColor);
        addView(mCheckBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public String getFieldData() {
        // The boolean is written bare, not quoted, e.g. "terms":true, unlike the string fields.
        return "\"" + mId + "\":" + mCheckBox.isChecked();
    }

    @Override
    public boolean isFieldFilled() {
        // Filled means checked, so an unchecked box fails the filled check even though false is a
        // value it can send.
        return mCheckBox.isChecked();
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    @Override
    public void cleanField() {
        mCheckBox.setChecked(false);
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }
}
