/*
 * Binds one Reward to a MyRewardsItemView row. getUIParameters reads the section's profile design
 * settings into a RewardUIParams, and initCell hands those to the view to style it. refreshCell
 * then writes the reward's discount and expiry text into the view's fields. Styling and text are
 * kept apart: refreshCell only sets text and relies on initCell having styled the view.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.indicator

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.data.requests.data.RewardPromoType
import com.obvizo.v2.commerce.core.data.requests.data.formatedPromoValue
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.views.MyRewardsItemView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class MyRewardsItemIndicator(dataObject: Reward) :
    GBRecyclerViewIndicator<MyRewardsItemView, Reward, MyRewardsItemView.RewardUIParams>(dataObject) {

    override fun getViewCell(context: Context, parent: ViewGroup?): MyRewardsItemView {
        return MyRewardsItemView(context)
    }

    /**
     * Every setting is read for the given section with the COMMERCE_PROFILE design type, except
     * the RTL flag, which comes from the general section settings.
     */
    override fun getUIParameters(sectionId: String): MyRewardsItemView.RewardUIParams {
        val type = DesignSettings.DesignType.COMMERCE_PROFILE
        val titleFont = DesignSettings.getGbsettingsSectionsRewardTitleFont(sectionId, type)
        val infosFont = DesignSettings.getGbsettingsSectionsRewardInfosFont(sectionId, type)
        val separatorColor = DesignSettings.getGbsettingsSectionsRewardSeparatorColor(sectionId, type)
        val thumbBackgroundColor = DesignSettings.getGbsettingsSectionsRewardThumbBackgroundColor(sectionId, type)
        val thumbFont = DesignSettings.getGbsettingsSectionsRewardThumbFont(sectionId, type)
        val thumbBorderColor = DesignSettings.getGbsettingsSectionsRewardThumbBorderColor(sectionId, type)
        val isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        val shape = DesignSettings.getGbsettingsSectionsDesignRewardShape(sectionId, type)
        // The arguments are positional and three of them are Int colors, so their order must
        // follow the RewardUIParams declaration; swapping two colors would still compile.
        return MyRewardsItemView.RewardUIParams(
            thumbBackgroundColor,
            thumbFont,
            thumbBorderColor,
            titleFont,
            infosFont,
            separatorColor,
            isRtl,
            shape
        )
    }

    override fun initCell(viewHolder: GBRecyclerViewHolder<MyRewardsItemView>, uiParameters: MyRewardsItemView.RewardUIParams) {
        val rewardView = (viewHolder.view as MyRewardsItemView)
        rewardView.initUI(uiParameters)
    }

    override fun refreshCell(

        viewHolder: GBRecyclerViewHolder<MyRewardsItemView>,

        adapter: GBBaseRecyclerAdapter,

        uiParameters: MyRewardsItemView.RewardUIParams,

        position: Int,

        elementsCount: Int

    ) {

        val rewardView = viewHolder.view as MyRewardsItemView

        // The thumb shows a minus sign before the promo value, plus a percent sign for percentage
        // rewards: a value formatted as 10 gives -10% for PERCENTAGE and -10 for any other type.
        rewardView.rewardThumb.text = if (objectData.promoType == RewardPromoType.PERCENTAGE) "-${objectData.formatedPromoValue()}%" else "-${objectData.formatedPromoValue()}"

        rewardView.rewardTitle.text = if (objectData.promoType == RewardPromoType.PERCENTAGE) Languages.getCommerceProfileRewardDiscountPercentage(objectData.formatedPromoValue())

        else Languages.getCommerceProfileRewardDiscountAmount(objectData.formatedPromoValue())

        // Without an expiry date the text is set to empty rather than left alone, so a reused row
        // does not keep the previous reward's date.
        rewardView.rewardInfo.text = if (Utils.isStringNonNull(objectData.expireDate)) {

            // The date pattern comes from the loaded commerce infos, and the !! makes this line
            // throw if those infos are not available when a reward with an expiry date is shown.
            val dateFormat = CommonConstants.CommonFormater(CommerceRepository.getInstance().getCommerceInfos().value!!.gbCommerceDateTimeFormat.getDateFormat())

            Languages.getCommerceProfileRewardExpireDate(Utils.getFormattedDate(dateFormat, objectData.expireDate))

        } else ""

    }
}
