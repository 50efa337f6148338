/*
 * Renders a banner widget item as one cell that holds a horizontal list of pages and a row of
 * dots. On each refresh, refreshCell sizes and frames the cell, asks the factory for an indicator
 * for each child item, and puts those indicators into a new horizontal adapter. It then rebuilds
 * the dots and restarts the auto-scroll loop. BannerCell keeps the current page, the dots and a
 * main-thread Handler loop in step: both scroll-idle events and auto-scroll steps update the
 * highlighted dot, and detaching the cell stops the loop.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.modules.IWidgetsFactoryModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a banner item: its items side by side in a horizontal list (page by page with the pager
 * effect), with page dots, scrolling by itself every few seconds when allowed.
 */
public class GBWidgetBannerIndicator extends WidgetBaseIndicator {

    /**
     * Time in milliseconds before the first automatic page change and between any two of them.
     */
    private static final long AUTO_SCROLL_DELAY_MS = 5000;

    /**
     * Turns each child item of the banner into the indicator that draws it; when null, the banner
     * gets no pages.
     */
    private final IWidgetsFactoryModule mFactory;

    /** The banner cell: the horizontal list and its dots. */
    public static class BannerCell extends WidgetCommonCell {

        private final GBRecyclerView mList;
        private final LinearLayout mDots;
        /**
         * Runs the auto-scroll steps on the main thread, where the list may be scrolled.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * The pending auto-scroll step, null while auto-scroll is off; setAutoScroll keeps it so
         * it can cancel the step it posted before.
         */
        private Runnable mAutoScroll;

        public BannerCell(Context context) {
            super(context);
            mList = new GBRecyclerView(context);
            mContent.addView(mList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDots = new LinearLayout(context);
            mDots.setGravity(Gravity.CENTER);
            int padding = dp(8);
            mDots.setPadding(padding, padding, padding, padding);
            mContent.addView(mDots, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // User swipes update the dots only once the list comes to rest, so the dot follows the
            // page that settled rather than every frame of the swipe.
            mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        selectDot(getCurrentPage());
                    }
                }
            });
        }

        @Override
        protected void findViews() {
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }

        /**
         * Index of the page shown, or 0 while the list has no layout manager.
         */
        int getCurrentPage() {
            LinearLayoutManager manager = (LinearLayoutManager) mList.getLayoutManager();
            if (manager == null) {
                return 0;
            }
            // Mid-swipe no page may be fully visible, so the first partly visible one is used.
            // With nothing laid out, both calls give NO_POSITION (-1), which auto-scroll turns
            // into (-1 + 1) % count = 0.
            int position = manager.findFirstCompletelyVisibleItemPosition();
            return position == RecyclerView.NO_POSITION ? manager.findFirstVisibleItemPosition() : position;
        }

        /**
         * Makes one dot per page. The row is hidden when dots are not wanted or there is at most
         * one page, but the dots are still made, so selectDot keeps working.
         */
        void showDots(int count, boolean display) {
            mDots.removeAllViews();
            mDots.setVisibility(display && count > 1 ? VISIBLE : GONE);
            int size = dp(8);
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(0xFFFFFFFF);
                shape.setStroke(1, 0x66000000);
                dot.setBackground(shape);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // Each 8 dp dot gets 4 dp on either side, so neighbouring dots are 8 dp apart.
                params.setMargins(size / 2, 0, size / 2, 0);
                mDots.addView(dot, params);
            }
            // A new set of dots starts on the first page.
            selectDot(0);
        }

        /**
         * Shows the dot at position at full opacity and dims the rest; a position outside the dots
         * dims them all.
         */
        void selectDot(int position) {
            for (int i = 0; i < mDots.getChildCount(); i++) {
                mDots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
            }
        }

        /** Goes to the next page every few seconds while the cell is on screen. */
        void setAutoScroll(boolean autoScroll) {
            // Cancels the loop posted before, so refreshing the cell again never leaves two loops
            // running.
            if (mAutoScroll != null) {
                mHandler.removeCallbacks(mAutoScroll);
                mAutoScroll = null;
            }
            if (autoScroll) {
                mAutoScroll = new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.Adapter adapter = mList.getAdapter();
                        // Skips the step while there is at most one page or the cell is off
                        // screen, but still posts the next check.
                        if (adapter != null && adapter.getItemCount() > 1 && isAttachedToWindow()) {
                            // Wraps after the last page: with 3 pages and page 2 shown, next is (2
                            // + 1) % 3 = 0.
                            int next = (getCurrentPage() + 1) % adapter.getItemCount();
                            mList.smoothScrollToPosition(next);
                            // The dot moves at once instead of waiting for the smooth scroll to
                            // settle.
                            selectDot(next);
                        }
                        mHandler.postDelayed(this, AUTO_SCROLL_DELAY_MS);
                    }
                };
                mHandler.postDelayed(mAutoScroll, AUTO_SCROLL_DELAY_MS);
            }
        }

        /**
         * Leaving the window drops the pending step, so a detached cell keeps no posted callback.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            setAutoScroll(false);
        }
    }

    /** @param factory makes the indicators of the banner's items */
    public GBWidgetBannerIndicator(GBWidgetBannerItem bannerItem, IWidgetsFactoryModule factory) {
        super(bannerItem);
        mFactory = factory;
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new BannerCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters params) {
        ((BannerCell) holder.itemView).initUI((WidgetCommonBaseUIParameters) params);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters params,
                            int position, int column) {
        super.refreshCell(holder, adapter, params, position, column);
        GBWidgetBannerItem banner = (GBWidgetBannerItem) widgetItem;
        BannerCell cell = (BannerCell) holder.itemView;

        // A height of 0 or less keeps the list's wrap-content height, so the pages size it.
        if (banner.getWidgetHeight() > 0) {
            ViewGroup.LayoutParams listParams = cell.mList.getLayoutParams();
            listParams.height = banner.getWidgetHeight();
            cell.mList.setLayoutParams(listParams);
        }
        // A banner that runs edge to edge gets only its top and bottom margins; other banners get
        // the full widget margins.
        if (banner.isOnlyVerticalMargin()) {
            manageMargins(cell, params, 0, 1, false);
        } else {
            manageMargins(cell, params);
        }
        manageBorders(cell, params);
        manageWidgetCorners(cell, params);

        // Child items that the factory gives no indicator for are left out, so the pages, the dots
        // and the auto-scroll count all match what is shown.
        List<WidgetBaseIndicator> pages = new ArrayList<>();
        for (GBWidgetItem item : banner.getWidgetItemsList()) {
            WidgetBaseIndicator indicator = mFactory != null ? mFactory.getWidgetIndicator(item) : null;
            if (indicator != null) {
                pages.add(indicator);
            }
        }
        // Each refresh builds a new adapter over the pages, laid out as one horizontal row.
        WidgetsRecyclerAdapter pagesAdapter = new WidgetsRecyclerAdapter(cell.getContext(),
                new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(RecyclerView.HORIZONTAL).build(), params.mSectionId) {
            @Override
            public GBRecyclerLayoutManagerType getLayoutManagerType() {
                return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
            }
        };
        pagesAdapter.addListData(pages, true);
        cell.mList.setGBAdapter(pagesAdapter);
        cell.mList.setSwipeHorizontalEffect(banner.getSwipeHorizontalEffect());
        // The dots and auto-scroll are reset after the new adapter is set, so both start again
        // from the first page.
        cell.showDots(pages.size(), banner.isDisplayPagerIndicator());
        cell.setAutoScroll(banner.isAutoScrollAuthorized());
    }
}
