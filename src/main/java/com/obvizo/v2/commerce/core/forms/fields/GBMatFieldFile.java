/*
 * Adapts the shared file field to this module's styling: after the inherited initField, it adds
 * the gb_matedittext_border_padding dimension to the view's padding on all four sides.
 */
package com.obvizo.v2.commerce.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.gbuikit.R;
import com.obvizo.v2.core.forms.fields.GBFieldFile;

public final class GBMatFieldFile extends GBFieldFile {

    public GBMatFieldFile(final Context context) {
        super(context);
    }

    public GBMatFieldFile(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatFieldFile(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initField(final String key, final String type) {
        super.initField(key, type);
        final int borderPadding = getResources().getDimensionPixelSize(R.dimen.gb_matedittext_border_padding);
        // Padding is increased, not replaced, so a side with 2px and a 8px dimension ends at 10px.
        setPadding(
                getPaddingLeft() + borderPadding,
                getPaddingTop() + borderPadding,
                getPaddingRight() + borderPadding,
                getPaddingBottom() + borderPadding);
    }
}
