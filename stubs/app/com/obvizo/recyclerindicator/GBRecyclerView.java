// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): GBRecyclerView.
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for GB adapters: setting a GBBaseRecyclerAdapter also sets the layout manager the
 * adapter asks for (linear in the configured orientation, or a grid whose cells span by their
 * indicator's view width).
 */
public class GBRecyclerView extends RecyclerView {

    public enum SwipeHorizontalEffect {
        NONE,
        PAGER_EFFECT
    }

    private PagerSnapHelper mPagerSnapHelper;

    public GBRecyclerView(Context context) {
        super(context);
    }

    public GBRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGBAdapter(GBBaseRecyclerAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof GBBaseRecyclerAdapter) {
            setLayoutManager(createLayoutManager((GBBaseRecyclerAdapter) adapter));
        }
        super.setAdapter(adapter);
    }

    /** PAGER_EFFECT snaps one cell at a time, like a pager; NONE scrolls freely. */
    public void setSwipeHorizontalEffect(SwipeHorizontalEffect effect) {
        if (effect == SwipeHorizontalEffect.PAGER_EFFECT) {
            if (mPagerSnapHelper == null) {
                mPagerSnapHelper = new PagerSnapHelper();
                mPagerSnapHelper.attachToRecyclerView(this);
            }
        } else if (mPagerSnapHelper != null) {
            mPagerSnapHelper.attachToRecyclerView(null);
            mPagerSnapHelper = null;
        }
    }

    private LayoutManager createLayoutManager(final GBBaseRecyclerAdapter adapter) {
        int orientation = adapter.getConfigs().getLayoutManagerOrientation();
        if (adapter.getLayoutManagerType() == GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.GRID_LAYOUT) {
            GridLayoutManager grid = new GridLayoutManager(getContext(), Math.max(1, adapter.getGBColumnsCount()),
                    orientation, false);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getGBSpanSize(position);
                }
            });
            return grid;
        }
        return new LinearLayoutManager(getContext(), orientation, false);
    }
}
