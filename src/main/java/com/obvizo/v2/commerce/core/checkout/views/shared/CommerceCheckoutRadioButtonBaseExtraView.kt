/*
 * Base for views placed in a radio-button extra container: it stores the radio button's UIParams
 * and gives setRadioSelected an empty default for subclasses.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet

import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout

abstract class CommerceCheckoutRadioButtonBaseExtraView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GBRelativeLayout(context!!, attrs, defStyleAttr) {

    protected var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null
    open fun setRadioSelected(isSelected: Boolean){}

    open fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams){
        // Layout is forced left-to-right before uiParams is stored for subclasses to read.
        setIsRtl(false)
        this.uiParams = uiParams
    }
}
