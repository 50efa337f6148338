/*
 * Shows a checkout section title. Each constructor inflates the title layout into this view, keeps
 * the container and the text view, and gives the title equal top and bottom padding from the
 * vertical-margin dimension. The four-argument initUI is meant to run after construction: it calls
 * the base initUI for the section, then applies the section's RTL flag, the background colour and
 * the font, and may override the bottom padding.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.Settings

class CommerceCheckoutTitleView : CommerceCheckoutBaseView {

    /**
     * Not lateinit, because each of the three constructors assigns both views right after
     * inflating, so they are non-null once construction ends.
     */
    var titleContainer : GBRelativeLayout
    var titleTextView: GBTextView

    constructor(context: Context) : super(context) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val gbPadding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        titleTextView.setPadding(0, gbPadding, 0, gbPadding)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val gbPadding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)


        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        titleTextView.setPadding(0, gbPadding, 0, gbPadding)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_title_layout, this, true)

        val gbPadding = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)

        titleContainer = findViewById(R.id.view_checkout_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        titleTextView.setPadding(0, gbPadding, 0, gbPadding)
    }

    fun initUI(sectionId: String, backGroundColor: Int, titleFont: GBSettingsFont, bottomGbPadding: Int){
        initUI(sectionId)

        // Is Rtl
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        this.setBackgroundColor(backGroundColor)

        // Title settings
        titleTextView.setGBSettingsFont(titleFont)

        // Padding
        if(bottomGbPadding != -1) {
            // A value of -1 keeps the padding set in the constructor. Any other value replaces the
            // bottom padding of this view and of the title. The title call also zeroes its top
            // padding, so with 12 the title ends up with top 0 and bottom 12 instead of the
            // vertical margin on both sides.
            this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, bottomGbPadding)
            titleTextView.setPadding(0, 0, 0, bottomGbPadding)
        }
    }
}
