/*
 * A form element that draws a thin line in the settings' separator color and takes part in the
 * field checks without holding a value. It always reports filled and valid, writes no data, and
 * ignores reset and error calls.
 */
package com.obvizo.v2.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.Settings;

/**
 * A break between groups of form fields: a separator line. It holds no value.
 */
public class GBFormFieldBreak extends GBFieldCommon {

    public GBFormFieldBreak(Context context) {
        super(context);
        init(context);
    }

    public GBFormFieldBreak(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GBFormFieldBreak(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View line = new View(context);
        line.setBackgroundColor(Settings.getGbsettingsSeparatorcolor());
        // Math.max keeps the line at least 1 pixel tall in case the dp conversion gives 0.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, UiUtils.convertDpToPixel(1))));
    }

    @Override
    public String getFieldData() {
        // Holds no value, so it gives an empty fragment.
        return "";
    }

    @Override
    public boolean isFieldFilled() {
        // Reports filled and valid so it never stops a form check.
        return true;
    }

    @Override
    public boolean isRegexOK() {
        return true;
    }

    /**
     * Nothing to clear and nothing to shake: both calls do nothing.
     */
    @Override
    public void cleanField() {
    }

    @Override
    public void animateFieldError() {
    }
}
