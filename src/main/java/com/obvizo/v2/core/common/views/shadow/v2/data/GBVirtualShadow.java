package com.obvizo.v2.core.common.views.shadow.v2.data;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

/**
 * A shadow drawn by the cell itself (not by elevation): it reserves {@link #getSpace()} pixels
 * around the content and is drawn as stacked translucent rounded rectangles.
 */
public class GBVirtualShadow {

    private final int mSize;
    private final float mRadius;
    private final int mOffsetY;

    private GBVirtualShadow(int size, float radius, int offsetY) {
        mSize = size;
        mRadius = radius;
        mOffsetY = offsetY;
    }

    /**
     * @param shadowDp shadow size in dp (0 or less: no shadow)
     * @param shape    shape of the shadowed background (its radius is followed)
     * @param offsetY  vertical offset of the shadow in dp
     */
    public static GBVirtualShadow newInstance(int shadowDp, GBSettingsShape shape, int offsetY) {
        float radius = shape != null ? shape.getRadiusBasedOnType(true) : 0;
        return new GBVirtualShadow(shadowDp > 0 ? UiUtils.convertDpToPixel(shadowDp) : 0, radius,
                UiUtils.convertDpToPixel(offsetY));
    }

    public boolean hasShadow() {
        return mSize > 0;
    }

    /** Pixels reserved on each side for the shadow. */
    public int getSpace() {
        return mSize;
    }

    public float getRadius() {
        return mRadius;
    }

    public int getOffsetY() {
        return mOffsetY;
    }
}
