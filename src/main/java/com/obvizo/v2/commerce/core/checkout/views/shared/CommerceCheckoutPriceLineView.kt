/*
 * Shows one recap row of the checkout as a left text and a right text, inflating its layout into
 * the view in every constructor and caching the two text views. initUI then sets the row's
 * direction and gives each side its own font, keeping the right side's text left-to-right.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutPriceLineView : GBRelativeLayout {

    /**
     * Both text views are looked up right after inflation in each constructor, so callers can set
     * their text directly.
     */
    lateinit var tvLeftTextView: GBTextView
    lateinit var tvRightTextView: GBTextView

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_line, this, true)
        tvLeftTextView = findViewById(R.id.view_tv_left_text)
        tvRightTextView = findViewById(R.id.view_tv_right_text)
    }

    /**
     * Call this before showing the row; the left and right fonts are applied independently, so the
     * two sides can differ in style.
     */
    fun initUI(mLeftSettingsFont: GBSettingsFont, mRightSettingsFont: GBSettingsFont, isRtl: Boolean) {
        setIsRtl(isRtl)

        tvLeftTextView.setGBSettingsFont(mLeftSettingsFont)
        tvRightTextView.setGBSettingsFont(mRightSettingsFont)
        // Only the right text is forced left-to-right, so its character order is kept when isRtl
        // mirrors the row.
        tvRightTextView.textDirection = View.TEXT_DIRECTION_LTR
    }
}
