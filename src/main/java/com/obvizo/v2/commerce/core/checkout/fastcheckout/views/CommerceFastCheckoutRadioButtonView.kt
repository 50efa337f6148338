/*
 * A fast-checkout radio row that lays out its icon and extra content based on whether a radio
 * image is shown. Its icon is tinted with the title font colour, and setSelected switches the tint
 * between the normal and selected colours. initUI must run first, since setSelected reads
 * uiParams.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceFastCheckoutRadioButtonView : CommerceCheckoutRadioButtonView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(groupHandler, uiParams)

        // One dimension serves as both the side padding and the bottom padding of the extra
        // container.
        val paddingBottom = resources.getDimensionPixelSize(R.dimen.customer_radiobox_common_padding)

        //Need to add padding
        if(uiParams.hasRadioButton) {
            // With a radio button, the extra content is indented 45dp on the left, which is the
            // icon width set below.
            extraContainer.setPadding(UiUtils.convertDpToPixel(45f, context), 0, paddingBottom, paddingBottom)
        }else {
            // Without a radio image, the icon moves to the parent's left edge and the text goes
            // right of it. The 45dp padding moves to the right side, mirroring the layout with the
            // radio image.
            radioButtonImageView.visibility = View.GONE
            (iconImageView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
            (iconImageView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            (textViewContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.LEFT_OF, 0)
            (textViewContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.RIGHT_OF, iconImageView.id)
            extraContainer.setPadding(paddingBottom, 0, UiUtils.convertDpToPixel(45f, context), paddingBottom)
        }
        // SRC_IN repaints the icon's opaque pixels in the title font colour.
        iconImageView.setColorFilter(uiParams.titleFont.color, PorterDuff.Mode.SRC_IN)
        (iconImageView.layoutParams as RelativeLayout.LayoutParams).width = UiUtils.convertDpToPixel(45f, context)
        (iconImageView.layoutParams as RelativeLayout.LayoutParams).height = UiUtils.convertDpToPixel(30f, context)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // uiParams!! throws if setSelected runs before initUI has stored the parameters.
        val titleFont: GBSettingsFont = uiParams!!.titleFont
        iconImageView.setColorFilter(if(selected) titleFont.selectedColor else titleFont.color, PorterDuff.Mode.SRC_IN)
    }
}
