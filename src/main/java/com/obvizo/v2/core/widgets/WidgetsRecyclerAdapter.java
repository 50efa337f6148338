package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;

import java.util.List;

/**
 * Adapter of a list of widget cells (indicators), in a two-column grid where each cell takes
 * the share of the row its item asks for (full or half), vertical or horizontal.
 */
public class WidgetsRecyclerAdapter extends GBBaseRecyclerAdapter {

    public WidgetsRecyclerAdapter(Context context, GBBaseAdapterConfigs configs, String sectionId) {
        super(context, configs, sectionId);
    }

    /** @param listData the indicators to show */
    @Override
    public void addListData(List listData, boolean clearPreviousData) {
        addGBListIndicators(listData, clearPreviousData);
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
