/*
 * Shows an order's customer note as a list cell. Every constructor inflates the note layout into
 * the inherited mContent container and binds the container, title and note views. init then
 * applies right-to-left direction, fonts, background and padding from the order UI parameters. The
 * two setters fill in the title and note text.
 */
package com.obvizo.v2.commerce.core.users.profile.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.cells.CommonCell2

class OrderDetailCustomerNoteCell : CommonCell2 {
    /**
     * All three are set in every constructor, so they are ready once construction finishes.
     */
    lateinit var cellContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var noteTextView: GBTextView

    constructor(context: Context) : super(context) {
        // attachToRoot is true, so the layout is added inside mContent, and findViewById on this
        // cell then finds its views.
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
        cellContainer = findViewById(R.id.customer_note_cell_view)
        titleTextView = findViewById(R.id.order_details_customer_note_title)
        noteTextView = findViewById(R.id.order_details_customer_note_text)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
        cellContainer = findViewById(R.id.customer_note_cell_view)
        titleTextView = findViewById(R.id.order_details_customer_note_title)
        noteTextView = findViewById(R.id.order_details_customer_note_text)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        LayoutInflater.from(context).inflate(R.layout.shop_order_detail_customer_note_cell, mContent, true)
        cellContainer = findViewById(R.id.customer_note_cell_view)
        titleTextView = findViewById(R.id.order_details_customer_note_title)
        noteTextView = findViewById(R.id.order_details_customer_note_text)
    }

    /**
     * Call this after construction and before display. super.initUI runs first, so the background
     * and padding calls below are applied after it.
     */
    fun init(uiParams: OrderUIParameters) {
        super.initUI(uiParams)

        cellContainer.setIsRtl(uiParams.mIsRtl)

        titleTextView.setGBSettingsFont(uiParams.mSubtitleFont)
        noteTextView.setGBSettingsFont(uiParams.mInfosFont)

        // Zero is fully transparent ARGB, so whatever is behind the cell shows through.
        setBackgroundColor(0)

        // One dimension pads the cell left and right and mContent top and bottom. For example,
        // 16px gives 16px on each of the four sides, split between the two views.
        val padding = resources.getDimensionPixelOffset(R.dimen.profile_order_cell_padding)

        setPadding(padding, 0, padding, 0)

        mContent.setPadding(0, padding, 0, padding)
    }

    fun setCustomerNoteText(text: String) {
        noteTextView.text = text
    }

    fun setCustomerNoteTitle(title: String) {
        titleTextView.text = title
    }
}
