/*
 * Binds one product variant into a slideshow cell inside a widget list. The recycler gets a
 * WCatalogSlideshowCell from getViewCell, applies UI parameters in initCell, then fills title,
 * summary, thumbnail, sold-out label and action button in refreshCell from the GBWidgetVariant
 * returned by getObjectData. The BaseUIParameters overloads only cast and forward to the
 * CommonListCellBaseUIParameters versions, which cast again to CatalogSlideshowCellUIparams, so
 * any other parameter type throws ClassCastException. Both the title and the button open the
 * product detail screen for this single variant.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.widgets.catalog.data.GBWidgetVariant
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogSlideshowCell
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FadeDisplayImagePlugin
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.widgets.GBWidgetItem
import com.obvizo.v2.core.widgets.WidgetBaseIndicator
import com.obvizo.v2.core.widgets.WidgetsSettings

/**
 * The widget product slideshow indicator
 */
class GBWidgetCatalogSlideshowIndicator(widgetItem: GBWidgetItem) : WidgetBaseIndicator(widgetItem) {

    /**
     * Narrows the stored data by cast, so a widget item holding anything but a GBWidgetVariant
     * throws ClassCastException here.
     */
    override fun getObjectData(): GBWidgetVariant = super.getObjectData() as GBWidgetVariant

    /**
     * Parameters are generated per section id and per widget id, so two slideshow widgets in one
     * section get separate parameters.
     */
    override fun getUIParameters(sectionId: String): CommonListCellBaseUIParameters =
        WCatalogSlideshowCell.CatalogSlideshowCellUIparams().generateWidgetParameters(sectionId, widgetItem.widgetId)

    override fun getViewCell(context: Context, parent: ViewGroup?): View = WCatalogSlideshowCell(context)

    override fun initCell(holder: GBRecyclerViewHolder<View>?, params: BaseUIParameters?) {
        initCell(
            holder,
            params as CommonListCellBaseUIParameters?
        )
    }

    fun initCell(holder: GBRecyclerViewHolder<View>?, params: CommonListCellBaseUIParameters?) {
        // A null holder, or an item view of another type, makes this cast throw.
        val view = holder?.itemView as WCatalogSlideshowCell
        val uiParams = params as WCatalogSlideshowCell.CatalogSlideshowCellUIparams
        view.initUI(uiParams)
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        defaultAdapter: GBBaseRecyclerAdapter?,
        params: BaseUIParameters?,
        currentItemSelect: Int,
        sectionPos: Int
    ) {
        refreshCell(
            holder,
            defaultAdapter,
            (params as CommonListCellBaseUIParameters?),
            currentItemSelect,
            sectionPos
        )
    }

    override fun refreshCell(
        holder: GBRecyclerViewHolder<View>?,
        defaultAdapter: GBBaseRecyclerAdapter?,
        params: CommonListCellBaseUIParameters?,
        currentItemSelect: Int,
        sectionPos: Int
    ) {
        super.refreshCell(holder, defaultAdapter, params, currentItemSelect, sectionPos)
        val view = holder?.itemView as WCatalogSlideshowCell
        // Reads through getObjectData, so the cast there applies.
        val mData = objectData
        val variant = mData.variant
        // A missing product gives an empty title, so a recycled cell shows no stale text from an
        // earlier item.
        val name: String = variant.product?.title ?: ""
        view.getViewTextTitle()?.let { textView ->
            textView.visibility = View.VISIBLE
            textView.text = name
            // On click, builds detail extras from the variant id, its product id and the widget's
            // section id, and passes this variant as the only entry of the variants list.
            textView.setOnClickListener { v2View ->
                CatalogProductDetailActivity.ProductDetailsDataExtra(
                    variant.id,
                    (variant.product as AbsCommerceBaseModel).id,
                    WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.widgetId)
                ).setVariants(
                    listOf(variant)
                ).apply {
                    CatalogProductDetailActivity.startActivity(v2View.context, this)
                }
            }
        }
        val summary: String = variant.product?.summary ?: ""
        view.getViewTextSubtitle()?.let { textView ->
            textView.visibility = View.VISIBLE
            textView.text = summary
        }
        val product = variant.product
        if (product != null) {
            val uiParams = params as WCatalogSlideshowCell.CatalogSlideshowCellUIparams
            // Only a viewWidth of exactly 1f requests FULLSCREEN_WIDTH. Any other width, for
            // example 0.5f, requests HALFSCREEN_WIDTH.
            val image = product.getMainThumbnail(
                uiParams.mThumbFormat,
                if (viewWidth == 1f) CommonConstants.ImageSize.FULLSCREEN_WIDTH else CommonConstants.ImageSize.HALFSCREEN_WIDTH
            )
            // Sets the URL, target view and fallback bitmap, enables the cache, adds focal-point
            // and fade plugins, and then starts the load with loadImage.
            GBImageLoader.init()
                .url(image)
                .displayInto(view.getViewImageThumbnail())
                .defaultBitmap(uiParams.mDefaultBitmap)
                .useCache()
                .addImagePlugin(FocalPointImagePlugin())
                .addImagePlugin(FadeDisplayImagePlugin())
                .loadImage()
        } else {
            // Clears the image so a recycled cell does not keep the previous product's picture.
            view.getViewImageThumbnail().setImageBitmap(null)
        }

        // When this setting is off, no click listener is attached here, and the button is hidden
        // below.
        if (WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.widgetId)) {
            view.getViewButton()?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener { v2View ->
                    CatalogProductDetailActivity.ProductDetailsDataExtra(
                        variant.id,
                        (
                                variant.product as
                                        AbsCommerceBaseModel
                                ).id,
                        WidgetsSettings.getGbsettingsWidgetsSectionid(
                            widgetItem.widgetId
                        )
                    ).setVariants(listOf(variant)).apply {
                        CatalogProductDetailActivity.startActivity(
                            v2View.context,
                            this
                        )
                    }
                }
            }
        }
        // Parameters are applied again after the content is bound, in the same way as initCell
        // applies them.
        view.initUI(params as WCatalogSlideshowCell.CatalogSlideshowCellUIparams)
        // The sold-out label is shown exactly when the variant has no stock.
        view.soldOutTextView.visibility =
            if (!variant.hasStock()) View.VISIBLE else View.GONE
        // This decides the button's final state and overrides the VISIBLE set above. The button
        // shows only with stock and the setting on; for example, setting on and no stock gives
        // GONE.
        view.getViewButton().visibility =
            if (!variant.hasStock() || !WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetItem.widgetId)) View.GONE else View.VISIBLE
    }
}
