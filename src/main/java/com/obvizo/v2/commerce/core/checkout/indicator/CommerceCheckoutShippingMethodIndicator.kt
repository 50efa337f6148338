/*
 * Binds the checkout shipping-method cell of a recycler list to an order held in LiveData, and
 * reacts to the checkout view model's ready-to-pay state. The base class asks this indicator for a
 * view and for UI parameters built from the section id, then calls initCell and refreshCell. Each
 * of those overrides casts the generic parameters to CommonListCellBaseUIParameters and delegates
 * to an overload. The first refreshCell also registers one observer on the view model; when no
 * shipping method is chosen, it scrolls back to this cell and shows an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutShippingMethodView
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutShippingMethodIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    override fun getViewCell(context: Context, parent: ViewGroup?) =  CommerceCheckoutShippingMethodView(context)

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun initCell(holder: GBRecyclerViewHolder<View>?, params: BaseUIParameters?) {
        initCell(holder, params as CommonListCellBaseUIParameters?)
    }

    fun initCell(holder: GBRecyclerViewHolder<View>?, params: CommonListCellBaseUIParameters?) {
        holder?.let {
            (it.view as CommerceCheckoutShippingMethodView?)?.initUI(params?.mSectionId)
        }
    }

    /**
     * This is a narrowing cast, so a parameter object of any other type throws ClassCastException
     * here.
     */
    override fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, baseUIParams: BaseUIParameters?, position: Int, offset: Int) {
        refreshCell(holder, adapter, baseUIParams as CommonListCellBaseUIParameters?, position, offset)
    }

    fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, baseUIParams: CommonListCellBaseUIParameters?, position: Int, offset: Int) {
        // The view shows the current value of the indicator's LiveData, which must be a GBOrder or
        // null for this cast to pass.
        holder?.let {
            (it.view as CommerceCheckoutShippingMethodView?)?.updateContent((objectData as LiveData<*>).value as GBOrder?)
        }

        // The null check makes registration happen once per indicator, so the observer keeps the
        // view model and position from the first call even if later refreshes bind other
        // positions.
        if (obsReadyToPayState == null) {
            val model = (holder?.view as CommerceCheckoutShippingMethodView?)?.mViewModel

            obsReadyToPayState = Observer {
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD) {
                    model?.viewListContainer?.scrollToPosition(position)
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(
                            Languages.getCommerceCheckoutShippingPlaceholderUnavailable(),
                            BannerMessageManager.InfoBannerType.ERROR))
                }
            }

            // The view's context must be a LifecycleOwner for this cast; LiveData drops the
            // observer when that owner is destroyed.
            model?.mReadyToPayStateLive?.observe((holder?.view as CommerceCheckoutShippingMethodView).context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null
}
