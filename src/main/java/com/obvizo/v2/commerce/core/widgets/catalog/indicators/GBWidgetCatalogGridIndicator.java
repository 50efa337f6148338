/*
 * Binds one product variant into a WCatalogCell placed in a grid of spans inside a widget. Cell
 * creation and parameters match the banner indicator, but initCell here applies the thumb shape
 * and corners once at creation. refreshCell flags height updates, fills title, price and
 * thumbnail, sets padding from the span index, applies base margins, reapplies the parameters,
 * then sets quick-buy and stock state. The BaseUIParameters overloads cast and forward, so the
 * parameters must be CatalogCellUIparams.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell.CatalogCellUIparams;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class GBWidgetCatalogGridIndicator extends WidgetBaseIndicator {

	public GBWidgetCatalogGridIndicator(GBWidgetItem widgetItem) {
		super(widgetItem);
	}

	@Override
	public GBWidgetVariant getObjectData() {
		// The cast requires the widget item's data to be a GBWidgetVariant.
		return (GBWidgetVariant)super.getObjectData();
	}

	@Override
	public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
		CatalogCellUIparams uiparams = new CatalogCellUIparams().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
		uiparams.mMarginLeft = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.commerce_list_grid_between_cells_space);

		uiparams.mMarginRight = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.commerce_list_grid_between_cells_space);
		return uiparams;
	}
	
	@Override
	public View getViewCell(Context context, ViewGroup parent) {
		return new WCatalogCell(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder holder, BaseUIParameters baseUiParams) {
		initCell(holder, (CommonListCellBaseUIParameters) baseUiParams);
	}
	public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters baseUiParams) {
		WCatalogCell cell = (WCatalogCell) holder.itemView;
		cell.initUI((CatalogCellUIparams)baseUiParams);

		// Shape and corners are set once here rather than on every refresh, so they persist across
		// rebinds of the same holder.
		manageThumbShapeWithUIRules(cell.getViewImageThumbnail(), baseUiParams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
		cell.manageContentCorners(baseUiParams.mBackgroundShape, true, true, true, true);

	}

	@Override
	public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters baseUiParams, int positionOfItem, int indexOfSpan) {
		refreshCell(holder, adapter,(CommonListCellBaseUIParameters)baseUiParams, positionOfItem, indexOfSpan);
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters baseUiParams, int positionOfItem, int indexOfSpan) {
		// The base refresh runs before the cell-specific binding so later settings win.
		super.refreshCell(holder, adapter, baseUiParams, positionOfItem, indexOfSpan);

		WCatalogCell cell = (WCatalogCell) holder.itemView;
		// The cell updates its height only when the item does not span the full width.
		cell.setShouldUpdateHeight(widgetItem.getSpanWidth() != 1);
		GBVariant info = getObjectData().getVariant();
		// Without a product the title becomes null and the thumbnail is cleared below.
		String title = info.product != null ? info.product.title : null;
		
		cell.getViewTextTitle().setVisibility(View.VISIBLE);
		cell.getViewTextTitle().setText(title);
		cell.setPrice(info.price, info.compareAt);

		 if (info.product != null) {
			 // A view width of exactly 1f picks the full-screen-width thumbnail, anything else the
			 // half-screen size.
			 String imageUrl = info.product.getMainThumbnail(baseUiParams.mThumbFormat, getViewWidth() == 1f ?
					 CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
				GBImageLoader.Companion.init()
						.url(imageUrl)
						.displayInto(cell.getViewImageThumbnail())
						.defaultBitmap(baseUiParams.mDefaultBitmap)
						.useCache()
						.addImagePlugin(new FocalPointImagePlugin())
						.addImagePlugin(new FadeDisplayImagePlugin())
						.loadImage();
		 } 
		 else {
				// Clearing the bitmap keeps a recycled holder from showing an older product image.
				cell.getViewImageThumbnail().setImageBitmap(null);
		 }

	 	int between_cells_space = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

		// With a 16 px space and span width below 1, span index 0 gets left 16 and right 8, while
		// index 1 gets left 8 and right 16; a full-width item gets 16 on both sides.
		int left = indexOfSpan == 0 ? between_cells_space : between_cells_space / 2;
		int right = widgetItem.getSpanWidth() != 1f && indexOfSpan == 0 ? between_cells_space / 2 : between_cells_space;

		// The top padding is always the full space, unlike the banner indicator, which depends on
		// the header setting.
		cell.getWidgetContent().setPadding(left, between_cells_space, right, 0);
	 
	 	// Margins come from the base class using the span index, with the fixed arguments 2 and
	 	// true.
	 	manageMargins(cell, baseUiParams, indexOfSpan, 2, true);
		// initUI is reapplied after padding and margins on each bind.
		cell.initUI((CatalogCellUIparams) baseUiParams);

		if(DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(baseUiParams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
			cell.setQuickBuy(widgetItem.getWidgetId(), info);
			cell.getmQuickBuyContainer().setVisibility(View.VISIBLE);
		}else {
			cell.getmQuickBuyContainer().setVisibility(View.GONE);
		}

		if(info.hasStock()){
			cell.getmPriceContainer().setVisibility(View.VISIBLE);
			cell.getViewSoldOutLabel().setVisibility(View.GONE);
			cell.getmQuickBuyContainer().setEnabled(true);
		} else {
			cell.getmPriceContainer().setVisibility(View.GONE);
			cell.getViewSoldOutLabel().setVisibility(View.VISIBLE);
			// Out of stock, the quick-buy container stays as shown or hidden above but is
			// disabled.
			cell.getmQuickBuyContainer().setEnabled(false);
		}}
}
