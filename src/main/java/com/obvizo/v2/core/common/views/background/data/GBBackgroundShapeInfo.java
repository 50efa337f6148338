package com.obvizo.v2.core.common.views.background.data;

/**
 * Which corners of a widget background get the settings radius (the others stay square).
 */
public class GBBackgroundShapeInfo {

    public final boolean mTopLeft;
    public final boolean mTopRight;
    public final boolean mBottomLeft;
    public final boolean mBottomRight;

    public GBBackgroundShapeInfo(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        mTopLeft = topLeft;
        mTopRight = topRight;
        mBottomLeft = bottomLeft;
        mBottomRight = bottomRight;
    }

    /** Radii for GradientDrawable.setCornerRadii (pairs top-left, top-right, bottom-right, bottom-left). */
    public float[] getCornerRadii(float radius) {
        float tl = mTopLeft ? radius : 0, tr = mTopRight ? radius : 0, bl = mBottomLeft ? radius : 0, br = mBottomRight ? radius : 0;
        return new float[]{tl, tl, tr, tr, br, br, bl, bl};
    }
}
