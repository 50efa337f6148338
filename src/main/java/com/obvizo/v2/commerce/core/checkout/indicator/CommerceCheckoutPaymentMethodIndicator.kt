/*
 * Drives one checkout list cell that shows the payment-method picker for an order held in a
 * LiveData. getViewCell builds the container and initCell sets it up for the section. refreshCell
 * runs on each bind: it forwards radio-button choices to the view model and pushes the current
 * order and fragment manager into the view. On the first refresh it also attaches one observer to
 * the ready-to-pay state, which scrolls back to this cell and shows an error banner when no valid
 * payment is set.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceCheckoutPaymentMethodIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<CommerceCheckoutPaymentContainer, LiveData<*>, CommerceCheckoutPaymentMethodIndicator.UIParams>(data) {

    // Registered only once, on the first refresh of the cell
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    override fun getUIParameters(sectionId: String?): UIParams {
        // sectionId must be non-null; a null id throws here.
        return UIParams(sectionId!!)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceCheckoutPaymentContainer {
        return CommerceCheckoutPaymentContainer(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?, parameters: UIParams?) {
        (holder?.view as? CommerceCheckoutPaymentContainer)?.initUI((parameters as? UIParams)?.sectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceCheckoutPaymentContainer>?, adapter: GBBaseRecyclerAdapter?, parameters: UIParams?, sectionPos: Int, absolutePos: Int) {

        (holder?.view as? CommerceCheckoutPaymentContainer)?.radioGroupHandler?.setRadioGroupListener(object : GBRadioGroupHandler.RadioGroupListener {
            override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
                val viewmodel = holder?.view?.mViewModel
                // A null button is ignored. The change is skipped only when the current selection
                // is UNKNOWN and the tapped button's ID equals that current value; every other tap
                // goes to the view model.
                if (rbi != null && !(viewmodel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.UNKNOWN
                                && rbi.radioButtonID.equals(viewmodel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod))) {

                    viewmodel?.changePaymentMethodSelection(rbi.radioButtonID)
                }
            }
        })

        // The LiveData value is cast to GBOrder?, so a null value passes through, but any other
        // type throws ClassCastException.
        holder?.view?.updateCheckoutOrder(
                sectionId = parameters?.sectionId
                , order = (objectData as LiveData<*>).value as GBOrder?)

        // Other adapters leave the view's fragmentManager unchanged.
        if (adapter is CommerceCheckoutOrderAdapter) {
            holder?.view?.fragmentManager = adapter.fragmentManager
        }

        if (obsReadyToPayState == null) {
            // The view model and sectionPos are captured from this first refresh only, so later
            // binds at another position do not move the scroll target.
            val viewmodel = holder?.view?.mViewModel

            obsReadyToPayState = Observer {
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_PAYMENT_VALID) {
                    viewmodel?.viewListContainer?.scrollToPosition(sectionPos)
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(),
                            BannerMessageManager.BannerMessageData(Languages.getShopErrorWrongCardPayment(), BannerMessageManager.InfoBannerType.ERROR))

                }
            }
            // holder and the observer are forced non-null, and the view's context must be a
            // LifecycleOwner, whose lifecycle bounds the subscription. If the view model is null
            // here, the observer is still stored and no later refresh registers it.
            viewmodel?.mReadyToPayStateLive?.observe(holder!!.view.context as LifecycleOwner, obsReadyToPayState!!)
        }
    }


    class UIParams(val sectionId: String) : BaseUIParameters()
}
