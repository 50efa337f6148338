/*
 * Shows delivery slots in a profile-style dropdown whose adapter is told which slot indexes are
 * disabled. setDisabledIndexList stores the indexes in a list owned by this view, and
 * refreshSpinnerElements hands that list to a new adapter each time it rebuilds the spinner. Call
 * setDisabledIndexList before refreshSpinnerElements so that the adapter is built with the current
 * indexes.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown

class GBDeliverySlotDropdown @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : GBProfileDropdown(context, attrs, defStyle) {
    /**
     * Only mutated in place by setDisabledIndexList, so this list object stays the same for the
     * view's lifetime.
     */
    private var mDisabledIndexList = mutableListOf<Int>()

    override fun refreshSpinnerElements(elementsList: List<String>, selectedIndex: Int) {
        // The adapter data and mChoices are two separate copies of elementsList, so changing one
        // list does not change the other or the caller's list.
        val data: MutableList<String> = ArrayList(elementsList)
        mChoices = ArrayList(elementsList)
        mAdapter = DeliverySlotDropdownCustomAdapter(context,
                R.layout.gb_spinner_dropdown_item,
                data,
                mUIParams.mFieldTextFont.color,
                mUIParams.mFieldTextFont.size,
                mUIParams.mFieldTextFont.typeFace,
                true,
                mUIParams.mIsRtl).setDisabledIndexList(mDisabledIndexList)
        mSpinner.adapter = mAdapter
        // Out-of-range indexes such as -1, or 5 with only 3 items, are ignored and the spinner
        // keeps whatever selection it has by default.
        if (selectedIndex > -1 && selectedIndex < mSpinner.count) {
            mSpinner.setSelection(selectedIndex)
        }
    }

    fun setDisabledIndexList(disabledIndexes: MutableList<Int>): GBDeliverySlotDropdown {
        // Clears and refills the list instead of replacing it, so the same object is kept. The
        // view is returned so calls can be chained.
        mDisabledIndexList.clear()
        mDisabledIndexList.addAll(disabledIndexes)
        return this
    }
}
