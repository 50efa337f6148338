/*
 * Image view that chooses its scale type from how the loaded bitmap's size compares with the
 * view's size and the configured display mode. Setting a bitmap registers a one-shot pre-draw
 * listener; on the first pre-draw with a drawable and a nonzero height, it picks a scale type for
 * COVER or CONTAIN mode and, if that type changed, cancels the frame and redraws.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.data.SettingsConstants;

public class GBProductSlideshowImageView extends GBImageView implements ViewTreeObserver.OnPreDrawListener {

    /**
     * COVER is the default, kept until setDisplayMode is called, for example by the slideshow cell
     * from the design settings.
     */
    private SettingsConstants.DisplayMode displayMode = SettingsConstants.DisplayMode.COVER;

    /**
     * Constructor for use programmatically
     */
    public GBProductSlideshowImageView(Context context) {
        super(context);
    }

    /**
     * Constructor for use with a layout xml inflation
     */
    public GBProductSlideshowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for use with a layout xml inflation
     */
    public GBProductSlideshowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onPreDraw() {
        if (getDrawable() != null) {
            if (getHeight() > 0) {
                getViewTreeObserver().removeOnPreDrawListener(this);
                // The intrinsic size is already in px, so it is compared directly with the measured
                // pixel size.
                Rect contentSize = new Rect(0, 0,
                        getDrawable().getIntrinsicWidth(),
                        getDrawable().getIntrinsicHeight());
                Rect viewSize = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
                ScaleType newScaleType = null;
                switch (displayMode) {
                    case COVER:
                        newScaleType = retrieveScaleTypeForCoverMode(contentSize, viewSize);
                        break;
                    case CONTAIN:
                        newScaleType = retrieveScaleTypeForContainMode(contentSize, viewSize);
                        break;
                }
                if (newScaleType != null && newScaleType != getScaleType()) {
                    setScaleType(newScaleType);
                    invalidate();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * CENTER only when the view is larger than the image in both width and height, which shows the
     * image at its natural size; every other case uses FIT_CENTER. Example: image 400x300 in view
     * 1080x900 gives CENTER; image 2000x1500 or 2000x300 gives FIT_CENTER.
     */
    public ScaleType retrieveScaleTypeForContainMode(Rect contentSize, Rect viewSize) {
        ScaleType scaleType = ScaleType.FIT_CENTER;
        if (viewSize.height() > contentSize.height() && viewSize.width() > contentSize.width()) {
            scaleType = ScaleType.CENTER;
        } else if (viewSize.height() <= contentSize.height() && viewSize.width() <= contentSize.width()) {
            scaleType = ScaleType.FIT_CENTER;
        } else {
            scaleType = ScaleType.FIT_CENTER;
        }
        return scaleType;
    }

    /**
     * Image smaller in both dimensions gives CENTER, image at least as large in both gives
     * CENTER_CROP, and a mixed case gives FIT_CENTER. Example: view 1080x900 with image 2000x1500
     * gives CENTER_CROP; with image 2000x600 (wider but shorter) gives FIT_CENTER.
     */
    public ScaleType retrieveScaleTypeForCoverMode(Rect contentSize, Rect viewSize) {
        ScaleType scaleType = ScaleType.CENTER_CROP;
        if (viewSize.height() > contentSize.height() && viewSize.width() > contentSize.width()) {
            scaleType = ScaleType.CENTER;
        } else if (viewSize.height() <= contentSize.height() && viewSize.width() <= contentSize.width()) {
            scaleType = ScaleType.CENTER_CROP;
        } else {
            scaleType = ScaleType.FIT_CENTER;
        }
        return scaleType;
    }

    public void setDisplayMode(SettingsConstants.DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Removing before adding keeps a single registration when bitmaps arrive in quick
        // succession, and re-arms the check so each new bitmap gets its own scale type.
        getViewTreeObserver().removeOnPreDrawListener(this);
        getViewTreeObserver().addOnPreDrawListener(this);
        super.setImageBitmap(bm);
    }
}
