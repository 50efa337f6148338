package com.obvizo.v2.core.widgets;

import android.view.View;

/**
 * One cell of a widget, made by the widget's loader: its type (which picks the indicator that
 * draws it), its width in the row, and where it sits in the widget (margins, borders, corners).
 * Built with {@link Builder}, whose setters return the builder of the item's own class.
 */
public class GBWidgetItem {

    /** Type of the core's banner item: a horizontal pager of other items (GBWidgetBannerItem). */
    public static final int TYPE_BANNER = 20;
    /** Type of the core's header item: the title of the widget. */
    public static final int TYPE_HEADER = 21;

    private final String mWidgetId;
    private final int mWidgetItemType;
    private final String mId;
    private final String mParentWidgetSectionId;
    private final float mSpanWidth;
    private final boolean mShowBorderTop;
    private final boolean mShowBorderBottom;
    private final boolean mApplyMarginTop;
    private final boolean mApplyMarginBottom;
    private final boolean mBeginUnderNavbar;
    private final boolean mFirstItem;
    private final boolean mLastItem;
    private final boolean mTopCorners;
    private final boolean mBottomCorners;
    private final boolean mLeftCorners;
    private final boolean mRightCorners;
    private final View.OnClickListener mClickListener;

    protected GBWidgetItem(Builder<?> builder) {
        mWidgetId = builder.mWidgetId;
        mWidgetItemType = builder.mWidgetItemType;
        mId = builder.mId;
        mParentWidgetSectionId = builder.mParentWidgetSectionId;
        mSpanWidth = builder.mSpanWidth;
        mShowBorderTop = builder.mShowBorderTop;
        mShowBorderBottom = builder.mShowBorderBottom;
        mApplyMarginTop = builder.mApplyMarginTop;
        mApplyMarginBottom = builder.mApplyMarginBottom;
        mBeginUnderNavbar = builder.mBeginUnderNavbar;
        mFirstItem = builder.mFirstItem;
        mLastItem = builder.mLastItem;
        mTopCorners = builder.mTopCorners;
        mBottomCorners = builder.mBottomCorners;
        mLeftCorners = builder.mLeftCorners;
        mRightCorners = builder.mRightCorners;
        mClickListener = builder.mClickListener;
    }

    public String getWidgetId() {
        return mWidgetId;
    }

    public int getWidgetItemType() {
        return mWidgetItemType;
    }

    public String getId() {
        return mId;
    }

    /** Share of the row: 1 the full row, 0.5 half of it. */
    public float getSpanWidth() {
        return mSpanWidth;
    }

    public boolean showBorderTop() {
        return mShowBorderTop;
    }

    public boolean showBorderBottom() {
        return mShowBorderBottom;
    }

    public boolean shouldApplyMarginTop() {
        return mApplyMarginTop;
    }

    public boolean shouldApplyMarginBottom() {
        return mApplyMarginBottom;
    }

    /** The widget padding applies where its margin does: at its top and bottom edges. */
    public boolean shouldApplyPaddingTop() {
        return mApplyMarginTop;
    }

    public boolean shouldApplyPaddingBottom() {
        return mApplyMarginBottom;
    }

    /** The cell starts under a transparent navbar and keeps its content clear of it. */
    public boolean shouldBeginUnderNavbar() {
        return mBeginUnderNavbar;
    }

    public boolean isFirstItem() {
        return mFirstItem;
    }

    public boolean isLastItem() {
        return mLastItem;
    }

    public boolean shouldApplyTopCorners() {
        return mTopCorners;
    }

    public boolean shouldApplyBottomCorners() {
        return mBottomCorners;
    }

    public boolean shouldApplyLeftCorners() {
        return mLeftCorners;
    }

    public boolean shouldApplyRightCorners() {
        return mRightCorners;
    }

    /** What a tap on the cell does; null when the cell is not tappable. */
    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    /**
     * Builder of widget items. Subclasses bind B to themselves so that a chain of setters keeps
     * their own setters reachable.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {

        private final String mWidgetId;
        private final int mWidgetItemType;
        private String mId;
        private String mParentWidgetSectionId;
        private float mSpanWidth = 1f;
        private boolean mShowBorderTop;
        private boolean mShowBorderBottom;
        private boolean mApplyMarginTop;
        private boolean mApplyMarginBottom;
        private boolean mBeginUnderNavbar;
        private boolean mFirstItem;
        private boolean mLastItem;
        private boolean mTopCorners;
        private boolean mBottomCorners;
        private boolean mLeftCorners;
        private boolean mRightCorners;
        private View.OnClickListener mClickListener;

        /**
         * @param widgetId       id of the widget the item belongs to
         * @param widgetItemType type of the item, which picks its indicator
         */
        public Builder(String widgetId, int widgetItemType) {
            mWidgetId = widgetId;
            mWidgetItemType = widgetItemType;
        }

        public B setId(String id) {
            mId = id;
            return (B) this;
        }

        public B setParentWidgetSectionId(String sectionId) {
            mParentWidgetSectionId = sectionId;
            return (B) this;
        }

        public B setSpanWidth(float spanWidth) {
            mSpanWidth = spanWidth;
            return (B) this;
        }

        public B setShowBorderTop(boolean show) {
            mShowBorderTop = show;
            return (B) this;
        }

        public B setShowBorderBottom(boolean show) {
            mShowBorderBottom = show;
            return (B) this;
        }

        public B setShoulApplyMarginTop(boolean apply) {
            mApplyMarginTop = apply;
            return (B) this;
        }

        public B setShoulApplyMarginBottom(boolean apply) {
            mApplyMarginBottom = apply;
            return (B) this;
        }

        public B setShouldBeginUnderNavbar(boolean beginUnderNavbar) {
            mBeginUnderNavbar = beginUnderNavbar;
            return (B) this;
        }

        public B setIsFirstItem(boolean firstItem) {
            mFirstItem = firstItem;
            return (B) this;
        }

        public B setIsLastItem(boolean lastItem) {
            mLastItem = lastItem;
            return (B) this;
        }

        public B setShouldApplyTopCorners(boolean apply) {
            mTopCorners = apply;
            return (B) this;
        }

        public B setShouldApplyBottomCorners(boolean apply) {
            mBottomCorners = apply;
            return (B) this;
        }

        public B setShouldApplyLeftCorners(boolean apply) {
            mLeftCorners = apply;
            return (B) this;
        }

        public B setShouldApplyRightCorners(boolean apply) {
            mRightCorners = apply;
            return (B) this;
        }

        public B setClickListener(View.OnClickListener listener) {
            mClickListener = listener;
            return (B) this;
        }

        public GBWidgetItem build() {
            return new GBWidgetItem(this);
        }
    }
}
