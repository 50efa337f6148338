/*
 * Shows one loyalty reward in detail: its discount value, an optional expiry date, the promo code
 * with a copy button, and the terms of use. newInstance stores the section id, an optional Reward
 * and the reward id as fragment arguments, and onViewCreated reads them back. onViewCreated then
 * styles each view from section-specific design settings and starts collecting uiState from an
 * activity-scoped view model. Only after that does it hand the reward and the id to the view
 * model. Each emitted state that carries a reward goes through updateDetails, which rewrites every
 * text and the copy action.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.data.requests.data.RewardConditionType
import com.obvizo.v2.commerce.core.data.requests.data.RewardPromoType
import com.obvizo.v2.commerce.core.data.requests.data.formatedPromoValue
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.ObservableScrollView
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import kotlinx.coroutines.launch

class ProfileRewardDetailsFragment : Fragment() {

    /**
     * Read from the arguments in onViewCreated and passed unchanged, possibly null, to every
     * DesignSettings and NavbarUtils lookup in this class.
     */
    private var sectionId: String? = null
    private val LAYOUT_ID = R.layout.profile_my_rewards_details_fragment

    /**
     * These views are all bound in onViewCreated before the uiState collector is launched, so
     * updateDetails can use them directly. Calling updateDetails before onViewCreated would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var detailsTitle: GBTextView
    private lateinit var detailsDescription: GBTextView
    private lateinit var codeTitle: GBTextView
    private lateinit var codeLabel: GBTextView
    private lateinit var codeButton: GBButtonIcon
    private lateinit var termsTitle: GBTextView
    private lateinit var termsUse: GBTextView


    companion object {

        val EXTRA_SECTION_ID = "EXTRA_SECTION_ID"
        val EXTRA_REWARD = "EXTRA_REWARD"
        val EXTRA_REWARD_ID = "EXTRA_REWARD_ID"

        /**
         * The reward is put into the bundle only when it is non-null, so getParcelable later
         * returns null if none was given. The section id and reward id are always stored.
         */
        fun newInstance(sectionId: String, reward: Reward?, rewardId: String): ProfileRewardDetailsFragment {

            val frag = ProfileRewardDetailsFragment()
            val bundle = Bundle()

            bundle.putString(EXTRA_SECTION_ID, sectionId)

            reward?.let {
                bundle.putParcelable(EXTRA_REWARD, it)
            }

            bundle.putString(EXTRA_REWARD_ID, rewardId)

            frag.arguments = bundle

            return frag
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(LAYOUT_ID, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sectionId = arguments?.getString(EXTRA_SECTION_ID)

        val detailsScroll: ObservableScrollView = view.findViewById(R.id.rewards_details_sv)
        detailsScroll.setBackgroundColor(
            DesignSettings.getGbsettingsSectionsRewardListBackgroundColor(
                sectionId,
                DesignSettings.DesignType.COMMERCE_PROFILE
            )
        )

        // The top padding equals the collapsed navbar height for this section, so the scrolled
        // content starts below the navbar instead of under it.
        detailsScroll.setPadding(0, NavbarUtils.getCollapsedNavbarHeight(sectionId), 0, 0)

        detailsTitle = view.findViewById<GBTextView>(R.id.rewards_detail_title).apply {
            setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsRewardPageTitleFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
        }
        detailsDescription = view.findViewById<GBTextView>(R.id.rewards_detail_description).apply {
            setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsRewardInfosFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
        }
        codeTitle = view.findViewById<GBTextView>(R.id.rewards_detail_code_title).apply {
            setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsRewardSubtitleFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
            text = Languages.getCommerceProfileRewardDiscountCode()
        }
        codeLabel = view.findViewById<GBTextView>(R.id.rewards_detail_code).apply {
            setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsRewardCodeFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
        }
        // Styling uses button level 1 with the section's copy-button settings, and the label comes
        // from the language strings rather than from the layout.
        codeButton = view.findViewById<GBButtonIcon>(R.id.rewards_detail_code_button).apply {
            GBButtonGlobalStyleHelper.startHelperButton(this)
                .styleButtonWithLevel(
                    1,
                    DesignSettings.getGbsettingsSectionsRewardCopyButton(
                        sectionId,
                        DesignSettings.DesignType.COMMERCE_PROFILE
                    )
                )
            text = Languages.getCommerceProfileRewardDiscountCopyCode()
        }
        termsTitle = view.findViewById<GBTextView>(R.id.rewards_detail_terms_title).apply {
            setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsRewardInfosFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
            text = Languages.getCommerceProfileRewardDiscountTermsLabel()
        }
        termsUse = view.findViewById<GBTextView>(R.id.rewards_detail_terms_use).apply {
            setGBSettingsFont(
                DesignSettings.getGbsettingsSectionsRewardTextFont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_PROFILE
                )
            )
        }

        // If the reward id argument is missing, rewardId becomes an empty string, and that empty
        // value is still passed to getRewardForId.
        val reward = arguments?.getParcelable<Reward>(EXTRA_REWARD)
        val rewardId = arguments?.getString(EXTRA_REWARD_ID) ?: ""

        activity?.let {
            // Because the activity is the owner, the view model is shared within that activity and
            // outlives this fragment's view, so it can still hold a reward when the view is
            // recreated.
            ViewModelProviders.of(it).get(ProfileRewardDetailsViewModel::class.java)?.let { vm ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // Collection follows the view lifecycle: it stops when the view drops below
                    // STARTED and restarts on return, so updateDetails never writes to a destroyed
                    // view. States whose reward is null are skipped and leave the current text in
                    // place.
                    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        vm.uiState.collect { uiState ->
                            uiState.reward?.let { reward ->
                                updateDetails(reward)
                            }
                        }
                    }
                }

                // Both calls come after the collector is launched, and whatever state they produce
                // reaches the screen only through that collector. The reward passed here may be
                // null when none was in the arguments.
                vm.setReward(reward)
                vm.getRewardForId(rewardId)
            }
        }
    }

    /**
     * This may run once per emitted state, so each call overwrites all texts and replaces the copy
     * listener with one bound to the new reward.
     */
    fun updateDetails(reward: Reward) {

        // A PERCENTAGE promo type selects the percentage string; any other type selects the amount
        // string. Both receive formatedPromoValue.
        detailsTitle.text =  if (reward.promoType == RewardPromoType.PERCENTAGE) Languages.getCommerceProfileRewardDiscountPercentage(reward.formatedPromoValue())
        else Languages.getCommerceProfileRewardDiscountAmount(reward.formatedPromoValue())

        // When an expiry date is present, it is formatted with the date format taken from the
        // repository's commerceInfos, which is cast to GBCommerceBaseInfos here. When there is
        // none, the description is hidden and its text set to empty.
        detailsDescription.text = if (Utils.isStringNonNull(reward.expireDate)) {
            val format =
                (CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos).gbCommerceDateTimeFormat.dateFormat
            Languages.getCommerceProfileRewardExpireDate(
                Utils.getFormattedDate(
                    CommonConstants.CommonFormater(format),
                    reward.expireDate
                )
            )
        } else {
            detailsDescription.visibility = View.GONE
            ""
        }


        codeLabel.text = reward.promoCode
        // The lambda captures this call's reward, so a later updateDetails copies the newer promo
        // code.
        codeButton.setOnClickListener {
            val clipboard =
                context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip label is left empty; only the promo code text is placed on the primary
            // clip.
            val clip = ClipData.newPlainText("", reward.promoCode)
            clipboard.setPrimaryClip(clip)

            // The confirmation toast appears only up to API level S_V2. Newer devices get no toast
            // from this code after copying.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                Toast.makeText(
                    context,
                    Languages.getCommerceProfileRewardDiscountCopied(),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Each branch casts reward.conditionType again to read its fields, and the chosen string
        // becomes the terms text.
        termsUse.text = when (reward.conditionType) {
            is RewardConditionType.None -> {
                Languages.getCommerceProfileRewardDiscountTermsNone()
            }

            is RewardConditionType.PriceRange -> {
                // When min is greater than max, only the minimum is shown. For example, min 50 and
                // max 0 give the minimum-amount text with 50 formatted as a price, while min 10
                // and max 100 give the range text with both values.
                if ((reward.conditionType as RewardConditionType.PriceRange).min > (reward.conditionType as RewardConditionType.PriceRange).max) {
                    Languages.getCommerceProfileRewardDiscountTermsMinAmount(
                        CommerceUtils.getFormattedPrice(
                            (reward.conditionType as RewardConditionType.PriceRange).min.toDouble()
                        )
                    )
                } else {
                    // Both bounds are converted to Double and formatted with
                    // CommerceUtils.getFormattedPrice before being put into the range string.
                    Languages.getCommerceProfileRewardDiscountTermsRangeAmount(
                        CommerceUtils.getFormattedPrice(
                            (reward.conditionType as RewardConditionType.PriceRange).min.toDouble()
                        ),
                        CommerceUtils.getFormattedPrice(
                            (reward.conditionType as RewardConditionType.PriceRange).max.toDouble()
                        )
                    )
                }
            }

            is RewardConditionType.NumberOfProducts -> {
                // The single-argument form gives the product-count text.
                Languages.getCommerceProfileRewardDiscountTermsRangeAmount(
                    (reward.conditionType as RewardConditionType.NumberOfProducts).pointsNumber.toString()
                )
            }
        }
    }
}
