package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.images.GBImageLoader;
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin;
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * @brief Indicator used to generate the commerce widget's product cells
 * Implemented:
 *  extends {@link WidgetBaseIndicator} class that belongs to generic widget library
 *
 */
public class GBWidgetCatalogCardIndicator extends WidgetBaseIndicator {

    /**
     * @param gbWidgetItem the widget item displayed by the cell
     */
    public GBWidgetCatalogCardIndicator(GBWidgetItem gbWidgetItem) {
        super(gbWidgetItem);
    }

    @Override
    public GBWidgetVariant getObjectData() {
        // The item data must be a GBWidgetVariant, or this cast throws.
        return (GBWidgetVariant) super.getObjectData();
    }

    /* Return a configuration object for the list cell including background color/shape, and margin */
    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String contentGbSectionId) {
        return new WCatalogCell.CatalogCellUIparams().generateWidgetParameters(contentGbSectionId, widgetItem.getWidgetId());
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogCell(context);
    }

    /* Manage distances and shapes which don't depend of the content */
    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters uiParams) {
        // Bridges the generic signature to the typed overload. The params must come from
        // getUIParameters.
        initCell(holder, (CommonListCellBaseUIParameters) uiParams);
    }

    /* Manage distances and shapes which don't depend of the content */
    public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters uiParams) {
        final WCatalogCell cell = (WCatalogCell) holder.itemView;
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiParams);
        // Shapes are set only when the cell has horizontal margins; without them this method sets
        // no shapes.
        if (uiParams.hasHorizontalMargins()) {
            // A non-zero cell or widget background shapes all four content corners and places the
            // thumbnail shape at the bottom of the image. With neither background, only the
            // thumbnail shape is set.
            if (uiParams.mCellBackgroundColor != 0 || ((WidgetCommonBaseUIParameters) uiParams).mWidgetBackgroundColor != 0) {
                cell.getViewImageThumbnail().setGBSettingsShape(uiParams.mThumbShape,
                        SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
                cell.manageContentCorners(uiParams.mBackgroundShape, true, true, true, true);
            } else {
                cell.getViewImageThumbnail().setGBSettingsShape(uiParams.mThumbShape);
            }
        }
    }

    /* Manage distances and shapes which depend of the content */
    @Override
    public void refreshCell(GBRecyclerViewHolder holder,
                            GBBaseRecyclerAdapter adapter,
                            BaseUIParameters uiParams,
                            int numCurrentCol,
                            int nbColumns) {
        refreshCell(holder, adapter, (CommonListCellBaseUIParameters) uiParams, numCurrentCol, nbColumns);
    }

    /* Manage distances and shapes which depend of the content */
    public void refreshCell(GBRecyclerViewHolder holder,
                            GBBaseRecyclerAdapter adapter,
                            final CommonListCellBaseUIParameters uiParams,
                            int numCurrentCol,
                            int nbColumns) {
        // The base refresh runs first, and the cell-specific state below is applied after it.
        super.refreshCell(holder, adapter, uiParams, numCurrentCol, nbColumns);
        final WCatalogCell cell = (WCatalogCell) holder.itemView;
        // The item must hold a variant, because it is dereferenced without a check.
        final GBVariant variant = getObjectData().getVariant();

        // Only cells whose span width is not 1 update their height.
        cell.setShouldUpdateHeight(widgetItem.getSpanWidth() != 1f);

        // Cell title
        final String title = variant.product != null ? variant.product.title : null;
        cell.getViewTextTitle().setVisibility(View.VISIBLE);
        cell.getViewTextTitle().setText(title);

        // Cell price
        cell.setPrice(variant.price, variant.compareAt);

        // Cell image
        GBProduct product = variant.product;
        if (product != null) {
            // A view width of 1 requests a full-screen-width image. Any other width requests a
            // half-screen-width one.
            String url = product.getMainThumbnail(uiParams.mThumbFormat, getViewWidth() == 1 ? CommonConstants.ImageSize.FULLSCREEN_WIDTH : CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            GBImageLoader.Companion.init()
                    .url(url)
                    .displayInto(cell.getViewImageThumbnail())
                    .defaultBitmap(uiParams.mDefaultBitmap)
                    .useCache()
                    .addImagePlugin(new FocalPointImagePlugin())
                    .addImagePlugin(new FadeDisplayImagePlugin())
                    .loadImage();
        } else {
            // Clears the bitmap so a recycled cell does not keep showing the previous thumbnail.
            cell.getViewImageThumbnail().setImageBitmap(null);
        }

        // manage cell margins
        this.manageMargins(cell, uiParams, 0, 1, false);

        // Spacing under cell
        cell.getWidgetContent().setPadding(0,
                0,
                0,
                (!widgetItem.isLastItem()) ? getCellSpacing(uiParams) : 0);

        // Manage borders
        cell.showBorders(false, widgetItem.showBorderTop(), false, false);

        // Cell dynamic size
        cell.initUI((WCatalogCell.CatalogCellUIparams) uiParams);

        // Cell quickbuy
        if (DesignSettings.getGbsettingsSectionsDesignQuickBuyEnabled(uiParams.mSectionId, DesignSettings.DesignType.COMMERCE)) {
            cell.setQuickBuy(widgetItem.getWidgetId(), variant);
            cell.getmQuickBuyContainer().setVisibility(View.VISIBLE);
        } else {
            cell.getmQuickBuyContainer().setVisibility(View.GONE);
        }

        // This runs after the quick buy block, so stock decides the final enabled state. A
        // sold-out variant keeps quick buy visible but disabled. Both branches set all three
        // views, so a recycled cell never keeps stale stock state.
        if (variant.hasStock()) {
            cell.getmPriceContainer().setVisibility(View.VISIBLE);
            cell.getViewSoldOutLabel().setVisibility(View.GONE);
            cell.getmQuickBuyContainer().setEnabled(true);
        } else {
            // If product is sold out hide price container & enable the "sold out"
            // label In addition disable possibility to click on the quickbuy view
            cell.getmPriceContainer().setVisibility(View.GONE);
            cell.getViewSoldOutLabel().setVisibility(View.VISIBLE);
            cell.getmQuickBuyContainer().setEnabled(false);
        }
    }

    /**
     * If the left margin is positive but below the minimum cell spacing, the minimum spacing is used
     *
     * @param uiParams the cell UI parameters
     * @return cell spacing in pixels
     */
    private int getCellSpacing(CommonListCellBaseUIParameters uiParams) {
        // A margin of 0 stays 0, and only small positive margins are raised. For example, with a
        // minimum of 8 px, a left margin of 4 gives 8 and a left margin of 12 gives 12.
        if ((uiParams.mMarginLeft > 0) && (uiParams.mMarginLeft < GBApplication.getAppResources().getDimensionPixelSize(R.dimen.general_cell_spacing_min))) {
            return GBApplication.getAppResources().getDimensionPixelSize(R.dimen.general_cell_spacing_min);
        }
        return uiParams.mMarginLeft;
    }
}
