// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): GBRecyclerViewHolder.
package com.obvizo.recyclerindicator;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View holder of a GB list: the cell view made by the indicator is the item view itself.
 *
 * @param <V> type of the cell view
 */
public class GBRecyclerViewHolder<V extends View> extends RecyclerView.ViewHolder {

    /** The indicator that last set up this cell (initCell), and its UI parameters. */
    GBRecyclerViewIndicator mIndicator;
    BaseUIParameters mUIParameters;

    public GBRecyclerViewHolder(V view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return (V) itemView;
    }
}
