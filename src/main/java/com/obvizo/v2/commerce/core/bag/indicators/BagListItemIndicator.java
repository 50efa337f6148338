/*
 * Binds one bag entry, a GBBagVariant, to a BagListItemView row in a recycler list. initCell only
 * applies the UI parameters. refreshCell fills in the thumbnail, options subtitle, title,
 * quantity, price and stock state, and wires every button. The plus and minus buttons change the
 * variant's quantity in place, queue the variant with the bag repository and redraw the whole
 * adapter. Reaching zero or tapping a delete control goes through deleteItem instead. The optional
 * LiveData flag decides whether the left-side delete control is shown, and tapping the row opens
 * the product detail screen.
 */
package com.obvizo.v2.commerce.core.bag.indicators;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.bag.adapters.BagListAdapter;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

public class BagListItemIndicator extends GBRecyclerViewIndicator {
    private Handler handler;
    /**
     * Raw LiveData whose value is read as a Boolean. When it is null or holds no value, the left
     * delete control stays hidden.
     */
    private LiveData isModifyActiveLive;

    /**
     * new Handler() binds to the calling thread's Looper, so the indicator must be built on a
     * thread that has one.
     */
    public BagListItemIndicator(GBBagVariant bagVariant, LiveData isModifyActiveLive) {
        super(bagVariant);
        this.isModifyActiveLive = isModifyActiveLive;
        handler = new Handler();
    }

    /**
     * The quantity is set to 0 before the PATCH/DELETE request is sent, so the request carries a
     * zero quantity. The row is dimmed to 0.4 to show the removal is pending, and the bag
     * repository is told which adapter position was removed. That position is the one captured
     * when the row was last refreshed.
     */
    private void deleteItem(int position, View returnView){
        ((GBBagVariant) getObjectData()).getVariant();
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
        GBBagVariant bagVar = ((GBBagVariant) getObjectData());
        bagVar.setQuantity(0);
        CommerceRepository.getInstance().addToCartRequest(bagVar, BagRequestType.PATCH, BagActionType.DELETE);
        returnView.setAlpha(0.4f);
        CommerceRepository.getInstance().getBagRepository().setNotifyItemPositionRemoved(position);
    }

    /**
     * The variant is queued by reference after its quantity has already been changed, so the
     * repository sees the new count.
     */
    private void updateBagQuantityRequest(BagActionType action) {
        CommerceRepository.getInstance().getBagRepository().addBagVariantToUpdate(((GBBagVariant) getObjectData()));
    }

    @Override
    public BagListItemView.BagListItemUIParams getUIParameters(String jsonParams) {
        return new BagListItemView.BagListItemUIParams().generateParameters(jsonParams);
    }

    @Override
    public BagListItemView getViewCell(Context context, ViewGroup parent) {
        return new BagListItemView(context);
    }

    /**
     * Bridge from the generic adapter call; the parameters must be BagListItemUIParams, or the
     * cast throws.
     */
    @Override
    public void initCell(GBRecyclerViewHolder holderView, com.obvizo.recyclerindicator.BaseUIParameters uiParams) {
        initCell(holderView, (BagListItemView.BagListItemUIParams) uiParams);
    }

