/*
 * Inflates a button row layout into itself and exposes a see-bag button and a checkout button. The
 * three constructors each do the same inflation, lookup and side padding, so both buttons exist
 * before initUI is called. initUI then styles and labels both buttons for a section and sets their
 * click handlers. Each handler disables the button, starts navigation and then tells the
 * BagReminderListener.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinkNavigationController
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class BagReminderButtonsContainer : RelativeLayout {

    var seeButton: GBButtonIcon
    var checkoutButton: GBButtonIcon

    constructor(context: Context?): super(context) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        // Only left and right padding is set. Top and bottom are zero.
        this.setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        this.setPadding(padding, 0, padding, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.bag_reminder_buttons_view, this, true)
        seeButton = findViewById(R.id.view_see_button)
        checkoutButton = findViewById(R.id.view_checkout_button)

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        this.setPadding(padding, 0, padding, 0)
    }

    fun initUI(sectionId: String, bagReminderListener: BagReminderListener) {
        // The see button uses level 2 with the section's see-bag design, while the checkout button
        // uses level 1 with the buy button design.
        seeButton.styleButtonWithLevel(2,
                DesignSettings.getGbsettingsSectionsDesignSeeBagButton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        seeButton.text = Languages.getCommerceBagSeeBag()
        // One line with a trailing ellipsis keeps long labels from wrapping the button.
        seeButton.textView.maxLines = 1
        seeButton.textView.ellipsize = TextUtils.TruncateAt.END
        seeButton.setOnClickListener {
            // The clicked view is disabled before navigating, so rapid repeat taps do not open the
            // bag twice. Nothing in this class enables it again.
            it?.isEnabled = false
            // The target is the section set up for the commerce bag module, not the sectionId
            // passed to initUI.
            GBLinkNavigationController.openSectionNavigation(seeButton.context, Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG))
            bagReminderListener.onSeeBagButtonClick()
        }

        val params: ViewGroup.LayoutParams = seeButton.layoutParams
        // This overrides the layout's height with the core module's level-1 minimum button height,
        // even though the button is styled at level 2.
        params.height = seeButton.getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_lvl1_min_height)
        seeButton.layoutParams = params

        checkoutButton.styleButtonWithLevel(1,
                DesignSettings.getGbsettingsSectionsDesignBuybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        checkoutButton.text = Languages.getCommerceBagCheckout()
        checkoutButton.textView.maxLines = 1
        checkoutButton.textView.ellipsize = TextUtils.TruncateAt.END
        checkoutButton.setOnClickListener {
            it?.isEnabled = false
            // Checkout opens with the same sectionId that initUI received.
            CommerceCheckoutActivity.startActivity(checkoutButton.context, sectionId)
            bagReminderListener.onCheckoutButtonClick()
        }
    }
}
