/*
 * Turns a list of recent search strings into single-column linear rows, one
 * CommerceRecentSearchRecyclerIndicator per non-empty string, and wires each row's delete control
 * to a listener the caller supplies. The constructor writes the section id into the shared cell UI
 * params, so every indicator later built in addListData carries it. Binding always runs the base
 * adapter first. Only when a listener exists and the row is a recent-search indicator shown in a
 * CommerceRecentSearchCellView does it attach a click handler that returns the row's keyword.
 */
package com.obvizo.v2.commerce.core.search.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.indicator.CommerceRecentSearchRecyclerIndicator;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;

import java.util.ArrayList;
import java.util.List;

public class CommerceRecentSearchRecyclerAdapter extends GBBaseRecyclerAdapter {

    private CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;
    private OnDeleteClickListener onDeleteClickListener;

    public CommerceRecentSearchRecyclerAdapter(Context context,
            String sectionId,
            CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams,
            OnDeleteClickListener onDeleteClickListener) {
        super(context, sectionId);
        this.searchCellUIParams = searchCellUIParams;
        // Writes the section id into the caller's own params object, so the caller sees the change
        // and each indicator built from this object carries this section.
        this.searchCellUIParams.sectionId = sectionId;
        this.onDeleteClickListener = onDeleteClickListener;
    }

    @Override
    public void addListData(List searchList, boolean resetList) {
        List<GBRecyclerViewIndicator> listIndicator = new ArrayList<GBRecyclerViewIndicator>();
        // The unchecked cast requires String elements; null and empty strings are dropped, so
        // ["shoes", "", null, "bag"] yields two rows.
        for (String search : (List<String>) searchList) {
            if (search != null && !search.isEmpty()) {
                CommerceRecentSearchRecyclerIndicator recyclerIndicator = new CommerceRecentSearchRecyclerIndicator(search, searchCellUIParams);
                listIndicator.add(recyclerIndicator);
            }
        }
        addGBListIndicators(listIndicator, resetList);
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the framework's generic bind call to the typed overload below, so the holder must
        // be a GBRecyclerViewHolder.
        onBindViewHolder((GBRecyclerViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(GBRecyclerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Without a listener the row keeps only the base adapter's binding and no delete handler
        // is set.
        if (onDeleteClickListener == null) {
            return;
        }

        // Maps the adapter position to an indicator index; a negative index means the position has
        // no indicator, so nothing is wired.
        int dataPosition = getGBListIndicatorPosition(position);

        if (dataPosition >= 0) {
            final GBRecyclerViewIndicator gbRecyclerViewIndicator = getGBRecycleViewIndicator(dataPosition);
            if (!(gbRecyclerViewIndicator instanceof CommerceRecentSearchRecyclerIndicator)) {
                return;
            }
            final View itemViewHolder = holder.itemView;
            if (itemViewHolder instanceof CommerceRecentSearchCellView) {
                CommerceRecentSearchCellView view = (CommerceRecentSearchCellView) itemViewHolder;
                // The handler is replaced on every bind, so a recycled cell always reports the
                // indicator of the row it now shows.
                view.getDeleteView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indicator's object data is cast to String and passed on as the
                        // keyword to delete.
                        String keywords = (String) gbRecyclerViewIndicator.getObjectData();
                        onDeleteClickListener.onDeletedClicked(v, keywords);
                    }
                });
            }
        }
    }

    public interface OnDeleteClickListener {
        void onDeletedClicked(View v, String keywords);
    }
}
