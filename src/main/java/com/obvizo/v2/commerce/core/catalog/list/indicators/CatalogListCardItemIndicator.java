/*
 * Binds one GBVariant to a CatalogListItemView laid out as a full-width card. getUIParameters
 * builds the section's styling parameters and getViewCell creates a fresh item view. refreshCell
 * first reruns initCell for styling, then fills the title, price, thumbnail, quick-buy and stock
 * state from the variant. Because the same view can be refreshed for different variants,
 * refreshCell resets every property it touches (bitmap, padding, visibility, enabled state)
 * instead of relying on earlier values.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants.ImageSize;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView.CatalogListItemUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogListCardItemIndicator extends GBRecyclerViewIndicator <CatalogListItemView, GBVariant, CatalogListItemUIParameters> {


	public CatalogListCardItemIndicator(GBVariant object) {
		super(object);
	}

	@Override
	public CatalogListItemUIParameters getUIParameters(String sectionId) {
		return new CatalogListItemUIParameters().generateParameters(sectionId);
	}

	@Override
	public CatalogListItemView getViewCell(Context context, ViewGroup container) {
		return new CatalogListItemView(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder<CatalogListItemView> holder, CatalogListItemUIParameters uiParams) {
		holder.getView().initUI(uiParams);
		// The background shape is applied only when the section has horizontal margins; otherwise
		// the cell keeps the background set by initUI.
		if(uiParams.hasHorizontalMargins())
			holder.getView().applyBackgroundShape(uiParams, true);
		
		holder.getView().mIVThumbnail.setGBSettingsShapeWithRules(uiParams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder,
			GBBaseRecyclerAdapter adapter, CatalogListItemUIParameters uiParams, int leftGridSpace, int rightGridSpace) {

		// initCell runs on every refresh, so a reused view always gets this section's styling
		// before the content is set.
		initCell(holder, uiParams);
		// A variant may have no product; the title is then empty and the image load below is
		// skipped.
		holder.getView().mTVTitle.setText(getObjectData().product != null ? getObjectData().product.title : "");
		holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);
		// Cleared first so a reused cell never keeps the previous item's image; with no product it
		// stays empty.
		holder.getView().mIVThumbnail.setImageBitmap(null);

		// image
		if(getObjectData().product != null) {
			String url;
			// The card spans the screen, so it asks for a full-screen-width thumbnail, where the
			// grid cell asks for half-screen width.
			url = getObjectData().product.getMainThumbnail(
					uiParams.mThumbFormat, ImageSize.FULLSCREEN_WIDTH);
			DataManager.instance().loadItemFocalImage(url,
					holder.getView().mIVThumbnail,
					uiParams.mDefaultBitmap);
		}
		
		// Cards use no positional padding, unlike grid cells. Zeroing it here removes padding left
		// over from earlier use of the view.
		holder.getView().setPadding(0, 0, 0, 0);

		// quickBuy
		if(DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiParams.mSectionId, DesignType.COMMERCE)){
			holder.getView().setQuickBuy(uiParams.mSectionId, getObjectData());
			holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
		} else {
			holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
		}
		
		// Runs after the quick-buy setup, so an out-of-stock item can still show quick-buy, but
		// disabled, with the sold-out label in place of the price.
		if (getObjectData().hasStock()) {
			holder.getView().mPriceContainer.setVisibility(View.VISIBLE);
			holder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
			holder.getView().mQuickBuyContainer.setEnabled(true);
		} else {
			holder.getView().mPriceContainer.setVisibility(View.GONE);
			holder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
			holder.getView().mQuickBuyContainer.setEnabled(false);
		}

		if (uiParams.hasHorizontalMargins()) {
			// Only leftGridSpace is passed; bottom spacing is added only when the section has
			// horizontal margins.
			holder.getView().applyCellBottomSpacing(leftGridSpace, uiParams);
		}
	}
	
}
