package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base list cell: subclasses inflate their layout into {@link #mContent}; the cell adds the
 * optional border around the content and the bottom separator line.
 */
public class CommonCell2 extends FrameLayout {

    protected FrameLayout mContent;
    protected View mBottomBorder;
    private boolean mBorderLeft;
    private boolean mBorderTop;
    private boolean mBorderRight;
    private android.graphics.Paint mBorderPaint;

    public CommonCell2(Context context) {
        super(context);
        init(context);
    }

    public CommonCell2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonCell2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContent = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mBottomBorder = new View(context);
        LayoutParams borderParams = new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, UiUtils.convertDpToPixel(0.5f)));
        borderParams.gravity = Gravity.BOTTOM;
        addView(mBottomBorder, borderParams);
        mBottomBorder.setVisibility(GONE);
    }

    public void initUI(CommonListCellBaseUIParameters params) {
        initUI(params.mBorderColor, params.mDividerType, params.mDividerColor, params.mSectionId, params.mCellBackgroundColor);
        setLayoutDirection(params.mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    /**
     * @param borderColor     colour of a 1px frame around the content, -1 for none
     * @param dividerType     bottom separator: NONE hides it, INSET indents it by the common padding
     * @param dividerColor    separator colour
     * @param sectionId       section of the list
     * @param backgroundColor colour behind the content
     */
    public void initUI(int borderColor, SettingsConstants.SeparatorType dividerType, int dividerColor, String sectionId, int backgroundColor) {
        if (borderColor != -1 && borderColor != Color.TRANSPARENT) {
            mContent.setBackground(UiUtils.createRectangleBackground(backgroundColor, 0, borderColor));
        } else {
            mContent.setBackgroundColor(backgroundColor);
        }

        if (dividerType == null || dividerType == SettingsConstants.SeparatorType.NONE) {
            showDivider(false);
        } else {
            mBottomBorder.setBackgroundColor(dividerColor);
            LayoutParams params = (LayoutParams) mBottomBorder.getLayoutParams();
            int inset = dividerType == SettingsConstants.SeparatorType.INSET ? UiUtils.convertDpToPixel(15) : 0;
            params.setMarginStart(inset);
            mBottomBorder.setLayoutParams(params);
            showDivider(true);
        }
    }

    /**
     * Lines on the sides of the cell: the bottom one is the separator; the others are drawn in the
     * separator colour.
     */
    public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
        mBorderLeft = left;
        mBorderTop = top;
        mBorderRight = right;
        showDivider(bottom);
        setWillNotDraw(!(left || top || right));
        invalidate();
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!(mBorderLeft || mBorderTop || mBorderRight)) return;
        if (mBorderPaint == null) mBorderPaint = new android.graphics.Paint();
        android.graphics.drawable.Drawable line = mBottomBorder.getBackground();
        mBorderPaint.setColor(line instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) line).getColor() : Color.LTGRAY);
        int width = Math.max(1, UiUtils.convertDpToPixel(0.5f));
        if (mBorderLeft) canvas.drawRect(0, 0, width, getHeight(), mBorderPaint);
        if (mBorderTop) canvas.drawRect(0, 0, getWidth(), width, mBorderPaint);
        if (mBorderRight) canvas.drawRect(getWidth() - width, 0, getWidth(), getHeight(), mBorderPaint);
    }

    /**
     * Rounds the cell to the background shape of the list (cards and grids), clipping its content
     * when clip is true.
     */
    public void applyBackgroundShape(CommonListCellBaseUIParameters params, boolean clip) {
        if (params.mBackgroundShape == null) return;
        setOutlineProvider(com.obvizo.gbuikit.utils.GBUiUtils.INSTANCE.createShapeOutlineProvider(getContext(),
                com.obvizo.v2.core.data.models.settings.GBUISettingsHelper.INSTANCE.buildGBUIShape(params.mBackgroundShape),
                true, true, true, true));
        setClipToOutline(clip);
    }

    public void showDivider(boolean show) {
        mBottomBorder.setVisibility(show ? VISIBLE : GONE);
    }
}
