/*
 * Binds one ordered product variant (a GBVariantOrder) to a CommerceCheckoutOrderItemView row in
 * the checkout list. Each base override casts the generic BaseUIParameters to
 * CommerceCheckoutOrderItemView.UIParameters and forwards to a typed overload. initCell styles the
 * row from DesignSettings, keyed by the section id given to the constructor. refreshCell fills the
 * title, prices, quantity, option text and thumbnail from the wrapped order item and from the
 * commerce infos held by CommerceRepository.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutOrderItemView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.data.DesignSettings

/**
 * mSectionId is used only in initCell, to look up the background colour and opacity.
 * getUIParameters uses its own sectionId argument instead.
 */
class CommerceCheckoutOrderItemIndicator(item: GBVariantOrder, private val mSectionId: String) :
    GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(item) {
    /**
     * Each call builds a new parameter object for the given section, and the indicator keeps no
     * copy of it.
     */
    @SuppressWarnings("VisibleForTests")
    override fun getUIParameters(sectionId: String): CommerceCheckoutOrderItemView.UIParameters {
        return CommerceCheckoutOrderItemView.UIParameters().generateParameters(sectionId)
    }

    /**
     * The view is built from the parent's context, and the separate context argument is not used.
     */
    override fun getViewCell(context: Context, parent: ViewGroup): CommerceCheckoutOrderItemView {
        return CommerceCheckoutOrderItemView(parent.context)
    }

    /**
     * Any BaseUIParameters that is not CommerceCheckoutOrderItemView.UIParameters throws
     * ClassCastException at this cast.
     */
    override fun initCell(holder: GBRecyclerViewHolder<View>, uiParameters: BaseUIParameters) {
        this.initCell(holder, uiParameters as CommerceCheckoutOrderItemView.UIParameters)
    }

    /**
     * The view applies its parameters first, and then the row background is painted over whatever
     * background initUI may have set.
     */
    fun initCell(
        holder: GBRecyclerViewHolder<View>,
        uiParameters: CommerceCheckoutOrderItemView.UIParameters
    ) {
        (holder.view as CommerceCheckoutOrderItemView).initUI(uiParameters)
        // Colour and opacity are both read for mSectionId under COMMERCE_BAG and passed together
        // to UiUtils.addOpacity, whose result becomes the background colour.
        val alpha = DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
            mSectionId,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        (holder.view as CommerceCheckoutOrderItemView).setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                    mSectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                ), alpha
            )
        )
    }

    /**
     * This uses the same cast-and-forward pattern as initCell, so the same ClassCastException rule
     * applies.
     */
    override fun refreshCell(
        rvh: GBRecyclerViewHolder<View>,
        adapter: GBBaseRecyclerAdapter,
        parameters: BaseUIParameters,
        position: Int,
        sectionPosition: Int
    ) {
        this.refreshCell(
            rvh,
            adapter,
            parameters as CommerceCheckoutOrderItemView.UIParameters,
            position,
            sectionPosition
        )
    }

    /**
     * objectData must be a GBVariantOrder. Quantity is shown with an "x" prefix, so a quantity of
     * 3 shows "x3". infoTextView is cleared before the options are read, so an item without
     * options never shows text left over from an earlier bind.
     */
    fun refreshCell(
        gbRecyclerViewHolder: GBRecyclerViewHolder<View>,
        gbBaseRecyclerAdapter: GBBaseRecyclerAdapter,
        uiParameters: CommerceCheckoutOrderItemView.UIParameters,
        position: Int,
        sectionPosition: Int
    ) {
        // The commerce infos are read once, when the row is bound, and passed to setPrice with the
        // total and strike prices. A later change to them shows only on the next refresh.
        val infos = CommerceRepository.getInstance().commerceInfos.value
        (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).titleTextView.text =
            (objectData as GBVariantOrder).product.title
        (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).setPrice(
            (objectData as GBVariantOrder).totalPrice,
            (objectData as GBVariantOrder).totalStrikePrice, infos
        )
        (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).quantityTextView.text =
            "x" + (objectData as GBVariantOrder).quantity
        (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).infoTextView.text = ""
        (objectData as GBVariantOrder).nameToValueOptionMap?.let {
            // For a null or empty option map, infoTextView stays empty.
            if (it.isNotEmpty()) {
                // The text is built from "key: value" pairs joined by " | ", in the map's
                // iteration order. For example, {Size=M, Color=Red} gives "Size: M | Color: Red",
                // or "Color: Red | Size: M" when mIsRtl is set.
                val stringBuilder = StringBuilder()
                // first stays true only for the first pair, so no separator is written before it.
                var first = true
                // Options are listed in reverse order for right-to-left layouts
                val optionSequence =
                    if (uiParameters.mIsRtl) it.entries.reversed()
                    else it.entries
                for (option in optionSequence) {
                    if (!first) {
                        stringBuilder.append(" | ")
                    }
                    stringBuilder.append(option.key)
                    stringBuilder.append(": ")
                    stringBuilder.append(option.value)
                    first = false
                }
                (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).infoTextView.text =
                    stringBuilder
            }
        }
        // Visibility is set in both branches. With media the container is shown and an image is
        // requested; without media it is set to GONE, so it takes no space.
        if ((objectData as GBVariantOrder).media != null) {
            (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).imageContainer.visibility =
                View.VISIBLE
            // The thumbnail URL uses the thumb format from the UI parameters at quarter-screen
            // width.
            val url = (objectData as GBVariantOrder).media.getMediaUrl(
                uiParameters.mThumbFormat,
                CommonConstants.ImageSize.QUARTERSCREEN_WIDTH
            )
            // Loading is handed to DataManager with itemImageView as the target and null as the
            // third argument.
            DataManager.instance().loadItemImage(
                url, (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).itemImageView, null
            )
        } else {
            (gbRecyclerViewHolder.view as CommerceCheckoutOrderItemView).imageContainer.visibility =
                View.GONE
        }
    }
}
