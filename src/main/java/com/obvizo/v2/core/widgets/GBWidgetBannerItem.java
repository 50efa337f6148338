/*
 * Holds the settings of a banner widget item: the child items it pages through, whether it shows
 * dots, its margins, its swipe effect, its height and auto-scroll. Values are set on Builder,
 * which extends the generic item builder bound to itself, and the constructor copies them into
 * final fields. GBWidgetBannerIndicator reads them each time it refreshes the banner cell.
 */
package com.obvizo.v2.core.widgets;

import com.obvizo.recyclerindicator.GBRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget item holding other items, shown side by side in a horizontal list of its own (a
 * slideshow when it swipes page by page), with page dots and automatic scrolling when allowed.
 */
public class GBWidgetBannerItem extends GBWidgetItem {

    /**
     * Never null: the builder starts with an empty list, and setWidgetItemsList treats null as
     * empty.
     */
    private final List<GBWidgetItem> mWidgetItemsList;
    private final boolean mDisplayPagerIndicator;
    private final boolean mOnlyVerticalMargin;
    private final GBRecyclerView.SwipeHorizontalEffect mSwipeHorizontalEffect;
    private final int mWidgetHeight;
    private final boolean mAutoScrollAuthorized;

    protected GBWidgetBannerItem(Builder builder) {
        super(builder);
        mWidgetItemsList = builder.mWidgetItemsList;
        mDisplayPagerIndicator = builder.mDisplayPagerIndicator;
        mOnlyVerticalMargin = builder.mOnlyVerticalMargin;
        mSwipeHorizontalEffect = builder.mSwipeHorizontalEffect;
        mWidgetHeight = builder.mWidgetHeight;
        mAutoScrollAuthorized = builder.mAutoScrollAuthorized;
    }

    public List<GBWidgetItem> getWidgetItemsList() {
        return mWidgetItemsList;
    }

    public boolean isDisplayPagerIndicator() {
        return mDisplayPagerIndicator;
    }

    /** Only the top and bottom widget margins apply; the pages go from edge to edge. */
    public boolean isOnlyVerticalMargin() {
        return mOnlyVerticalMargin;
    }

    public GBRecyclerView.SwipeHorizontalEffect getSwipeHorizontalEffect() {
        return mSwipeHorizontalEffect;
    }

    /** Height in pixels of the banner; 0 lets the pages decide. */
    public int getWidgetHeight() {
        return mWidgetHeight;
    }

    public boolean isAutoScrollAuthorized() {
        return mAutoScrollAuthorized;
    }

    /**
     * Binding the parent builder to this class makes the shared setters return this Builder, so
     * banner setters can follow them in one chain.
     */
    public static class Builder extends GBWidgetItem.Builder<Builder> {

        private final List<GBWidgetItem> mWidgetItemsList = new ArrayList<>();
        private boolean mDisplayPagerIndicator;
        private boolean mOnlyVerticalMargin;
        /**
         * Without setter calls, the banner swipes with no effect, has height 0 so the pages decide
         * its height, shows no dots and does not auto-scroll.
         */
        private GBRecyclerView.SwipeHorizontalEffect mSwipeHorizontalEffect = GBRecyclerView.SwipeHorizontalEffect.NONE;
        private int mWidgetHeight;
        private boolean mAutoScrollAuthorized;

        public Builder(String widgetId, int widgetItemType) {
            super(widgetId, widgetItemType);
        }

        /**
         * Replaces the items instead of adding to them, and null clears the list; the order given
         * is the page order.
         */
        public Builder setWidgetItemsList(List<? extends GBWidgetItem> items) {
            mWidgetItemsList.clear();
            if (items != null) {
                mWidgetItemsList.addAll(items);
            }
            return this;
        }

        public Builder setDisplayPagerIndicator(boolean display) {
            mDisplayPagerIndicator = display;
            return this;
        }

        public Builder setOnlyVerticalMargin(boolean onlyVerticalMargin) {
            mOnlyVerticalMargin = onlyVerticalMargin;
            return this;
        }

        public Builder setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect effect) {
            mSwipeHorizontalEffect = effect;
            return this;
        }

        public Builder setWidgetHeight(int height) {
            mWidgetHeight = height;
            return this;
        }

        public Builder setAutoScrollAuthorized(boolean authorized) {
            mAutoScrollAuthorized = authorized;
            return this;
        }

        /**
         * Overridden so that build returns a banner item, not a plain widget item.
         */
        @Override
        public GBWidgetBannerItem build() {
            return new GBWidgetBannerItem(this);
        }
    }
}
