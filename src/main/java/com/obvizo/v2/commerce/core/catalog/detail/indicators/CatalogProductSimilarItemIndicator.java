/*
 * Binds one similar-product variant to a catalog list item cell inside the product details screen.
 * The design parameters start from the section's defaults, and then the similar-items settings for
 * the product-details design type override the fonts, colors, alignment and thumbnail format.
 * getViewCell creates the cell and, on its first pre-draw, stretches it to the parent's height.
 * initCell sizes the thumbnail from a fixed width and the thumbnail format and hides the quick-buy
 * area. refreshCell reruns initCell on every bind and then fills in the title, price and image,
 * the spacing at the ends of the row, stock-dependent visibility, and a click handler that opens
 * the tapped variant in the product detail activity.
 */
package com.obvizo.v2.commerce.core.catalog.detail.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogProductSimilarItemIndicator extends GBRecyclerViewIndicator<CatalogListItemView, GBVariantSimilar, BaseUIParameters> {

    public CatalogProductSimilarItemIndicator(GBVariantSimilar object) {
        super(object);
    }

    @Override
    public CatalogListItemView.CatalogListGridItemUIParameters getUIParameters(String sectionId) {
        // Seven fields are overwritten below; any other field keeps the value generateParameters
        // produced for the section.
        CatalogListItemView.CatalogListGridItemUIParameters uiParameters = new CatalogListItemView.CatalogListGridItemUIParameters().generateParameters(sectionId);
        DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS;
        uiParameters.mTitleFont = DesignSettings.getGbsettingsSectionsDesignSimilarItemtitlefont(sectionId, designType);
        uiParameters.mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignSimilarBackgroundcolor(sectionId, designType);
        uiParameters.horizontalAlign = DesignSettings.getGbsettingsSectionsDesignSimilarHorizontalalign(sectionId, designType);
        uiParameters.mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSimilarSalepricefont(sectionId, designType);
        uiParameters.mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignSimilarStrikepricefont(sectionId, designType);
        uiParameters.mThumbFormat = DesignSettings.getGBsettingsSectionsDesignSimilarThumbFormat(sectionId, designType);
        uiParameters.mNoStockFont = DesignSettings.getGbsettingsSectionsDesignSimilarNoStockFont(sectionId, designType);
        return uiParameters;
    }

    @Override
    public CatalogListItemView getViewCell(Context ctx, ViewGroup parent) {
        final CatalogListItemView view = new CatalogListItemView(ctx);
        // Once the view has its layout params, make it fill the parent's height (only on the first draw)
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The cast assumes that by the first pre-draw the view has been attached by a
                // RecyclerView and holds its layout params.
                ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setLayoutParams(layoutParams);
                try {
                    // Removing the listener makes the height change run once. Any exception here,
                    // such as the tree observer no longer being alive, is ignored and drawing goes
                    // on.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                } catch (Exception e) {
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
        return view;
    }

    @Override
    public void initCell(final GBRecyclerViewHolder<CatalogListItemView> viewHolder,
                         BaseUIParameters uiParameters) {
        initCell(viewHolder, (CatalogListItemView.CatalogListGridItemUIParameters) uiParameters);
    }

    public void initCell(GBRecyclerViewHolder<CatalogListItemView> viewHolder,
                         CatalogListItemView.CatalogListGridItemUIParameters uiParameters) {
        viewHolder.getView().initUI(uiParameters);
        // Quick buy stays hidden in similar cells; refreshCell still toggles the enabled state of
        // this hidden container by stock.
        viewHolder.getView().mQuickBuyContainer.setVisibility(View.GONE);

        // Heights follow the fixed width: with a width of 300 px, SQUARE and RATIO_43 give 300,
        // WIDE gives 210 and PORTRAIT gives 435. A format not listed keeps the height the layout
        // gave.
        int width = viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.commerce_details_similar_width);
        ViewGroup.LayoutParams params = viewHolder.getView().mIVThumbnail.getLayoutParams();
        params.width = width;
        switch (uiParameters.mThumbFormat) {
            case RATIO_43:
            case SQUARE:
                params.height = params.width;
                break;
            case WIDE:
                params.height = (int)((double)params.width * 0.7);
                break;
            case PORTRAIT:
                params.height = (int)((double)params.width * 1.45);
                break;
        }
        viewHolder.getView().mIVThumbnail.setLayoutParams(params);

        // The background and thumbnail shapes come from the same parameters, with content placed
        // below the image.
        viewHolder.getView().applyBackgroundShape(uiParameters, true);
        viewHolder.getView().mIVThumbnail.setGBSettingsShapeWithRules(uiParameters, SettingsConstants.ContentPosition.BOTTOM_OF_IMAGE);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> viewHolder, final GBBaseRecyclerAdapter adapter, BaseUIParameters uiParameters, int position, int viewType) {
        refreshCell(viewHolder, adapter, (CatalogListItemView.CatalogListGridItemUIParameters) uiParameters, position, viewType);
    }

    /**
     * Each bind reruns initCell before filling in data, so a recycled view gets its sizes and
     * shapes reset.
     */
    public void refreshCell(GBRecyclerViewHolder<CatalogListItemView> viewHolder, final GBBaseRecyclerAdapter adapter, final CatalogListItemView.CatalogListGridItemUIParameters uiParameters, final int position, int viewType) {
        // init back
        initCell(viewHolder, uiParameters);

        // Set actual variantSimilar data
        viewHolder.getView().mTVTitle.setText(getObjectData().title);
        viewHolder.getView().setPrice(getObjectData().price, getObjectData().compare_at);
        if (getObjectData().thumbnails != null) {
            viewHolder.getView().mIVThumbnail.setPercentageEnabled(false);
            // The URL is picked for the same thumbnail format used to size the image, at half
            // screen width.
            String imgUrl = getObjectData().thumbnails.getThumbnailUrl(uiParameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
            DataManager.instance().loadItemFocalImage(imgUrl, viewHolder.getView().mIVThumbnail, null);
        }

        // Gives 5 dp of spacing between cells but none at the outer edges. With three items,
        // position 0 gets (0, s), position 1 gets (s, s) and position 2 gets (s, 0) as left and
        // right padding; a single item gets none on either side.
        int blockSpacing = UiUtils.convertDpToPixel(5);
        boolean isLastItem = ((adapter.getGBItemsCount() == position + 1) ? true : false);
        viewHolder.getView().setPadding((position == 0? 0 :blockSpacing), 0, (isLastItem? 0 :blockSpacing), 0);

        // Add click listener
        viewHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen only when the adapter is the similar-items adapter. It
                // passes the variant id as a string, the product id and the section id, and
                // attaches that adapter's full variant list.
                if (adapter instanceof CatalogProductSimilarContainerView.CatalogProductSimilarAdapter) {
                    CatalogProductDetailActivity.ProductDetailsDataExtra productDetails = new CatalogProductDetailActivity.ProductDetailsDataExtra(String.valueOf(getObjectData().variantId), getObjectData().id, uiParameters.mSectionId)
                            .setSimilarVariants(((CatalogProductSimilarContainerView.CatalogProductSimilarAdapter) adapter).getListVariants());
                    CatalogProductDetailActivity.startActivity(v.getContext(), productDetails);
                }
            }
        });

        // In stock, the cell shows the price and hides the sold-out label; otherwise it does the
        // reverse and disables quick buy.
        if (getObjectData().hasStock()) {
            viewHolder.getView().mPriceContainer.setVisibility(View.VISIBLE);
            viewHolder.getView().mTVSoldOutLabel.setVisibility(View.GONE);
            viewHolder.getView().mQuickBuyContainer.setEnabled(true);
        } else {
            viewHolder.getView().mPriceContainer.setVisibility(View.GONE);
            viewHolder.getView().mTVSoldOutLabel.setVisibility(View.VISIBLE);
            viewHolder.getView().mQuickBuyContainer.setEnabled(false);
        }
    }
}
