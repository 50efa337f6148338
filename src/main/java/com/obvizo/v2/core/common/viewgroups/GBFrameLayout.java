/*
 * A FrameLayout whose layout direction can be switched between right-to-left and left-to-right at
 * run time; the constructors only pass through to the platform ones.
 */
package com.obvizo.v2.core.common.viewgroups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that lays its children out right-to-left when the section is RTL.
 */
public class GBFrameLayout extends FrameLayout {

    public GBFrameLayout(Context context) {
        super(context);
    }

    public GBFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the direction explicitly, which overrides any inherited one; false forces LTR rather
     * than going back to inheriting.
     */
    public void setIsRtl(boolean isRtl) {
        setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }
}
