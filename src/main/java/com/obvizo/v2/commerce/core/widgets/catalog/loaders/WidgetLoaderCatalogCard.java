/*
 * Builds the item list for a catalog widget that shows one variant per row at full width. The
 * incoming data is cut to the configured item count, each variant becomes a full-span cell that
 * opens the product detail screen when clicked, and one closing item is appended whose kind
 * depends on whether the more button is displayed. Header and more-button settings are read per
 * widget id, and listeners are notified once the list is rebuilt.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCatalogCard extends WidgetLoaderContentCommerce
{
    public WidgetLoaderCatalogCard(Context context, String widgetId, WidgetLoader.WidgetLoaderListener widgetLoaderListener)
    {
        super(context, widgetId, widgetLoaderListener);
    }

    @Override
    protected boolean applyTopBorderToHeader()
    {
        return true;
    }

    @Override
    public void createGBWidgetItemsFromDataList(final List listData)
    {
        // Copies at most mNbItems leading entries into a new list, so 7 entries with mNbItems 5
        // yield 5 variants; this copy is also what the click listeners pass to the detail screen.
        List<GBVariant> data = new ArrayList<GBVariant>(listData.subList(0, Math.min(listData.size(), mNbItems)));
        // Cleared first so that calling this again replaces the items instead of appending to
        // them.
        this.mWidgetItems.clear();
        boolean hasHeaderItem = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        boolean hasMoreButtonItem = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);
        int dataSize= data.size();
        for(int i=0; i < dataSize; i++)
        {
            final GBVariant variant = data.get(i);
            // Only the first cell gets the top border and top margin, and only when the widget has
            // no header item. Span width 1 gives each variant a whole row.
            this.mWidgetItems.add(new GBWidgetVariant.Builder(mWidgetId, 78)
                    .setVariant(variant)
                    .setSpanWidth(1)
                    .setId(variant.getId())
                    .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShowBorderTop(i == 0 && !hasHeaderItem)
                    .setShowBorderBottom(false)
                    .setShoulApplyMarginTop(i == 0 && !hasHeaderItem)
                    .setShoulApplyMarginBottom(false)
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(i))
                    .setIsLastItem(i == dataSize-1)
                    .setClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Passes the variant id, its product id and the whole truncated list,
                            // so the detail screen receives the same variants that the widget
                            // shows.
                            CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) variant).id, ((AbsCommerceBaseModel) variant.product).id, mParentSectionWidgetId).setVariants(data);

                            CatalogProductDetailActivity.startActivity(v.getContext(), extra);
                        }
                    })
                    .build());
        }

        // Exactly one closing item follows the variants, even when the data is empty, and both
        // kinds apply a bottom margin.
        if(hasMoreButtonItem)
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 79).setShoulApplyMarginBottom(true).build());
        else
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81).setShoulApplyMarginTop(false).setShoulApplyMarginBottom(true).build());
        // Called last, so listeners see the complete item list.
        notifyDataRefreshed();
    }

}
