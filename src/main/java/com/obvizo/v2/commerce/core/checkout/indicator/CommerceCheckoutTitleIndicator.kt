/*
 * Shows a checkout section title as a list cell. Its UIParams supply the colour, font, padding and
 * text. The indicator creates a CommerceCheckoutTitleView, styles it once in initCell, and then
 * writes only the title text on each refreshCell.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutTitleView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

/**
 * [GBRecyclerViewIndicator] used to display a title.
 *
 * @param [data] Parameters containing the necessary data associated with the [CommerceCheckoutTitleIndicator].
 *
 * @see [CommerceCheckoutTitleView]
 */
class CommerceCheckoutTitleIndicator
(
    data: UIParams
) : GBRecyclerViewIndicator<View, Any?, CommonListCellBaseUIParameters>(data) {

    // Holds the cell's data: initCell reads every field except title, and refreshCell reads only
    // title; paddingBottom defaults to -1 and is passed to initUI unchanged.
    data class UIParams
    (
        val backgroundColor: Int,
        val titleFont: GBSettingsFont,
        val title: String,
        val paddingBottom : Int = -1
    )

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutTitleView =
        CommerceCheckoutTitleView(context)

    // The indicator's object data must be a UIParams, or the cast throws; parameters and its
    // mSectionId must be non-null, or the !! throws before initUI runs.
    override fun initCell(viewHolder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        val objectData = getObjectData() as UIParams

        val view = viewHolder?.view as CommerceCheckoutTitleView?
        view?.initUI(parameters?.mSectionId!!, objectData.backgroundColor, objectData.titleFont, objectData.paddingBottom)
    }

    // Returning false means each cell keeps the view created for it, so the one-time styling from
    // initCell stays with that view.
    override fun isViewAllowedReuse(): Boolean = false

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<View>?,
        indicatorsManager: GBBaseRecyclerAdapter?,
        parameters: CommonListCellBaseUIParameters?,
        viewType: Int,
        position: Int
    ) {
        // Only the title text changes here; the colour, font and padding were applied once in
        // initCell.
        val objectData = getObjectData() as UIParams

        val view = viewHolder?.view as CommerceCheckoutTitleView?
        view?.titleTextView?.text = objectData.title
    }
}
