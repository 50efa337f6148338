/*
 * Drives the shipping-type cell of the fast checkout list and turns each type selection into a
 * shipping-method selection on FastCheckoutViewModel. Each refresh pushes the order into the view.
 * The first refresh also registers three observers together, all bound to the view's context as
 * LifecycleOwner. The type observer picks the first method of the order that matches the new type,
 * or an empty id when none match; for guests, it adds special handling when moving into or out of
 * PICKUP. The other two observers scroll back to this cell on PICKUP-related failures: error code
 * 3006 from a payment error response, or NO_SHIPPING_METHOD in the ready-to-pay state.
 * mPreviousShippingType carries the last handled type between emissions so that these transitions
 * can be detected.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutShippingTypeView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager

/**
 * Setup indicator for a [com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutShippingTypeView]
 */
class CommerceFastCheckoutShippingTypeIndicator(objectData: LiveData<GBOrder?>) : GBRecyclerViewIndicator<CommerceFastCheckoutShippingTypeView, LiveData<GBOrder?>, CommonListCellBaseUIParameters>(objectData) {

    /**
     * A null observer field means not yet registered. The check on this first field gates the
     * registration of all three observers.
     */
    private var mObsShippingTypeSelected: Observer<GBShippingMethod.ShippingType?>? = null
    private var mObsErrorResponseLiveData: Observer<ErrorAPIResponse?>? = null
    private var mObsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState>? = null
    /**
     * Starts as null. A guest's first PICKUP emission therefore still counts as entering PICKUP
     * and saves the order information.
     */
    private var mPreviousShippingType: GBShippingMethod.ShippingType? = null

    override fun getUIParameters(sectionId: String?): CommonListCellBaseUIParameters {
        return CommonListCellBaseUIParameters().generateParameters(sectionId)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CommerceFastCheckoutShippingTypeView {
        return CommerceFastCheckoutShippingTypeView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, parameters: CommonListCellBaseUIParameters?) {
        (holder?.view as CommerceFastCheckoutShippingTypeView?)?.initUI(parameters?.mSectionId)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<CommerceFastCheckoutShippingTypeView>?, associatedAdapter: GBBaseRecyclerAdapter?, parameters: CommonListCellBaseUIParameters?, currentPosition: Int, depth: Int) {

        (holder?.view as CommerceFastCheckoutShippingTypeView?)?.updateContent(objectData.value as GBOrder?)

        val viewModel = (holder?.view as CommerceFastCheckoutShippingTypeView?)?.mViewModel as FastCheckoutViewModel?

        if (mObsShippingTypeSelected == null) {

            // Emissions with a null type, or arriving while the order is null, are skipped
            // entirely and leave mPreviousShippingType unchanged.
            mObsShippingTypeSelected = Observer {
                if (it != null && objectData.value != null) {

                    val selectedOrder = objectData.value as GBOrder
                    // The matching list is computed before the login check, so both branches
                    // select from the same candidates.
                    val matchingShippingsMethods = selectedOrder.getShippingMethodsWithShippingType(it)

                    //User not logged in, we select the first shipping method available or PICKUP method
                    if (!GBApiUserManager.instance().isLoggedIn()) {
                        //We re-set shipping method selection if user changes from PICKUP to shipping methods
                        if (mPreviousShippingType != null && mPreviousShippingType == GBShippingMethod.ShippingType.PICKUP && it != GBShippingMethod.ShippingType.PICKUP) {
                            // A guest leaving PICKUP gets the selection reset instead of the first
                            // matching method. A repeated PICKUP emission does not land here.
                            viewModel?.resetShippingMethodSelection()
                        } else {
                            // Saves only on entering PICKUP. For example, null to PICKUP or
                            // another type to PICKUP saves, but PICKUP followed by PICKUP does
                            // not. The save runs before the selection below changes.
                            if (it == GBShippingMethod.ShippingType.PICKUP && mPreviousShippingType != GBShippingMethod.ShippingType.PICKUP) {
                                //Saving current order information
                                viewModel?.saveCurrentOrderInformation()
                            }

                            if (matchingShippingsMethods == null || matchingShippingsMethods.isEmpty()) {
                                /** CASE : no [GBShippingMethod] available for the given [GBShippingMethod.ShippingType]. */
                                viewModel?.changeShippingMethodSelection("")
                            } else {
                                /** CASE : At least one [GBShippingMethod] available. */
                                viewModel?.changeShippingMethodSelection(matchingShippingsMethods[0].id!!)
                            }
                        }
                    } else {
                        /** User logged in, we SELECT the first shipping method of the list */
                        if (matchingShippingsMethods == null || matchingShippingsMethods.isEmpty()) {
                            /** CASE : no [GBShippingMethod] available for the given [GBShippingMethod.ShippingType]. */
                            viewModel?.changeShippingMethodSelection("")
                        } else {
                            /** CASE : At least one [GBShippingMethod] available. */
                            viewModel?.changeShippingMethodSelection(matchingShippingsMethods[0].id!!)
                        }
                    }

                    // Recorded after all branches run, so the next emission compares against the
                    // type just handled, including the logged-in path.
                    mPreviousShippingType = it
                }
            }

            mObsShippingTypeSelected?.let {

                // The observer captures viewModel and currentPosition from this first refresh, so
                // its later scrolls target that position.
                viewModel?.mShippingTypeSelected?.observe((holder!!.view as CommerceFastCheckoutShippingTypeView).context as LifecycleOwner, it)
            }

            // This check is nested inside the first registration block, so it only runs on the
            // refresh that registered the type observer.
            if (mObsErrorResponseLiveData == null) {

                mObsErrorResponseLiveData = Observer {
                    //Scroll back to this cell when PICKUP is selected and no shipping method matches
                    if (it != null && it.errorCode == 3006) {
                        // The type is read when the error arrives, not when registration happens.
                        // For a non-PICKUP type, the 3006 error is ignored here.
                        if (viewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
                            viewModel?.viewListContainer?.scrollToPosition(currentPosition)
                        }
                    }
                }

                mObsErrorResponseLiveData?.let {

                    viewModel?.mPaymentErrorResponseLiveData?.observe((holder!!.view as CommerceFastCheckoutShippingTypeView).context as LifecycleOwner, it)
                }
            }

            if (mObsReadyToPayState == null) {

                mObsReadyToPayState = Observer {

                    // This cell covers NO_SHIPPING_METHOD only under PICKUP. The shipping-method
                    // cell's observer covers every other type, so one cell reacts to each state.
                    if (it == CommerceCheckoutViewModel.Companion.ReadyToPayState.NO_SHIPPING_METHOD && viewModel?.mShippingTypeSelected?.value == GBShippingMethod.ShippingType.PICKUP) {
                        viewModel?.viewListContainer?.scrollToPosition(currentPosition)
                        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getCommerceCheckoutShippingPlaceholderUnavailable(), BannerMessageManager.InfoBannerType.ERROR))
                    }
                }

                mObsReadyToPayState?.let {
                    // Registered last, after the type and error observers, on the same lifecycle
                    // owner.
                    viewModel?.mReadyToPayStateLive?.observe((holder!!.view as CommerceFastCheckoutShippingTypeView).context as LifecycleOwner, it)
                }
            }
        }
    }
}
