/*
 * Drives the shipping-method cell of the fast checkout list from the order held in objectData and
 * from the selected shipping type in FastCheckoutViewModel. Each refresh hides the cell when that
 * type is PICKUP. Otherwise it shows the cell and pushes the current order into the view. On the
 * first refresh that shows the cell, it registers two observers on the view model: one redraws the
 * method list when a selection id arrives, and the other flags a missing shipping method. Both
 * observers are bound to the view's context, which must be a LifecycleOwner.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutShippingMethodIndicator(objectData: LiveData<GBOrder?>) : GBRecyclerViewIndicator<CommerceFastCheckoutShippingMethodView, LiveData<GBOrder?>, CommonListCellBaseUIParameters>(objectData) {

    /**
     * Each observer field stays null until its first registration, so an observer is attached only
     * once per indicator instance, however many refreshes follow.
     */
    private var mObsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    private var mObsShippingMethodSelected: Observer<String?>? = null

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingMethodView {
        return CommerceFastCheckoutShippingMethodView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceFastCheckoutShippingMethodView?)?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingMethodView>?, associatedAdapter: GBBaseRecyclerAdapter?, parameters: CommonListCellBaseUIParameters?, currentPosition: Int, depth: Int) {
        val view = (holder?.view as CommerceFastCheckoutShippingMethodView?)
        // The view model comes from the view itself; when holder is null every step below becomes
        // a no-op through the null-safe chain.
        val viewModel = view?.mViewModel as FastCheckoutViewModel?

        val shippingTypeSelected = viewModel?.mShippingTypeSelected?.value

        // The shipping method cell is hidden when PICKUP is selected
        if (shippingTypeSelected != GBShippingMethod.ShippingType.PICKUP) {
            // The same view may have been set GONE by an earlier PICKUP refresh, so visibility
            // must be restored here.
            view?.viewContainer?.visibility = View.VISIBLE

            holder?.let {
                (holder.view as CommerceFastCheckoutShippingMethodView?)?.updateContent(objectData.value as GBOrder?)
            }

            val model = (holder?.view as CommerceFastCheckoutShippingMethodView?)?.mViewModel as FastCheckoutViewModel?

            if (mObsShippingMethodSelected == null) {
                // The lambda captures the holder and model from the refresh that registers it;
                // later refreshes reuse that observer. Ids that fail Utils.isStringValid are
                // ignored, and objectData must hold an order when a valid id arrives.
                mObsShippingMethodSelected = Observer { idSelected ->
                    if (Utils.isStringValid(idSelected) && holder != null) {
                        (holder.view as CommerceFastCheckoutShippingMethodView?)?.updateShippingMethods(objectData.value!!)
                    }
                }
                mObsShippingMethodSelected?.let {
                    // The holder's view context is cast to LifecycleOwner, so the observer is
                    // removed when that owner is destroyed.
                    model?.mShippingMethodSelected?.observe((holder!!.view as CommerceFastCheckoutShippingMethodView).context as LifecycleOwner, it)
                }
            }

            if (mObsReadyToPayState == null) {
                // The shipping type is checked again when the state is emitted, because PICKUP may
                // be chosen after registration. In that case the shipping-type cell handles
                // NO_SHIPPING_METHOD instead. The position scrolled to is the currentPosition
                // captured at registration.
                mObsReadyToPayState = Observer { readyToPayState ->
                    if (readyToPayState == CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD && model?.mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP) {
                        model?.viewListContainer?.scrollToPosition(currentPosition)
                        // The error is shown in the checkout screen's banner slot with the
                        // localized "shipping unavailable" text.
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getCommerceCheckoutShippingPlaceholderUnavailable(), BannerMessageManager.InfoBannerType.ERROR))
                    }
                }

                mObsReadyToPayState?.let {
                    model?.mReadyToPayStateLive?.observe((holder!!.view as CommerceFastCheckoutShippingMethodView).context as LifecycleOwner, it)
                }
            }
        } else {
            (holder?.view as CommerceFastCheckoutShippingMethodView?)?.viewContainer?.visibility = View.GONE
        }
    }
}
