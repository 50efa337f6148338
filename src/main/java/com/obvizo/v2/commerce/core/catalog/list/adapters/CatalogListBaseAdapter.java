/*
 * Keeps a list of the GBVariant objects behind the indicators added to a recycler adapter, so
 * subclasses that turn variants into indicators can hand the variants back through
 * getListVariants. The variant list is reset on the same rule as the indicator list and filled in
 * the order the indicators arrive.
 */
package com.obvizo.v2.commerce.core.catalog.list.adapters;

import android.content.Context;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.ArrayList;
import java.util.List;

public abstract class CatalogListBaseAdapter extends GBBaseRecyclerAdapter {

    private
    List        listVariants;
    private
    GBCommerceBaseInfos commerceBaseInfos;

    public CatalogListBaseAdapter(final Context context, final String layout) {
        super(context, layout);
    }

    /**
     * Calls the superclass first, then follows the same reset rule: a removing call, or the first
     * call, starts a fresh variant list, and any other call appends. Each indicator's data is cast
     * to GBVariant, so an indicator carrying other data throws ClassCastException.
     */
    @Override
    public synchronized void addGBListIndicators(List listIndicators, boolean isRemovingPreviousIndicators) {
        super.addGBListIndicators(listIndicators, isRemovingPreviousIndicators);
        if ( isRemovingPreviousIndicators || listVariants == null ) {
            listVariants = new ArrayList();
        }
        for ( GBRecyclerViewIndicator currentItem : (List<GBRecyclerViewIndicator>) listIndicators ) {
            listVariants.add( (GBVariant) currentItem.getObjectData() );
        }
    }

    public List getListVariants() {
        return listVariants;
    }

    /**
     * Stores the new infos, then redraws every bound row.
     */
    public void setCommerceBaseInfos(GBCommerceBaseInfos commerceBaseInfos) {
        this.commerceBaseInfos = commerceBaseInfos;
        notifyDataSetChanged();
    }
}
