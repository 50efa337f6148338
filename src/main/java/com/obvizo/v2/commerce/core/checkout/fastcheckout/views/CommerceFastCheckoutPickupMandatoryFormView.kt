/*
 * Pushes the pickup form's order to the server, either now or after a delay. Each call first
 * cancels any pending delayed update and stops if the form is hidden, then clears the editing
 * state in the view model. The immediate path always flags the order and calls updateOrder. The
 * delayed path checks, only when it fires, that the company or VAT field is visible.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel

class CommerceFastCheckoutPickupMandatoryFormView : CommerceFastCheckoutMandatoryFormView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun updateOrderOnServer(delayed: Boolean) {
        // Clearing the handler first debounces the calls: after three delayed calls in a row, only
        // the last one's update runs, TIME_TO_UPDATE_MULTIPLE after it.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        if (visibility != View.VISIBLE) {
            return
        }
        val viewModel = mViewModel as FastCheckoutViewModel?
        viewModel?.changeEditingFormState(false)
        if (delayed) {
            val fastCheckoutMandatoryFormView = this
            mUpdateOrderDelayHandler.postDelayed(
                {
                    // Visibility is read when the delay ends, not when the update was posted.
                    if (fastCheckoutMandatoryFormView.mCompanyMandatoryTextField.visibility == View.VISIBLE ||
                        fastCheckoutMandatoryFormView.mVatMandatoryTextField.visibility == View.VISIBLE) {
                        fastCheckoutMandatoryFormView.mCurrentOrder?.toUpdateOnServer = true
                        // The delayed path sets the LiveData value directly, while the immediate
                        // path uses postValue, which delivers it asynchronously.
                        fastCheckoutMandatoryFormView.mOrderLiveData.value = fastCheckoutMandatoryFormView.mCurrentOrder
                        fastCheckoutMandatoryFormView.mViewModel?.updateOrder()
                    }
                },
                TIME_TO_UPDATE_MULTIPLE
            )
        } else {
            mCurrentOrder?.toUpdateOnServer = true
            mOrderLiveData.postValue(mCurrentOrder)
            mViewModel?.updateOrder()
        }
    }
}