    public void initCell(GBRecyclerViewHolder holderView, BagListItemView.BagListItemUIParams uiParams) {
        ((BagListItemView) holderView.getView()).initUI(uiParams);
    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public void refreshCell(final GBRecyclerViewHolder holderView, final GBBaseRecyclerAdapter adapter, com.obvizo.recyclerindicator.BaseUIParameters uiParams, final int position, int windowPos) {
        refreshCell(holderView, adapter, (BagListItemView.BagListItemUIParams) uiParams, position, windowPos);
    }

    /**
     * Every listener below captures this holder, adapter and position, and reads the variant
     * through getObjectData() when it is clicked.
     */
    public void refreshCell(final GBRecyclerViewHolder holderView, final GBBaseRecyclerAdapter adapter, BagListItemView.BagListItemUIParams uiParams, final int position, int windowPos) {
        // Without media the whole thumbnail container is hidden rather than showing a default
        // image.
        if (((GBBagVariant) getObjectData()).getVariant().media != null) {
            ((BagListItemView) holderView.getView()).mThumbContainer.setVisibility(View.VISIBLE);
            // The URL is requested at quarter-screen width in the format chosen by the UI
            // parameters.
            String imageUrl = ((GBBagVariant) getObjectData()).getVariant().media.getMediaUrl(uiParams.mThumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(imageUrl, ((BagListItemView) holderView.getView()).mIvImage, uiParams.mDefaultBitmap, true, true, false, new DataManager.OnLoadItemImageListener() {
                @Override
                public void onImageLoadedSuccess() {
                    // Stock is checked when the image finishes loading. Out-of-stock items get
                    // drawable alpha 127 out of 255, which is about half opacity.
                    if (!((GBBagVariant) BagListItemIndicator.this.getObjectData()).getVariant().hasStock()) {
                        ((BagListItemView) holderView.getView()).mIvImage.getDrawable().setAlpha(127);
                    }
                }

                @Override
                public void onImageLoadedFailed() {

                }
            });
        } else {
            ((BagListItemView) holderView.getView()).mThumbContainer.setVisibility(View.GONE);
        }

        // A subtitle appears only for a valid options string. In right-to-left layouts, the
        // RTL-specific options text is used instead of the raw field.
        if (Utils.isStringValid(((GBBagVariant) getObjectData()).getVariant().optionsText)) {
            ((BagListItemView) holderView.getView()).mTvSubtitle.setVisibility(View.VISIBLE);
            String subtitle;
            if (uiParams.mIsRtl) {
                subtitle = ((GBBagVariant) getObjectData()).getVariant().getSelectedOptionsTextInRTL();
            } else {
                subtitle = ((GBBagVariant) getObjectData()).getVariant().optionsText;
            }
            ((BagListItemView) holderView.getView()).mTvSubtitle.setText(subtitle);
        } else {
            ((BagListItemView) holderView.getView()).mTvSubtitle.setVisibility(View.GONE);
        }

        ((BagListItemView) holderView.getView()).mTvTitle.setMaxLines(2);
        ((BagListItemView) holderView.getView()).mTvTitle.setText(((GBBagVariant) getObjectData()).getVariant().product.title);

        ((BagListItemView) holderView.getView()).mTvQuantity.setText(String.valueOf(((GBBagVariant) getObjectData()).getQuantity()));
        ((BagListItemView) holderView.getView()).mBtnPlusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quantity only increases while more stock exists, for example from 2 to 3.
                // notifyDataSetChanged then refreshes every row, which updates the shown quantity
                // and the plus button's enabled state.
                if (((GBBagVariant) getObjectData()).hasMoreInStock()) {
                    ((GBBagVariant) getObjectData()).setQuantity(((GBBagVariant) getObjectData()).getQuantity() + 1);
                    updateBagQuantityRequest(BagActionType.UPDATE_QUANTITY);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        ((BagListItemView) holderView.getView()).mBtnPlusView.switchEnabledUI(((GBBagVariant) getObjectData()).hasMoreInStock());

        ((BagListItemView) holderView.getView()).mBtnMinusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, 3 becomes 2 and is queued as an update. 1 becomes 0 and removes the
                // item through deleteItem, so a zero quantity is never queued as an update.
                if (((GBBagVariant) getObjectData()).getQuantity() > 0) {
                    ((GBBagVariant) getObjectData()).setQuantity(((GBBagVariant) getObjectData()).getQuantity() - 1);
                    if (((GBBagVariant) getObjectData()).getQuantity() > 0) {
                        updateBagQuantityRequest(BagActionType.REMOVE);
                        adapter.notifyDataSetChanged();
                    } else {
                        deleteItem(position, holderView.getView());
                    }
                }
            }
        });

        ((BagListItemView) holderView.getView()).mDeleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swipe-revealed delete; it removes the item regardless of the current quantity.
                deleteItem(position, holderView.getView());
            }
        });

        ((BagListItemView) holderView.getView()).mForegroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the variant id, the product id and a section id resolved
                // from the product's first collection id. setVariants requires the adapter to be a
                // BagListAdapter.
                CatalogProductDetailActivity.ProductDetailsDataExtra productDataExtra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) ((GBBagVariant) getObjectData()).getVariant()).id, ((AbsCommerceBaseModel) ((GBBagVariant) getObjectData()).getVariant().product).id, Settings.getCommerceSectionId(String.valueOf(((GBBagVariant) getObjectData()).getVariant().product.getCollectionIdFromIndex(0))))
                        .setVariants(((BagListAdapter) adapter).getListVariants());
                CatalogProductDetailActivity.startActivity(v.getContext(), productDataExtra);
            }
        });

        // Offline entries are drawn at 60% opacity; all others are restored to full opacity.
        if (((GBBagVariant) getObjectData()).isOffline() == true) {
            ((BagListItemView) holderView.getView()).setAlpha(0.6f);
        } else
            ((BagListItemView) holderView.getView()).setAlpha(1f);

        // Whenever the flag has a value, any open swipe is closed. The left delete control is
        // shown only when the flag is true.
        if (isModifyActiveLive != null && isModifyActiveLive.getValue() != null) {
            ((BagListItemView) holderView.getView()).mSwipeRevealLayout.close(true);
            ((BagListItemView) holderView.getView()).mLeftDeleteContainer.setVisibility(((Boolean) isModifyActiveLive.getValue()) ? View.VISIBLE : View.GONE);
            ((BagListItemView) holderView.getView()).mLeftDeleteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read again at click time because it can change after this row
                    // was bound.
                    if ((Boolean) isModifyActiveLive.getValue()) {
                        deleteItem(position, holderView.getView());
                    }
                }
            });
            ((BagListItemView) holderView.getView()).invalidate();

        } else {
            ((BagListItemView) holderView.getView()).mLeftDeleteContainer.setVisibility(View.GONE);
        }

        ((BagListItemView) holderView.getView()).invalidate();

        ((BagListItemView) holderView.getView()).setPrice(((GBBagVariant) getObjectData()).getTotalPrice(), ((GBBagVariant) getObjectData()).getTotalStrikePrice());

        // Out-of-stock items show the localized message and hide both the quantity controls and
        // the price.
        if (!((GBBagVariant) getObjectData()).getVariant().hasStock()) {
            ((BagListItemView) holderView.getView()).mTvOutOfStock.setVisibility(View.VISIBLE);
            ((BagListItemView) holderView.getView()).mTvOutOfStock.setText(Languages.getCommerceBagOutOfStock());
            ((BagListItemView) holderView.getView()).mContainerQuantity.setVisibility(View.GONE);
            ((BagListItemView) holderView.getView()).mPriceContainer.setVisibility(View.GONE);
        } else {
            ((BagListItemView) holderView.getView()).mTvOutOfStock.setVisibility(View.GONE);
            ((BagListItemView) holderView.getView()).mContainerQuantity.setVisibility(View.VISIBLE);
            ((BagListItemView) holderView.getView()).mPriceContainer.setVisibility(View.VISIBLE);
        }
    }
}
