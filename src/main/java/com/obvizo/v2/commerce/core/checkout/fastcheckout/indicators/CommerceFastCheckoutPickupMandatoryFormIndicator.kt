/*
 * Binds the mandatory pickup form cell of the fast checkout list. initCell gives the
 * CommerceFastCheckoutPickupMandatoryFormView its section id and side padding. refreshCell passes
 * it the current GBOrder and shows the mandatory block only when the view model's selected
 * shipping type is PICKUP. On its first run it also registers one ready-to-pay observer. When that
 * state reports an invalid mandatory form, the observer scrolls the list so the first field with
 * an error sits at the top, then asks the view to show that error.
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
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupMandatoryFormView
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutPickupMandatoryFormIndicator(data: LiveData<GBOrder?>?) :
    GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data){

    /**
     * Non-null once the observer is registered, which stops refreshCell from subscribing again on
     * later rebinds.
     */
    private var obsReadyToPayState : Observer<ReadyToPayState?>? = null

    override fun getUIParameters(arg: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(arg)
    }

    override fun getViewCell(c: Context, parent: ViewGroup?): CommerceFastCheckoutPickupMandatoryFormView {
        return CommerceFastCheckoutPickupMandatoryFormView(c)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>, params: BaseUIParameters) {
        initCell(holder, params as CommonListCellBaseUIParameters?)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter,
        params: BaseUIParameters?,
        sectionIndex: Int,
        indexInSection: Int
    ) {
        refreshCell(holder, adapter, params as CommonListCellBaseUIParameters?, sectionIndex, indexInSection)
    }


    /**
     * Each optional field follows the shared base infos: if those infos or the field's setting are
     * null, the comparison with HIDDEN is true, so the company and VAT fields are shown.
     */
    fun displayFields(holder: GBRecyclerViewHolder<View>?) {
        (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mMandatoryContainer?.visibility = View.VISIBLE

        if(CommerceFormValidator.mCommerceBaseInfosLiveData.value?.company_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mCompanyMandatoryTextField?.visibility = View.VISIBLE
        }
        else {
            (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mCompanyMandatoryTextField?.visibility = View.GONE
        }

        if(CommerceFormValidator.mCommerceBaseInfosLiveData.value?.vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
            (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mVatMandatoryTextField?.visibility = View.VISIBLE
        }
        else {
            (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mVatMandatoryTextField?.visibility = View.GONE
        }

    }

    /**
     * The holder and its view must be non-null here, because the resource lookup below asserts
     * non-null.
     */
    fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.initUI(parameters?.mSectionId)

        // The negative top padding pulls the form up by one side margin; if the dimension resolves
        // to 16 px, the padding becomes left 16, top -16, right 16, bottom 0.
        val margin = (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.context?.resources!!.getDimensionPixelSize(
            R.dimen.commerce_checkout_side_margins
        )

        (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.setPadding(
            margin,
            -margin,
            margin,
            0
        )
    }

    fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter,
        parameters: CommonListCellBaseUIParameters?,
        sectionIndex: Int,
        indexInSection: Int
    ) {
        (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.updateOrder((getObjectData() as LiveData<GBOrder?>?)?.value)

        // A non-null view model of any type other than FastCheckoutViewModel throws at this cast.
        var commerceViewModel = (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mViewModel as FastCheckoutViewModel?

        if(commerceViewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
            displayFields(holder)
        }
        else {
            (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)?.mMandatoryContainer?.visibility = View.GONE
        }


        // Created on the first refresh only, so the lambda keeps this call's holder, view model
        // and sectionIndex.
        if(obsReadyToPayState == null) {
            obsReadyToPayState = Observer<ReadyToPayState?> { state: ReadyToPayState? ->
                if (state == ReadyToPayState.MANDATORY_FORM_NOT_VALID) {
                    val addressView: CommerceFastCheckoutPickupMandatoryFormView? =
                        (holder?.view as CommerceFastCheckoutPickupMandatoryFormView?)
                    // With no list container there is nothing to scroll, and the field error is
                    // not shown either.
                    if(commerceViewModel?.viewListContainer != null){
                        // Starts from the form's top edge inside its parent; the offset of the
                        // field with the error inside the form is added below.
                        var topOffset = addressView?.top!!
                        // If the view reports no field with an error, the chain stops here, so
                        // neither the scroll nor the error display happens.
                        addressView.getFieldViewWithError()?.let {
                                val diff = UiUtils.calculateTopOffsetChildToParent(it, addressView); diff
                            }
                                ?.let {
                                    topOffset += it}
                                ?.let {
                                    (commerceViewModel?.viewListContainer!!.layoutManager!! as LinearLayoutManager).scrollToPositionWithOffset(sectionIndex,-topOffset)
                                    addressView.displayFieldError()
                                }
                    }
                }
            }

            // Registration needs the form view's context to be a LifecycleOwner; otherwise this
            // cast throws.
            commerceViewModel?.mReadyToPayStateLive?.observe((holder?.view as CommerceFastCheckoutPickupMandatoryFormView).context as LifecycleOwner, obsReadyToPayState as Observer<in ReadyToPayState?>)
        }

    }


}
