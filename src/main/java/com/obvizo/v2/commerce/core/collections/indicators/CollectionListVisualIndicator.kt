/*
 * Binds one collection entry to a visual-style card row and routes taps on it. getUIParameters
 * gathers the list background color with its opacity, the title font, the effect image, its
 * gradient and the shape for the given section key; initCell applies them to the view once.
 * refreshCell then sets the title and picture, pads the row by its position and sets a click
 * listener. A tap either runs the click-to-call link handling for CLICKTO sections or opens
 * HomeRootActivity for that section with a lateral slide.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView.UIParams
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

class CollectionListVisualIndicator(collectionItem: CollectionItem?) :
    GBRecyclerViewIndicator<View, CollectionItem, UIParams>(collectionItem) {
    override fun getUIParameters(s: String?): UIParams {
        val params = UIParams()
        val designType = DesignType.COMMERCE_COLLECTIONLIST
        // addOpacity merges the configured background color with the separately stored opacity
        // into the one color value the view receives.
        params.listBackgroundColor = UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(s, designType),
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(s, designType),
        )
        params.titleFont = DesignSettings.getGbsettingsSectionsDesignVisualTitlefont(s, designType)
        params.effectImage =
            DesignSettings.getGbsettingsSectionsDesignVisualEffectimage(s, designType)
        params.effectImageGradient =
            DesignSettings.getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(
                s,
                designType,
            )
        params.shape = DesignSettings.getGbsettingsSectionsDesignVisualShape(s, designType)
        return params
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CollectionListVisualView {
        return CollectionListVisualView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: UIParams?) {
        if (holder != null) {
            val cell = holder.view as CollectionListVisualView?
            if (cell != null) {
                // parameters is asserted non-null, so a null parameters with a present cell throws
                // NullPointerException.
                cell.initUI(parameters!!)
            }
        }
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        adapter: GBBaseRecyclerAdapter?,
        parameters: UIParams?,
        sectiondesign: Int,
        viewtype: Int
    ) {
        (holder?.view as CollectionListVisualView?)?.titleTextView?.text = objectData.title
        // Unlike the classic row, no placeholder background is set before the picture is applied.
        if (holder != null) {
            (holder.view as CollectionListVisualView?)?.pictureImageView?.setGBSettingsImage(
                objectData.collectionImage,
                false,
            )
        }
        // From here holder must be non-null, since the !! throws NullPointerException otherwise.
        // With a 16px dimension, the row with sectiondesign 0 gets 16 top and 8 bottom, and later
        // rows get 8 top and 8 bottom, so two adjacent rows sit 16 apart, matching the side
        // padding.
        val halfPadding: Int = (holder!!.view as CollectionListVisualView).resources.getDimensionPixelSize(
            com.obvizo.v2.commerce.R.dimen.collection_list_visual_padding,
        )
        // Full padding on top of the first row only, half padding between rows
        (holder.view as CollectionListVisualView?)?.setPadding(
            halfPadding,
            if (sectiondesign == 0) halfPadding else halfPadding / 2,
            halfPadding,
            halfPadding / 2,
        )
        (holder.view as CollectionListVisualView?)?.setOnClickListener(object :
            View.OnClickListener {
            // The listener reads objectData only at tap time and is replaced on each refresh.
            override fun onClick(v: View) {
                val context = v.context
                val sectionId = objectData.sectionId
                // The target section's module type picks the route, so a CLICKTO section never
                // opens a screen from here.
                if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
                    GBLinksManager.instance().manageClickToCallLink(context, sectionId)
                } else {
                    val homeIntent = Intent(context, HomeRootActivity::class.java)
                    // HomeRootActivity gets the target section under the extra key "sectionId".
                    homeIntent.putExtra("sectionId", sectionId)
                    context.startActivity(
                        homeIntent,
                    )
                    // overridePendingTransition needs an Activity, so from any other context the
                    // screen opens with the default transition.
                    if (context is Activity) {
                        context.overridePendingTransition(
                            R.anim.activity_forward_enter_lateral_animation,
                            R.anim.activity_forward_exit_lateral_animation,
                        )
                    }

                }

            }
        })
    }
}
