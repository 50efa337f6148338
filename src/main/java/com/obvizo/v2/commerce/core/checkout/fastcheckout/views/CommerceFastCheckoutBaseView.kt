/*
 * Supplies fast-checkout views with their FastCheckoutViewModel. The model comes from the hosting
 * activity's ViewModel store, keyed by section id, so views of one section in one activity share
 * one instance.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCoreView

open class CommerceFastCheckoutBaseView : CommerceCheckoutCoreView<FastCheckoutViewModel> {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initViewModel(sectionId: String): FastCheckoutViewModel {
        // Throws ClassCastException if the view's context is not a FragmentActivity.
        return ViewModelProviders.of(context as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
    }
}
