/*
 * Shows the checkout billing and shipping forms with a shipping toggle, and reacts to
 * payment-readiness errors. initCell sets up the container, then waits for the first pre-draw to
 * hook the "different shipping" observer, which syncs the toggle and shows or hides
 * billingFormContainer. The first refreshCell registers one observer on the view model's
 * ready-to-pay state. On a billing or shipping error, that observer scrolls the list so the first
 * field with an error reaches the top, then shows the field errors. The observer lives in a field
 * shared across calls, which keeps refreshCell from registering it twice.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserFormContainer
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils

/**
 * [GBRecyclerViewIndicator] used to display user billing/shipping forms (along with a shipping toggle).
 *
 * @param [data] Data associated with the [CommerceCheckoutUserFormIndicator].
 *
 * @see [CommerceCheckoutUserFormContainer]
 */
class CommerceCheckoutUserFormIndicator
(
    data : LiveData<*>
) : GBRecyclerViewIndicator<View, Any?, CommonListCellBaseUIParameters>(data) {

    companion object {

    }

    // Stays null until the first refreshCell and is then never cleared, so only one ready-to-pay
    // observer is ever registered per indicator.
    private var obsReadyToPayState : Observer<Any?>? = null

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters =
        CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutUserFormContainer =
        CommerceCheckoutUserFormContainer(context)

    // initUI must run first with the section id; the shipping observer is attached only later,
    // inside the first pre-draw pass.
    override fun initCell(viewHolder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.also {
            it.initUI(parameters?.mSectionId)
        }

        (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.also { view ->
            view.viewTreeObserver?.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
                // Removes itself on first call so the observer below is attached once, even though
                // pre-draw fires on every frame.
                override fun onPreDraw(): Boolean {
                    (viewHolder.view as CommerceCheckoutUserFormContainer).viewTreeObserver.removeOnPreDrawListener(this)
                    (viewHolder.view as CommerceCheckoutUserFormContainer?)?.also { container ->
                        container.setObserverOnIsDifferentShipping {
                            (it as? Boolean)?.also { isNeeded ->
                                (viewHolder.view as CommerceCheckoutUserFormContainer?)?.shippingToggle?.toggleSwitch?.isChecked = isNeeded
                                // Runs only when the billing container is not already visible, so
                                // focus and the transition happen only on a real change and not on
                                // every repeated true value.
                                if(isNeeded && !((viewHolder.view as CommerceCheckoutUserFormContainer?)?.billingFormContainer?.visibility == View.VISIBLE)) {
                                    (viewHolder.view as CommerceCheckoutUserFormContainer?)?.billingFormContainer?.visibility = View.VISIBLE
                                    (viewHolder.view as CommerceCheckoutUserFormContainer?)?.shippingForm?.firstNameField?.editTextContainer?.askFocus()

                                    TransitionManager.beginDelayedTransition((viewHolder.view as CommerceCheckoutUserFormContainer?)?.viewContainer!!)
                                } else {
                                    // Mirrors the branch above: it hides the container only if it
                                    // is not already GONE, so repeated false values do nothing.
                                    if(!isNeeded && ((viewHolder.view as CommerceCheckoutUserFormContainer?)?.billingFormContainer?.visibility != View.GONE)) {
                                        (viewHolder.view as CommerceCheckoutUserFormContainer?)?.billingFormContainer?.visibility = View.GONE
                                        TransitionManager.beginDelayedTransition((viewHolder.view as CommerceCheckoutUserFormContainer?)?.viewContainer!!)
                                    }
                                }
                            }
                        }
                    }
                    // Returning true lets the current draw go ahead.
                    return true
                }
            })
        }
    }

    override fun isViewAllowedReuse(): Boolean = false

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<View>?,
        indicatorsManager: GBBaseRecyclerAdapter?,
        parameters: CommonListCellBaseUIParameters?,
        position: Int,
        viewType: Int
    ) {
        if(obsReadyToPayState == null) {
            // The view model is read from the container at the first refresh and captured by the
            // observer for its whole life.
            val viewModel = (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.mViewModel
            // Every other state falls through to else and returns, so it never scrolls anything.
            obsReadyToPayState = Observer<Any?> { value ->
                val state = value as CommerceCheckoutViewModel.Companion.ReadyToPayState?
                when (state) {
                    // Scroll offset is billingForm.top plus the error field's offset within
                    // billingForm. For example, 40 + 120 gives topOffset 160, so the cell at
                    // position is placed 160 px above the list top, which puts the field at the
                    // top.
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID, CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_BILLING_ADDRESS -> {
                        val billingForm = (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.billingForm
                        // Scroll to Billing Form
                        with(viewModel) {
                            if(this?.viewListContainer != null) {
                                val billingFormTop = billingForm!!.top
                                // If no field has an error, the observer returns here without
                                // scrolling or showing errors.
                                billingFormTop.plus(billingForm.getFieldViewWithError()?.let {
                                    UiUtils.calculateTopOffsetChildToParent(it, billingForm)
                                } ?: return@Observer).also { topOffset ->
                                    (this.viewListContainer!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -topOffset)
                                }
                                (billingForm ?: return@Observer).displayFieldError()
                                return@Observer
                            }
                        }
                        // Reached only when the view model or its list container is null; then
                        // nothing is scrolled.
                        Unit
                    }
                    CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_SHIPPING_ADDRESS -> {
                        // Unlike the billing case, the base offset comes from
                        // billingFormContainer.top. With no error field the list scrolls to that
                        // container's top, and displayFieldError still runs.
                        val shippingFormContainer = (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.billingFormContainer
                        // Scroll to Shipping Form
                        with(viewModel) {
                            if(this?.viewListContainer != null) {
                                var topOffset = shippingFormContainer!!.top
                                (viewHolder?.view as CommerceCheckoutUserFormContainer?)
                                    ?.shippingForm
                                    ?.getFieldViewWithError()?.also {
                                        // The field's offset is measured relative to shippingForm
                                        // and added to the container's top.
                                        topOffset += UiUtils.calculateTopOffsetChildToParent(it, (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.shippingForm)
                                    }
                                (this.viewListContainer!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -topOffset)
                                (viewHolder?.view as CommerceCheckoutUserFormContainer?)?.shippingForm?.displayFieldError() ?: return@Observer
                            }
                        }
                    }
                    else -> return@Observer
                }
            }
            // The view's context must be a LifecycleOwner, or the cast throws. The position
            // captured by the observer comes from this first refreshCell call.
            viewModel?.mReadyToPayStateLive?.observe((viewHolder!!.view as CommerceCheckoutUserFormContainer).context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

}
