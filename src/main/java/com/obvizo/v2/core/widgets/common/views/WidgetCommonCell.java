package com.obvizo.v2.core.widgets.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.v2.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;

/**
 * Base of the widget cells: the widget's area (mWidgetContent: widget background, spacing as
 * padding) holding the cell itself (mContent: cell background, corners), with optional border
 * lines on the four sides. Subclasses inflate their layout into mContent; findViews is called
 * as soon as it is there.
 */
public abstract class WidgetCommonCell extends FrameLayout {

    protected ViewGroup mWidgetContent;
    protected ViewGroup mContent;

    private View mBorderLeft;
    private View mBorderTop;
    private View mBorderRight;
    private View mBorderBottom;

    public WidgetCommonCell(Context context) {
        super(context);
        init();
    }

    public WidgetCommonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WidgetCommonCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_common_cell, this, true);
        mWidgetContent = findViewById(R.id.widget_common_cell_widget_content);
        mContent = findViewById(R.id.widget_common_cell_content);
        mBorderLeft = findViewById(R.id.widget_common_cell_border_left);
        mBorderTop = findViewById(R.id.widget_common_cell_border_top);
        mBorderRight = findViewById(R.id.widget_common_cell_border_right);
        mBorderBottom = findViewById(R.id.widget_common_cell_border_bottom);
        // Subclasses inflate their layout into mContent after this constructor: their views are
        // looked up once it is added.
        mContent.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                findViews();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /** Looks up the views of the subclass layout. */
    protected abstract void findViews();

    /** Colours and direction of the cell. */
    public void initUI(WidgetCommonBaseUIParameters params) {
        setLayoutDirection(params.mIsRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        mWidgetContent.setBackgroundColor(params.mWidgetBackgroundColor);
        mContent.setBackgroundColor(params.mCellBackgroundColor);
        int borderColor = params.mBorderColor == -1 ? Color.TRANSPARENT : params.mBorderColor;
        mBorderLeft.setBackgroundColor(borderColor);
        mBorderTop.setBackgroundColor(borderColor);
        mBorderRight.setBackgroundColor(borderColor);
        mBorderBottom.setBackgroundColor(borderColor);
    }

    public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
        mBorderLeft.setVisibility(left ? VISIBLE : GONE);
        mBorderTop.setVisibility(top ? VISIBLE : GONE);
        mBorderRight.setVisibility(right ? VISIBLE : GONE);
        mBorderBottom.setVisibility(bottom ? VISIBLE : GONE);
    }

    /** The cell itself, inside the widget area. */
    public ViewGroup getContent() {
        return mContent;
    }

    /** The widget's area around the cell. */
    public ViewGroup getWidgetContent() {
        return mWidgetContent;
    }

    /**
     * Rounds the corners of the cell background by the shape's radius, only on the given sides
     * (a corner is rounded when both of its sides are).
     */
    public void manageContentCorners(GBSettingsShape shape, boolean top, boolean bottom, boolean left, boolean right) {
        float radius = shape != null ? shape.getRadiusBasedOnType(true) : 0;
        float topLeft = top && left ? radius : 0;
        float topRight = top && right ? radius : 0;
        float bottomRight = bottom && right ? radius : 0;
        float bottomLeft = bottom && left ? radius : 0;
        int color = Color.TRANSPARENT;
        if (mContent.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            color = ((android.graphics.drawable.ColorDrawable) mContent.getBackground()).getColor();
        } else if (mContent.getBackground() instanceof GradientDrawable && ((GradientDrawable) mContent.getBackground()).getColor() != null) {
            color = ((GradientDrawable) mContent.getBackground()).getColor().getDefaultColor();
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        mContent.setBackground(background);
        mContent.setClipToOutline(radius > 0);
    }
}
