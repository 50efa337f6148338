/*
 * Shows an order recap row, CommerceCheckoutOrderRecapView, backed by a LiveData of GBOrder.
 * Parameters come from the shared CommonListCellBaseUIParameters. initCell passes only the section
 * id to the view, and refreshCell hands it the LiveData's current value. Both base overrides cast
 * their parameters and forward to overloads that accept nulls.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LiveData

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutOrderRecapView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder

class CommerceCheckoutOrderRecapIndicator(objectData: LiveData<*>?) :
    GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(objectData) {

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * The view is created from the context argument, and parent is not used.
     */
    override fun getViewCell(context: Context?, parent: ViewGroup?): CommerceCheckoutOrderRecapView {
        return CommerceCheckoutOrderRecapView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>, uiParameters: BaseUIParameters) {
        initCell(holder, uiParameters as CommonListCellBaseUIParameters?)
    }

    /**
     * A null holder or view does nothing. Null parameters reach initUI as a null section id.
     */
    fun initCell(holder: GBRecyclerViewHolder<View>?, uiParameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceCheckoutOrderRecapView?)?.let {
            it.initUI(uiParameters?.mSectionId)
        }
    }

    override fun refreshCell(
        rvh: GBRecyclerViewHolder<View>,
        adapter: GBBaseRecyclerAdapter,
        parameters: BaseUIParameters,
        position: Int,
        sectionPosition: Int
    ) {
        this.refreshCell(
            rvh,
            adapter,
            parameters as CommonListCellBaseUIParameters?,
            position,
            sectionPosition
        )
    }

    fun refreshCell(holder: GBRecyclerViewHolder<View>?,
                    adapter: GBBaseRecyclerAdapter?,
                    uiParameters: CommonListCellBaseUIParameters?,
                    position: Int,
                    sectionPosition: Int
    ) {
        (holder?.view as CommerceCheckoutOrderRecapView?)?.let {
            // The value is passed without !!, so a LiveData with no value yet reaches
            // updateContent as null, unlike in the totals row.
            it.updateContent((objectData as LiveData<GBOrder>).value)
        }
    }
}
