/*
 * Adapts the shared form break field to this module's styling: after the inherited initField runs,
 * it grows the view's padding on all four sides by the gb_matedittext_border_padding dimension.
 */
package com.obvizo.v2.commerce.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.gbuikit.R;
import com.obvizo.v2.core.forms.fields.GBFormFieldBreak;

public final class GBMatFieldBreak extends GBFormFieldBreak {

    public GBMatFieldBreak(final Context context) {
        super(context);
    }

    public GBMatFieldBreak(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatFieldBreak(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(final String key, final String type) {
        super.initField(key, type);
        final int borderPadding = getResources().getDimensionPixelSize(R.dimen.gb_matedittext_border_padding);
        // The dimension is added to the padding already present rather than replacing it, so with
        // 4px existing and an 8px dimension each side becomes 12px.
        setPadding(
                getPaddingLeft() + borderPadding,
                getPaddingTop() + borderPadding,
                getPaddingRight() + borderPadding,
                getPaddingBottom() + borderPadding);
    }
}
