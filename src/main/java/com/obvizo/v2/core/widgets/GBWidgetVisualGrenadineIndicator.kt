package com.obvizo.v2.core.widgets

import android.view.View
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.views.background.data.GBBackgroundShapeInfo
import com.obvizo.v2.core.common.views.background.data.GBBorderInfo
import com.obvizo.v2.core.common.views.grenadine.visual.views.WVisualGrenadineCell
import com.obvizo.v2.core.common.views.shadow.v2.data.GBVirtualShadow
import com.obvizo.v2.core.common.views.shadow.v2.data.ShadowListInfo

/**
 * Base of all widget indicator based on grenadine visual philosophy view
 */
abstract class GBWidgetVisualGrenadineIndicator(gbItem: GBWidgetItem) : WidgetBaseIndicator(gbItem) {

    /**
     * Apply the virtual shadow from ui parameters on view
     * @param gbRecyclerViewHolder recyclerView holder
     * @param uiParameters verticalListParameters from which we get data
     */
    fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<View>, uiParameters: CommonListCellBaseUIParameters) {
        //We set the virtual shadow in order to reserve necessary space
        (gbRecyclerViewHolder.view as WVisualGrenadineCell<*>).setGlobalVirtualShadow(GBVirtualShadow.newInstance(uiParameters.mShadow, uiParameters.mBackgroundShape, 0))
    }

    /**
     * Apply ui parameters on view : shadow, radius margin and padding
     * @param viewHolder
     * @param uiParameters
     * @param position
     */
    override fun refreshCell(viewHolder: GBRecyclerViewHolder<View>, adapter: GBBaseRecyclerAdapter, uiParameters: CommonListCellBaseUIParameters, position: Int, count: Int) {
        // The base refresh runs first; the margin, padding, shadow, shape and border settings
        // below are applied after it.
        super.refreshCell(viewHolder, adapter, uiParameters, position, count)

        /* Main view */
        val view = viewHolder.view as WVisualGrenadineCell<*>
        // The caller must pass GrenadineWidgetUIParams here, or this cast throws
        // ClassCastException. When bottom padding is skipped below, it falls back to cellSpacing
        // rather than 0, unlike the bottom margin.
        val verticalListUIParams = uiParameters as GrenadineWidgetUIParams

        /*widget spacing default cell and default spacing top and bottom*/
        view.setWidgetMargins(verticalListUIParams.mMarginLeft,
                if (widgetItem.shouldApplyMarginTop()) verticalListUIParams.mMarginTop else 0,
                verticalListUIParams.mMarginRight,
                if (widgetItem.shouldApplyMarginBottom()) verticalListUIParams.mMarginBottom else 0)

        /*widget padding default cell and default padding top and bottom*/
        view.setWidgetPaddings(verticalListUIParams.widgetPadding.paddingLeft,
                if (widgetItem.shouldApplyPaddingTop()) verticalListUIParams.widgetPadding.paddingTop else 0,
                verticalListUIParams.widgetPadding.paddingRight,
                if (widgetItem.shouldApplyPaddingBottom()) verticalListUIParams.widgetPadding.paddingBottom else verticalListUIParams.cellSpacing)

        /*manage widget Shadow*/
        view.setGlobalShadowListInfo(if (verticalListUIParams.shadowOnWidget) ShadowListInfo(widgetItem.widgetId, widgetItem.isFirstItem, widgetItem.isLastItem) else null)

        /*manage widget Shape*/
        val shapeInfo = if (verticalListUIParams.shapeOnWidget) GBBackgroundShapeInfo(widgetItem.isFirstItem, widgetItem.isFirstItem,
                widgetItem.isLastItem, widgetItem.isLastItem) else GBBackgroundShapeInfo(false, false, false, false)
        // When shapeOnWidget is set, the first-item flag fills the first two shape slots and the
        // last-item flag fills the last two, so a one-item widget sets all four. When it is off,
        // all four are false.
        view.manageWidgetShape(uiParameters.mBackgroundShape, shapeInfo)

        /*manage widget Border*/
        view.manageWidgetBorder(verticalListUIParams.widgetBorder, GBBorderInfo(uiParameters.hasHorizontalMargins(), widgetItem.isFirstItem,
                uiParameters.hasHorizontalMargins(), widgetItem.isLastItem))

    }

}
