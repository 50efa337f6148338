/*
 * Supplies the checkout list with the delivery-slot cell and reacts to two view-model streams on
 * its behalf. getUIParameters builds shared list-cell parameters, and initCell passes their
 * section id to the view. The first refreshCell registers an observer on the ready-to-pay state.
 * It scrolls to this cell and shows a warning banner when no slot is selected or none are offered.
 * It also registers an observer on payment errors. For one error code, that observer clears the
 * chosen slot, shows the empty container if no slots remain and asks the view model to update the
 * order.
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
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutDeliverySlotsView
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutDeliverySlotsIndicator (data: LiveData<*>): GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    /**
     * Starts null and is set on the first refreshCell, so later refreshes add no duplicate
     * observer. The closure keeps the holder and position from that first call.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null
    /**
     * Follows the same once-only rule as obsReadyToPayState, guarding the payment-error
     * subscription.
     */
    private var obsPaymentErrorReponse: Observer<ErrorAPIResponse?>? = null

    override fun getViewCell(context: Context?, viewGroup: ViewGroup?): View {
        return CommerceCheckoutDeliverySlotsView(context!!)
    }

    override fun getUIParameters(sectionID: String?): BaseUIParameters {
        // No design values specific to this cell are read here; only the generic list-cell
        // parameters for the section are generated.
        return CommonListCellBaseUIParameters().generateParameters(sectionID)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>?, cellparameters: BaseUIParameters?) {
        initCell(holder, cellparameters as CommonListCellBaseUIParameters?)
    }

    /**
     * A null parameter object passes a null section id to initUI.
     */
    fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceCheckoutDeliverySlotsView?)?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, cellparameters: BaseUIParameters?, position: Int, viewType: Int) {
        refreshCell(holder, adapter, cellparameters as CommonListCellBaseUIParameters?, position, viewType)
    }

    fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, cellparameters: CommonListCellBaseUIParameters?, position: Int, viewType: Int) {
        // Both observers attach to the view's view model with the view's context cast to
        // LifecycleOwner, so that context must implement it. With no view model, nothing is
        // observed.
        if (obsReadyToPayState == null) {
            obsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?> { state ->
                when (state) {
                    // Both warning cases scroll the list to this cell's position and post an
                    // orange warning to the checkout banner. They differ only in the message text.
                    // Every other state is ignored.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOT_SELECTED -> {
                        (holder?.view as CommerceCheckoutDeliverySlotsView?)?.mViewModel?.viewListContainer?.scrollToPosition(position)

                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.getCheckoutBannerId(),
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorDeliverySlostRequired(),
                                BannerMessageManager.InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE -> {
                        (holder?.view as CommerceCheckoutDeliverySlotsView?)?.mViewModel?.viewListContainer?.scrollToPosition(position)

                        BannerMessageManager.getInstance().displayMessage(
                            CommerceCheckoutActivity.getCheckoutBannerId(),
                            BannerMessageManager.BannerMessageData(
                                Languages.getShopErrorNoDeliverySlotsAvailable(),
                                BannerMessageManager.InfoBannerType.ORANGE_WARNING
                            )
                        )
                    }
                    else -> return@Observer
                }
            }
            (holder?.view as CommerceCheckoutDeliverySlotsView?)?.mViewModel?.mReadyToPayStateLive?.observe((holder?.view as CommerceCheckoutDeliverySlotsView).context as LifecycleOwner, obsReadyToPayState!!)
        }

        if (obsPaymentErrorReponse == null) {
            // Null values are skipped. Only errorCode 2016 is acted on; any other error is ignored
            // by this cell.
            obsPaymentErrorReponse = Observer<ErrorAPIResponse?> { t ->
                if (t == null) return@Observer

                if (t.errorCode == 2016) {
                    val viewModel = (holder?.view as CommerceCheckoutDeliverySlotsView?)?.mViewModel
                    // The order is read from the LiveData's current value. With no view model or
                    // no order, deliverySlots stays null and is passed on unchanged.
                    val order = viewModel?.mOrderLiveData?.value as GBOrder?
                    val deliverySlots = order?.getDeliverySlotsForShippingMethod(viewModel?.getOrderShippingMethodId())

                    val hasAvailableDeliverySlots = DeliverySlotsUtils.hasDeliverySlotsAvailable(deliverySlots)
                    // The empty container is shown only when no slots are available. The selection
                    // is cleared and the order update requested in both cases.
                    if (!hasAvailableDeliverySlots) {
                        (holder?.view as CommerceCheckoutDeliverySlotsView?)?.displayEmptyContainer()
                    }

                    // The selected slot is set to null before updateOrder is called. The list is
                    // then scrolled back to this cell's position.
                    viewModel?.mSelectedDeliverySlot?.value = null
                    viewModel?.updateOrder()

                    viewModel?.viewListContainer?.scrollToPosition(position)
                }
            }
            (holder?.view as CommerceCheckoutDeliverySlotsView?)?.mViewModel?.mPaymentErrorResponseLiveData?.observe((holder?.view as CommerceCheckoutDeliverySlotsView).context as LifecycleOwner, obsPaymentErrorReponse!!)
        }
    }

}
