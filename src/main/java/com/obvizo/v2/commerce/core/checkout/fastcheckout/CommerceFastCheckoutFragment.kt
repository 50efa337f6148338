/*
 * Adapts the general checkout screen for fast checkout: it swaps in the fast-checkout row adapter
 * and a FastCheckoutViewModel, and limits shipping methods to the shipping type currently selected
 * in that model. Changing the selected type makes the adapter redraw, and the default method and
 * availability checks read that same selection.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutBaseFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod

class CommerceFastCheckoutFragment: CommerceCheckoutFragment(){

    companion object {
        /**
         * The section id goes into the arguments under EXTRA_SECTIONID, the key the base fragment
         * uses for mSectionId.
         */
        fun newInstance(sectionId: String) = CommerceFastCheckoutFragment().apply {
            arguments = Bundle().apply {
                putString(CommerceCheckoutBaseFragment.EXTRA_SECTIONID, sectionId)
            }
        }
    }

    override fun generateAdapter() {
        mAdapter = CommerceFastCheckoutOrderAdapter(context!!, mSectionId, childFragmentManager)
    }

    override fun initViewModel() {
        super.initViewModel()
        (mViewModel as FastCheckoutViewModel).mShippingTypeSelected.observe(viewLifecycleOwner, Observer {
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun generateViewModel() {
        // Scoped to the activity and keyed by section id, so fragments in one activity with the
        // same section id share one view model.
        mViewModel = ViewModelProviders.of(activity!!).get(mSectionId, FastCheckoutViewModel::class.java)
    }

    override fun getDefaultShippingMethodFromOrder(order: GBOrder): String {
        // Returns the id of the first method matching the selected type, or an empty string if the
        // model has another type or nothing matches.
        return (mViewModel as? FastCheckoutViewModel)?.run {
            order.getShippingMethodsWithShippingType(mShippingTypeSelected.value as GBShippingMethod.ShippingType?)
        }?.takeIf {
            it.isNotEmpty()
        }?.get(0)?.id ?: ""
    }

    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        // Returns false before reading the selected type when the order has no shipping methods at
        // all.
        if(!order.hasShippingMethods()) return false
        return order.hasShippingMethodsWithShippingType((mViewModel as FastCheckoutViewModel).mShippingTypeSelected.value as GBShippingMethod.ShippingType?)
    }
}
