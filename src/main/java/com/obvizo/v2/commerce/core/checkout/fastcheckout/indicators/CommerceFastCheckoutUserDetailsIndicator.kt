/*
 * Supplies a list cell showing the user's details during fast checkout, including either an
 * editable phone field or a read-only phone display. initCell hands the view the indicator's
 * objectData, read as a String. Each refreshCell picks which phone view to show from the view
 * model's order fields state. On the first refresh, refreshCell also registers two observers on
 * the view's lifecycle owner. The ready-to-pay observer scrolls to the first field in error when
 * the mandatory form is invalid. The phone number observer fills in the phone field from the
 * order's number.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils

class CommerceFastCheckoutUserDetailsIndicator(sectionId: String) :
    GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(sectionId) {

    /**
     * Both observers are created once and kept, so repeated refreshes subscribe only once; each
     * captures the holder from the first refresh.
     */
    private var obsReadyToPayState: Observer<Any?>? = null
    private var obsOrderPhoneNumber: Observer<Any?>? = null

    override fun getUIParameters(objectRef: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(objectRef)
    }


    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutUserDetailsView {
        return CommerceFastCheckoutUserDetailsView(context)
    }


    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: BaseUIParameters?) {
        initCell(holder, parameters as CommonListCellBaseUIParameters?)
    }


    fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceFastCheckoutUserDetailsView?)?.let {
            // objectData must be a String or null, otherwise the cast throws ClassCastException.
            it.initUI(objectData as String?)
        }
    }


    /**
     * Declares that this cell's view must not be reused, since both observers keep the holder they
     * first saw.
     */
    override fun isViewAllowedReuse(): Boolean {
        return false
    }


    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: BaseUIParameters?,
        cellPosition: Int,
        cellSectionType: Int
    ) {
        refreshCell(
            holder,
            adapter,
            parameters as CommonListCellBaseUIParameters?,
            cellPosition,
            cellSectionType
        )
    }

    /**
     * The editable phoneNumberField is shown, and the read-only userPhoneNumber hidden, only when
     * the order fields state exists and isPhoneNumberVisible is true. A missing view model or
     * state selects the read-only display.
     */
    fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: CommonListCellBaseUIParameters?,
        cellPosition: Int,
        cellSectionType: Int
    ) {
        val fastCheckoutViewModel =
            ((holder?.view as CommerceFastCheckoutUserDetailsView?)?.mViewModel as FastCheckoutViewModel?)
        val orderFieldState =
            fastCheckoutViewModel?.mOrderFieldsState?.value as CommerceCheckoutViewModel.OrderFieldsState?
        if (orderFieldState != null &&
            (
                    ((holder?.view as CommerceFastCheckoutUserDetailsView?)?.mViewModel as FastCheckoutViewModel?)
                        ?.mOrderFieldsState?.value as CommerceCheckoutViewModel.OrderFieldsState?
                    )!!.isPhoneNumberVisible
        ) {
            (holder?.view as CommerceFastCheckoutUserDetailsView?)?.phoneNumberField?.visibility =
                View.VISIBLE
            (holder?.view as CommerceFastCheckoutUserDetailsView?)?.userPhoneNumber?.visibility =
                View.GONE
        } else {
            (holder?.view as CommerceFastCheckoutUserDetailsView?)?.phoneNumberField?.visibility =
                View.GONE
            (holder?.view as CommerceFastCheckoutUserDetailsView?)?.userPhoneNumber?.visibility =
                View.VISIBLE
        }

        // Subscribes with the view's context as LifecycleOwner, which that context must implement.
        // With no view model, the safe call skips observe and holder!! is never evaluated.
        if (obsReadyToPayState == null) {
            val viewModel = (holder?.view as CommerceFastCheckoutUserDetailsView?)?.mViewModel
            val fastCheckoutViewModel = (viewModel as FastCheckoutViewModel?)
            obsReadyToPayState = Observer {
                handleReadyToPayState(
                    holder,
                    fastCheckoutViewModel,
                    cellPosition,
                    it as CommerceCheckoutViewModel.Companion.ReadyToPayState?
                )
            }
            fastCheckoutViewModel?.mReadyToPayStateLive?.observe(
                (holder!!.view as CommerceFastCheckoutUserDetailsView).context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }

        // Each emitted phone number goes through handlePhoneNumber; this registration is
        // independent of the ready-to-pay one above, so either may happen without the other.
        if (obsOrderPhoneNumber == null) {
            val viewModel = (holder?.view as CommerceFastCheckoutUserDetailsView?)?.mViewModel
            val model = (viewModel as FastCheckoutViewModel?)
            obsOrderPhoneNumber = Observer {
                handlePhoneNumber(holder, it as String?)
            }
            model?.orderPhoneNumberLiveData?.observe(
                (holder!!.view as CommerceFastCheckoutUserDetailsView).context as LifecycleOwner,
                obsOrderPhoneNumber!!
            )
        }

    }

    // Prefills the phone number field only when it is still empty
    private fun handlePhoneNumber(
        holder: GBRecyclerViewHolder<View>?,
        phone : String?
    ) {
        // Example: an emission of "123" into an empty field sets the text to "123". If the field
        // already holds "456", nothing changes. A null or empty emission never clears the field.
        if (!phone.isNullOrEmpty()) {
            if ((holder?.view as CommerceFastCheckoutUserDetailsView?)?.phoneNumberField?.fieldData.isNullOrEmpty()) {
                (holder?.view as CommerceFastCheckoutUserDetailsView?)?.phoneNumberField?.setText(
                    phone
                )
            }
        }
    }


    // Scrolls the list to the first field in error and displays its error
    private fun handleReadyToPayState(
        holder: GBRecyclerViewHolder<View>?,
        fastCheckoutViewModel: FastCheckoutViewModel?,
        cellPosition: Int,
        state: CommerceCheckoutViewModel.Companion.ReadyToPayState?
    ) {
        // Unlike the form cell, this one reacts only to MANDATORY_FORM_NOT_VALID; any other state,
        // including null, is ignored.
        if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
            val userDetailsView = (holder?.view as CommerceFastCheckoutUserDetailsView?)
            fastCheckoutViewModel?.viewListContainer?.let {
                // Nothing happens without a list container; once one exists, the !! assumes the
                // holder still has its details view.
                val top = userDetailsView!!.top
                userDetailsView.getFieldViewWithError()?.let { fieldViewWithError ->
                    val offsetToRemove = UiUtils.calculateTopOffsetChildToParent(
                        fieldViewWithError,
                        userDetailsView
                    )
                    // Example: a details view whose top is 16 px, with the error field 200 px
                    // below it, gives 216. scrollToPositionWithOffset(cellPosition, -216) then
                    // places the cell's start 216 px above the list's top edge.
                    val realHeightToRemove = top + offsetToRemove

                    ((fastCheckoutViewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        cellPosition, -realHeightToRemove
                    )
                    // The error is displayed right after the scroll request, and only when
                    // getFieldViewWithError found a field.
                    userDetailsView.displayFieldError()
                }
            }
        }
    }
}
