/*
 * Shows bag reminder rows in a single-column linear list. addListData keeps bag variants with a
 * positive quantity and orders them by creation date. It builds one BagReminderItemIndicator per
 * entry and stores the matching GBVariant in listVariants at the same index.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.commerce.models.GBVariant

import java.util.ArrayList
import java.util.Collections

class BagReminderAdapter(c: Context, type: String) : GBBaseRecyclerAdapter(c, type) {

    var listVariants : MutableList<GBVariant>? = null
        private set

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    override fun getGBColumnsCount(): Int {
        return 1
    }

    override fun addListData(listVariants: List<*>?, isForCache: Boolean) {
        val listIndicator = ArrayList<BagReminderItemIndicator>()
        // listVariants is replaced on every call, so it mirrors only the latest data.
        this.listVariants = ArrayList()

        val listDataNotNull = ArrayList<GBBagVariant>()
        // Entries that are not GBBagVariant are silently dropped.
        listVariants?.filterIsInstance<GBBagVariant>()?.forEach {
            if (it.quantity > 0) {
                listDataNotNull.add(it)
            }
        }
        if (listDataNotNull.isNotEmpty()) {
            Collections.sort(listDataNotNull, BAG_COMPARATOR)
            listDataNotNull.forEach {
                listIndicator.add(BagReminderItemIndicator(it))
                this.listVariants!!.add(it.variant)
            }
        }

        addGBListIndicators(listIndicator, isForCache)
    }

    /**
     * Sorts ascending by createdAt with missing dates first: for dates null, T2, T1 with T1
     * earlier, the result is null, T1, T2. Two missing dates compare equal.
     */
    private val BAG_COMPARATOR = Comparator<GBBagVariant> { o1, o2 ->
        var ordering: Int = 0
        if (o1.createdAt != null && o2.createdAt != null) {
            ordering = o1.createdAt!!.compareTo(o2.createdAt!!)
        } else if (o1.createdAt != null) {
            ordering = 1
        } else if (o2.createdAt != null) {
            ordering = -1
        }
        ordering
    }
}
