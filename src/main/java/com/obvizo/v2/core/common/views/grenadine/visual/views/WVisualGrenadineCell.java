package com.obvizo.v2.core.common.views.grenadine.visual.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo;
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo;
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow;
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowListInfo;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;

/**
 * A cell of a "grenadine" widget: the widget's cells together look like one block, so each cell
 * draws the block's margins and padding, its rounded corners only where the block has them, the
 * border sides and the shadow parts that belong to its position in the block. Subclasses put
 * their views into {@link #mContent}.
 *
 * @param <T> the item the cell shows
 */
public class WVisualGrenadineCell<T> extends FrameLayout {

    protected final FrameLayout mContent;
    private GBVirtualShadow mVirtualShadow;
    private ShadowListInfo mShadowListInfo;
    private GBBorderInfo mBorderInfo;
    private GBSettingsShape mBorderShape;
    private static final int BACKGROUND_COLOR = Color.WHITE;
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public WVisualGrenadineCell(Context context) {
        this(context, null);
    }

    public WVisualGrenadineCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClipToPadding(false);
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mShadowPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(Math.max(1, UiUtils.convertDpToPixel(1)));
    }

    /** Outer margins of the widget block for this cell, in pixels. */
    public void setWidgetMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) mContent.getLayoutParams();
        int shadow = mVirtualShadow != null ? mVirtualShadow.getSpace() : 0;
        params.setMargins(left + shadow, top + (isShadowTop() ? shadow : 0), right + shadow, bottom + (isShadowBottom() ? shadow : 0));
        mContent.setLayoutParams(params);
    }

    /** Inner padding of the widget block for this cell, in pixels. */
    public void setWidgetPaddings(int left, int top, int right, int bottom) {
        mContent.setPadding(left, top, right, bottom);
    }

    /** Reserves the space of the widget's shadow around the content. */
    public void setGlobalVirtualShadow(GBVirtualShadow shadow) {
        mVirtualShadow = shadow;
        invalidate();
    }

    /** Where the cell stands in a shadowed widget block (null: the widget has no block shadow). */
    public void setGlobalShadowListInfo(ShadowListInfo shadowListInfo) {
        mShadowListInfo = shadowListInfo;
        invalidate();
    }

    /** Background of the content with the shape's radius on the corners the info allows. */
    public void manageWidgetShape(GBSettingsShape shape, GBBackgroundShapeInfo shapeInfo) {
        float radius = shape != null ? shape.getRadiusBasedOnType(true) : 0;
        GradientDrawable background = new GradientDrawable();
        background.setColor(BACKGROUND_COLOR);
        background.setCornerRadii(shapeInfo != null ? shapeInfo.getCornerRadii(radius) : new float[8]);
        mContent.setBackground(background);
    }

    /** Draws the sides of the widget border that belong to this cell (none when border is null). */
    public void manageWidgetBorder(GBSettingsShape border, GBBorderInfo borderInfo) {
        mBorderShape = border;
        mBorderInfo = borderInfo;
        mBorderPaint.setColor(Settings.getGbsettingsSeparatorcolor());
        invalidate();
    }

    private boolean isShadowTop() {
        return mShadowListInfo == null || mShadowListInfo.mIsFirst;
    }

    private boolean isShadowBottom() {
        return mShadowListInfo == null || mShadowListInfo.mIsLast;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVirtualShadow == null || !mVirtualShadow.hasShadow()) return;
        // The shadow: translucent layers growing out of the content rectangle.
        int space = mVirtualShadow.getSpace();
        for (int i = space; i > 0; i -= Math.max(1, space / 6)) {
            mShadowPaint.setColor(Color.argb(Math.round(40f * (space - i + 1) / space / 3f), 0, 0, 0));
            mRect.set(mContent.getLeft() - i, mContent.getTop() - (isShadowTop() ? i : 0) + mVirtualShadow.getOffsetY(),
                    mContent.getRight() + i, mContent.getBottom() + (isShadowBottom() ? i : 0) + mVirtualShadow.getOffsetY());
            canvas.drawRoundRect(mRect, mVirtualShadow.getRadius() + i, mVirtualShadow.getRadius() + i, mShadowPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mBorderShape == null || mBorderInfo == null) return;
        float half = mBorderPaint.getStrokeWidth() / 2f;
        float l = mContent.getLeft() + half, t = mContent.getTop() + half, r = mContent.getRight() - half, b = mContent.getBottom() - half;
        if (mBorderInfo.mLeft) canvas.drawLine(l, t, l, b, mBorderPaint);
        if (mBorderInfo.mTop) canvas.drawLine(l, t, r, t, mBorderPaint);
        if (mBorderInfo.mRight) canvas.drawLine(r, t, r, b, mBorderPaint);
        if (mBorderInfo.mBottom) canvas.drawLine(l, b, r, b, mBorderPaint);
    }
}
