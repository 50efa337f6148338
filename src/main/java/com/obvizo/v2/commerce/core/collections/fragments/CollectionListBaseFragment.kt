/*
 * Base screen for a section's collection list. On the first onCreateView it builds the navbar
 * parent view, inflates the list layout into its content view and binds a
 * CommerceCollectionsAdapter to the recycler. Later calls reuse the cached views, but the
 * view-item-list stat is tracked on every call. Subclasses call super first and then style
 * mViewMainContainer. The bottom inset is applied to the recycler whenever the screen state
 * changes.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

abstract class CollectionListBaseFragment : SimpleNavbarFragment() {

    companion object {
        private val LAYOUT_ID = R.layout.commerce_collection_list
    }

    private var mAdapter: CommerceCollectionsAdapter? = null
    protected var mViewMainContainer: ViewGroup? = null
        private set

    private var mViewParentContainer: ViewGroup? = null
    private var recyclerView: GBRecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are built once and kept in fields, so a repeat call returns the same parent view
        // without inflating again.
        if (mViewMainContainer == null) {
            mViewParentContainer = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?
            mViewMainContainer = inflater.inflate(LAYOUT_ID, contentView, true) as ViewGroup

            recyclerView = mViewMainContainer?.findViewById<GBRecyclerView>(R.id.view_list)
            // Throws if the fragment has no context at this point.
            mAdapter = CommerceCollectionsAdapter(context!!, mSectionId)
            recyclerView?.setGBAdapter(mAdapter)

            attachNavbarToScroll(recyclerView)
            // A top padding equal to the navbar height offsets the first row by the navbar's
            // height.
            val navBarHeight = mNavbar.navBarHeight
            recyclerView?.setPadding(0, navBarHeight, 0, 0)

            // The title is set only for sections not on the root, and it is centered when the
            // section's navbar horizontal align is CENTER.
            if (!Settings.isSectionOnRoot(mSectionId)) {
                mNavbar.setTitle(
                    Settings.getGbsettingsSectionsTitle(mSectionId),
                    NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) ==
                            HorizontalAlign.CENTER
                )
            }
        }

        // Runs on every call, not only the first, and only when a commerce stats manager exists
        // and the section has a title.
        if (StatsManager.getInstance().commerceStatsManager != null &&
            Settings.getGbsettingsSectionsTitle(mSectionId) != null
        ) {
            StatsManager.getInstance().commerceStatsManager!!.trackViewItemList(
                Settings.getGbsettingsSectionsTitle(
                    mSectionId
                )
            )
        }

        return mViewParentContainer
    }

    /**
     * Only the bottom padding changes; the left, right and navbar-height top padding are kept.
     * Does nothing before the recycler exists.
     */
    override fun onScreenStateChanged(state: InsetsManager.OnScreenState?) {
        recyclerView?.let {
            val insetValue = InsetsManager.getInsetValue(mSectionId)
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, insetValue)
        }
    }
}
