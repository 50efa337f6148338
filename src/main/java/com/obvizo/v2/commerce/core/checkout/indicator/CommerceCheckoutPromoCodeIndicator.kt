/*
 * Drives one checkout list cell where the user enters a promo code and applies it. initCell must
 * run first: it fetches the section's CommerceCheckoutViewModel, initializes the container with
 * the styling held in UIParams, and pads it. refreshCell then points the container's apply
 * listener at this indicator, which passes the code on to the view model's applyCoupon.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutPromoCodeIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<CommerceCheckoutPromoteCodeContainer, LiveData<*>, CommerceCheckoutPromoCodeIndicator.UIParams>(data) {
    /**
     * Set in initCell; calling onApplyPromoCodeClick before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    override fun getUIParameters(sectionId: String?): UIParams {
        return UIParams(sectionId!!)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutPromoteCodeContainer {
        return CommerceCheckoutPromoteCodeContainer(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?, parameters: UIParams?) {

        // The view model is scoped to the hosting FragmentActivity and keyed by sectionId, so
        // cells with the same section id share one instance; the context must be a
        // FragmentActivity or the cast throws.
        mViewModel = ViewModelProviders.of(holder?.view?.context as FragmentActivity).get(parameters?.sectionId!!, CommerceCheckoutViewModel::class.java)

        (holder?.view as? CommerceCheckoutPromoteCodeContainer)?.initUI(parameters.uiParams)

        // The same side-margin dimension pads all four sides; a missing view makes the forced
        // unwrap throw.
        val shaddingSide = (holder?.view as? CommerceCheckoutPromoteCodeContainer)?.resources
                ?.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        (holder?.view as? CommerceCheckoutPromoteCodeContainer)?.setPadding(shaddingSide!!, shaddingSide, shaddingSide, shaddingSide)
    }

    fun onApplyPromoCodeClick(promoCode: String) {
        mViewModel.applyCoupon(promoCode)
    }

    /**
     * Set on every bind, so a recycled container always calls back into this indicator's view
     * model.
     */
    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutPromoteCodeContainer>?, adapter: GBBaseRecyclerAdapter?, parameters: UIParams?, sectionPos: Int, absolutePos: Int) {
        (holder?.view as? CommerceCheckoutPromoteCodeContainer)?.onApplyClickListener = this::onApplyPromoCodeClick
    }

    /**
     * Carries the section id plus the container styling, built once when the parameters are
     * created.
     */
    class UIParams(val sectionId: String) : BaseUIParameters() {

        /**
         * Each value is read from DesignSettings for this section with the COMMERCE_BAG design
         * type. The list background colour is combined with its opacity setting, the text font is
         * passed both whole and as its colour, and the last argument is the section's
         * right-to-left flag.
         */
        val uiParams = CommerceCheckoutPromoteCodeContainer.UIParams(sectionId, UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                Settings.getGbsettingsSectionsIsrtl(sectionId))

    }
}
