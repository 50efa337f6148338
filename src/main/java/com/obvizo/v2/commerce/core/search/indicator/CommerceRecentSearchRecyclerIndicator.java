/*
 * Builds the rows of a recent-search list. One shared SearchCellUIParams is handed in at
 * construction and applied to every CommerceRecentSearchCellView in initCell. refreshCell then
 * writes the row's bound data object into the cell's text view. The BaseUIParameters overrides
 * only cast their argument and forward to the typed overloads, so passing any other parameter type
 * fails with a ClassCastException.
 */
package com.obvizo.v2.commerce.core.search.indicator;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchCellView;

public class CommerceRecentSearchRecyclerIndicator extends GBRecyclerViewIndicator {

    private CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;


    public CommerceRecentSearchRecyclerIndicator(String sectionId, CommerceRecentSearchCellView.SearchCellUIParams uiParams) {
        super(sectionId);
        this.searchCellUIParams = uiParams;
    }

    /**
     * Ignores sectionId and always returns the instance given to the constructor, so all rows
     * share one styling object.
     */
    @Override
    public CommerceRecentSearchCellView.SearchCellUIParams getUIParameters(String sectionId) {
        return this.searchCellUIParams;
    }

    @Override
    public CommerceRecentSearchCellView getViewCell(final Context context, final ViewGroup parent) {
        return new CommerceRecentSearchCellView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters basicCardParams) {
        initCell(holder, (CommerceRecentSearchCellView.SearchCellUIParams) basicCardParams);
    }

    public void initCell(GBRecyclerViewHolder holder, CommerceRecentSearchCellView.SearchCellUIParams cellUIParameters) {
        CommerceRecentSearchCellView recentSearchCellView = (CommerceRecentSearchCellView) holder.getView();
        recentSearchCellView.initUI(cellUIParameters);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters basicCardParams, int rowNum, int colNum) {
        refreshCell(holder, adapter, (CommerceRecentSearchCellView.SearchCellUIParams) basicCardParams, rowNum, colNum);
    }

    /**
     * The bound object must be a CharSequence. The text view only exists after initCell has run
     * initUI on this cell, because CommerceRecentSearchCellView looks it up there.
     */
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommerceRecentSearchCellView.SearchCellUIParams cellUIParameters, int rowNum, int colNum) {
        ((CommerceRecentSearchCellView) holder.getView()).getSearchTextview().setText((CharSequence) getObjectData());
    }

}
