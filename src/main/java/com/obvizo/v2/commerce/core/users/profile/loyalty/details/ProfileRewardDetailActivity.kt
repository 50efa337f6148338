/*
 * Shows the details of one loyalty reward. startActivity packs the section id, an optional Reward
 * and a reward id into the intent. onCreate sets up the navbar and then hands those extras to a
 * ProfileRewardDetailsFragment. Opening and finishing both play lateral slide animations.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.data.languages.Languages

class ProfileRewardDetailActivity : GBNavbarActivity() {

    /**
     * The layout inflated into mContent, which must contain R.id.fragment_container for
     * initDetailsFragment.
     */
    private val LAYOUT_ID = R.layout.profile_my_rewards_activity

    companion object {
        val EXTRA_SECTION_ID = "EXTRA_SECTION_ID"
        val EXTRA_REWARD = "EXTRA_REWARD"
        val EXTRA_REWARD_ID = "EXTRA_REWARD_ID"

        /**
         * rewardId defaults to the reward's id, or to an empty string with no reward, so a caller
         * may pass a Reward, an id, or both.
         */
        fun startActivity(context: Context, sectionId: String, reward: Reward? = null, rewardId: String = reward?.id ?: "") {
            val intent = Intent(context, ProfileRewardDetailActivity::class.java).apply {
                putExtra(EXTRA_SECTION_ID, sectionId)
                // The cast selects the Parcelable putExtra overload, and a null reward leaves this
                // extra out.
                reward?.let { putExtra(EXTRA_REWARD, it as Parcelable) }
                putExtra(EXTRA_REWARD_ID, rewardId)
            }
            context.startActivity(intent)

            // Only an Activity can override its transition, so other contexts skip the forward
            // animation.
            if (context is Activity) {
                context.overridePendingTransition(
                    com.obvizo.v2.R.anim.activity_forward_enter_lateral_animation,
                    com.obvizo.v2.R.anim.activity_forward_exit_lateral_animation
                )
            }
        }
    }

    private var sectionId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attaches the layout at once to the base activity's content container.
        LayoutInflater.from(baseContext).inflate(LAYOUT_ID, mContent, true)

        sectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: ""
        val backButton = CommonNavbarButton.createBackButton(this@ProfileRewardDetailActivity, sectionId)
        mNavBar.addLeftButton(backButton) { onBackPressed() }
        mNavBar.removeClickOnNavbarLogo()
        mNavBar.setTitle(Languages.getCommerceProfileLoyaltyMyRewards(), true)
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            initDetailsFragment()
        }
    }

    /**
     * The back animation is applied after every finish call, mirroring the forward pair used in
     * startActivity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            com.obvizo.v2.R.anim.activity_back_enter_lateral_animation,
            com.obvizo.v2.R.anim.activity_back_exit_lateral_animation
        )
    }

    override fun isNavbarCollapsed(): Boolean {
        return true
    }

    /**
     * Reads the extras again from the intent: a missing Reward reaches the fragment as null, and a
     * missing id becomes an empty string.
     */
    private fun initDetailsFragment() {
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fragment_container,
                ProfileRewardDetailsFragment.newInstance(
                    sectionId,
                    reward = intent.getParcelableExtra(EXTRA_REWARD),
                    intent.getStringExtra(EXTRA_REWARD_ID) ?: ""
                )
            )
            .commit()
    }
}
