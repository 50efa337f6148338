/*
 * Builds one slide of a catalog slideshow widget. Each constructor inflates the cell layout into
 * the inherited mContent container and caches its child views in the lateinit fields. The nested
 * CatalogSlideshowCellUIparams reads a widget's settings, and initUI then applies them to those
 * cached views. generateWidgetParameters must run on the parameters object before initUI gets it,
 * because initUI reads the lateinit noStockFont and Kotlin throws
 * UninitializedPropertyAccessException if it is read before being set.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.R as GBR
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters
import com.obvizo.v2.core.widgets.WidgetsSettings
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class WCatalogSlideshowCell : WidgetCommonCell {
    lateinit var effectContainer: FrameLayout
    lateinit var thumbnailImageView: GBImageView
    lateinit var infosContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var cellButton: GBButtonIcon
    lateinit var soldOutTextView: GBTextView

    constructor(context: Context) : super(context) {
        // Passing attachToRoot as true adds the inflated views to mContent. This must happen
        // before the findViewById calls below, because those ids exist only in the inflated
        // layout.
        LayoutInflater.from(`getContext`()).inflate(R.layout.widget_catalog_slideshow_cell, mContent,
            /* attachToRoot = */ true)
        this.effectContainer = this.findViewById<FrameLayout>(R.id.view_effect_container)
        this.thumbnailImageView = this.findViewById<GBImageView>(R.id.view_widget_cell_thumbnail)
        this.infosContainer = this.findViewById<LinearLayout>(R.id.view_widget_cell_infos_container)
        this.titleTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_title)
        this.subtitleTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_subtitle)
        this.cellButton = this.findViewById<GBButtonIcon>(R.id.view_widget_cell_button)
        this.soldOutTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_sold_out_label)
    }

    /**
     * Repeats the same inflation and view lookups as the one-argument constructor, so a layout or
     * id change has to be made in all three constructors.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(`getContext`()).inflate(R.layout.widget_catalog_slideshow_cell, mContent,
            /* attachToRoot = */ true)
        this.effectContainer = this.findViewById<FrameLayout>(R.id.view_effect_container)
        this.thumbnailImageView = this.findViewById<GBImageView>(R.id.view_widget_cell_thumbnail)
        this.infosContainer = this.findViewById<LinearLayout>(R.id.view_widget_cell_infos_container)
        this.titleTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_title)
        this.subtitleTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_subtitle)
        this.cellButton = this.findViewById<GBButtonIcon>(R.id.view_widget_cell_button)
        this.soldOutTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_sold_out_label)
    }

    /**
     * Third copy of the inflation and lookup sequence, for the style-attribute variant.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(`getContext`()).inflate(R.layout.widget_catalog_slideshow_cell, mContent,
            /* attachToRoot = */ true)
        this.effectContainer = this.findViewById<FrameLayout>(R.id.view_effect_container)
        this.thumbnailImageView = this.findViewById<GBImageView>(R.id.view_widget_cell_thumbnail)
        this.infosContainer = this.findViewById<LinearLayout>(R.id.view_widget_cell_infos_container)
        this.titleTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_title)
        this.subtitleTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_subtitle)
        this.cellButton = this.findViewById<GBButtonIcon>(R.id.view_widget_cell_button)
        this.soldOutTextView = this.findViewById<GBTextView>(R.id.view_widget_cell_sold_out_label)
    }

    /**
     * Left empty because every constructor already looks up and stores the child views itself.
     */
    override fun findViews() {
    }

    /**
     * These getters hand out the cached child views so other code can bind product data, such as
     * the image and texts, into the cell.
     */
    fun getViewButton(): GBButtonIcon {
        return this.cellButton
    }

    fun getViewImageThumbnail(): GBImageView {
        return this.thumbnailImageView
    }

    fun getViewTextSubtitle(): GBTextView {
        return this.subtitleTextView
    }

    fun getViewTextTitle(): GBTextView {
        return this.titleTextView
    }

    /**
     * Styles the cell from settings only and binds no product data. It starts with the base class
     * setup and then overrides fonts, width, alignment, button and image effect.
     */
    fun initUI(uiParameters: CatalogSlideshowCellUIparams) {
        super.initUI(uiParameters)
        titleTextView.setGBSettingsFont(uiParameters.mTitleFont)
        subtitleTextView.setGBSettingsFont(uiParameters.mSubtitleFont)

        var margin = mContent.getLayoutParams() as FrameLayout.LayoutParams

        // The content width is the full screen width less both side margins. For example, a 1080
        // px screen with 32 px margins on each side gives 1080 - 32 - 32 = 1016 px.
        margin.width =
            UiUtils.getScreenWidth(getContext()) - uiParameters.mMarginLeft - uiParameters.mMarginRight
        mContent.setLayoutParams(margin)

        invalidate()


        val gravity = uiParameters.horizontalAlign.getGravityRTL()
        // Only the centred case changes gravity. Left and right alignments keep whatever gravity
        // the layout file gives these views.
        if (gravity == Gravity.CENTER_HORIZONTAL) {
            infosContainer.setGravity(Gravity.CENTER)
            titleTextView.setGravity(Gravity.CENTER)
            subtitleTextView.setGravity(Gravity.CENTER)
            this@WCatalogSlideshowCell.soldOutTextView.setGravity(Gravity.CENTER)
        }

        // Only left and right padding is set, both from the shared widget padding dimension. Top
        // and bottom padding are zero.
        infosContainer.setPadding(
            resources.getDimensionPixelOffset(GBR.dimen.widget_common_padding), 0,
            resources.getDimensionPixelOffset(GBR.dimen.widget_common_padding), 0
        )

        // Text alignment is applied separately from gravity. A non-centred setting still takes
        // effect through these calls.
        titleTextView.setTextAlignment(uiParameters.textAlignment)

        subtitleTextView.setTextAlignment(uiParameters.textAlignment)

        cellButton.setText(uiParameters.buttonTitle)
        cellButton.setBackgroundResource(GBR.drawable.edit_text_rounded_border)
        // Button style level 2
        cellButton.styleButtonWithLevel(2, uiParameters.actionButtonSettings)
        // GONE rather than INVISIBLE, so a hidden button also gives up its space in the layout.
        cellButton.setVisibility(if ((uiParameters.buttonDisplay)) View.VISIBLE else View.GONE)

        // Both the inner content and the inherited widget content are made transparent, so neither
        // paints its own background over the cell.
        mContent.setBackgroundColor(Color.TRANSPARENT)
        mWidgetContent.setBackgroundColor(Color.TRANSPARENT)

        // 1: gradient overlay, 2: black overlay
        when (uiParameters.mEffectImage) {
            // Effect 1 fills the effect container with a gradient built from the widget's gradient
            // settings and dims the thumbnail to 50% opacity.
            1 -> {
                effectContainer.setBackground(
                    UiUtils.generateGradientBackground(
                        uiParameters.mGrandient
                    )
                )
                thumbnailImageView.setAlpha(0.5f)
            }

            // Effect 2 uses a plain black background with the same 50% thumbnail dimming.
            2 -> {
                effectContainer.setBackgroundColor(Color.BLACK)
                thumbnailImageView.setAlpha(0.5f)
            }

            else -> {}
        }

        // The sold-out label gets its localized text and font here but is hidden at the end of
        // this method. Other code has to make it visible for out-of-stock products.
        this@WCatalogSlideshowCell.soldOutTextView.setText(Languages.getCommerceProductNoStock())

        this@WCatalogSlideshowCell.soldOutTextView.setGBSettingsFont(uiParameters.noStockFont)

        this@WCatalogSlideshowCell.soldOutTextView.setTextAlignment(uiParameters.textAlignment)
        this@WCatalogSlideshowCell.soldOutTextView.setGravity(this@WCatalogSlideshowCell.soldOutTextView.getGravity())
        this@WCatalogSlideshowCell.soldOutTextView.setVisibility(View.GONE)
    }

    /**
     * Holds the settings for one widget. The defaults below apply until generateWidgetParameters
     * fills in the values for a specific widget id.
     */
    class CatalogSlideshowCellUIparams : WidgetCommonBaseUIParameters() {
        var horizontalAlign: HorizontalAlign = HorizontalAlign.LEFT
            private set
        var textAlignment: Int = View.TEXT_ALIGNMENT_TEXT_START
            private set

        private var mCellOpacity: Float = 1f
        private var mWidgetBackgroundOpacity: Float = 1f
        private var mCellBackgroundOpacity: Float = 1f
        /**
         * The button fields default to a fresh settings object, a fixed English title and hidden.
         * They keep these values until generateWidgetParameters replaces them.
         */
        var actionButtonSettings: GBSettingsButton = GBSettingsButton()
            private set
        var buttonTitle: String = "Buy now"
            private set

        var buttonDisplay: Boolean = false
            private set

        var mGrandient: GBSettingsGradient = GBSettingsGradient()
            private set
        /**
         * The default of 1 selects the gradient overlay in initUI's when block. Any value other
         * than 1 or 2 applies no effect.
         */
        var mEffectImage: Int = 1
            private set

        /**
         * Has no default. Only generateWidgetParameters assigns it, so any read before that call
         * throws.
         */
        lateinit var noStockFont: GBSettingsFont

        override fun generateWidgetParameters(
            sectionId: String,
            widgetId: String
        ): CatalogSlideshowCellUIparams {
            // The base parameters are filled first, and the widget-specific values below are then
            // added or overwritten.
            super.generateWidgetParameters(sectionId, widgetId)

            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId)
            textAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START)

            mCellOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)
            mWidgetBackgroundOpacity =
                WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId)
            mCellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId)

            //actions
            actionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId)
            buttonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId)
            buttonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId)

            mGrandient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId)
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId)


            noStockFont = WidgetsSettings.getGbsettingsWidgetsNoStockFont(widgetId)

            // Loads the fallback thumbnail bitmap into the inherited mDefaultBitmap field. It goes
            // through the shared DataManager instance, keyed by the widget's default thumbnail
            // image URL setting.
            mDefaultBitmap = DataManager
                .instance()
                .getSettingsBitmap(WidgetsSettings.getGbsettingsWidgetsDefaultthumbImageurl(widgetId))

            // Returns the same instance, so callers can create, fill and pass the parameters to
            // initUI in one expression.
            return this
        }
    }
}
