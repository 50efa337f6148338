/*
 * Binds one GBVariant to a CatalogListItemView as a grid cell. The constructor fixes the cell's
 * width share: a highlighted product fills the row and any other item takes half. refreshCell
 * follows the same steps as the card indicator but always applies the background shape and loads
 * half-screen thumbnails. It also turns leftGridSpace and rightGridSpace into padding, so
 * half-width neighbours are separated by one gap and rows after the first get a top gap.
 */
package com.obvizo.v2.commerce.core.catalog.list.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants.ImageSize;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView.CatalogListGridItemUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogListGridItemIndicator extends GBRecyclerViewIndicator <CatalogListItemView, GBVariant, CatalogListGridItemUIParameters>{
	
	public CatalogListGridItemIndicator(GBVariant object) {
		super(object);
		// A null product counts as not highlighted, so the item gets width 0.5.
		setViewWidth(getObjectData().product != null && getObjectData().product.highlight ? 1 : 0.5f);
	}


	@Override
	public CatalogListGridItemUIParameters getUIParameters(String sectionId) {
		return new CatalogListGridItemUIParameters().generateParameters(sectionId);
	}

	@Override
	public CatalogListItemView getViewCell(Context context, ViewGroup container) {
		return new CatalogListItemView(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder<CatalogListItemView> holder, CatalogListGridItemUIParameters uiParams) {
		holder.getView().initUI(uiParams);
		// Unlike the card indicator, grid cells get the background shape regardless of horizontal
		// margins.
		holder.getView().applyBackgroundShape(uiParams, true);
		
		holder.getView().mIVThumbnail.setGBSettingsShapeWithRules(uiParams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
		
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> holder,
			GBBaseRecyclerAdapter adapter, CatalogListGridItemUIParameters uiParams, int leftGridSpace, int rightGridSpace) {

		initCell(holder, uiParams);
		
		holder.getView().mTVTitle.setText(getObjectData().product != null ? getObjectData().product.title : "");
		
		holder.getView().setPrice(getObjectData().price, getObjectData().compareAt);
		
		// image
		holder.getView().mIVThumbnail.setImageBitmap(null);
		if(getObjectData().product != null) {
			String url;
			url = getObjectData().product.getMainThumbnail(
					uiParams.mThumbFormat, ImageSize.HALFSCREEN_WIDTH);
			DataManager.instance().loadItemFocalImage(url,
					holder.getView().mIVThumbnail,
					uiParams.mDefaultBitmap);
		}
		
		// set view margins
		int marginRight = 0;
		int marginLeft = 0 ;
		int marginTop = 0;
		// The full gap between cells, in pixels, taken from a dimension resource.
		int betweenCellsSpace = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
		// Full-width cells get no side padding. A half-width cell gets half the gap on one side,
		// so two neighbours add up to one full gap. For example, with a 16px gap: if
		// rightGridSpace is 0 the cell gets 8px on the right, otherwise 8px on the left.
		if (getViewWidth()!=1) {
			int xMargins = betweenCellsSpace / 2;
			if (rightGridSpace == 0)  {
				marginRight = xMargins;
			} else {
				marginLeft = xMargins;
			}
		}
		// no top space for the cells of the first row
		if ((leftGridSpace != 0) && ((leftGridSpace != 1) || (rightGridSpace != 1))) {
			marginTop = betweenCellsSpace;
		}
		// Bottom padding is always 0; vertical spacing comes only from the top padding of the
		// following rows.
		holder.getView().setPadding(marginLeft, marginTop, marginRight, 0);

		// quickBuy
		if(DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiParams.mSectionId, DesignType.COMMERCE)){
			holder.getView().setQuickBuy(uiParams.mSectionId, getObjectData());
			holder.getView().mQuickBuyContainer.setVisibility(View.VISIBLE);
		} else {
			holder.getView().mQuickBuyContainer.setVisibility(View.GONE);
		}
		
		// Out-of-stock items hide the price, show the sold-out label and disable quick-buy,
		// whether or not quick-buy is visible.
		if (getObjectData().hasStock()) {
			holder.getView().mPriceContainer.setVisibility(View.VISIBLE);
			holder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
			holder.getView().mQuickBuyContainer.setEnabled(true);
		} else {
			holder.getView().mPriceContainer.setVisibility(View.GONE);
			holder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
			holder.getView().mQuickBuyContainer.setEnabled(false);
		}
		
	}
	
}
