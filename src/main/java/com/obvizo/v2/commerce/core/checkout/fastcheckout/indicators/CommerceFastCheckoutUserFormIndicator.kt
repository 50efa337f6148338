/*
 * Supplies a recycler-list cell holding the fast-checkout user form, with a shipping form and a
 * billing form. The base-typed initCell and refreshCell overrides cast their parameters and hand
 * off to typed overloads. Both overloads hide the form container when the view model's selected
 * shipping type is PICKUP and show it otherwise. initCell waits for the first pre-draw and then
 * drives the billing form's visibility from the "different shipping" flag. refreshCell registers
 * one observer per indicator instance that scrolls the list to the first invalid field and shows
 * its error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutUserFormIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    /**
     * Stays null until the first refreshCell call, which creates and registers it. That call's
     * holder, view model and position are captured, and later refreshes at other positions neither
     * replace nor re-register it.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutUserFormContainer {
        return CommerceFastCheckoutUserFormContainer(context)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: BaseUIParameters?) {
        // A null value passes the nullable cast. A non-null parameters object of another
        // BaseUIParameters subtype throws ClassCastException.
        this.initCell(holder, parameters as CommonListCellBaseUIParameters?)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: BaseUIParameters?,
        position: Int,
        extra: Int
    ) {
        this.refreshCell(holder, adapter, parameters as CommonListCellBaseUIParameters?, position, extra)
    }

    fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as? CommerceFastCheckoutUserFormContainer)?.initUI(parameters?.mSectionId)
        // initUI runs before the view model is read from the container. If the holder, view or
        // view model has an unexpected type, this is null.
        val fastCheckoutViewModel = (holder?.view as? CommerceFastCheckoutUserFormContainer)?.mViewModel as? FastCheckoutViewModel

        // A missing view model or a missing selected value yields null, which is not PICKUP, so
        // the form is shown.
        val shippingTypeValue = fastCheckoutViewModel?.mShippingTypeSelected?.value as? GBShippingMethod.ShippingType
        if (shippingTypeValue != GBShippingMethod.ShippingType.PICKUP) {
            (holder?.view as? CommerceFastCheckoutUserFormContainer)
                ?.viewContainer?.visibility = View.VISIBLE

            (holder?.view as? CommerceFastCheckoutUserFormContainer)?.viewTreeObserver?.addOnPreDrawListener(
                object : ViewTreeObserver.OnPreDrawListener {
                    // The listener removes itself first, so this body runs only once per
                    // registration, just before the next draw of the container.
                    override fun onPreDraw(): Boolean {
                        (holder!!.view as CommerceFastCheckoutUserFormContainer).viewTreeObserver.removeOnPreDrawListener(this)
                        val container = (holder.view as? CommerceFastCheckoutUserFormContainer)
                        // Null flag values are ignored. Visibility is only written when it differs
                        // from the current state, so a transition starts only on an actual change.
                        container?.setObserverOnIsDifferentShipping { isDifferent ->
                            isDifferent?.let { isDifferentValue ->
                                container.shippingToggle?.toggleSwitch?.isChecked = isDifferentValue

                                when {
                                    isDifferentValue && container.billingFormContainer?.visibility != View.VISIBLE -> {
                                        container.billingFormContainer?.visibility = View.VISIBLE
                                        // Animates within viewContainer. The !! throws if the
                                        // container has no viewContainer.
                                        TransitionManager.beginDelayedTransition(container.viewContainer!!)
                                    }
                                    !isDifferentValue && container.billingFormContainer?.visibility != View.GONE -> {
                                        container.billingFormContainer?.visibility = View.GONE
                                        TransitionManager.beginDelayedTransition(container.viewContainer!!)
                                    }
                                }
                            }
                        }
                        // Returning true lets the current draw pass continue.
                        return true
                    }
                }
            )
        } else {
            (holder?.view as? CommerceFastCheckoutUserFormContainer)
                ?.viewContainer?.visibility = View.GONE
        }
    }

    fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: CommonListCellBaseUIParameters?,
        position: Int,
        extra: Int
    ) {

        val fastCheckoutViewModel = (holder?.view as? CommerceFastCheckoutUserFormContainer)?.mViewModel as? FastCheckoutViewModel
        // This repeats the PICKUP rule from initCell so a rebound cell reflects the current
        // shipping type.
        val shippingTypeValue = fastCheckoutViewModel?.mShippingTypeSelected?.value as? GBShippingMethod.ShippingType
        (holder?.view as? CommerceFastCheckoutUserFormContainer)?.viewContainer?.let {
            when {
                shippingTypeValue != GBShippingMethod.ShippingType.PICKUP -> it.visibility = View.VISIBLE
                else -> it.visibility = View.GONE
            }
        }

        // The null check makes this block run on the first refresh only, which avoids stacking
        // observers on the LiveData.
        if (obsReadyToPayState == null) {
            // Scrolls the list to the first invalid field of the form and shows its error
            obsReadyToPayState = Observer { readyToPayState ->
                when (readyToPayState) {
                    // Both states scroll to the shipping form, which holds the sign-up fields.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID,
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                        val shippingFormContainer =
                            (holder?.view as? CommerceFastCheckoutUserFormContainer)?.shippingUserForm
                        if (fastCheckoutViewModel?.viewListContainer != null) {
                            // checkNotNull throws IllegalStateException when the container has no
                            // shipping form.
                            val top = checkNotNull(shippingFormContainer?.top)
                            val fieldViewWithError = shippingFormContainer?.getFieldViewWithError()
                            if (fieldViewWithError != null) {
                                // The offset is the shipping form's top within the cell plus the
                                // field's offset inside that form. For example, a form top of 200
                                // and a field offset of 80 give 280, so the cell is placed 280 px
                                // above the list's top edge and the field lands at that edge.
                                val offset = top + UiUtils.calculateTopOffsetChildToParent(
                                    fieldViewWithError,
                                    shippingFormContainer
                                )
                                val layoutManager =
                                    checkNotNull(fastCheckoutViewModel?.viewListContainer).layoutManager as LinearLayoutManager
                                // position is the value captured from the refreshCell call that
                                // built this observer. The cast throws if the list does not use a
                                // LinearLayoutManager.
                                layoutManager.scrollToPositionWithOffset(position, -offset)
                                shippingFormContainer?.displayFieldError()
                            }
                        }
                    }
                    // With no error field found, offset stays at the billing container's top, and
                    // the list scrolls there.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                        val billingFormContainer =
                            (holder?.view as? CommerceFastCheckoutUserFormContainer)?.billingFormContainer
                        if (fastCheckoutViewModel?.viewListContainer != null) {
                            var offset = checkNotNull(billingFormContainer?.top)
                            (holder?.view as? CommerceFastCheckoutUserFormContainer)?.billingUserForm?.getFieldViewWithError()?.let {
                                // The field's offset is added on top of the billing container's
                                // top.
                                offset += UiUtils.calculateTopOffsetChildToParent(
                                    it,
                                    (holder?.view as? CommerceFastCheckoutUserFormContainer)?.shippingUserForm
                                )
                            }

                            val layoutManager =
                                checkNotNull(fastCheckoutViewModel?.viewListContainer).layoutManager as LinearLayoutManager
                            // A negative offset moves the cell upward so the computed point is at
                            // the top of the list.
                            layoutManager.scrollToPositionWithOffset(position, -offset)
                            (holder?.view as? CommerceFastCheckoutUserFormContainer)?.billingUserForm?.displayFieldError()
                        }
                    }
                    else -> {}
                }
            }

            // Observation follows the container context's lifecycle, and the cast throws if that
            // context is not a LifecycleOwner. If the view model is null, nothing is observed, yet
            // the field is already set, so no later refresh retries.
            fastCheckoutViewModel?.mReadyToPayStateLive?.observe(
                (holder?.view as CommerceFastCheckoutUserFormContainer).context as LifecycleOwner
                , checkNotNull(obsReadyToPayState)
            )
        }
    }
}
