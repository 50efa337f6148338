/*
 * Turns one order and its ordered variants into a single-column linear list of indicators:
 * summary, address, an optional customer note, one row per item, then totals. setOrder must be
 * called before addListData, because every header and footer indicator is built from the stored
 * order.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsAddressIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsCustomerNoteIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsItemIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsSummaryIndicator;
import com.obvizo.v2.commerce.core.users.profile.indicators.OrderDetailsTotalIndicator;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the order details
 */
public class ProfileCustomerOrdersDetailsListAdapter extends GBBaseRecyclerAdapter {

    /**
     * Read on every addListData call; if it is null, the customerNote access there throws.
     */
    private GBOrder order;

    public ProfileCustomerOrdersDetailsListAdapter(Context context, String sectionId) {
        super(context, sectionId);
    }

    /**
     * Recalculate the list data according to the displayed items
     */
    @Override
    public void addListData(List listData, boolean shouldNotifyDataChanged) {
        // The order of the adds is the display order. Example: an order with a note and 2 items
        // gives 6 rows (summary, address, note, item, item, total); without the note it gives 5.
        List indicators = new ArrayList<>();

        indicators.add(new OrderDetailsSummaryIndicator(order));
        indicators.add(new OrderDetailsAddressIndicator(order));

        // The note row is added only when the note passes Utils.isStringValid.
        if (Utils.isStringValid(order.customerNote)) {
            indicators.add(new OrderDetailsCustomerNoteIndicator(order));
        }

        // Unchecked cast: each element must be a GBVariantOrder, or the loop throws
        // ClassCastException.
        for (GBVariantOrder item : (List<GBVariantOrder>) listData) {
            indicators.add(new OrderDetailsItemIndicator(item));
        }

        indicators.add(new OrderDetailsTotalIndicator(order));

        addGBListIndicators(indicators, shouldNotifyDataChanged);
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    public void setOrder(GBOrder order) {
        this.order = order;
    }
}
