/*
 * Adapts the shared checkbox field to this module's styling: once the inherited initField has run,
 * it widens the padding on every side by the gb_matedittext_border_padding dimension.
 */
package com.obvizo.v2.commerce.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.gbuikit.R;
import com.obvizo.v2.core.forms.fields.GBFormCheckbox;

public final class GBMatFieldCheckboxes extends GBFormCheckbox {

    public GBMatFieldCheckboxes(final Context context) {
        super(context);
    }

    public GBMatFieldCheckboxes(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatFieldCheckboxes(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(final String key, final String type) {
        super.initField(key, type);
        final int borderPadding = getResources().getDimensionPixelSize(R.dimen.gb_matedittext_border_padding);
        // The padding grows from its current value instead of being set outright, so existing
        // padding of 6px plus a 10px dimension gives 16px per side.
        setPadding(
                getPaddingLeft() + borderPadding,
                getPaddingTop() + borderPadding,
                getPaddingRight() + borderPadding,
                getPaddingBottom() + borderPadding);
    }
}
