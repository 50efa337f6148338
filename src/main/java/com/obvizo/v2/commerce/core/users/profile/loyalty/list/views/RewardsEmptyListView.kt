/*
 * Placeholder shown when there are no rewards: an icon, a message and a button that returns the
 * user to the app's root screen. The constructor only inflates the layout and looks up the three
 * views. Nothing is styled or labelled until init is called with a section id, which reads the
 * section's profile design settings and translated texts.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings

class RewardsEmptyListView : LinearLayout {

    /**
     * Assigned in the three-argument constructor, which both shorter constructors reach, so these
     * fields are set before init can run.
     */
    private lateinit var emptyListIcon: GBImageView
    private lateinit var emptyListLabel: GBTextView
    private lateinit var emptyListButton: GBButtonIcon

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
            ) {
        LayoutInflater.from(context).inflate(R.layout.my_rewards_empty_list_view, this, true)

        emptyListIcon = findViewById(R.id.empty_list_icon)
        emptyListLabel = findViewById(R.id.empty_list_label)
        emptyListButton = findViewById(R.id.empty_list_button)
    }

    fun init(sectionId: String) {
        val icon = DataManager.getVectorDrawableFromResource(
                R.drawable.ic_profile_shop_my_rewards_icon
            )
        // The vector icon is turned into a bitmap tinted with the section's no-reward icon color.
        emptyListIcon.setImageBitmap(
            UiUtils.createColoredBitmap(
                icon, DesignSettings.getGbsettingsSectionsRewardNoRewardIconColor(
                        sectionId, DesignSettings.DesignType.COMMERCE_PROFILE
                        )
                    )
                )

        emptyListLabel.setGBSettingsFont(DesignSettings.getGbsettingsSectionsRewardNoRewardTitleFont(sectionId, DesignSettings.DesignType.COMMERCE_PROFILE))
        emptyListLabel.text = Languages.getCommerceProfileLoyaltyNoRewards()

        // The button is styled at level 1 with the section's shop button settings. It is then
        // given its label and a click that navigates to the root using the button's own context.
        emptyListButton.let { button ->
            GBButtonGlobalStyleHelper.startHelperButton(button).styleButtonWithLevel(
                1,
                DesignSettings.getGbsettingsSectionsRewardShopButton(
                    sectionId, DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
            button.text = Languages.getProfileContinueShopping()
            button.setOnClickListener {
                GBLinksManager.instance().navigateToRoot(button.context)
            }
        }
    }
}
