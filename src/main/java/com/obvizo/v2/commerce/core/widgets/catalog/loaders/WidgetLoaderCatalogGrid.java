/*
 * Lays out catalog variants in a grid where a highlighted product fills a row (span 1) and any
 * other product fills half a row (span 0.5). The input is first reordered so that half-width cells
 * pair up around full-width ones. Then only the leading variants that fit in the configured number
 * of rows are kept. Each kept variant becomes a cell that opens the product detail screen. A
 * half-width filler completes an unfinished last row, and one closing item chosen by the
 * more-button setting ends the list before listeners are notified.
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

public class WidgetLoaderCatalogGrid extends WidgetLoaderContentCommerce
{
    public WidgetLoaderCatalogGrid(Context context, String widgetId, WidgetLoader.WidgetLoaderListener widgetLoaderListener)
    {
        super(context, widgetId, widgetLoaderListener);
    }

    /**
     * Tracks how much of the current row is filled. When a full-width item would overflow a row
     * that holds a single half-width cell, it is inserted before that cell, so the half cell waits
     * to pair with the next one. Example with spans 0.5, 1, 0.5: the sums are 0.5, then 1.5, so
     * the full item moves to index 0, then 1.0, giving the order 1, 0.5, 0.5.
     */
    private List reorderIndicators(List<GBVariant> list)
    {
        List<GBVariant> listOrdered = new ArrayList<>();
        float runningSpansum = 0;
        for (int i = 0; i < list.size(); i++)
        {
            // Takes away a completed row before adding the next span, so the value stays the fill
            // of the open row; after an overflow of 1.5 it drops to 0.5, which is the displaced
            // half cell.
            if (runningSpansum >= 1)
                runningSpansum--;
            runningSpansum += list.get(i).product.highlight ? 1 : 0.5f;
            if (runningSpansum > 1)
                listOrdered.add(i-1, list.get(i));
            else
                listOrdered.add(list.get(i));
        }
        return listOrdered;
    }

    @Override
    protected boolean applyTopBorderToHeader()
    {
        return true;
    }

    @Override
    public void createGBWidgetItemsFromDataList(final List listData)
    {
        this.mWidgetItems.clear();
        this.mHeaderOnlyVerticalMargins = true;
        boolean hasHeaderItem = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        boolean hasMoreButtonItem = WidgetsSettings.getGbsettingsWidgetsMorebuttonDisplay(mWidgetId);
        final List<GBVariant> listOrdered = reorderIndicators(listData);
        int lineNumber = WidgetsSettings.getGbsettingsWidgetsNblines(mWidgetId);
        // Size of the unordered input; the reordered list has the same length because
        // reorderIndicators adds every element exactly once.
        int nbproducts = listData.size();
        int nbitemstoshow = 0;

        float column = 0;
        // Counts the leading variants of listOrdered whose spans fit in lineNumber rows, stopping at
        // the first that does not fit. Example with 2 rows and spans 0.5, 1, 0.5, 0.5: totals 0.5,
        // 1.5, 2.0, then 2.5 exceeds, so 3 items and column = 2.0.
        for(int i =0; i<nbproducts;i++)
        {
            float nextColumn = column + (listOrdered.get(i).product.highlight ? 1 : 0.5f);

            if(nextColumn> lineNumber)
                break;
            else
            {
                nbitemstoshow++;
                column = nextColumn;
            }
        }
        for(int i =0; i<nbitemstoshow; i++)
        {
            if(listOrdered.get(i) instanceof GBVariant) {
                final GBVariant variant = listOrdered.get(i);

                // The top border and top margin go on the first row only: on item 0, and also on
                // item 1 when item 0 is half-width and shares its row. Both are dropped when a
                // header item exists.
                this.mWidgetItems.add(new GBWidgetVariant.Builder(mWidgetId, 80)
                        .setVariant(variant)
                        .setSpanWidth(variant.product.highlight ? 1 : 0.5f)
                        .setId(variant.getId())
                        .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                        .setShowBorderTop((i == 0 || i == 1 && !listOrdered.get(0).product.highlight) && !hasHeaderItem)
                        .setShowBorderBottom(false)
                        .setShoulApplyMarginTop((i == 0 || i == 1 && !listOrdered.get(0).product.highlight) && !hasHeaderItem)
                        .setShoulApplyMarginBottom(false)
                        .setShouldBeginUnderNavbar(isUnderNavbarEnabled(i))
                        .setClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                // The detail screen gets the full reordered list, not only the
                                // variants that fit in the grid.
                                CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(((AbsCommerceBaseModel) variant).id, ((AbsCommerceBaseModel) variant.product).id, mParentSectionWidgetId).setVariants(listOrdered);

                                CatalogProductDetailActivity.startActivity(v.getContext(), extra);
                            }
                        })
                        .setIsLastItem(i == nbitemstoshow - 1)
                        .build());
            }
        }

        // A half-width cell fills the last row when it is not complete
        if(column != (int)column)
        {
            // The total span has a fractional part when the last row is half full. For example,
            // spans 1 and 0.5 give a column of 1.5, so a filler of span 0.5 is added; its top
            // margin follows the header setting.
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 83).setSpanWidth(0.5f).setShoulApplyMarginTop(!hasHeaderItem).build());
        }

        // One closing item always ends the list, and its kind is chosen by the more-button
        // setting.
        if(hasMoreButtonItem)
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 79).setShoulApplyMarginBottom(true).build());
        else
            this.mWidgetItems.add(new GBWidgetItem.Builder(mWidgetId, 81).setShoulApplyMarginBottom(true).build());

        notifyDataRefreshed();
    }

}
