/*
 * Shows variants as a single-column vertical list. Each GBVariant is wrapped in a
 * CatalogListCardItemIndicator and passed to the base adapter, which also records the variant.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.v2.commerce.core.catalog.list.indicators.CatalogListCardItemIndicator;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public class CatalogListCardAdapter extends CatalogListBaseAdapter {

    public CatalogListCardAdapter(Context context, String layout) {
        super(context, layout);
    }

    /**
     * A null data list still reaches addGBListIndicators as an empty list, so with
     * isRemovingPreviousIndicators set to true it clears the current rows.
     */
    @Override
    public void addListData(List data, boolean isRemovingPreviousIndicators) {
        List listIndicators = new ArrayList();
        if (data != null) {
            for (GBVariant currentVariant : (List<GBVariant>) data) {
                listIndicators.add(new CatalogListCardItemIndicator(currentVariant));
            }
        }

        addGBListIndicators(listIndicators, isRemovingPreviousIndicators);
    }

    /**
     * A linear layout paired with the column count of 1 below.
     */
    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }
}
