/*
 * A single-choice form field backed by a RadioGroup: its value, its filled check and its reset all
 * come from the group's checked button. The label text of that button is what gets sent, not its
 * view id, so two buttons with the same label send the same value.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A one-choice form field: its value is the text of the checked radio button ("id":"choice").
 */
public class GBFieldRadio extends GBFieldCommon {

    /**
     * Starts empty, as this class adds no buttons to it.
     */
    protected RadioGroup mRadioGroup;

    public GBFieldRadio(Context context) {
        super(context);
        init(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBFieldRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mRadioGroup = new RadioGroup(context);
        addView(mRadioGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private String getCheckedText() {
        // With nothing checked the id is -1 (no id), findViewById finds no view, and the method
        // returns null.
        RadioButton checked = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
        return checked != null ? checked.getText().toString() : null;
    }

    @Override
    public String getFieldData() {
        // With nothing checked the null label becomes "" through cleanQuotes, giving "id":"";
        // quotes or backslashes in a label are escaped.
        return "\"" + mId + "\":\"" + cleanQuotes(getCheckedText()) + "\"";
    }

    @Override
    public boolean isFieldFilled() {
        return getCheckedText() != null;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    @Override
    public void cleanField() {
        // clearCheck unchecks every button, so isFieldFilled returns false afterwards.
        mRadioGroup.clearCheck();
    }

    @Override
    public void animateFieldError() {
        processErrorTranslateAnimationWithView(this);
    }
}
