/*
 * Fills a single-column linear list with rewards: each item passed to addListData is wrapped in a
 * MyRewardsItemIndicator, which the base adapter then uses to build and fill the rows.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.list.adapter

import android.content.Context
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.users.profile.loyalty.list.indicator.MyRewardsItemIndicator

class MyRewardsRecyclerAdapter(context: Context, sectionId: String) :
    GBBaseRecyclerAdapter(context, sectionId) {

    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    /**
     * A null list adds nothing, and every element must be a Reward or the cast throws.
     */
    override fun addListData(list: List<Any?>?, refresh: Boolean) {
        list?.let {
            addGBListIndicators(list.map { MyRewardsItemIndicator(it as Reward) }, true)
        }
    }
}
