/*
 * Turns the collection targets configured for one section into a single-column linear list of
 * indicators. At construction it reads each target's pretty title and image into a CollectionItem.
 * It then passes the items through addListData, which picks a visual or classic indicator for each
 * item based on the section's design template.
 */
package com.obvizo.v2.commerce.core.collections.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListClassicIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListVisualIndicator
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.TemplateType

class CommerceCollectionsAdapter(context: Context, sectionId: String?) : GBBaseRecyclerAdapter(context, sectionId) {

    /**
     * Declared above the init block so it is already set when init calls generateIndicator,
     * because property initializers and init blocks run in source order.
     */
    private val template: TemplateType = DesignSettings.getGbsettingsSectionsDesignTemplate(
        mSectionId,
        DesignSettings.DesignType.COMMERCE_COLLECTIONLIST
    )

    private val listItems = ArrayList<CollectionItem>()

    init {

        // Each target becomes one row, in the order the settings return them.
        val targets = Settings.getGbsettingsSectionsTargets(mSectionId)
        for (target in targets) {

            val prettyTitle = Settings.getGbsettingsSectionsPrettytitle(target)
            val collectionImage = Settings.getGbsettingsSectionsCollectionimage(target)

            listItems.add(CollectionItem(target, prettyTitle, collectionImage))
        }

        // The refresh flag is passed through unchanged to addGBListIndicators.
        addListData(listItems, true)
    }

    @Suppress("UNCHECKED_CAST")
    override fun addListData(list: List<*>?, refresh: Boolean) {

        val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()

        // A null list still reaches addGBListIndicators, just with no indicators.
        if (null != list) {

            // Unchecked cast: every element must be a CollectionItem, otherwise a
            // ClassCastException is raised when an element is used in the loop below.
            list as List<CollectionItem>

            for (item in list) {
                indicators.add(generateIndicator(item))
            }
        }

        addGBListIndicators(indicators, refresh)
    }

    fun generateIndicator(item: CollectionItem): GBRecyclerViewIndicator<*, *, *> {
        // Any template other than the visual one, including classic, yields a classic indicator.
        return when (template) {
            TemplateType.COMMERCE_COLLECTIONS_VISUAL  -> CollectionListVisualIndicator(item)
            TemplateType.COMMERCE_COLLECTIONS_CLASSIC -> CollectionListClassicIndicator(item)
            else                                      -> CollectionListClassicIndicator(item)
        }
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    data class CollectionItem(
        val sectionId: String,
        val title: String,
        val collectionImage: GBSettingsImage
    )
}
