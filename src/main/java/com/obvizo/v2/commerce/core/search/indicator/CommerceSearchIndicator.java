/*
 * Binds GBVariant search results into CommerceSearchListItemView grid cells. The constructor picks
 * the cell's width fraction from the product's highlight flag. initCell applies the section's
 * styling and background shape once per view. refreshCell, run for each bind, fills in the title,
 * price and thumbnail. It also sets grid spacing from the row and column indices and switches the
 * quick-buy and sold-out views. getViewWidth drives both the thumbnail size requested and whether
 * side padding is applied, so the two stay consistent.
 */
package com.obvizo.v2.commerce.core.search.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.search.CommerceSearchListItemView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class CommerceSearchIndicator extends GBRecyclerViewIndicator {

    public CommerceSearchIndicator(GBVariant gbCard) {
        super(gbCard);
        // Highlighted products take the full row width (1); all others take half (0.5), giving two
        // per row.
        setViewWidth(gbCard.product.highlight ? 1f : 0.5f);
    }

    @Override
    public CommerceSearchListItemView.CommerceSearchListCardItemUIParameters getUIParameters(String sectionId) {
        return new CommerceSearchListItemView.CommerceSearchListCardItemUIParameters().generateParameters(sectionId);
    }

    @Override
    public CommerceSearchListItemView getViewCell(Context context, ViewGroup parent) {
        return new CommerceSearchListItemView(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters baseUIParams) {
        initCell(holder, (CommerceSearchListItemView.CommerceSearchListCardItemUIParameters) baseUIParams);
    }

    public void initCell(GBRecyclerViewHolder holder, CommerceSearchListItemView.CommerceSearchListCardItemUIParameters uiParams) {
        CommerceSearchListItemView view = (CommerceSearchListItemView) holder.getView();
        view.initUI(uiParams);
        view.applyBackgroundShape(uiParams, true);
        view.mIVThumbnail.setGBSettingsShapeWithRules(uiParams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters baseUIParams, int sectionRowIndex, int sectionColIndex) {
        refreshCell(holder, adapter, (CommerceSearchListItemView.CommerceSearchListCardItemUIParameters) baseUIParams, sectionRowIndex, sectionColIndex);
    }

    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommerceSearchListItemView.CommerceSearchListCardItemUIParameters uiParams, int sectionRowIndex, int sectionColIndex) {
        CommerceSearchListItemView view = (CommerceSearchListItemView) holder.getView();
        view.mTVTitle.setText(((GBVariant) getObjectData()).product.title);
        view.setPrice(((GBVariant) getObjectData()).price, ((GBVariant) getObjectData()).compareAt);
        // Resets to the default bitmap before the load starts, so a recycled view does not keep
        // showing the previous variant's image while the new one loads.
        view.mIVThumbnail.setImageBitmap(uiParams.mDefaultBitmap);
        if (((GBVariant) getObjectData()).product != null) {
            // Full-width cells ask for a FULLSCREEN_WIDTH thumbnail and half-width cells ask for
            // HALFSCREEN_WIDTH.
            String url = ((GBVariant) getObjectData()).product.getMainThumbnail(uiParams.mThumbFormat, getViewWidth() == 1 ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemImage(url, view.mIVThumbnail, uiParams.mDefaultBitmap);
        }
        int padding = view.getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = 0;
        int paddingBottom = 0;

        boolean isFirstRow = false;

        // Only half-width cells split the gap sideways. With a spacing of 16px, column 0 gets 8px
        // on the right and any other column gets 8px on the left, so neighbours end up 16px apart.
        // Full-width cells keep zero side padding.
        if (getViewWidth() != 1) {
            if (sectionColIndex == 0) {
                paddingRight = padding / 2;
            } else {
                paddingLeft = padding / 2;
            }
        }
        isFirstRow = sectionRowIndex == 0 ? true : false;
        // Row 1, column 1 is also treated as a top row, so it gets no top padding. Every other
        // cell outside row 0 gets the full spacing above it.
        if (sectionRowIndex == 1 && sectionColIndex == 1) {
            isFirstRow = true;
        }
        paddingTop = isFirstRow ? 0 : padding;
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // The section's design setting decides whether quick buy is shown at all. Stock only
        // decides whether it is enabled, in the block below.
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiParams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            view.setQuickBuy(uiParams.mSectionId, (GBVariant) getObjectData());
            view.mQuickBuyContainer.setVisibility(View.VISIBLE);
        } else {
            view.mQuickBuyContainer.setVisibility(View.GONE);
        }

        // Out-of-stock variants hide the price, show the sold-out label and disable the quick-buy
        // container.
        if (((GBVariant) getObjectData()).hasStock()) {
            view.mPriceContainer.setVisibility(View.VISIBLE);
            view.mTVSoldOutLabel.setVisibility(View.GONE);
            view.mQuickBuyContainer.setEnabled(true);
        } else {
            view.mPriceContainer.setVisibility(View.GONE);
            view.mTVSoldOutLabel.setVisibility(View.VISIBLE);
            view.mQuickBuyContainer.setEnabled(false);
        }
    }
}
