/*
 * Shows the bag subtotal row. initCell sets the fixed subtotal and shipping labels from Languages.
 * refreshCell recomputes the subtotal from the repository's current bag and displays it as a
 * formatted price. On the first refresh it also registers one observer on the repository's bag
 * LiveData, so later bag changes update the text without a rebind. The observer's lifetime is tied
 * to the row view's context, which must be a LifecycleOwner.
 */
package com.obvizo.v2.commerce.core.bag.indicators;

import android.content.Context;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.bag.views.BagSubtotalView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.languages.Languages;

public class BagListSubtotalIndicator extends GBRecyclerViewIndicator {
    /**
     * Created lazily. Once it is non-null it has been registered, so repeated refreshes never add
     * a second observer. It keeps writing to the holder from the first refresh.
     */
    private Observer obsLiveBag;

    public BagListSubtotalIndicator(GBBag bag) {
        super(bag);
    }

    @Override
    public BagSubtotalView.UIParams getUIParameters(String jsonParams) {
        return new BagSubtotalView.UIParams().generateParameters(jsonParams);
    }

    @Override
    public BagSubtotalView getViewCell(Context context, ViewGroup parent) {
        return new BagSubtotalView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder holderView, BaseUIParameters uiParams) {
        initCell(holderView, (BagSubtotalView.UIParams) uiParams);
    }

    public void initCell(GBRecyclerViewHolder holderView, BagSubtotalView.UIParams uiParams) {
        ((BagSubtotalView) holderView.getView()).initUI(uiParams);
        ((BagSubtotalView) holderView.getView()).mTVSubtotalLabel.setText(Languages.getCommerceBagSubtotal());
        ((BagSubtotalView) holderView.getView()).mTVSubtotalBottomInfos.setText(Languages.getCommerceBagShippingCost());
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder holderView, GBBaseRecyclerAdapter adapter, BaseUIParameters uiParams, int position, int windowPos) {
        refreshCell(holderView, adapter, (BagSubtotalView.UIParams) uiParams, position, windowPos);
    }

    public void refreshCell(final GBRecyclerViewHolder holderView, GBBaseRecyclerAdapter adapter, BagSubtotalView.UIParams uiParams, int position, int windowPos) {
        // The subtotal comes from the repository's live bag, not from the bag passed to the
        // constructor.
        GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
        if (bag != null) {
            // refreshSubtotal runs before subtotalValue is read so the displayed value is current.
            // A null bag leaves the previous text untouched.
            bag.refreshSubtotal();
            ((BagSubtotalView) holderView.getView()).setSubtotalValue(CommerceUtils.getFormattedPrice(bag.subtotalValue));
        }

        if (obsLiveBag == null) {
            obsLiveBag = new Observer<GBBag>() {
                @Override
                public void onChanged(GBBag bag) {
                    // Updates use subtotalValue exactly as delivered, without calling
                    // refreshSubtotal first.
                    if (bag != null) {
                        ((BagSubtotalView) holderView.getView()).setSubtotalValue(CommerceUtils.getFormattedPrice(bag.subtotalValue));
                    }
                }
            };
            // The cast throws if the view's context is not a LifecycleOwner. LiveData removes the
            // observer when that lifecycle is destroyed.
            CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe((LifecycleOwner) holderView.itemView.getContext(), obsLiveBag);
        }
    }
}
