/*
 * Gives checkout views a CommerceCheckoutViewModel from the hosting activity's ViewModelProvider,
 * keyed by section id, so views built for the same section share one instance.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel

abstract class CommerceCheckoutBaseView : CommerceCheckoutCoreView<CommerceCheckoutViewModel> {
    constructor(pContext: Context?): super(pContext)
    constructor(pContext: Context?, attrs: AttributeSet?): super(pContext, attrs)
    constructor(pContext: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(pContext, attrs, defStyleAttr)
    override fun initViewModel(sectionId: String): CommerceCheckoutViewModel {
        // The cast throws unless the view's context is itself a FragmentActivity.
        return ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
    }
}
