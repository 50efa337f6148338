/*
 * Turns a loaded data list into at most one full-screen banner item that pages through product
 * variants. createGBWidgetItemsFromDataList keeps the first mNbItems entries, drops any that are
 * not GBVariant and wraps each remaining one in a GBWidgetVariant. If any remain, it adds a single
 * banner item holding them, then calls notifyDataRefreshed. mWidgetItems is cleared first, so
 * repeated calls replace the items rather than append to them.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.loaders

import android.content.Context

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.widgets.GBWidgetBannerItem
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetLoader
import com.obvizo.v2.core.widgets.WidgetUtils
import com.obvizo.v2.core.widgets.WidgetsSettings

class WidgetLoaderCatalogSlideshow(
    context: Context,
    widgetId: String,
    listener: WidgetLoader.WidgetLoaderListener
) :
    WidgetLoaderContentCommerce(context, widgetId, listener) {

    override fun applyTopBorderToHeader(): Boolean = true

    override fun createGBWidgetItemsFromDataList(list: List<*>?) {
        // Asserts non-null, so a null list throws NullPointerException.
        list!!
        // The cut to mNbItems happens before the type filter. For example, with mNbItems 5 and 8
        // entries, of which 2 among the first 5 are not GBVariant, 3 variants remain, not 5.
        val mList: MutableList<GBVariant> = list.subList(0, Math.min(list.size, mNbItems)).filterIsInstance(GBVariant::class.java).toMutableList()

        mWidgetItems.clear()
        val variantItems = mList.mapNotNull { variant ->
            variant.let {
                // Each item takes its variant's id as item id and the widget's section id as its
                // parent section.
                GBWidgetVariant.Builder(mWidgetId, 85)
                    .setVariant(it)
                    .setId(it.id)
                    .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .build()
            }

        }

        // With no variants nothing is added and mWidgetItems stays empty, but the refresh below is
        // still sent.
        if (variantItems.any()) {
            // Builds a horizontally swiping pager with an indicator and auto-scroll, rounded on
            // all four corners and spanning full width. Its height comes from the full-screen
            // widget height, given the inverse of the under-navbar flag.
            mWidgetItems.add(
                GBWidgetBannerItem.Builder(mWidgetId, GBWidgetItem.TYPE_BANNER)
                    .setOnlyVerticalMargin(false)
                    .setWidgetItemsList(variantItems)
                    .setDisplayPagerIndicator(true)
                    .setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
                    .setWidgetHeight(WidgetUtils.getHeightForFullScreenWidget(mContext, !this.isUnderNavbarEnabled(0), mParentSectionWidgetId))
                    .setShouldBeginUnderNavbar(this.isUnderNavbarEnabled(0))
                    .setSpanWidth(1F)
                    .setId("${mWidgetId}_BANNER")
                    .setShoulApplyMarginBottom(true)
                    .setShoulApplyMarginTop(true)
                    .setShouldApplyBottomCorners(true)
                    .setShouldApplyTopCorners(true)
                    .setShouldApplyRightCorners(true)
                    .setShouldApplyLeftCorners(true)
                    .setAutoScrollAuthorized(true)
                    .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .build()
            )
        }

        // Runs on every path, including when no variants remain.
        notifyDataRefreshed()
    }
}
