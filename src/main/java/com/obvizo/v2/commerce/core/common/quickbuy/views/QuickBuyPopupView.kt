/*
 * Builds a quick-buy popup: it inflates its layout, keeps references to its child views, and then
 * styles them from per-section design settings. Every constructor passes through the
 * three-argument one, which inflates the layout into this view and looks up each child by id.
 * initUI must run after construction, with a section id and a view model, to set fonts, colors,
 * the quantity dropdown's style and which views are visible. The add-to-cart button gets the same
 * section id and view model, so its styling comes from the same design section.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.gbuikit.styles.GBUIPadding
import com.obvizo.gbuikit.styles.GBUISpinnerStyle
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDetailsAddtocartButton
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.dropdown.GBMatDropdown
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import com.google.android.flexbox.FlexboxLayout

class QuickBuyPopupView : RelativeLayout {

    companion object

    /**
     * Layout resource inflated into this view by every constructor path.
     */
    private val LAYOUT_ID = R.layout.quick_buy_popup_view

    /**
     * Every view field below is assigned in the constructor, so all of them are set before initUI
     * reads them.
     */
    lateinit var dismissLayer: View
    lateinit var quickBuyContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var closeButtonContainer: LinearLayout
    lateinit var closeButton: GBImageView
    lateinit var separatorView: View

    lateinit var productImageView: GBImageView
    lateinit var productNameTextView: GBTextView
    lateinit var priceContainer: FlexboxLayout
    lateinit var strikePriceTextView: GBTextView
    lateinit var priceTextView: GBTextView

    lateinit var optionsList: GBRecyclerView
    lateinit var quantityDropdown: GBMatDropdown
    lateinit var addtocartButton: CatalogProductDetailsAddtocartButton
    lateinit var outOfStockTextView : GBTextView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Passing true as attachToRoot makes the layout's views children of this RelativeLayout,
        // which the findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true)

        dismissLayer = findViewById(R.id.dismiss_layer)
        quickBuyContainer = findViewById(R.id.view_quick_buy_container)
        titleTextView = findViewById(R.id.view_popup_title)
        closeButtonContainer = findViewById(R.id.view_close_button_container)
        closeButton = findViewById(R.id.view_close_button)
        separatorView = findViewById(R.id.view_separator)
        productImageView = findViewById(R.id.view_product_image)
        productNameTextView = findViewById(R.id.view_product_name)

        priceContainer = findViewById(R.id.view_price_container)
        strikePriceTextView = findViewById(R.id.view_strike_price)
        priceTextView = findViewById(R.id.view_price)

        optionsList = findViewById(R.id.view_options_list)
        quantityDropdown = findViewById(R.id.view_quantity_dropdown)
        addtocartButton = findViewById(R.id.view_add_to_card_button)
        outOfStockTextView = findViewById(R.id.view_out_of_stock)

    }

    /**
     * Applies the section's design to the cached views. Most views are only styled here; only the
     * quantity dropdown and the out-of-stock text have their visibility changed.
     */
    fun initUI(sectionId: String, viewModel : ProductDetailsViewModel){

        // Every design lookup below uses the product-details design type, so the popup takes its
        // look from that section's product-detail settings.
        val type = DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS

        quickBuyContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionId, type))

        // The title font is forced to size 24 whatever the section sets. Its color is reused below
        // for the popup title and the close icon.
        val titleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, type).apply {
            size = 24
        }
        productNameTextView.setGBSettingsFont(titleFont)

        val salePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, type)

        val strikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, type)

        // Both price fonts are forced to size 18, so the struck and sale prices match whatever
        // size the section configures.
        salePriceFont.size = 18
        strikePriceFont.size = 18

        priceTextView.setGBSettingsFont(salePriceFont)
        strikePriceTextView.setGBSettingsFont(strikePriceFont)

        val addToCartButtonSettings = DesignSettings.getGbsettingsSectionsDesignAddtocartbutton(sectionId, type)
        quantityDropdown.apply {
            primaryColor = GBUIColor(DesignSettings.getGbsettingsSectionsDesignQuantitycolor(sectionId, type))
            secondaryColor = GBUIColor(DesignSettings.getGbsettingsSectionsDesignQuantityBackgroundColor(sectionId, type))
            // The border type is only changed for known button styles
            when (addToCartButtonSettings.style) {
                SettingsConstants.ButtonStyleV2.SQUARE -> borderType = GBUISpinnerStyle.BorderType.SQUARE
                SettingsConstants.ButtonStyleV2.ROUNDED -> borderType = GBUISpinnerStyle.BorderType.ROUNDED
                SettingsConstants.ButtonStyleV2.SQUARE_ROUNDED -> borderType = GBUISpinnerStyle.BorderType.SQUAREROUNDED
                else -> {}
            }
            // The width comes from a fixed dimension resource, not from the section settings.
            dropdownWidth = resources.getDimensionPixelSize(R.dimen.commerce_details_quantity_dropdown_width)
            // spinnerSyle is nullable, so when it is null these three settings are skipped. Zero
            // padding, centered content and a two-em limit keep the value inside the fixed width.
            spinnerSyle?.contentPadding = GBUIPadding(0, 0, 0, 0)
            spinnerSyle?.centerContent = true
            spinnerSyle?.valueMaxEms = 2
        }

        addtocartButton.initUI(sectionId, viewModel)

        titleTextView.setTextColor(titleFont.color)
        // SRC_IN keeps the icon's shape and replaces its color with the title color.
        closeButton.drawable.colorFilter = PorterDuffColorFilter(titleFont.color, PorterDuff.Mode.SRC_IN)
        separatorView.setBackgroundColor(Settings.getGbsettingsSeparatorcolor())

        // The dropdown is only ever hidden here; when quantity is enabled it keeps the visibility
        // the layout gave it.
        if(!DesignSettings.getGbsettingsSectionsDesignQuantityEnabled(sectionId, type)) {
            quantityDropdown.visibility = View.GONE
        }

        // The text and font are set up front, but the view starts hidden and nothing in this
        // method shows it.
        outOfStockTextView.apply {
            text = Languages.getCommerceProductNoStock()
            setGBSettingsFont (DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, type) )
            visibility = View.GONE
        }
        productImageView.setGBSettingsShape(DesignSettings.getGbsettingsSectionsDesignShape(sectionId, type))

    }
}
