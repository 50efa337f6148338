/*
 * Displays one ordered product in the checkout as a themed cell with a thumbnail, title, info,
 * quantity, a sale price and an optional struck-through regular price, above a separator. Each
 * constructor inflates the same layout into the view and caches its children. The caller builds a
 * UIParameters, fills it with generateParameters(sectionId), and passes it to initUI to apply
 * direction, fonts, separator colour and thumbnail geometry. setPrice is then called with the
 * item's prices to show or hide the price views.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.PercentageImageView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.SettingsConstants

class CommerceCheckoutOrderItemView : CommerceCheckoutBaseView {

    /**
     * Each of these references is assigned by every constructor right after inflation, so all of
     * them are usable once the view exists.
     */
    lateinit var cellDetailContainer: GBLinearLayout
    lateinit var imageContainer: FrameLayout
    lateinit var itemImageView: PercentageImageView
    lateinit var titleTextView: GBTextView
    lateinit var infoTextView: GBTextView
    lateinit var quantityTextView: GBTextView
    lateinit var salePriceTextView: GBTextView
    lateinit var strikePriceTextView: GBTextView
    lateinit var separatorView: View

    constructor(context: Context) : super(context) {
        // Passing true attaches the inflated layout to this view, which is why the lookups below
        // can find the children on this.
        LayoutInflater.from(context).inflate(R.layout.order_item_detail_cell, this, true)
        cellDetailContainer = findViewById(R.id.item_detail_cell_container)
        imageContainer = findViewById(R.id.order_details_item_image_container)
        itemImageView = findViewById(R.id.view_order_details_item_image)
        titleTextView = findViewById(R.id.view_order_details_item_title)
        infoTextView = findViewById(R.id.view_order_details_item_infos)
        quantityTextView = findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = findViewById(R.id.view_order_details_item_strike_price)
        separatorView = findViewById(R.id.view_separator)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.order_item_detail_cell, this, true)
        cellDetailContainer = findViewById(R.id.item_detail_cell_container)
        imageContainer = findViewById(R.id.order_details_item_image_container)
        itemImageView = findViewById(R.id.view_order_details_item_image)
        titleTextView = findViewById(R.id.view_order_details_item_title)
        infoTextView = findViewById(R.id.view_order_details_item_infos)
        quantityTextView = findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = findViewById(R.id.view_order_details_item_strike_price)
        separatorView = findViewById(R.id.view_separator)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.order_item_detail_cell, this, true)
        cellDetailContainer = findViewById(R.id.item_detail_cell_container)
        imageContainer = findViewById(R.id.order_details_item_image_container)
        itemImageView = findViewById(R.id.view_order_details_item_image)
        titleTextView = findViewById(R.id.view_order_details_item_title)
        infoTextView = findViewById(R.id.view_order_details_item_infos)
        quantityTextView = findViewById(R.id.view_order_details_item_quantity)
        salePriceTextView = findViewById(R.id.view_order_details_item_sale_price)
        strikePriceTextView = findViewById(R.id.view_order_details_item_strike_price)
        separatorView = findViewById(R.id.view_separator)
    }

    /**
     * The params should already have been filled by generateParameters; reading one of its
     * lateinit fonts before that throws UninitializedPropertyAccessException.
     */
    fun initUI(uiParams: UIParameters) {
        super.initUI(uiParams.mSectionId)
        cellDetailContainer.setIsRtl(uiParams.mIsRtl)

        // Clears only the top and bottom padding; the left and right values in effect at this
        // point are kept.
        setPadding(paddingLeft, 0, paddingRight, 0)

        titleTextView.setGBSettingsFont(uiParams.mItemTitleFont)
        // The quantity text is styled with the sale-price font, as there is no separate quantity
        // font in UIParameters.
        quantityTextView.setGBSettingsFont(uiParams.mSalePriceFont)
        infoTextView.setGBSettingsFont(uiParams.mItemSubtitleFont)
        strikePriceTextView.setGBSettingsFont(uiParams.mStrikePriceFont)
        salePriceTextView.setGBSettingsFont(uiParams.mSalePriceFont)

        separatorView.setBackgroundColor(uiParams.mSeparatorColor)

        itemImageView.setPercentageEnabled(true)
        // Picks the vertical ratio from the thumbnail format: SQUARE and RATIO_43 both give 1.0,
        // PORTRAIT gives 1.45, and any other format, including one not listed here, falls back to
        // 0.7.
        val ratio: Float =
            when (uiParams.mThumbFormat) {
                SettingsConstants.ThumbFormat.SQUARE,
                SettingsConstants.ThumbFormat.RATIO_43 -> 1.0f
                SettingsConstants.ThumbFormat.PORTRAIT -> 1.45f
                else -> 0.7f
            }
        itemImageView.setVerticalPercentageRatio(ratio)
        itemImageView.setGBSettingsShape(uiParams.mThumbShape)
    }

    /**
     * A null productInfo hides the sale price and leaves the strike price as an earlier call left
     * it; otherwise both prices are formatted with CommerceUtils.getFormattedPrice.
     */
    fun setPrice(unitPrice: Double, regularPrice: Double, productInfo: GBCommerceBaseInfos?) {
        if (productInfo != null) {
            salePriceTextView.visibility = View.VISIBLE
            // Forces left-to-right text so the formatted price keeps its character order inside an
            // RTL cell.
            salePriceTextView.textDirection = View.TEXT_DIRECTION_LTR
            salePriceTextView.text = CommerceUtils.getFormattedPrice(unitPrice)

            // The regular price shows whenever it is positive, whatever unitPrice is; for example,
            // unitPrice 19.99 with regularPrice 0 shows only the sale price, while regularPrice
            // 25.0 also shows 25.0 struck through.
            if (regularPrice > 0) {
                strikePriceTextView.visibility = View.VISIBLE
                strikePriceTextView.textDirection = View.TEXT_DIRECTION_LTR
                strikePriceTextView.text = CommerceUtils.getFormattedPrice(regularPrice)
                // OR-ing the flag keeps the view's other paint flags, and repeated calls leave it
                // set.
                strikePriceTextView.paintFlags = strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                strikePriceTextView.visibility = View.GONE
            }

        } else {
            // INVISIBLE rather than GONE keeps the space the price takes, so the rest of the row
            // does not shift.
            salePriceTextView.visibility = View.INVISIBLE
        }
    }

    /**
     * Holds the design values for one checkout section; mThumbFormat and mThumbShape are inherited
     * from CommonListCellBaseUIParameters and filled here too.
     */
    class UIParameters : CommonListCellBaseUIParameters() {
        /**
         * Stays 0 until generateParameters runs, and only this class can change it.
         */
        var mSeparatorColor: Int = 0
            private set
        lateinit var mItemTitleFont: GBSettingsFont
        lateinit var mSalePriceFont: GBSettingsFont
        lateinit var mItemSubtitleFont: GBSettingsFont
        lateinit var mStrikePriceFont: GBSettingsFont

        /**
         * Reads every value from DesignSettings for the given section with the COMMERCE_BAG design
         * type, after the base class has generated its own values, and returns this so the call
         * can be chained into initUI.
         */
        override fun generateParameters(sectionId: String): UIParameters {
            super.generateParameters(sectionId)
            mSeparatorColor = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mItemTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mItemSubtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            mThumbShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            return this
        }
    }
}
