// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): GBRecyclerViewIndicator.
package com.obvizo.recyclerindicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a GBBaseRecyclerAdapter. The indicator holds the row's data object and knows its
 * cell: it makes the cell view, builds its UI parameters, sets up a cell to show it (initCell)
 * and fills it for its position (refreshCell).
 *
 * @param <V> type of the cell view
 * @param <T> type of the data object
 * @param <P> type of the UI parameters
 */
public abstract class GBRecyclerViewIndicator<V extends View, T, P extends BaseUIParameters> implements GBListIndicator<T> {

    private final T mObjectData;

    /** Share of the row the cell takes in a grid: 1 is the full row, 0.5 half of it. */
    private float mViewWidth = 1f;

    public GBRecyclerViewIndicator(T objectData) {
        mObjectData = objectData;
    }

    @Override
    public T getObjectData() {
        return mObjectData;
    }

    public void setViewWidth(float viewWidth) {
        mViewWidth = viewWidth;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    /**
     * Whether cells made by this indicator may be reused by other indicators of the same class.
     * When false, the indicator gets a view type of its own.
     */
    public boolean isViewAllowedReuse() {
        return true;
    }

    /** UI parameters of this indicator's view type, for the adapter's section. */
    public abstract P getUIParameters(String sectionId);

    /** Makes a new cell view. */
    public abstract V getViewCell(Context context, ViewGroup parent);

    /** Sets up a cell to show this indicator: a new cell, or one another indicator set up before. */
    public abstract void initCell(GBRecyclerViewHolder<V> holder, P uiParameters);

    /**
     * Fills a cell with this indicator's data.
     *
     * @param position adapter position of the row
     * @param column   column index of the cell in its row (0 in a linear list)
     */
    public abstract void refreshCell(GBRecyclerViewHolder<V> holder, GBBaseRecyclerAdapter adapter, P uiParameters,
                                     int position, int column);
}
