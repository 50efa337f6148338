/*
 * Shows variants in a two-column grid. Each GBVariant is wrapped in a
 * CatalogListGridItemIndicator, and the indicators are reordered by view width before they go to
 * the base adapter.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListGridItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CatalogListGridAdapter extends CatalogListBaseAdapter {

    public CatalogListGridAdapter(Context context, String layout) {
        super(context, layout);
    }

    /**
     * Tracks the width used by the current row in sum, with 1 as a full row; subtracting 1 keeps
     * any overflow. An item that pushes sum past 1 is inserted ahead of the previous item instead
     * of being appended. With widths 0.5, 1, 0.5: sum 0.5 appends a, sum 1.5 inserts b at index 0,
     * then sum drops to 0.5 and adding 0.5 gives 1.0, so c appends, giving [b, a, c].
     */
    private List reorderIndicators(List listindicators) {
        float sum = 0;
        List ordonedList = new ArrayList();

        for (int i = 0; i < listindicators.size(); i++) {
            if (sum >= 1) {
                sum--;
            }
            sum += ((GBRecyclerViewIndicator)listindicators.get(i)).getViewWidth();
            if (sum > 1) {
                ordonedList.add((i - 1), (GBRecyclerViewIndicator)listindicators.get(i));
            } else {
                ordonedList.add((GBRecyclerViewIndicator)listindicators.get(i));
            }
        }
        return ordonedList;
    }

    @Override
    public void addListData(List data, boolean isRemovingPreviousIndicators) {
        List listIndicators = new ArrayList();
        if (data != null) {
            for (GBVariant currentVariant : (List<GBVariant>) data) {
                listIndicators.add(new CatalogListGridItemIndicator(currentVariant));
            }
        }

        // Reordering sees only this batch, so it does not take the rows already held by the
        // adapter into account.
        addGBListIndicators(reorderIndicators(listIndicators), isRemovingPreviousIndicators);
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.GRID_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 2;
    }
}
