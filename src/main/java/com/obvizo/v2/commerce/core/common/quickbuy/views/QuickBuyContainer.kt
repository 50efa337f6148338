/*
 * Provides a one-tap add-to-cart button with a loading spinner for a single variant. initUI styles
 * the button, wires its click and subscribes to the live bag. For variants without option values,
 * the bag observer keeps hasMoreStock and the enabled state in step with the bag's stock. A click
 * on such a variant adds one unit through the repository and shows the loading state until the
 * request callback runs. A variant with option values opens a popup instead. setIsLoading reads
 * hasMoreStock, so once loading ends the button's enabled state follows the last stock result.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.common.quickbuy.QuickBuyPopupManager
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.commerce.data.types.BagActionType
import com.obvizo.v2.modules.commerce.data.types.BagRequestType

@SuppressLint("ObvizoViewConstructorsNotSupportedRegexRule")
class QuickBuyContainer : RelativeLayout {

    lateinit var buyButton: GBButtonIcon

    lateinit var progressBar: ProgressBar
    /**
     * Last stock result from the bag observer. It starts true, so the button is enabled before any
     * bag arrives, and it is updated only for variants without option values.
     */
    var hasMoreStock = true
    // The bag observer of the last bind, removed before the next bind adds its own.
    private var bagObserver: Observer<GBBag?>? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.quick_buy_container, this, true)

        buyButton = findViewById(R.id.quick_buy_button)

        progressBar = findViewById(R.id.view_progress_bar_loading)
    }

    /**
     * Mirrors the container's enabled state onto the button and dims the button to 40% opacity
     * when it is disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buyButton.isEnabled = enabled
        buyButton.alpha = if (enabled) 1f else 0.4f
    }

    fun initUI(uiParams: UIParams, variant: GBVariant) {
        GBButtonGlobalStyleHelper.startHelperButton(buyButton).styleButtonWithLevel(
            2,
            uiParams.quickBuyButtonSettings
        )

        buyButton.text = Languages.getCommerceQuickBuyAddToCart()
        buyButton.getTextView().maxLines = 1
        buyButton.getTextView().ellipsize = TextUtils.TruncateAt.END

        buyButton.setOnClickListener {
            // Variants without option values can be added directly; any other variant needs the
            // popup so its options can be chosen.
            if (variant.option_values.isEmpty()) {
                // A local value read at click time, separate from the field. A null bag gives
                // false, so nothing is added.
                val hasMoreStock =
                    CommerceRepository.getInstance().bagRepository.getGbBagLive().value?.hasVariantMoreStock(variant.id) == true
                if (hasMoreStock) {
                    if (StatsManager.getInstance().commerceStatsManager != null) {
                        StatsManager.getInstance().commerceStatsManager!!.trackCartEvent(
                            variant,
                            1L, BagActionType.ADD
                        )
                    }
                    // Disables the button and shows the spinner until the request callback resets
                    // it.
                    setIsLoading(true)
                    CommerceRepository.getInstance()
                        .addToCartRequest(
                            variant, 1,
                            1, BagRequestType.PUT,
                            false, BagActionType.ADD
                        ) {
                            (buyButton.context as Activity).runOnUiThread {
                                // View state must change on the main thread, so the reset runs
                                // through runOnUiThread, which requires the button's context to be
                                // an Activity.
                                setIsLoading(false)
                            }
                        }
                }
            } else {
                QuickBuyPopupManager.initalizePopup(
                    buyButton.context,
                    uiParams.sectionId,
                    variant.product.id,
                    variant.id
                )
            }
        }

        val bagLive = CommerceRepository.getInstance().bagRepository.getGbBagLive()
        // Without this, an earlier variant's observer would keep overwriting the stock flag and
        // enabled state set for the current variant.
        bagObserver?.let { bagLive.removeObserver(it) }
        val observer = Observer<GBBag?> { gbBag ->
            if (gbBag != null) {
                if (variant.option_values.isEmpty()) {
                    // True only when the variant has stock and the bag allows more of it. A null
                    // bag leaves both values unchanged.
                    hasMoreStock = variant.hasStock() && gbBag.hasVariantMoreStock(variant.id)
                    isEnabled = variant.hasStock() && gbBag.hasVariantMoreStock(variant.id)
                }
            }
        }
        bagObserver = observer
        bagLive.observe(this.context as LifecycleOwner, observer)
        // Sets the enabled state from hasMoreStock and restores the label, clearing any loading
        // state left from an earlier bind.
        setIsLoading(false)
    }

    fun setIsLoading(isLoading: Boolean) {
        isEnabled =
            if (isLoading) false
            else hasMoreStock
        // The label is emptied while loading and the localized text is put back afterwards.
        buyButton.text = if (isLoading) "" else Languages.getCommerceQuickBuyAddToCart()
        // The spinner shows only while loading and while the button itself is visible.
        progressBar.visibility =
            if (isLoading && buyButton.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }
}
