/*
 * Places two spinners over its first non-spinner child and reacts to that child's scrolling and to
 * touches. A downward drag that starts with the content at its top is intercepted and moves the
 * top spinner. Releasing past the trigger distance sets the refreshing state and calls onRefresh.
 * Scroll events from the view tree, and from a RecyclerView child through its own listener, run
 * checkLoadMore, which calls onLoadMore once the content can scroll no further down. The
 * refreshing and loading-more flags block repeated calls until the owner clears them.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Wraps a scrolling list (its content child): pulling the list down from its top past a distance
 * starts a refresh ({@link Callbacks#onRefresh()}), and scrolling it to its end, or a list too short
 * to scroll, asks for the next page ({@link Callbacks#onLoadMore()}) while load-more is enabled.
 * Spinners show both states until the owner ends them with setRefreshing(false) / setLoadingMore(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface Callbacks {
        void onRefresh();

        void onLoadMore();
    }

    private final ProgressBar mRefreshIndicator;
    private final ProgressBar mLoadMoreIndicator;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    private Callbacks mCallbacks;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    /**
     * A value of -1 means no gesture start is recorded; ACTION_MOVE ignores drags until
     * ACTION_DOWN sets it.
     */
    private float mInitialY = -1;
    private boolean mBeingDragged;
    /**
     * Keeps the RecyclerView that holds mRecyclerScrollListener, so the listener can be removed
     * when the child changes or the view detaches.
     */
    private View mObservedTarget;

    /**
     * Tree-wide scroll changes cover scrolling content of any view type, not only RecyclerView.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkLoadMore();
        }
    };

    private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy is 0 when the rows shown changed after a layout (e.g. a page was added).
            if (dy >= 0) checkLoadMore();
        }
    };

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pull distance, in pixels, that a drag must reach on release to start a refresh.
        mTriggerDistance = UiUtils.convertDpToPixel(80);
        int size = UiUtils.convertDpToPixel(36);

        mRefreshIndicator = new ProgressBar(context);
        mRefreshIndicator.setIndeterminate(true);
        mRefreshIndicator.setVisibility(GONE);
        LayoutParams top = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        top.topMargin = UiUtils.convertDpToPixel(12);
        addView(mRefreshIndicator, top);

        mLoadMoreIndicator = new ProgressBar(context);
        mLoadMoreIndicator.setIndeterminate(true);
        mLoadMoreIndicator.setVisibility(GONE);
        LayoutParams bottom = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottom.bottomMargin = UiUtils.convertDpToPixel(12);
        addView(mLoadMoreIndicator, bottom);
    }

    /**
     * @param sectionId      section of the list
     * @param template       category template of the list
     * @param pullToRefresh  whether pulling the list refreshes it
     * @param loadMoreColor  colour of the load-more spinner
     */
    public void initUI(String sectionId, SettingsConstants.CategoryTemplate template, boolean pullToRefresh, int loadMoreColor) {
        // Both spinners get the same tint below.
        mRefreshEnabled = pullToRefresh;
        mLoadMoreIndicator.setIndeterminateTintList(ColorStateList.valueOf(loadMoreColor));
        mRefreshIndicator.setIndeterminateTintList(ColorStateList.valueOf(loadMoreColor));
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        // Disabling also hides the spinner and clears the loading flag, so checkLoadMore is not
        // blocked when load-more is turned back on.
        if (!enabled) setLoadingMore(false);
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mRefreshIndicator.setVisibility(refreshing ? VISIBLE : GONE);
        // Clears any offset left by a drag, so a programmatic refresh shows the spinner at its
        // laid-out place.
        mRefreshIndicator.setTranslationY(0);
        // Keeps the spinner drawn above a content child added after it.
        if (refreshing) mRefreshIndicator.bringToFront();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setLoadingMore(boolean loadingMore) {
        mLoadingMore = loadingMore;
        mLoadMoreIndicator.setVisibility(loadingMore ? VISIBLE : GONE);
        if (loadingMore) mLoadMoreIndicator.bringToFront();
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    /** The scrolling content: the first child that is not one of the spinners. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Both spinners are added in the constructor, so any other child is the content.
            if (child != mRefreshIndicator && child != mLoadMoreIndicator) return child;
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
        // A list already added before attach gets its scroll listener here.
        observeTarget();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        if (mObservedTarget instanceof RecyclerView) ((RecyclerView) mObservedTarget).removeOnScrollListener(mRecyclerScrollListener);
        mObservedTarget = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Handles a content child added after attach. Before attach, onAttachedToWindow takes care
        // of it.
        if (isAttachedToWindow()) observeTarget();
    }

    private void observeTarget() {
        View target = getTarget();
        // Stops the same RecyclerView from getting the listener twice.
        if (target == mObservedTarget) return;
        if (mObservedTarget instanceof RecyclerView) ((RecyclerView) mObservedTarget).removeOnScrollListener(mRecyclerScrollListener);
        mObservedTarget = target;
        if (target instanceof RecyclerView) ((RecyclerView) target).addOnScrollListener(mRecyclerScrollListener);
    }

    private void checkLoadMore() {
        View target = getTarget();
        // mLoadingMore and mRefreshing stop a second request while one is running; mCallbacks or a
        // target that is null means nothing to ask.
        if (!mLoadMoreEnabled || mLoadingMore || mRefreshing || mCallbacks == null || target == null) return;
        // At the end of the content, or the content fits and can't scroll.
        if (!target.canScrollVertically(1)) {
            // Setting the flag before the callback means a setLoadingMore(false) made inside
            // onLoadMore is not overwritten.
            setLoadingMore(true);
            mCallbacks.onLoadMore();
        }
    }

    private boolean canRefresh() {
        View target = getTarget();
        // A refresh may only start when the content is at its top, so the drag can't fight the
        // list's own upward scrolling.
        return mRefreshEnabled && !mRefreshing && isEnabled() && target != null && !target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When a refresh can't start, every touch goes to the children and any drag in progress is
        // dropped.
        if (!canRefresh()) {
            mBeingDragged = false;
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move larger than the touch slop starts a drag; upward moves
                // never do.
                if (mInitialY >= 0 && ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mInitialY = -1;
                break;
        }
        // Returning true takes the rest of the gesture away from the content, so onTouchEvent
        // receives it.
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an intercepted drag, touches are handled as in a plain FrameLayout.
        if (!mBeingDragged) return super.onTouchEvent(event);
        float distance = event.getY() - mInitialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mRefreshIndicator.setVisibility(VISIBLE);
                mRefreshIndicator.bringToFront();
                // The spinner moves half the capped pull distance, starting one spinner height
                // above its place: with a 200 px trigger and a 90 px spinner, a 120 px pull gives
                // 60 - 90 = -30, and a 300 px pull is capped to 200, giving 100 - 90 = 10.
                mRefreshIndicator.setTranslationY(Math.min(distance, mTriggerDistance) / 2f - mRefreshIndicator.getHeight());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mInitialY = -1;
                // Only a release past the trigger refreshes; a cancelled gesture never does, even
                // past the distance.
                if (distance >= mTriggerDistance && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing(true);
                    if (mCallbacks != null) mCallbacks.onRefresh();
                } else {
                    // Hides the spinner the drag showed and resets its offset.
                    setRefreshing(false);
                }
                return true;
        }
        // While dragging, other actions such as extra pointers are consumed so the content does
        // not react.
        return true;
    }
}
