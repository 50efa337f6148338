/*
 * Image view that, when percentage mode is on, keeps the width from the normal measure and
 * replaces the height with that width times the ratio; otherwise it measures exactly like its
 * parent class.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image whose height is a ratio of its width (e.g. 1 square, 1.45 portrait, 0.7 landscape) when
 * the percentage mode is on.
 */
public class PercentageImageView extends GBImageView {

    private boolean mPercentageEnabled;
    /**
     * The default ratio of 1 gives a square once the mode is enabled.
     */
    private float mVerticalPercentageRatio = 1f;

    public PercentageImageView(Context context) {
        super(context);
    }

    public PercentageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentageImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPercentageEnabled(boolean enabled) {
        mPercentageEnabled = enabled;
        requestLayout();
    }

    /** Height = width x ratio. */
    public void setVerticalPercentageRatio(float ratio) {
        mVerticalPercentageRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored in this mode. For example, a measured width of 200px with
        // ratio 1.45 gives Math.round(290.0) = 290px. Both setters call requestLayout so a new
        // value reaches this method.
        if (mPercentageEnabled) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * mVerticalPercentageRatio));
        }
    }
}
