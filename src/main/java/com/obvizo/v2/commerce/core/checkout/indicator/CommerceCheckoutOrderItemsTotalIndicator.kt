/*
 * Draws the order totals row of the checkout list from a LiveData holding a GBOrder.
 * getUIParameters gathers fonts, checkout button settings, separator colour and the RTL flag for a
 * section into a UIParams object. initCell gives these to the view and paints its background.
 * refreshCell pushes the order's current value into the view and makes the terms-of-service
 * checkbox open CommerceCheckoutTermsOfServiceActivity. The order is read from the LiveData's
 * value at each refresh and is not observed.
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
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutTermsOfServiceActivity
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemsTotalView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * The constructor accepts any LiveData, or null, but refreshCell later casts it to
 * LiveData<GBOrder> and requires a non-null value.
 */
class CommerceCheckoutOrderItemsTotalIndicator(objectData: LiveData<*>?) :
    GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(objectData) {

    override fun getUIParameters(sectionId: String): CommerceCheckoutOrderItemsTotalView.UIParams {
        // A new anonymous UIParams instance is made on each call, and the steps below fill it
        // field by field for the section.
        var params = object : CommerceCheckoutOrderItemsTotalView.UIParams() {}
        params.sectionId = sectionId
        params.subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSubtitlefont(
            sectionId,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        params.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderTextfont(
            sectionId,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        params.checkoutButtonSettings = DesignSettings
            .getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        params.separatorColor = DesignSettings
            .getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        // The RTL flag comes from Settings, not from DesignSettings, and applies to the whole
        // section.
        params.isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        return params
    }

    /**
     * The view is built from the context argument, and parent is not used.
     */
    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutOrderItemsTotalView {
        return CommerceCheckoutOrderItemsTotalView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>, uiParameters: BaseUIParameters) {
        this.initCell(holder, uiParameters as CommerceCheckoutOrderItemsTotalView.UIParams?)
    }

    /**
     * A null holder or view makes this a no-op. When a view is present, params must not be null,
     * because iniUI receives params!!.
     */
    fun initCell(holder: GBRecyclerViewHolder<View>?, params: CommerceCheckoutOrderItemsTotalView.UIParams?) {
        (holder?.view as CommerceCheckoutOrderItemsTotalView?)?.let {
            it.iniUI(params!!)
        }

        (holder?.view as CommerceCheckoutOrderItemsTotalView?)?.apply {
            // This applies the same colour-with-opacity background as the item rows, keyed by the
            // params' section id under COMMERCE_BAG.
            val alpha = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                params?.sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
            this.setBackgroundColor(
                UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                        params?.sectionId,
                        DesignSettings.DesignType.COMMERCE_BAG
                    ), alpha
                )
            )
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
            parameters as CommerceCheckoutOrderItemsTotalView.UIParams?,
            position,
            sectionPosition
        )
    }

    /**
     * When a view is present, objectData must hold a non-null GBOrder value and params must have a
     * non-null sectionId. Otherwise the !! throws before updateContent runs.
     */
    fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        params: CommerceCheckoutOrderItemsTotalView.UIParams?,
        position: Int,
        sectionPosition: Int
    ) {
        (holder?.view as CommerceCheckoutOrderItemsTotalView?)?.let {
            it.updateContent(
                (objectData as LiveData<GBOrder>).value!!,
                params?.sectionId!!
            )
        }

        (holder?.view as CommerceCheckoutOrderItemsTotalView?)?.let {
            // If acceptTosCheckbox is null, nothing is attached. Otherwise a click starts the
            // terms-of-service activity from the clicked view's context, and each refresh replaces
            // the previous listener.
            it.acceptTosCheckbox?.setOnClickListener {v ->
                CommerceCheckoutTermsOfServiceActivity.startActivity(v.context)
            }
        }
    }
}
