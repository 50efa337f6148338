/*
 * Checkout checkbox row: a title text next to a checkbox whose tint switches between two colours
 * for the unchecked and checked states. Each constructor inflates the same layout into this view
 * and stores the container, checkbox and title. initUI must be called afterwards to apply a
 * UIParams. UIParams is a value holder with equality written out by hand, so two instances with
 * the same seven fields compare as equal.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutCheckboxView : CommerceCheckoutBaseView {


    /**
     * Set by every constructor from the inflated layout, so these are ready before initUI runs.
     */
    lateinit var checkboxContainer: GBRelativeLayout
    lateinit var checkbox: CheckBox
    lateinit var titleTexView: GBTextView

    /**
     * Holds everything initUI needs. The title colour that is applied comes from textFont.color.
     */
    class UIParams(
        val sectionId: String?,
        val textFont: GBSettingsFont,
        private val textColor: Int,
        val checkboxOn: Int,
        val checkboxOff: Int,
        val text: String,
        val isRtl: Boolean
    ) {
        /**
         * Two params are equal only when all seven fields match, checked one after another. The
         * first mismatch returns false.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UIParams) return false
            if (sectionId != other.sectionId) return false
            if (textFont != other.textFont) return false
            if (textColor != other.textColor) return false
            if (checkboxOn != other.checkboxOn) return false
            if (checkboxOff != other.checkboxOff) return false
            if (text != other.text) return false
            if (isRtl != other.isRtl) return false
            return true
        }

        override fun hashCode(): Int {
            // Uses the same fields as equals, so equal params always give equal hashes. A null
            // sectionId adds 0 and isRtl adds 1 or 0, each step multiplied by 31.
            var result = sectionId?.hashCode() ?: 0
            result = 31 * result + textFont.hashCode()
            result = 31 * result + textColor
            result = 31 * result + checkboxOn
            result = 31 * result + checkboxOff
            result = 31 * result + text.hashCode()
            result = 31 * result + if (isRtl) 1 else 0
            return result
        }

        override fun toString(): String {
            return "UIParams(sectionId=$sectionId, textFont=$textFont, textColor=$textColor, checkboxOn=$checkboxOn, checkboxOff=$checkboxOff, text=$text, isRtl=$isRtl)"
        }

    }

    constructor(context: Context?) : super(context) {
        // attachToRoot is true, so the layout becomes a child of this view and the lookups below
        // search this view's own tree.
        val root = LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = root.findViewById(R.id.checkbox_layout_container)
        checkbox = root.findViewById(R.id.view_checkbox)
        titleTexView = root.findViewById(R.id.view_tv_text)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val root = LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = root.findViewById(R.id.checkbox_layout_container)
        checkbox = root.findViewById(R.id.view_checkbox)
        titleTexView = root.findViewById(R.id.view_tv_text)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val root = LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_checkbox_layout, this, true)
        checkboxContainer = root.findViewById(R.id.checkbox_layout_container)
        checkbox = root.findViewById(R.id.view_checkbox)
        titleTexView = root.findViewById(R.id.view_tv_text)
    }

    fun initUI(uiParams: UIParams) {
        // Lets the base view handle the section id before this row's own styling is applied.
        super.initUI(uiParams.sectionId)
        with(checkboxContainer) {
            setIsRtl(uiParams.isRtl)
        }
        // Removes any padding on this view so the row sits flush.
        setPadding(0, 0, 0, 0)

        with(titleTexView) {
            uiParams.textFont.let { fontSettings ->
                setGBSettingsFont(fontSettings)
                setTextColor(fontSettings.color)
                text = uiParams.text
            }
        }

        with(checkbox) {
            val checkboxOn = uiParams.checkboxOn
            val checkboxOff = uiParams.checkboxOff
            // A negative attribute matches when that state is absent, so the first entry is
            // "unchecked" and the second is "checked".
            val states = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            // Lined up with states: unchecked uses checkboxOff and checked uses checkboxOn.
            val thumbColors = intArrayOf(checkboxOff, checkboxOn)
            if (Utils.hasMarshmallow_API23()) {
                // On API 23 and later the button drawable is read directly and tinted. This throws
                // if the checkbox has no button drawable.
                DrawableCompat.setTintList(DrawableCompat.wrap(buttonDrawable!!), ColorStateList(states, thumbColors))
            } else {
                val drawable = CompoundButtonCompat.getButtonDrawable(this)
                drawable?.let {
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    // Below API 23, mutate keeps the tint off other checkboxes that share the
                    // drawable's state. Setting the wrapped drawable back is what makes the tint
                    // show.
                    DrawableCompat.setTintList(wrappedDrawable.mutate(), ColorStateList(states, thumbColors))
                    buttonDrawable = wrappedDrawable
                }
            }
        }
    }

}
