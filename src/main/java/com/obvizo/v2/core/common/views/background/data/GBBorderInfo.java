package com.obvizo.v2.core.common.views.background.data;

/**
 * Which sides of a widget cell draw the widget border: a list of cells draws one frame, so the
 * top side only on the first cell and the bottom side only on the last.
 */
public class GBBorderInfo {

    public final boolean mLeft;
    public final boolean mTop;
    public final boolean mRight;
    public final boolean mBottom;

    public GBBorderInfo(boolean left, boolean top, boolean right, boolean bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }
}
