/*
 * Builds the item list for a standalone commerce search widget, made of an optional header
 * followed by one search item, and then notifies listeners.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.content.Context;

import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetLoaderCommerceSearchClassic extends WidgetLoader{

    public GBWidgetLoaderCommerceSearchClassic(Context aInflater, String widgetId, WidgetLoaderListener aListener) {
        super(aInflater, widgetId, aListener);
        this.mStandalone = true;
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return true;
    }

    @Override
    public void buildGBWidgetItems() {
        // Clearing first stops rebuilds from appending a second header and search item.
        mWidgetItems.clear();
        boolean isHeader = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        if(isHeader){
            addHeaderWidgetItem(true);
        }
        // When a header is added, the search item drops its own top margin and top border, and
        // applyTopBorderToHeader returns true for this loader; without a header, the item keeps
        // both.
        mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 86)
                .setSpanWidth(1)
                .setId(mWidgetId)
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setShouldBeginUnderNavbar(false)
                .setShoulApplyMarginTop(!isHeader)
                .setShoulApplyMarginBottom(true)
                .setShowBorderTop(!isHeader)
                .setShowBorderBottom(true)
                .build()
        );
        notifyDataRefreshed();
    }

    @Override
    public void selfInit() {
        // Nothing to do
    }
}
