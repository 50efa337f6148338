/*
 * Builds the two-column grid of search results, wrapping each GBVariant in a
 * CommerceSearchIndicator. addListData either starts a new list or extends the indicators the
 * adapter already holds. It then reorders the whole list by item width and replaces the adapter
 * content with it. getListResultItems reverses the wrapping and returns the variants of the search
 * indicators in their display order.
 */
package com.obvizo.v2.commerce.core.search.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.search.indicator.CommerceSearchIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CommerceSearchResultRecyclerAdapter extends CatalogListBaseAdapter {

    public CommerceSearchResultRecyclerAdapter(Context context, String dataKey) {
        super(context, dataKey);
    }

    /**
     * Reorder top and right position.
     * @param list A list of {@link GBRecyclerViewIndicator}.
     * @return List of ordered indicators
     */
    private List reorderIndicators(List list) {
        List orderedIndicators = new ArrayList<GBRecyclerViewIndicator>();

        // colsSpan tracks how much of the current grid row is filled, counted in fractional view
        // widths; widths A=0.5, B=1, C=0.5 give B, A, C because B would overflow the row A
        // started.
        float colsSpan = 0;
        for (int i = 0; i < list.size(); i++) {

            // Once a row is full or overflowed, the excess is carried into the next row.
            if (colsSpan >= 1) {
                colsSpan -= 1;
            }
            colsSpan += ((GBRecyclerViewIndicator) list.get(i)).getViewWidth();
            if (colsSpan > 1) {
                // An item that pushes the row past 1 is inserted before the previous item, so it
                // leads the row instead of splitting it.
                orderedIndicators.add(i - 1, (GBRecyclerViewIndicator) list.get(i));
            } else {
                orderedIndicators.add((GBRecyclerViewIndicator) list.get(i));
            }
        }
        return orderedIndicators;
    }

    @Override
    public void addListData(List list, boolean resetData) {

        List<GBRecyclerViewIndicator> listIndicator ;
        if (resetData) {
            listIndicator = new ArrayList<GBRecyclerViewIndicator>();
        }else{
            // Without a reset, the new variants are appended after the indicators already held.
            listIndicator = getGBListRecycleViewIndicatores();
        }

        if (list != null) {
            // A null list adds nothing, so with a reset the grid is cleared.
            for (GBVariant variant : (List<GBVariant>) list) {
                CommerceSearchIndicator searchIndicator = new CommerceSearchIndicator(variant);
                listIndicator.add(searchIndicator);
            }
        }
        // Passes true because the reordered list already holds the earlier indicators, so it must
        // replace the content rather than be appended again.
        addGBListIndicators(reorderIndicators(listIndicator), true);
    }

    @Override
    public int getGBColumnsCount() {
        return 2;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    public List getListResultItems() {
        List<GBRecyclerViewIndicator> indicators = getGBListRecycleViewIndicatores();
        List variants = new ArrayList<>();
        for (GBRecyclerViewIndicator indicator : indicators) {
            // Only search indicators contribute, so other indicator types never reach the returned
            // list.
            if (indicator instanceof CommerceSearchIndicator) {
                GBVariant variant = (GBVariant) ((CommerceSearchIndicator) indicator).getObjectData();
                variants.add(variant);
            }
        }
        return variants;
    }
}
