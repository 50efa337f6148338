package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * A widget cell that may start under a transparent navbar: its content then keeps clear of the
 * navbar (initUnderNavbarMode), else it is laid out as usual (initStandardMode).
 */
public abstract class WidgetUnderNavbarCommonCell extends WidgetCommonCell {

    protected String mSectionId;
    private boolean mUnderNavbar;

    public WidgetUnderNavbarCommonCell(Context context) {
        super(context);
    }

    public WidgetUnderNavbarCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetUnderNavbarCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lays the content out for a cell under a transparent navbar. */
    public abstract void initUnderNavbarMode();

    /** Lays the content out for a cell in the usual place. */
    public abstract void initStandardMode();

    /** Whether the cell starts under the navbar; applied by initUI. */
    public void setUnderNavbar(boolean underNavbar) {
        mUnderNavbar = underNavbar;
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters params) {
        super.initUI(params);
        mSectionId = params.mSectionId;
        if (mUnderNavbar) {
            initUnderNavbarMode();
        } else {
            initStandardMode();
        }
    }
}
