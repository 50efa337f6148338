/*
 * Supplies a list cell that shows the fast-checkout user details form and helps the user reach its
 * first invalid field. The list framework calls getViewCell to build the form view and initCell to
 * set it up with the section id from the cell parameters. It then calls refreshCell, which shows
 * or hides the email field from the shared commerce infos. On its first run only, refreshCell also
 * subscribes to the view model's ready-to-pay state. When that state reports an invalid user
 * details or signup form, the observer scrolls the list by the failing field's offset and shows
 * that field's error.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserDetailsFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos

class CommerceFastCheckoutUserDetailsFormIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    /**
     * Created once per indicator and kept, so later refreshes never subscribe again; it captures
     * the holder and cellPosition from the first refresh only.
     */
    private var obsReadyToPayState: Observer<Any?>? = null

    /**
     * The narrowed return type is what the casts in initCell and refreshCell rely on.
     */
    override fun getUIParameters(objectRef: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(objectRef)
    }


    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutUserDetailsFormView {
        return CommerceFastCheckoutUserDetailsFormView(context)
    }


    /**
     * Bridges the framework's generic parameters to the typed overload; a non-null parameters
     * object of another type makes the cast throw ClassCastException.
     */
    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: BaseUIParameters?) {
        initCell(holder, parameters as CommonListCellBaseUIParameters?)
    }


    fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceFastCheckoutUserDetailsFormView?)?.let {
            // Passes a null section id when parameters are null.
            it.initUI(parameters?.mSectionId)
        }
    }


    /**
     * Declares that this cell's view must not be reused, since the observer keeps the holder it
     * first saw.
     */
    override fun isViewAllowedReuse() = false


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
     * The email field is hidden only when commerce infos are loaded and guest orders are disabled;
     * while infos are still null it stays visible.
     */
    fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: CommonListCellBaseUIParameters?,
        cellPosition: Int,
        cellSectionType: Int
    ) {
        //On regarde si on doit cacher le mail de la commande
        val commerceInfos = CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos?
        if (commerceInfos != null && !commerceInfos.guest_order_enabled) {
            (holder?.view as CommerceFastCheckoutUserDetailsFormView?)?.emailField?.visibility =
                View.GONE
        } else {
            (holder?.view as CommerceFastCheckoutUserDetailsFormView?)?.emailField?.visibility =
                View.VISIBLE
        }
        // The observer is bound to the view's context as LifecycleOwner, so that context must
        // implement LifecycleOwner or the cast throws. If there is no view model, the safe call
        // skips observe and holder!! is never evaluated.
        if (obsReadyToPayState == null) {
            val viewModel = (holder?.view as CommerceFastCheckoutUserDetailsFormView?)?.mViewModel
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
                (holder!!.view as CommerceFastCheckoutUserDetailsFormView).context as LifecycleOwner,
                obsReadyToPayState!!
            )
        }
    }


    // Scrolls the list to the first field in error and displays its error
    private fun handleReadyToPayState(
        holder: GBRecyclerViewHolder<View>?,
        fastCheckoutViewModel: FastCheckoutViewModel?,
        cellPosition: Int,
        state: CommerceCheckoutViewModel.Companion.ReadyToPayState?
    ) {
        // Only these two states act; any other state, including null, is ignored.
        if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.INVALID_USER_DETAILS_FORM ||
            state == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID
        ) {

            val userDetailsFormView = (holder?.view as CommerceFastCheckoutUserDetailsFormView?)
            // Nothing happens without a list container; once one exists, the !! assumes the holder
            // still has its form view.
            fastCheckoutViewModel?.viewListContainer?.let {
                val top = userDetailsFormView!!.top
                userDetailsFormView.getFieldViewWithError()?.let { fieldViewWithError ->
                    val offsetToRemove = UiUtils.calculateTopOffsetChildToParent(
                        fieldViewWithError,
                        userDetailsFormView
                    )
                    // Example: a form view whose top is 40 px, with the error field 120 px below
                    // it, gives 160. scrollToPositionWithOffset(cellPosition, -160) then places
                    // the cell's start 160 px above the list's top edge.
                    val realHeightToRemove = top + offsetToRemove

                    ((fastCheckoutViewModel?.viewListContainer as GBRecyclerView).layoutManager as LinearLayoutManager).scrollToPositionWithOffset(
                        cellPosition, -realHeightToRemove
                    )
                    // The error is shown right after the scroll request, and only when a field in
                    // error was found.
                    userDetailsFormView.displayFieldError()
                }
            }
        }
    }
}
