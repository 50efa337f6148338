/*
 * Passes radio-button styling and selection state down to its direct children that extend
 * CommerceCheckoutRadioButtonBaseExtraView; other children are skipped.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.core.view.children

class CommerceCheckoutRadioButtonExtraContainer @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        this.uiParams = uiParams

        // Only children present at call time are initialised; views added later get no UIParams
        // from this call.
        children.forEach { child ->
            if (child is CommerceCheckoutRadioButtonBaseExtraView) {
                child.initUI(uiParams)
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        children.forEach { child ->
            if (child is CommerceCheckoutRadioButtonBaseExtraView) {
                child.setRadioSelected(selected)
            }
        }
        // Extra children are updated before the container's own selected state changes.
        super.setSelected(selected)
    }
}
