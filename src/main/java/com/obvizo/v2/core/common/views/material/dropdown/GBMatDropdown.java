package com.obvizo.v2.core.common.views.material.dropdown;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown;

/**
 * The app's material dropdown: the UI kit dropdown, usable from the app layouts.
 */
public class GBMatDropdown extends GBUIMatDropdown {

    public GBMatDropdown(Context context) {
        super(context);
    }

    public GBMatDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatDropdown(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
