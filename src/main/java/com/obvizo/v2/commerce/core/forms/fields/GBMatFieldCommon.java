/*
 * Abstract base for this module's field views that keeps the inherited construction and changes
 * only the last-field hook.
 */
package com.obvizo.v2.commerce.core.forms.fields;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.core.forms.fields.GBFieldCommon;

public abstract class GBMatFieldCommon extends GBFieldCommon {

    public GBMatFieldCommon(final Context context) {
        super(context);
    }

    public GBMatFieldCommon(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatFieldCommon(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The empty body replaces the inherited manageLastField, so subclasses do nothing there unless
     * they override it again.
     */
    @Override
    protected void manageLastField() {}
}
