/*
 * Row view for one reward. It inflates its layout into itself and keeps references to the
 * container, thumb, title, info and separator views. It exposes them so the indicator can set
 * their text, while initUI applies fonts, colors, RTL and the thumb shape from a RewardUIParams.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

class MyRewardsItemView: LinearLayout {

    var rewardCellContainer: GBLinearLayout
    var rewardThumb: GBTextView
    var rewardTitle: GBTextView
    var rewardInfo: GBTextView
    var separator: FrameLayout

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Every constructor ends in the three-argument one, so this block runs once per instance after
     * the superclass is built; each id must exist in my_rewards_item_view to fill the non-null
     * fields.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.my_rewards_item_view, this, true)

        rewardCellContainer = findViewById(R.id.reward_cell_container)
        rewardThumb = findViewById(R.id.reward_thumb_view)
        rewardTitle = findViewById(R.id.reward_title)
        rewardInfo = findViewById(R.id.reward_infos)
        separator = findViewById(R.id.reward_separator)
    }

    fun initUI(params: RewardUIParams) {
        rewardCellContainer.setIsRtl(params.isRtl)

        rewardThumb.setGBSettingsFont(params.thumbFont)
        // The thumb background is a rectangle drawn with the thumb fill color, the border color
        // and a corner radius taken from the section's shape.
        rewardThumb.background = UiUtils.createRectangleBackground(
            params.thumbBackgroundColor,
            params.shape.getRadiusBasedOnType(true),
            params.thumbBorderColor
        )

        rewardTitle.setGBSettingsFont(params.titleFont)

        rewardInfo.setGBSettingsFont(params.infosFont)

        separator.setBackgroundColor(params.separatorColor)
    }

    /**
     * Extends BaseUIParameters so it can serve as the indicator's parameter type; as a data class
     * it also compares by value.
     */
    data class RewardUIParams(
        val thumbBackgroundColor: Int,
        val thumbFont: GBSettingsFont,
        val thumbBorderColor: Int,
        val titleFont: GBSettingsFont,
        val infosFont: GBSettingsFont,
        val separatorColor: Int,
        val isRtl: Boolean,
        val shape: GBSettingsShape
    ) : BaseUIParameters()
}
