/*
 * A custom RelativeLayout that shows one item in a bag reminder list, with a thumbnail, title,
 * subtitle, quantity and prices, styled from per-section design settings. A caller builds
 * BagReminderItemUIParams with generateParameters(sectionId) and passes it to initUI. initUI
 * fetches the section's BagReminderViewModel from the hosting activity, applies fonts, colors and
 * thumbnail size and shape, and reports the cell's measured height to that view model once.
 * setPrice fills the price row and can be called separately for each item.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ThumbFormat
import com.google.android.flexbox.FlexboxLayout

class BagReminderItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle)
{
    /**
     * All child views are bound in init right after inflation, so these lateinit fields are ready
     * as soon as construction returns.
     */
    lateinit var foregroundView: GBRelativeLayout
    lateinit var imageContainer: FrameLayout
    lateinit var imageView: GBImageView
    lateinit var infosContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var outOfStockTextView: GBTextView
    lateinit var quantityContainer: LinearLayout
    lateinit var quantityTextView: GBTextView
    lateinit var priceContainer: FlexboxLayout
    lateinit var strikePriceTextView: GBTextView
    lateinit var priceTextView: GBTextView
    lateinit var separatorView: View

    /**
     * Stays null until initUI runs; the pre-draw listener writes the cell height through it.
     */
    private var mViewModel: BagReminderViewModel? = null

    init
    {
        // attachToRoot is true, so the inflated views become children of this view and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_item_cell, this, true)
        foregroundView = findViewById(R.id.view_foreground)
        imageContainer = findViewById(R.id.view_image_container)
        imageView = findViewById(R.id.view_iv_image)
        infosContainer = findViewById(R.id.view_infos_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        outOfStockTextView = findViewById(R.id.view_tv_out_of_stock)
        quantityContainer = findViewById(R.id.view_container_quantity)
        quantityTextView = findViewById(R.id.view_tv_quantity)
        priceContainer = findViewById(R.id.view_price_container)
        strikePriceTextView = findViewById(R.id.view_tv_strike_price)
        priceTextView = findViewById(R.id.view_tv_price)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    fun initUI(uiParams: BagReminderItemUIParams)
    {
        // The view model is keyed by section id, so cells of the same section in the same activity
        // share one instance. The cast fails if the view's context is not a FragmentActivity.
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(uiParams.mSectionId, BagReminderViewModel::class.java)

        foregroundView.setIsRtl(Settings.getGbsettingsSectionsIsrtl(uiParams.mSectionId))

        val padding = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        foregroundView.setPadding(padding, padding, padding, padding)
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        quantityTextView.setGBSettingsFont(uiParams.salePriceFont)
        subtitleTextView.setGBSettingsFont(uiParams.subtitleFont)
        strikePriceTextView.setGBSettingsFont(uiParams.strikePriceFont)
        // Both price views are forced left-to-right so formatted amounts read the same when the
        // section is right-to-left.
        strikePriceTextView.textDirection = View.TEXT_DIRECTION_LTR
        priceTextView.setGBSettingsFont(uiParams.salePriceFont)
        priceTextView.textDirection = View.TEXT_DIRECTION_LTR
        separatorView.setBackgroundColor(uiParams.separatorColor)

        // The double-bang throws if subtitleFont or its size is null, so the params must come from
        // generateParameters. TextView.setTextSize(Float) takes scaled pixels.
        outOfStockTextView.setTextSize(uiParams.subtitleFont?.size!!.toFloat())

        val layoutParams = imageView.layoutParams
        // SQUARE and RATIO_43 take the height from the image-width dimension. PORTRAIT uses 1.5
        // times the layout width already set on the image, so a width of 100 px gives a height of
        // 150. Any other format, or null, keeps the inflated height.
        when(uiParams.thumbFormat)
        {
            ThumbFormat.SQUARE, ThumbFormat.RATIO_43 -> layoutParams.height = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_image_width)
            ThumbFormat.PORTRAIT -> layoutParams.height = (layoutParams.width * 1.5).toInt()
            else -> {}
        }
        // Assigning the params back makes the view request a new layout with the new height.
        imageView.layoutParams = layoutParams

        // The container gets a rounded rectangle in the separator color, with the radius taken
        // from the thumbnail shape so it frames the image.
        imageContainer.background = UiUtils.createRectangleBackground(0, uiParams.mThumbShape.getRadiusBasedOnType(true), uiParams.separatorColor)
        imageView.setGBSettingsShape(uiParams.mThumbShape)

        // The listener runs before each draw. While the measured height is still 0 it stays
        // registered. At the first positive height it stores that value in the view model's
        // itemCellHeight and removes itself, so the height is reported only once. Returning true
        // lets the draw go ahead.
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener
        {
            override fun onPreDraw(): Boolean
            {
                if (measuredHeight > 0)
                {
                    mViewModel?.itemCellHeight?.value = measuredHeight
                    viewTreeObserver.removeOnPreDrawListener(this)
                }
                return true
            }
        })
    }

    /**
     * The price is always shown. The strike price is shown only when it is above 0.0. For example,
     * price 19.99 with strike 0.0 hides the strike view, while strike 24.99 shows it crossed out.
     * The strike-through flag is ORed into the existing paint flags, so the other flags are kept.
     */
    fun setPrice(price: Double, strikePrice: Double)
    {
        priceContainer.visibility = View.VISIBLE
        priceTextView.setText(CommerceUtils.getFormattedPrice(price))
        priceTextView.visibility = View.VISIBLE
        if (strikePrice > 0.0)
        {
            strikePriceTextView.visibility = View.VISIBLE
            strikePriceTextView.setText(CommerceUtils.getFormattedPrice(strikePrice))
            strikePriceTextView.paintFlags = strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        else
        {
            strikePriceTextView.visibility = View.GONE
        }
    }

    /**
     * The setters are private, so these values are filled only by generateParameters.
     */
    class BagReminderItemUIParams : CommonListCellBaseUIParameters()
    {
        var salePriceFont: GBSettingsFont? = null
            private set
        var strikePriceFont: GBSettingsFont? = null
            private set
        var titleFont: GBSettingsFont? = null
            private set
        var subtitleFont: GBSettingsFont? = null
            private set
        private var backgroundColor: Int = 0
        var thumbFormat: ThumbFormat? = null
            private set
        var separatorColor: Int = 0
            private set

        /**
         * Every value is read for the COMMERCE_BAG design type. The method returns this, so its
         * result can go straight into initUI.
         */
        override fun generateParameters(sectionId: String): BagReminderItemUIParams
        {
            super.generateParameters(sectionId)

            salePriceFont = DesignSettings.getGbsettingsSectionsDesignItemSalepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            strikePriceFont = DesignSettings.getGbsettingsSectionsDesignItemStrikepricefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            titleFont = DesignSettings.getGbsettingsSectionsDesignItemTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            thumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
            backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
            separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)
            // mThumbShape is inherited. initUI uses it for the container's corner radius and for
            // the image's shape.
            mThumbShape = DesignSettings.getGbsettingsSectionsDesignShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)

            return this
        }
    }
}
