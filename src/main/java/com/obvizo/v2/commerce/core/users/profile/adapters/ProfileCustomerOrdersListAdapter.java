/*
 * Builds the order-history list in a single-column linear layout. Each order passed to addListData
 * becomes one indicator tagged with the section ID, except null orders and those whose status type
 * is ONGOING or UNKNOWN.
 */
package com.obvizo.v2.commerce.core.users.profile.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.v2.commerce.core.users.profile.indicators.ProfileCustomerOrdersIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the orders history
 */
public class ProfileCustomerOrdersListAdapter extends GBBaseRecyclerAdapter {

    /**
     * Stored by setCommerceBaseInfos, which also refreshes the whole list.
     */
    private GBCommerceBaseInfos commerceBaseInfos;

    public ProfileCustomerOrdersListAdapter(Context context, String sectionId) {
        super(context, sectionId);
    }

    /**
     * Returns true only for a non-null order whose status is neither ONGOING nor UNKNOWN; those
     * two cases break out to the final return false.
     */
    private boolean shouldAddToList(GBOrder item) {
        if (item != null) {
            // ONGOING / UNKNOWN orders are not added to the list
            switch (item.getStatusType()) {
                case ONGOING:
                case UNKNOWN:
                    break;
                default: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recalculate the list data according to the displayed items
     */
    @Override
    public void addListData(List listData, boolean shouldNotifyDataChanged) {
        List indicators = new ArrayList<>();
        // Example: orders with statuses ONGOING, UNKNOWN and any other status, plus a null entry,
        // give one row.
        for (GBOrder item : (List<GBOrder>) listData) {
            if (shouldAddToList(item)) {
                indicators.add(new ProfileCustomerOrdersIndicator(item, mSectionId));
            }
        }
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

    public void setCommerceBaseInfos(GBCommerceBaseInfos item) {
        this.commerceBaseInfos = item;
        // Refreshes every row whenever the base infos are replaced.
        notifyDataSetChanged();
    }
}
