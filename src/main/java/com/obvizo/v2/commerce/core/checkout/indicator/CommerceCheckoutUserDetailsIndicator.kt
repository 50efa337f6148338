/*
 * Binds an order LiveData to a CommerceCheckoutUserDetailsView cell and controls the checkout's
 * shipping and billing mandatory forms. initCell wires the modify listener and builds the view.
 * refreshCell sets field visibility, fills the content, syncs the different-billing toggle and
 * installs its listener. It also registers, once, an observer on the view model's ready-to-pay
 * state. When that state reports an invalid form, the observer scrolls the list to the field in
 * error. The isDifferentBillingAddress flag is shared by the toggle listener,
 * displayMandatoryFields and that observer, and decides which form they act on.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutUserDetailsView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder

/**
 * data is handed to the base indicator and read back through getObjectData().
 * onModifyClickListener is given to each view passed to initCell.
 */
class CommerceCheckoutUserDetailsIndicator(
    data: LiveData<GBOrder?>?,
    private var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener
) : GBRecyclerViewIndicator<CommerceCheckoutUserDetailsView, LiveData<GBOrder?>, CommonListCellBaseUIParameters>(data) {

    /**
     * Stays null until the first refreshCell creates and registers it. Because it is never reset,
     * it keeps the view holder and position from that first bind.
     */
    private var obsReadyToPayState: Observer<ReadyToPayState>? = null
    /**
     * Starts false, so the shipping side is set up first. In this code it changes only through
     * setDifferentBillingAddress, which the toggle listener calls.
     */
    private var isDifferentBillingAddress: Boolean = false

    /**
     * The two sides are not symmetric. Hiding billing removes the whole billing form, but hiding
     * shipping only hides its company and VAT fields.
     */
    fun displayMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        if (isDifferentBillingAddress) {
            displayBillingMandatoryFields(viewHolder)

            hideShippingMandatoryFields(viewHolder)
        } else {
            displayShippingMandatoryFields(viewHolder)

            hideBillingMandatoryFields(viewHolder)

        }
    }

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun getViewCell(context: Context?, root: ViewGroup?): CommerceCheckoutUserDetailsView {
        return CommerceCheckoutUserDetailsView(context)
    }

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?,
        uiParameters: CommonListCellBaseUIParameters?
    ) {
        viewHolder?.view?.onModifyClickListener = onModifyClickListener
        viewHolder?.view?.initUI(uiParameters?.mSectionId)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?,
        gbRecyclerViewAdapter: GBBaseRecyclerAdapter?,
        uiParameters: CommonListCellBaseUIParameters?,
        position: Int,
        indexPosition: Int
    ) {

        // Visibility is recomputed on each refresh, so a rebound cell matches the current flag.
        displayMandatoryFields(viewHolder)

        viewHolder?.view?.apply {
            updateContent(getObjectData()?.value)
        }

        viewHolder?.view?.apply {
            differentInvoiceToggle?.setSwitchChecked(isDifferentBillingAddress)
        }

        // On rebind the billing address view is set directly from the flag, with no animation.
        viewHolder?.view?.billingAddressView?.visibility = if (isDifferentBillingAddress) View.VISIBLE else View.GONE

        viewHolder?.view?.apply {
            // The listener is replaced on each refresh and captures this bind's view holder and
            // position.
            differentInvoiceToggle?.setSwitchListener { _, isChecked ->
                setDifferentBillingAddress(isChecked)
                if (isChecked) {
                    viewHolder.view?.billingAddressView?.visibility =
                        View.VISIBLE
                    viewHolder.view?.billingAddressView?.alpha =
                        1f
                    TransitionManager.beginDelayedTransition(viewHolder.view?.infosContainer)

                    // Only checking the toggle asks the adapter to rebind this position, which
                    // runs refreshCell again with the flag now true. Unchecking only hides and
                    // animates.
                    gbRecyclerViewAdapter?.notifyItemChanged(position)
                } else {
                    viewHolder.view?.billingAddressView?.alpha =
                        0f
                    viewHolder.view?.billingAddressView?.visibility =
                        View.GONE

                    TransitionManager.beginDelayedTransition(viewHolder.view?.infosContainer)
                }
                // Reapplies the form choice for the new flag value.
                displayMandatoryFields(viewHolder)

                viewHolder.view?.mViewModel?.updateLoggedInUserDifferentBillingAddressToggleState(
                    isChecked
                )
            }
        }

        // The null guard keeps one observer per indicator, so later binds never register a second
        // one.
        if (obsReadyToPayState == null) {
            val viewModel = viewHolder?.view?.mViewModel
            obsReadyToPayState = Observer { readyToPayState ->
                if (readyToPayState == ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                    var mandatoryFormToDisplayError =
                        if (!isDifferentBillingAddress) {
                            viewHolder?.view?.shippingMandatoryForm
                        } else {
                            viewHolder?.view?.billingMandatoryForm
                        }

                    // The error is looked up on the shipping form whatever the flag is, to detect
                    // a phone number error.
                    val fieldWithError = viewHolder?.view?.shippingMandatoryForm?.getFieldViewWithError()

                    val phoneNumberMandatoryField =
                        viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField

                    // A phone number error is always shown on the shipping form
                    if (fieldWithError == phoneNumberMandatoryField) {
                        mandatoryFormToDisplayError = viewHolder?.view?.shippingMandatoryForm
                    }

                    if (viewModel?.viewListContainer != null) {
                        // This is the form's top within its parent. The !! throws if the chosen
                        // form is null.
                        val mandatoryFormTop = mandatoryFormToDisplayError?.top!!
                        val fieldViewWithError = mandatoryFormToDisplayError?.getFieldViewWithError()

                        if (fieldViewWithError != null) {
                            // For example, a form top of 200 plus a field 80 below the form's top
                            // gives 280. Scrolling the cell to offset -280 then puts the field at
                            // the top of the list.
                            val yChildTopMarginFromParentTopMargin = mandatoryFormTop +
                                UiUtils.calculateTopOffsetChildToParent(fieldViewWithError, mandatoryFormToDisplayError)

                            // Scroll the list so that the field in error is at the top
                            ((viewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                                position,
                                -yChildTopMarginFromParentTopMargin
                            )

                            // The error is shown only after the scroll, and only when a field in
                            // error was found.
                            mandatoryFormToDisplayError?.displayFieldError()
                        }
                    }
                }
            }
            // The view's context is cast to LifecycleOwner, so a context of another type makes
            // this cast throw. Observation follows that owner's lifecycle.
            viewModel?.mReadyToPayStateLive?.observe(
                (viewHolder?.view as CommerceCheckoutUserDetailsView).context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }
    }


    /**
     * Only stores the value. The UI changes only when displayMandatoryFields runs or the cell is
     * rebound.
     */
    fun setDifferentBillingAddress(differentBillingAddress: Boolean) {
        isDifferentBillingAddress = differentBillingAddress
    }

    /**
     * Company and VAT fields show only when the order has a billingAddress and
     * CommerceFormValidator approves them. The VAT field is filled from the order-level vatNumber,
     * not from billingAddress.vatNumber.
     */
    fun displayBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        viewHolder?.view?.billingMandatoryForm?.visibility =
            View.VISIBLE

        val showCompanyField = getObjectData()?.value?.billingAddress != null &&
            CommerceFormValidator.shouldDisplayCompanyField(getObjectData()?.value?.billingAddress?.company)

        if (showCompanyField) {
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility =
                View.VISIBLE
        } else {
            viewHolder?.view?.billingMandatoryForm?.companyMandatoryField?.visibility =
                View.GONE
        }

        val showVATNumberField = getObjectData()?.value?.billingAddress != null &&
            CommerceFormValidator.shouldDisplayVATnumberField(
                getObjectData()?.value?.billingAddress?.vatNumber,
                getObjectData()?.value?.vatNumber
            )

        if (showVATNumberField) {
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility =
                View.VISIBLE
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.setText(
                getObjectData()?.value?.vatNumber
            )
        } else {
            viewHolder?.view?.billingMandatoryForm?.vatNumberMandatoryField?.visibility =
                View.GONE
        }
    }

    /**
     * The company and VAT decisions read billingAddress here too, so with no billing address both
     * shipping fields are hidden. This method never changes the shipping form's own visibility.
     */
    fun displayShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {

        val showCompanyField = getObjectData()?.value?.billingAddress != null &&
            CommerceFormValidator.shouldDisplayCompanyField(getObjectData()?.value?.billingAddress?.company)

        if (showCompanyField) {
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility =
                View.VISIBLE
        } else {
            viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility =
                View.GONE
        }

        val showVATNumberField = getObjectData()?.value?.billingAddress != null &&
            CommerceFormValidator.shouldDisplayVATnumberField(
                getObjectData()?.value?.billingAddress?.vatNumber,
                getObjectData()?.value?.vatNumber
            )

        if (showVATNumberField) {
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility =
                View.VISIBLE
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.setText(
                getObjectData()?.value?.vatNumber
            )
        } else {
            viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility =
                View.GONE
        }

        // If mOrderFieldsState has no value the phone field is hidden. The null check comes first
        // so the !! cannot throw.
        val showPhoneNumber = viewHolder?.view?.mViewModel?.mOrderFieldsState?.value != null &&
            viewHolder?.view?.mViewModel?.mOrderFieldsState?.value!!.isPhoneNumberVisible

        if (showPhoneNumber) {
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility =
                View.VISIBLE
        } else {
            viewHolder?.view?.shippingMandatoryForm?.phoneNumberMandatoryField?.visibility =
                View.GONE
        }
    }

    fun hideBillingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        viewHolder?.view?.billingMandatoryForm?.visibility =
            View.GONE
    }

    /**
     * Leaves the shipping form itself and its phone field as they were.
     */
    fun hideShippingMandatoryFields(viewHolder: GBRecyclerViewHolder<CommerceCheckoutUserDetailsView>?) {
        viewHolder?.view?.shippingMandatoryForm?.companyMandatoryField?.visibility =
            View.GONE
        viewHolder?.view?.shippingMandatoryForm?.vatNumberMandatoryField?.visibility =
            View.GONE
    }
}
