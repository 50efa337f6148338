/*
 * Forwards the vertical scroll position of a RecyclerView, a plain View or a WebView to
 * CommonNavbar.notifyScrollChanged, together with the previous position and the configured
 * threshold. The Builder collects the targets, and build() registers the listeners. The helper's
 * only changing state is the last reported position.
 */
package com.obvizo.v2.core.common.navbar.utils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.core.common.navbar.views.CommonNavbar;

/**
 * Ties a navbar to a scrolling view: each scroll of the view is reported to
 * {@link CommonNavbar#notifyScrollChanged(int, int, int)}.
 * {@code new NavbarScrollHelper.Builder(navbar).setAnimThreshold(0).setRecycler(list).build()}.
 */
public class NavbarScrollHelper {

    private final CommonNavbar mNavbar;
    private final int mAnimThreshold;
    /**
     * Starts at 0, so the first report is compared against the top of the content.
     */
    private int mLastScrollY;

    private NavbarScrollHelper(CommonNavbar navbar, int animThreshold) {
        mNavbar = navbar;
        mAnimThreshold = animThreshold;
    }

    private void onScrolled(int scrollY) {
        // The navbar receives the old value before it is overwritten; with a null navbar the
        // position is still tracked.
        if (mNavbar != null) mNavbar.notifyScrollChanged(scrollY, mLastScrollY, mAnimThreshold);
        mLastScrollY = scrollY;
    }

    private void attachRecycler(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The absolute offset is reported rather than dy, so the value is a scroll
                // position such as 300 after scrolling 300 px down. A ratio in CommonNavbar needs
                // a position like this.
                NavbarScrollHelper.this.onScrolled(rv.computeVerticalScrollOffset());
            }
        });
    }

    private void attachView(final View view) {
        final ViewTreeObserver.OnScrollChangedListener listener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The tree-wide callback fires for scrolls anywhere under the observer, so only a
                // change of this view's own scrollY is forwarded.
                if (view.getScrollY() != mLastScrollY) onScrolled(view.getScrollY());
            }
        };
        view.getViewTreeObserver().addOnScrollChangedListener(listener);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing before adding keeps the listener registered once on the observer the
                // view has after attaching, even if it was already there.
                v.getViewTreeObserver().removeOnScrollChangedListener(listener);
                v.getViewTreeObserver().addOnScrollChangedListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(listener);
            }
        });
    }

    public static class Builder {
        private final CommonNavbar mNavbar;
        /**
         * Left at 0 when unset, which CommonNavbar replaces with its navbar height; with a
         * threshold of 200, a scrollY of 100 gives a background alpha of 128.
         */
        private int mAnimThreshold;
        private RecyclerView mRecyclerView;
        private View mScrollView;

        public Builder(CommonNavbar navbar) {
            mNavbar = navbar;
        }

        /** Scroll distance (px) over which the navbar effect runs; 0 for the navbar height. */
        public Builder setAnimThreshold(int threshold) {
            mAnimThreshold = threshold;
            return this;
        }

        public Builder setRecycler(RecyclerView recyclerView) {
            mRecyclerView = recyclerView;
            return this;
        }

        public Builder setScrollView(View scrollView) {
            mScrollView = scrollView;
            return this;
        }

        public Builder setWebview(WebView webView) {
            // Shares the field with setScrollView, so whichever is called last is the view
            // watched; a recycler can still be watched alongside it.
            mScrollView = webView;
            return this;
        }

        public NavbarScrollHelper build() {
            NavbarScrollHelper helper = new NavbarScrollHelper(mNavbar, mAnimThreshold);
            if (mRecyclerView != null) helper.attachRecycler(mRecyclerView);
            if (mScrollView != null) helper.attachView(mScrollView);
            return helper;
        }
    }
}
