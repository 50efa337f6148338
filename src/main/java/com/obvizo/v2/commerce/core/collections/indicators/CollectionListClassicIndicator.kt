/*
 * Binds one collection entry to a classic-style list row and routes taps on it. getUIParameters
 * reads the separator color, thumbnail format, title font and RTL flag for the section key it is
 * given, initCell hands those values to the row view once, and refreshCell then fills the title
 * and image from objectData and sets a click listener. A tap either runs the click-to-call link
 * handling when the target section's type is CLICKTO, or opens HomeRootActivity for that section
 * with a lateral slide transition.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView.UIParams
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.obvizo.v2.data.SettingsConstants.ThumbFormat

class CollectionListClassicIndicator(item: CollectionItem?) :
    GBRecyclerViewIndicator<View, CollectionItem, UIParams>(item) {
    /**
     * The string s is the section key for every settings lookup here, and each call builds a fresh
     * UIParams.
     */
    override fun getUIParameters(s: String?): UIParams {
        val params = UIParams()
        val designType = DesignType.COMMERCE_COLLECTIONLIST
        params.separatorColor =
            DesignSettings.getGbsettingsSectionsDesignClassicSeparatorcolor(s, designType)
        params.thumbFormat =
            DesignSettings.getGbsettingsSectionsDesignClassicThumbformat(s, designType)
        params.titleFont = DesignSettings.getGbsettingsSectionsDesignClassicTitlefont(s, designType)
        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(s)
        return params
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): CollectionListClassicView {
        return CollectionListClassicView(context)
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: UIParams?) {
        if (holder != null) {
            val cell = holder.view as CollectionListClassicView?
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
        (holder?.view as CollectionListClassicView?)?.titleTextView?.text = objectData.title
        (holder?.view as CollectionListClassicView?)?.imageView?.background =
            if (parameters?.thumbFormat != ThumbFormat.SQUARE && parameters?.thumbFormat != ThumbFormat.RATIO_43) {
                // Every thumb format other than SQUARE or RATIO_43 gets an oval placeholder; a
                // null parameters gives a null thumbFormat, which fails both comparisons and also
                // lands here.
                UiUtils.createOvalBackground(Color.parseColor("#F1F1F1"))
            } else {
                // Square and 4:3 thumbnails get a rectangle with corner radius 0 in the same fill
                // color.
                UiUtils.createRectangleBackground(Color.parseColor("#F1F1F1"), 0)
            }
        if (holder != null) {
            val cell = holder.view as CollectionListClassicView?
            cell?.imageView?.setGBSettingsImage(objectData.collectionImage, true)
        }
        // Each refresh sets a new listener that replaces the previous one, and the listener reads
        // objectData only when tapped.
        if (holder != null) {
            (holder.view as CollectionListClassicView?)?.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    val context = v.context
                    val sectionId = objectData.sectionId
                    // The target section's module type picks the route, so a CLICKTO section never
                    // opens a screen from here.
                    if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
                        GBLinksManager.instance().manageClickToCallLink(context, sectionId)
                    } else {
                        val homeIntent = Intent(context, HomeRootActivity::class.java)
                        // HomeRootActivity gets the target section under the extra key
                        // "sectionId".
                        homeIntent.putExtra("sectionId", sectionId)
                        context.startActivity(
                            homeIntent,
                        )
                        // overridePendingTransition needs an Activity, so from any other context
                        // the screen opens with the default transition.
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
}
