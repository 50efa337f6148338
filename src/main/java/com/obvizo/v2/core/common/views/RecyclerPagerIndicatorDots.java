/*
 * Keeps the inherited dot row in step with a RecyclerView: the dot count follows the adapter's
 * item count, and the highlighted dot follows the item under the list's centre. setRecyclerView
 * wires an adapter data observer, a scroll listener and a layout-change listener, and all three
 * lead into refreshCount. The scroll listener also selects the centre item. The observer is only
 * registered if the list already has its adapter when setRecyclerView is called.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Page dots following a horizontal paging RecyclerView: one dot per item, the current dot being
 * the item at the centre of the list.
 */
public class RecyclerPagerIndicatorDots extends PagerBaseIndicatorDots {

    private RecyclerView mRecyclerView;

    /**
     * Each of these three adapter events recounts the dots; setDotsCount returns early when the
     * count has not changed.
     */
    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refreshCount();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refreshCount();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refreshCount();
        }
    };

    public RecyclerPagerIndicatorDots(Context context) {
        super(context);
    }

    public RecyclerPagerIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView, int onColor) {
        mRecyclerView = recyclerView;
        setOnColor(onColor);
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().registerAdapterDataObserver(mDataObserver);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Recounting before selecting means a newly added item's position is already in
                // range, because selectOnDotPageSelected ignores positions at or above the count.
                refreshCount();
                int position = getCenterPosition(rv);
                if (position != RecyclerView.NO_POSITION) selectOnDotPageSelected(position);
            }
        });
        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                refreshCount();
            }
        });
        refreshCount();
    }

    private void refreshCount() {
        // Does nothing until a list with an adapter is attached.
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) return;
        setDotsCount(mRecyclerView.getAdapter().getItemCount());
    }

    private static int getCenterPosition(RecyclerView rv) {
        // Looks for the child at the list's centre point, e.g. (540, 300) for a 1080×600 list. If
        // that point falls in a gap between items, it falls back to the first visible item for
        // linear layouts, and returns NO_POSITION otherwise.
        View center = rv.findChildViewUnder(rv.getWidth() / 2f, rv.getHeight() / 2f);
        if (center != null) return rv.getChildAdapterPosition(center);
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }
}
