/*
 * Binds the checkout signup-form cell of a recycler list and ties it to the checkout view model's
 * ready-to-pay state. initCell and refreshCell cast the generic parameters to
 * CommonListCellBaseUIParameters and delegate to overloads, and initCell lets the view build
 * itself from the section id. refreshCell sets no content of its own. It only registers, once per
 * indicator, an observer that reacts to an invalid signup form.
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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupFormView
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters

class CommerceCheckoutSignupFormIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    override fun getViewCell(context: Context, parent: ViewGroup?) = CommerceCheckoutSignupFormView(context)

    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters = CommonListCellBaseUIParameters().generateParameters(sectionId)

    override fun initCell(holder: GBRecyclerViewHolder<View>?, params: BaseUIParameters?) {
        initCell(holder, params as CommonListCellBaseUIParameters?)
    }

    fun initCell(holder: GBRecyclerViewHolder<View>?, params: CommonListCellBaseUIParameters?) {
        holder?.let {
            (it.view as CommerceCheckoutSignupFormView?)?.initUI(params?.mSectionId)
        }
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, baseUIParams: BaseUIParameters?, position: Int, offset: Int) {
        refreshCell(holder, adapter, baseUIParams as CommonListCellBaseUIParameters?, position, offset)
    }

    fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, baseUIParams: CommonListCellBaseUIParameters?, position: Int, offset: Int) {
        // The null check makes registration happen once, so the holder, model and position used by
        // the observer are those of the first refresh.
        if (obsReadyToPayState == null) {
            val model = (holder?.view as CommerceCheckoutSignupFormView?)?.mViewModel

            obsReadyToPayState = Observer {
                // On SIGNUP_FORM_NOT_VALID, the form re-runs its input validation and the list
                // scrolls to bring this cell into view.
                if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID) {
                    (holder?.view as CommerceCheckoutSignupFormView?)?.validateInputData(null)
                    model?.viewListContainer?.scrollToPosition(position)
                }
            }

            // The view's context must be a LifecycleOwner for this cast; the observer lives until
            // that owner is destroyed.
            model?.mReadyToPayStateLive?.observe((holder?.view as CommerceCheckoutSignupFormView).context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null
}
