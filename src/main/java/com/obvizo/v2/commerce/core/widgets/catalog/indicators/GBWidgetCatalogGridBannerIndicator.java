/*
 * Binds one product variant into a WCatalogCell laid out as a banner row inside a widget.
 * getUIParameters builds catalog cell parameters whose left and right margins equal the
 * between-cells space, getViewCell creates the cell, and initCell applies those parameters.
 * refreshCell runs on each bind and sets the title, price, thumbnail, padding, content width,
 * quick-buy and stock state, then reapplies the parameters, thumb shape and corners. The
 * BaseUIParameters overloads cast and forward to the typed ones, so the parameters passed in must
 * really be CatalogCellUIparams.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell.CatalogCellUIparams;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class GBWidgetCatalogGridBannerIndicator extends WidgetBaseIndicator {

	public GBWidgetCatalogGridBannerIndicator(GBWidgetItem widgetItem) {
		super(widgetItem);
	}

	@Override
	public GBWidgetVariant getObjectData() {
		// The cast holds only when the widget item's data is a GBWidgetVariant; any other type
		// throws ClassCastException here and in refreshCell.
		return (GBWidgetVariant)super.getObjectData();
	}

	@Override
	public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
		CatalogCellUIparams uiparams = new CatalogCellUIparams().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
		// Both side margins get the same pixel value; getDimensionPixelOffset truncates the
		// dimension rather than rounding it.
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
		// The cast works because getUIParameters produced a CatalogCellUIparams for this
		// indicator.
		cell.initUI((CatalogCellUIparams)baseUiParams);
	}

	@Override
	public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters baseUiParams, int positionOfItem, int indexOfSpan) {
		refreshCell(holder, adapter,(CommonListCellBaseUIParameters)baseUiParams, positionOfItem, indexOfSpan);
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters baseUiParams, int positionOfItem, int indexOfSpan) {
		// The base refresh runs first, so the cell-specific binding below can override anything it
		// sets.
		super.refreshCell(holder, adapter, baseUiParams, positionOfItem, indexOfSpan);

		WCatalogCell cell = (WCatalogCell) holder.itemView;
		
		GBVariant info = getObjectData().getVariant();
		// A variant without a product gives a null title, which TextView shows as empty text
		// rather than failing.
		String title = info.product != null ? info.product.title : null;
		
		cell.getViewTextTitle().setVisibility(View.VISIBLE);
		cell.getViewTextTitle().setText((title));

		GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
		cell.setPrice(info.price, info.compareAt);

		 if (info.product != null) {
			// Only a view width of exactly 1f requests a full-screen-width thumbnail; any other
			// width, such as 0.5, requests the half-screen size.
			String imageUrl = info.product.getMainThumbnail(baseUiParams.mThumbFormat, getViewWidth() == 1f ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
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
				// Clearing the bitmap stops a recycled holder from still showing the previous
				// product's image.
				cell.getViewImageThumbnail().setImageBitmap(null);
		 }

		 cell.getViewImageThumbnail().setVisibility(View.VISIBLE );
		 
		boolean gbsettingsWidgetsHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(widgetItem.getWidgetId());
			int betweenCellSpace = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);

			// With a between-cells space of 16 px, the first item gets 16 px on the left, later
			// items 8, and the last item 16 on the right; an odd space such as 15 halves down to
			// 7.
			int left = widgetItem.isFirstItem() ? betweenCellSpace : betweenCellSpace / 2;
			int right = widgetItem.isLastItem() ? betweenCellSpace :  betweenCellSpace  / 2;
			// Top padding is added only when the widget header is enabled, otherwise the content
			// starts flush at 0.
			int top = gbsettingsWidgetsHeaderEnabled ? betweenCellSpace : 0;

			cell.getWidgetContent().setPadding(left, top, right, 0);

			//Configure The thumb, the inner part and the card bg background

			FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) cell.getContent().getLayoutParams();
			// The content width is fixed to the banner image dimension while its height fills the
			// parent.
			contentParams.width = holder.getView().getResources().getDimensionPixelSize(R.dimen.widget_product_banner_image_w);
			contentParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			cell.getContent().setLayoutParams(contentParams);

			cell.getWidgetContent().setBackgroundColor(Color.TRANSPARENT);
		// initUI runs again after the padding and layout changes, on every bind rather than only
		// at creation.
		cell.initUI((CatalogCellUIparams) baseUiParams);
		// The thumb shape and all four content corners are reapplied here because this indicator's
		// initCell only calls initUI.
		manageThumbShapeWithUIRules(cell.getViewImageThumbnail(), baseUiParams, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
		cell.manageContentCorners(baseUiParams.mBackgroundShape, true, true, true, true);
		// Quick buy is shown per section according to the commerce design setting, independent of
		// stock.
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
			// Out of stock, the quick-buy container keeps the visibility chosen above but is
			// disabled, so it can appear without responding.
			cell.getmQuickBuyContainer().setEnabled(false);
		}

	}
}
