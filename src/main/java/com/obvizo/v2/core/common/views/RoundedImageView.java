package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image with rounded corners given as a fraction of half its smaller side: 0 square corners,
 * 1 a circle (for a square view).
 */
public class RoundedImageView extends GBImageView {

    private float mImageRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageRadius(float radius) {
        mImageRadius = Math.max(0f, Math.min(1f, radius));
        applyRadius();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyRadius();
    }

    private void applyRadius() {
        float r = mImageRadius * Math.min(getWidth(), getHeight()) / 2f;
        setCornerRadii(r, r, r, r);
    }
}
