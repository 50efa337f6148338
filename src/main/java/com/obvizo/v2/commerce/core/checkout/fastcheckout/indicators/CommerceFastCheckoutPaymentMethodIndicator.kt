/*
 * Binds a payment-method cell in a checkout recycler list: the library creates a
 * CommerceFastCheckoutPaymentContainer with getViewCell, sets it up with initCell and updates it
 * with refreshCell on each rebind. A refresh links the container's radio group to the view model's
 * payment selection and passes the current GBOrder from the indicator's LiveData into the view.
 * The first refresh also subscribes once to the ready-to-pay state, so that an invalid payment
 * scrolls the list back to this cell and shows an error banner.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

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
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPaymentContainer
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages

class CommerceFastCheckoutPaymentMethodIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {


    /**
     * Kept so the ready-to-pay observer is built and registered only once per indicator, not on
     * every rebind of the cell.
     */
    private var obsReadyToPayState : Observer<ReadyToPayState?>? = null

    /**
     * The raw argument becomes the section id; a null argument throws here because of the non-null
     * assertion.
     */
    override fun getUIParameters(arg: String?): UIParams? {
        return UIParams(arg!!)
    }

    override fun getViewCell(c: Context, parent: ViewGroup?): CommerceFastCheckoutPaymentContainer {
        return CommerceFastCheckoutPaymentContainer(c)
    }

    /**
     * These library overrides only narrow the base parameter type and hand off to the typed
     * overloads below; a parameter object of any other type fails the cast.
     */
    override fun initCell(holder: GBRecyclerViewHolder<View>, params: BaseUIParameters) {
        val p = (params as UIParams?)
        initCell(holder, p)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter,
        params: BaseUIParameters?,
        sectionIndex: Int,
        indexInSection: Int
    ) {
        refreshCell(holder, adapter, params as UIParams?, sectionIndex, indexInSection)
    }

    fun initCell(holder: GBRecyclerViewHolder<View>?, params: UIParams?) {
        (holder?.view as CommerceFastCheckoutPaymentContainer?)?.initUI(params?.sectionId)
    }

    fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter, params: UIParams?, sectionIndex: Int, indexInSection: Int) {
        (holder?.view as CommerceFastCheckoutPaymentContainer?)?.radioGroupHandler?.setRadioGroupListener(object:
            GBRadioGroupHandler.RadioGroupListener {

            override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {

                val viewModel = (holder?.view as CommerceFastCheckoutPaymentContainer?)?.mViewModel

                rbi?.apply {
                    // The click is passed to the view model unless the stored selection is UNKNOWN
                    // and the clicked button ID equals it.
                    if(viewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN || !rbi.radioButtonID.equals(viewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod)) {
                        viewModel?.changePaymentMethodSelection(rbi.radioButtonID)
                    }

                }

            }

        })

        (holder?.view as CommerceFastCheckoutPaymentContainer?)?.updateCheckoutOrder(params!!.sectionId,(getObjectData() as LiveData<GBOrder?>).value)

        // Only a CommerceCheckoutOrderAdapter supplies a fragment manager; with any other adapter
        // the field is left untouched here.
        if (adapter is CommerceCheckoutOrderAdapter){
            (holder?.view as CommerceFastCheckoutPaymentContainer?)?.fragmentManager = adapter.fragmentManager
        }

        var viewModel = (holder?.view as CommerceFastCheckoutPaymentContainer?)?.mViewModel


        // Since the observer is built only on the first refresh, its lambda keeps the holder, view
        // model and sectionIndex from that call, and later rebinds do not replace them.
        if(obsReadyToPayState == null) {
            obsReadyToPayState = Observer<ReadyToPayState?> { state: ReadyToPayState? ->
                if (state == ReadyToPayState.NO_PAYMENT_VALID) {
                    // Scrolls the list to this cell's section so the user sees the payment block
                    // that failed.
                    viewModel?.viewListContainer?.scrollToPosition(sectionIndex)
                    BannerMessageManager.getInstance().displayMessage(
                        CommerceCheckoutActivity.checkoutBannerId,
                        BannerMessageManager.BannerMessageData(
                            Languages.getShopErrorWrongCardPayment(),
                            BannerMessageManager.InfoBannerType.ERROR
                        )
                    )
                }
            }

            // The cell view's context must be a LifecycleOwner, such as the hosting activity, or
            // this cast throws; LiveData drops the observer when that owner is destroyed.
            viewModel?.mReadyToPayStateLive?.observe(
                ((holder?.view as CommerceFastCheckoutPaymentContainer).context) as LifecycleOwner,
                obsReadyToPayState as Observer<in ReadyToPayState?>
            )
        }
    }

    class UIParams(val sectionId: String) : BaseUIParameters()



}
