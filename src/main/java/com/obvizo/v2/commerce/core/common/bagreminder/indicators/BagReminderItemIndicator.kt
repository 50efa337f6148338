/*
 * Binds one GBBagVariant to a BagReminderItemView row of a recycler list. getViewCell builds a
 * plain view, initCell applies per-section UI parameters, and refreshCell fills in the image,
 * option text, title, quantity, price and stock state from the variant. refreshCell sets the row's
 * alpha twice, first from the offline flag and then again in the stock branch, so the stock branch
 * decides the final value. The image greying runs later still, in the image loader's success
 * callback.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderItemView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages

class BagReminderItemIndicator(dataObject: GBBagVariant) :
        GBRecyclerViewIndicator<BagReminderItemView, GBBagVariant, BagReminderItemView.BagReminderItemUIParams>(dataObject) {

    /**
     * A new parameters object is built from the section id on every call. Nothing is cached here.
     */
    override fun getUIParameters(sectionId: String): BagReminderItemView.BagReminderItemUIParams {
        return BagReminderItemView.BagReminderItemUIParams().generateParameters(sectionId)
    }

    override fun getViewCell(context: Context, parent: ViewGroup?): BagReminderItemView {
        return BagReminderItemView(context)
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }

    override fun initCell(gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>, uiParameters: BagReminderItemView.BagReminderItemUIParams) {
        gbRecyclerViewHolder.view.initUI(uiParameters)
    }

    override fun refreshCell(
            gbRecyclerViewHolder: GBRecyclerViewHolder<BagReminderItemView>,
            adapter: GBBaseRecyclerAdapter,
            uiParameters: BagReminderItemView.BagReminderItemUIParams,
            posInSection: Int,
            indexInArray: Int
    ) {
        // Image
        if ((objectData as GBBagVariant).variant.media != null) {
            gbRecyclerViewHolder.view.imageContainer.visibility = View.VISIBLE
            // The thumbnail URL uses the section's thumb format at quarter-screen width.
            val thumbUrl = (objectData as GBBagVariant).variant.media.getMediaUrl(uiParameters.thumbFormat, CommonConstants.ImageSize.QUARTERSCREEN_WIDTH)
            DataManager.instance().loadItemFocalImage(thumbUrl, gbRecyclerViewHolder.view.imageView, uiParameters.mDefaultBitmap, true, true, false, object : DataManager.OnLoadItemImageListener {
                override fun onImageLoadedFailed() {}
                override fun onImageLoadedSuccess() {
                    // Grey out the image if not in stock
                    if (!(objectData as GBBagVariant).variant.hasStock()) {
                        // This dims only the loaded drawable, so the default bitmap shown on
                        // failure is left unchanged. 255 * 0.5f is 127.5, and toInt truncates it
                        // to 127. The row alpha is also 0.6 for out-of-stock items, so the image
                        // ends up at about 0.3 overall.
                        gbRecyclerViewHolder.view.imageView.drawable.alpha = (255 * 0.5f).toInt()
                    }
                }
            })
        } else {
            gbRecyclerViewHolder.view.imageContainer.visibility = View.GONE
        }

        // Description
        if (Utils.isStringValid((objectData as GBBagVariant).variant.optionsText)) {
            gbRecyclerViewHolder.view.subtitleTextView.visibility = View.VISIBLE
            // The branch is chosen by optionsText alone. In RTL the RTL string is displayed even
            // though only the LTR one was checked.
            val description = if (uiParameters.mIsRtl) (objectData as GBBagVariant).variant.selectedOptionsTextInRTL else (objectData as GBBagVariant).variant.optionsText
            gbRecyclerViewHolder.view.subtitleTextView.text = description
        } else {
            gbRecyclerViewHolder.view.subtitleTextView.visibility = View.GONE
        }

        // Title
        gbRecyclerViewHolder.view.titleTextView.maxLines = 2
        // The title is capped at two lines.
        gbRecyclerViewHolder.view.titleTextView.text = (objectData as GBBagVariant).variant.product.title

        // Quantity
        gbRecyclerViewHolder.view.quantityTextView.text = "x${(objectData as GBBagVariant).quantity}"

        //Alpha
        if ((objectData as GBBagVariant).isOffline) {
            // The stock check below runs later and keeps this dimmed alpha for offline rows
            // that are in stock.
            gbRecyclerViewHolder.view.alpha = 0.6f
        } else {
            // Both branches set alpha explicitly, so the value from a previous bind never carries
            // over.
            gbRecyclerViewHolder.view.alpha = 1.0f
        }

        // Requests a redraw so the new alpha shows at once.
        gbRecyclerViewHolder.view.invalidate()

        // Price
        val itemTotalPrice = (objectData as GBBagVariant).totalPrice
        val itemTotalStrikePrice = (objectData as GBBagVariant).totalStrikePrice
        // The view receives line totals (unit price times quantity) rather than unit prices.
        // setPrice decides how the strike price is shown.
        gbRecyclerViewHolder.view.setPrice(itemTotalPrice, itemTotalStrikePrice)

        // Enable/Disable cell if out of stock
        if (!(objectData as GBBagVariant).variant.hasStock()) {
            gbRecyclerViewHolder.view.outOfStockTextView.visibility = View.VISIBLE
            gbRecyclerViewHolder.view.outOfStockTextView.text = Languages.getCommerceBagOutOfStock()
            gbRecyclerViewHolder.view.quantityContainer.visibility = View.GONE
            gbRecyclerViewHolder.view.priceContainer.visibility = View.GONE
            // An out-of-stock row is always 0.6, whether or not it is offline. Its price and
            // quantity are hidden, and only the out-of-stock label shows.
            gbRecyclerViewHolder.view.alpha = 0.6f
        } else {
            gbRecyclerViewHolder.view.outOfStockTextView.visibility = View.GONE
            gbRecyclerViewHolder.view.quantityContainer.visibility = View.VISIBLE
            gbRecyclerViewHolder.view.priceContainer.visibility = View.VISIBLE
            // Final alpha for an in-stock row: online gives 1, offline gives 0.6.
            gbRecyclerViewHolder.view.alpha = if ((objectData as GBBagVariant).isOffline) 0.6f else 1f
        }

        // Separator
        if (posInSection == adapter.itemCount - 1) {
            // The row hides its separator only when it is the last in the adapter. For example,
            // with 4 items, posInSection 3 hides it. No row sets the separator back to visible
            // here.
            gbRecyclerViewHolder.view.separatorView.visibility = View.GONE
        }
    }
}
