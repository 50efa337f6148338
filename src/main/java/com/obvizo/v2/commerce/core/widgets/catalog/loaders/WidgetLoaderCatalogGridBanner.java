/*
 * Turns a catalog data list into this widget's items, replacing what mWidgetItems held before. The
 * list is capped at mNbItems, and each variant becomes a type 84 cell whose click opens the
 * product detail screen. The cells are wrapped in one banner item, then one trailing item is
 * added, and listeners are notified once the list is final.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog widget as a horizontal banner of product cards (type 84 cells, each of the fixed
 * banner width), followed by the more button or the bottom separator.
 */
public class WidgetLoaderCatalogGridBanner extends WidgetLoaderContentCommerce
{
    public WidgetLoaderCatalogGridBanner(Context context, String widgetId, WidgetLoader.WidgetLoaderListener widgetLoaderListener)
    {
        super(context, widgetId, widgetLoaderListener);
    }

    @Override
    protected boolean applyTopBorderToHeader()
    {
        // The header draws the top border. The banner below adds its own border only when there is
        // no header.
        return true;
    }

    @Override
    public void createGBWidgetItemsFromDataList(final List listData)
    {
        // At most mNbItems variants; the copy is the list handed to the detail screen.
        final List<GBVariant> data = new ArrayList<GBVariant>(listData.subList(0, Math.min(listData.size(), mNbItems)));
        // Cleared on each call, so loading again does not duplicate items.
        this.mWidgetItems.clear();
        boolean hasHeaderItem = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        boolean hasMoreButtonItem = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);
        String parentSectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId);

        List<GBWidgetItem> variantItems = new ArrayList<>();
        int dataSize = data.size();
        // With three variants there are three cells, and only index 2 is flagged as the last item.
        for (int i = 0; i < dataSize; i++)
        {
            final GBVariant variant = data.get(i);
            variantItems.add(new GBWidgetVariant.Builder(mWidgetId, 84)
                    .setVariant(variant)
                    .setSpanWidth(1)
                    .setId(variant.getId())
                    .setParentWidgetSectionId(parentSectionId)
                    .setIsLastItem(i == dataSize - 1)
                    .setClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The variant is cast to AbsCommerceBaseModel to read the variant and
                            // product ids, and the whole capped list goes to the detail screen
                            // with it.
                            CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) variant).id, ((AbsCommerceBaseModel) variant.product).id, mParentSectionWidgetId).setVariants(data);

                            CatalogProductDetailActivity.startActivity(v.getContext(), extra);
                        }
                    })
                    .build());
        }

        // Without variants no banner is added, but listeners are still notified.
        if (!variantItems.isEmpty())
        {
            // The banner takes the top border and top margin only when no header item is shown.
            this.mWidgetItems.add(new GBWidgetBannerItem.Builder(mWidgetId, GBWidgetItem.TYPE_BANNER)
                    .setWidgetItemsList(variantItems)
                    .setDisplayPagerIndicator(false)
                    .setOnlyVerticalMargin(true)
                    .setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.NONE)
                    .setWidgetHeight(mContext.getResources().getDimensionPixelSize(R.dimen.module_widget_product_banner_h))
                    .setId(mWidgetId + "_BANNER")
                    .setParentWidgetSectionId(parentSectionId)
                    .setShowBorderTop(!hasHeaderItem)
                    .setShoulApplyMarginTop(!hasHeaderItem)
                    .setShoulApplyMarginBottom(false)
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(0))
                    .setSpanWidth(1F)
                    .build());
        }

        // Exactly one trailing item is added: type 79 when the more button is enabled, type 81
        // otherwise.
        if (hasMoreButtonItem)
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 79).setShoulApplyMarginBottom(true).build());
        else
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81).setShoulApplyMarginTop(false).setShoulApplyMarginBottom(true).build());
        // Called even when no banner was added, so listeners still see the refreshed list.
        notifyDataRefreshed();
    }
}
