/*
 * Drives one recycler-list cell that shows the user's address details during fast checkout,
 * binding a CommerceFastCheckoutUserDetailsAddressView to the GBOrder held in the indicator's
 * LiveData. initCell wires the modify listener and initializes the view; refreshCell hides the
 * block for pickup, and otherwise adjusts the mandatory form fields, fills the content, syncs the
 * billing-address switch and, once, registers an observer on the view model's ready-to-pay state.
 * The isDifferentBillingAddress flag is the shared state: the switch listener writes it, while
 * displayMandatoryFields and the observer read it to choose between the shipping and billing
 * forms. When the ready-to-pay state reports an invalid mandatory form, the observer scrolls the
 * list so the first field in error sits at the top, then shows that field's error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsAddressView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.users.data.GBAppUser

/**
 * The data LiveData is expected to hold a GBOrder, since every read casts its value to GBOrder;
 * the modify listener is handed to each view built by this indicator.
 */
class CommerceFastCheckoutUserDetailsAddressIndicator(
    data: LiveData<*>?,
    private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener
) : GBRecyclerViewIndicator<View, Any?, CommonListCellBaseUIParameters>(data) {

    /**
     * Non-null after the first refresh that gets past the pickup check, so the observer is built
     * and registered only once per indicator. It captures the view holder and position from that
     * refresh.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null

    /**
     * Selects which mandatory form applies: false shows the shipping form, true shows the billing
     * form. It starts false, is written by the switch listener, and is read both on refresh and
     * when the ready-to-pay state changes.
     */
    private var isDifferentBillingAddress = false

    /**
     * Only stores the flag and touches no view, so the visible form changes on the next
     * refreshCell or when displayMandatoryFields is called.
     */
    fun setDifferentBillingAddress(isDifferentBillingAddress: Boolean) {
        this.isDifferentBillingAddress = isDifferentBillingAddress
    }

    /**
     * A fresh parameter object is generated from the section id on every call; nothing is cached.
     */
    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    /**
     * Each cell gets a new address view built from the context; the parent group is not used.
     */
    override fun getViewCell(
        context: Context?,
        group: ViewGroup?) = CommerceFastCheckoutUserDetailsAddressView(context)

    /**
     * The safe casts make a null holder a no-op. The listener is assigned before initUI, so it is
     * already in place while the view initializes for the section.
     */
    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.onModifyClickListener = onModifyClickListener
        (holder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.initUI(
            parameters?.mSectionId
        )
    }

    /**
     * Called on each bind of this position, including the rebind requested by the switch listener,
     * so every step below must be safe to repeat.
     */
    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: CommonListCellBaseUIParameters?,
        position: Int,
        rowOffset: Int
    ) {
        // Requires the view's mViewModel to be a FastCheckoutViewModel; the cast is not a safe
        // cast, so a null model fails here before anything else runs.
        val isPickup = ((viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
            ?.mViewModel as FastCheckoutViewModel)
            .mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP

        // Do not display the widget in case of pickup.
        if (isPickup) {
            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.infosContainer?.visibility = View.GONE
            // Returning early also skips the toggle listener and the observer setup, so a pickup
            // refresh never registers the ready-to-pay observer.
            return
        } else {
            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.infosContainer?.visibility = View.VISIBLE
        }

        // Display mandatory fields if needed
        displayMandatoryFields(viewHolder)

        // Update content.
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
            ?.updateContent((objectData as LiveData<*>?)?.value as GBOrder?)

        // Check if we should display billing address.
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
            ?.differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
            ?.billingAddress?.visibility = if (isDifferentBillingAddress) View.VISIBLE else View.GONE

        // Update state
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
            ?.differentInvoiceToggle?.setSwitchListener(
                CompoundButton.OnCheckedChangeListener { _, isChecked ->
                    setDifferentBillingAddress(isChecked)

                    // Start immediate animation.
                    if (isChecked) {

                        // Set visibility to visible.
                        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingAddress?.visibility = View.VISIBLE
                        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingAddress?.alpha = 1f

                        // Animate the layout change and refresh the cell.
                        TransitionManager.beginDelayedTransition(
                            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
                                ?.infosContainer
                        )
                        // Rebinding this position calls refreshCell again, which reads the new
                        // flag and re-applies the billing visibility and mandatory fields. The
                        // unchecked branch only animates and does not request a rebind.
                        adapter?.notifyItemChanged(position)
                    } else {
                        // Hide billing address.
                        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingAddress?.alpha = 0f
                        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingAddress?.visibility = View.GONE

                        // Animate the layout change.
                        TransitionManager.beginDelayedTransition(
                            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
                                ?.infosContainer
                        )
                    }

                    // Refresh mandatory fields if needed.
                    displayMandatoryFields(viewHolder)

                    // Update view model data.
                    (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
                        ?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(isChecked)
                })

        // Display error if needed
        if (obsReadyToPayState == null) {
            // Init ready to pay button state live data observer if needed.
            val model = (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.mViewModel

            // Build observer.
            obsReadyToPayState = Observer {
                // Every state other than MANDATORY_FORM_NOT_VALID is ignored. The form to inspect
                // is chosen from the flag's value at the time the state is emitted, not at the
                // time the observer was built.
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                    // Get user mandatory form view.
                    val userMandatoryFormView = if (!isDifferentBillingAddress)
                        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
                            ?.shippingMandatoryForm
                    else
                        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)
                            ?.billingMandatoryForm

                    // Check if the list container exists.
                    if (model?.viewListContainer != null) {

                        // Get user mandatory form position.
                        val indicatorCheckoutDetailsMandatoryFormsViewPos = userMandatoryFormView?.top!!

                        // Get the first field in error.
                        val fieldViewWithError = userMandatoryFormView?.getFieldViewWithError()

                        // Only a form that reports a field in error triggers a scroll. Example: if
                        // the form's top is 300 px inside the cell and the field is 120 px below
                        // the form's top, the offset is -420, which places the cell's top 420 px
                        // above the list's start so that the field lands at the top.
                        if (fieldViewWithError != null) {
                            // Scroll to checkout mandatory forms view in order to get form fields visibility if needed.
                            ((model.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager)
                                .scrollToPositionWithOffset(
                                    position,
                                    // Negative offset brings the field in error to the top of the list.
                                    -(indicatorCheckoutDetailsMandatoryFormsViewPos + UiUtils.calculateTopOffsetChildToParent(
                                        fieldViewWithError,
                                        userMandatoryFormView
                                    ))
                                )

                            // Display field error
                            userMandatoryFormView?.displayFieldError()
                        }
                    }
                }
            }

            // Observe if needed.
            model?.mReadyToPayStateLive?.observe(
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView).context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }
    }

    /**
     * The two branches are not mirror images: the billing path hides only the shipping form's
     * company and VAT fields, while the shipping path hides the whole billing form.
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<View>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(viewHolder)
            hideShippingMandatoryFields(viewHolder)
        } else {
            displayShippingMandatoryFields(viewHolder)
            hideBillingMandatoryFields(viewHolder)
        }
    }

    /**
     * The billing form is shown only when the order has a billing address and the global app
     * user's customer has an address. The company field follows the validator's verdict on the
     * billing company, and the VAT field follows its verdict on the address-level and order-level
     * VAT numbers.
     */
    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<View>?) {
        // Check if we should display billing mandatory form.
        if (((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress != null
            && GBAppUser.instance().customer.hasAddress()
        ) {

            // Display if required.
            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.visibility = View.VISIBLE

            // Display Company field.
            if (CommerceFormValidator.shouldDisplayCompanyField(((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress?.company)) {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility =
                    View.VISIBLE
            } else {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.mCompanyMandatoryTextField?.visibility =
                    View.GONE
            }

            // Display VAT field.
            if (CommerceFormValidator.shouldDisplayVATnumberField(
                    ((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress?.vatNumber,
                    ((objectData as LiveData<*>?)?.value as GBOrder?)?.vatNumber
                )
            ) {

                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.mVatMandatoryTextField?.visibility =
                    View.VISIBLE

            } else {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.mVatMandatoryTextField?.visibility =
                    View.GONE
            }
        } else {
            // Hide if required
            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.visibility = View.GONE
        }
    }

    /**
     * Applies the same gate as the billing form, reading the order's billing address, and toggles
     * the company and VAT fields inside the shipping form. When the gate fails, only the VAT field
     * is hidden and the company field keeps whatever visibility it had before.
     */
    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<View>?) {
        // Check if we should display shipping mandatory fields.
        if (((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress != null
            && GBAppUser.instance().customer.hasAddress()
        ) {
            // Display Company field.
            if (((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress?.let {
                    // If the billing address is null, the let yields null and null == true is
                    // false, so the field is hidden. The outer check has already excluded that
                    // case.
                    CommerceFormValidator.shouldDisplayCompanyField(
                        ((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress?.company
                    )
                } == true) {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility =
                    View.VISIBLE
            } else {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility =
                    View.GONE
            }

            // Display VAT field.
            if (((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress?.let {
                    // Both the address-level and order-level VAT numbers go to the validator, so
                    // either one can decide the VAT field's visibility.
                    CommerceFormValidator.shouldDisplayVATnumberField(
                        ((objectData as LiveData<*>?)?.value as GBOrder?)?.billingAddress?.vatNumber,
                        ((objectData as LiveData<*>?)?.value as GBOrder?)?.vatNumber
                    )
                } == true) {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility =
                    View.VISIBLE
            } else {
                (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility =
                    View.GONE
            }
        } else {
            // Hide if required
            (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility =
                View.GONE
        }
    }

    /**
     * Hides only the two optional fields and leaves the shipping form container visible.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<View>?) {
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mCompanyMandatoryTextField?.visibility =
            View.GONE
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.shippingMandatoryForm?.mVatMandatoryTextField?.visibility =
            View.GONE
    }

    /**
     * Unlike the shipping variant, this hides the whole billing form container, fields included.
     */
    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<View>?) {
        (viewHolder?.view as CommerceFastCheckoutUserDetailsAddressView?)?.billingMandatoryForm?.visibility = View.GONE
    }
}
