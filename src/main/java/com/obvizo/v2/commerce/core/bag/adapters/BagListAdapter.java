/*
 * Turns a list of bag variants into the rows of a single-column linear list. Variants with a
 * positive quantity are sorted by creation date, and each becomes an item indicator. One subtotal
 * indicator, built from the bag LiveData's current value, follows them. addListData also records
 * the kept variants' getVariant() values, which getListVariants returns. On bind, item rows that
 * contain a swipe reveal layout are registered with one shared ViewBinderHelper, keyed by variant
 * id, and their drag lock follows the modify-mode LiveData.
 */
package com.obvizo.v2.commerce.core.bag.adapters;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.bag.indicators.BagListItemIndicator;
import com.obvizo.v2.commerce.core.bag.indicators.BagListSubtotalIndicator;
import com.obvizo.v2.core.common.custom.swipe.SwipeRevealLayout;
import com.obvizo.v2.core.common.custom.swipe.ViewBinderHelper;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BagListAdapter extends GBBaseRecyclerAdapter {

    /**
     * One instance is shared by every bound row, and each row binds under its variant id.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();

    private LiveData bagLiveData;
    private LiveData isModifyActiveLive;

    private List listVariants;

    public BagListAdapter(Context context, String sectionId, LiveData bagLiveData, LiveData isModifyActiveLive) {
        super(context, sectionId);

        this.bagLiveData = bagLiveData;
        this.isModifyActiveLive = isModifyActiveLive;
    }

    @Override
    public GBRecyclerLayoutManagerType getLayoutManagerType() {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
    }

    @Override
    public int getGBColumnsCount() {
        return 1;
    }

    /**
     * Add list object to adapter and transform it into list of @GBRecycleViewIndicator
     *
     * @param listVariants
     */
    @Override
    public void addListData(List listVariants, boolean notifyDatasetChanged) {

        List gbRecycleViewIndicators = new ArrayList();

        // Replaced on each call, so getListVariants reflects only the latest data; it is null
        // until addListData first runs.
        this.listVariants = new ArrayList();

        List listBagVariant = new ArrayList();

        // Zero or negative quantities are dropped here, so they produce neither a row nor an entry
        // in listVariants.
        for (GBBagVariant bagVariant : (List<GBBagVariant>) listVariants) {
            if (bagVariant.getQuantity() > 0) {
                listBagVariant.add(bagVariant);
            }
        }

        // With no positive-quantity variants, no subtotal row is added either, and the base
        // adapter receives an empty indicator list.
        if (!listBagVariant.isEmpty()) {

            Collections.sort(listBagVariant, BAG_COMPARATOR);

            for (GBBagVariant bagVariant : (List<GBBagVariant>) listBagVariant) {
                gbRecycleViewIndicators.add(new BagListItemIndicator(bagVariant, isModifyActiveLive));
                this.listVariants.add(bagVariant.getVariant());
            }

            // Reads the bag LiveData's value at the moment this runs; LiveData.getValue returns
            // null if nothing has been set yet.
            gbRecycleViewIndicators.add(new BagListSubtotalIndicator((GBBag) bagLiveData.getValue()));
        }

        addGBListIndicators(gbRecycleViewIndicators, notifyDatasetChanged);
    }

    public List getListVariants() {
        return listVariants;
    }

    /**
     * Comparator for bag
     */
    private static final Comparator<GBBagVariant> BAG_COMPARATOR = new Comparator<GBBagVariant>() {
        @Override
        public int compare(GBBagVariant gbBagVariant1, GBBagVariant gbBagVariant2) {
            // Orders by ascending createdAt. A variant with a date against one without returns 1,
            // so undated variants sort before dated ones. Collections.sort is stable, so two
            // undated variants keep their input order.
            if (gbBagVariant1.getCreatedAt() != null && gbBagVariant2.getCreatedAt() != null) {
                return gbBagVariant1.getCreatedAt().compareTo(gbBagVariant2.getCreatedAt());
            } else if (gbBagVariant1.getCreatedAt() != null) {
                return 1;
            } else if (gbBagVariant2.getCreatedAt() != null) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Routes the generic overload to the GBRecyclerViewHolder one, so the swipe binding below
        // runs for every bind; every holder must be a GBRecyclerViewHolder.
        onBindViewHolder((GBRecyclerViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(final GBRecyclerViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        // Only rows whose data object is a GBBagVariant and whose view contains
        // swipe_reveal_layout get swipe handling; other rows keep the base class binding.
        if (getGBRecycleViewIndicator(position).getObjectData() instanceof GBBagVariant &&
                holder.getView().findViewById(R.id.swipe_reveal_layout) != null) {

            SwipeRevealLayout swipeRevealLayout = holder.getView().findViewById(R.id.swipe_reveal_layout);

            viewBinderHelper.bind(swipeRevealLayout, ((GBBagVariant) getGBRecycleViewIndicator(position).getObjectData()).getVariant().id);

            // True locks dragging and false unlocks it; while the value is null, the recycled
            // layout keeps whatever lock state it had before.
            if (isModifyActiveLive != null && isModifyActiveLive.getValue() != null) {
                swipeRevealLayout.setLockDrag((Boolean) isModifyActiveLive.getValue());
            }
        }
    }
}
