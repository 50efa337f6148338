/*
 * Subclass of the shared radio field that only forwards the three standard view constructors, so
 * it can be built in code or inflated from XML with attributes and a default style.
 */
package com.obvizo.v2.commerce.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.core.forms.fields.GBFieldRadio;

public final class GBMatFieldRadio extends GBFieldRadio {

    public GBMatFieldRadio(final Context context) {
        super(context);
    }

    public GBMatFieldRadio(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatFieldRadio(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
