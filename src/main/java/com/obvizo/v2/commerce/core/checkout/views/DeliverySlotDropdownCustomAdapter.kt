/*
 * Drop-down adapter for delivery slots that builds on the shared form drop-down adapter by adding
 * a set of disabled positions. Those positions report as not enabled and are drawn at 40% opacity
 * in the open list.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

class DeliverySlotDropdownCustomAdapter(context: Context?,
                                        resource: Int,
                                        objects: MutableList<*>?,
                                        textColor: Int,
                                        dropDownTextColor: Int,
                                        typeface: Typeface?,
                                        hasHintMessage: Boolean,
                                        hasErrorMessage: Boolean) : FormsDrowpdownCustomAdapter(
        context,
        resource,
        objects,
        textColor,
        dropDownTextColor,
        typeface,
        hasHintMessage,
        hasErrorMessage
) {

    /**
     * Positions are stored as Any; contains(position) still matches because the boxed Int is
     * compared by equality.
     */
    private var mDisabledIndexList = ArrayList<Any>()

    // Disabled entries are shown faded
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = super.getDropDownView(position, convertView, parent)

        // Alpha is set in both cases because convertView may be a recycled row that was faded
        // earlier.
        view.alpha = if (isEnabled(position)) 1f else 0.4f
        return view
    }

    override fun isEnabled(position: Int): Boolean {
        return !mDisabledIndexList.contains(position)
    }

    /**
     * Replaces the whole set rather than merging: [1, 3] followed by [2] leaves only position 2
     * disabled. Returns this so calls can be chained.
     */
    fun setDisabledIndexList(disabledIndexes: MutableList<Int>): DeliverySlotDropdownCustomAdapter {
        this.mDisabledIndexList.clear()
        this.mDisabledIndexList.addAll(disabledIndexes)
        return this
    }

}
