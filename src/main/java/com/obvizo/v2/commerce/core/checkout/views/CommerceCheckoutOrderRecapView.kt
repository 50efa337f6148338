/*
 * Shows the checkout order recap: a price breakdown (subtotal, shipping, included taxes, discount,
 * total), a promo code entry and an optional one-click pay button. Construction inflates the
 * layout and binds the child views. initUI(section) must then run to style them from the section's
 * design settings, set the fixed labels and wire the observer and click handlers.
 * updateContent(order) fills in the amounts for each order and shows or hides rows, and a null
 * order hides the whole view. Promo code and one-click actions are forwarded to mViewModel, which
 * comes from CommerceCheckoutBaseView.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPriceLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPromoteCodeContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils.addOpacity
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutFree
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOneClickPay
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOrder
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOrderShipping
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOrderShippingTaxIncl
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutOrderSubtotal
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutPromotionLabel
import com.obvizo.v2.core.data.languages.Languages.getCommerceCheckoutTotal
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosApplybutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOneclickbutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSalepricefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignSeparatorcolor
import com.obvizo.v2.data.Settings

class CommerceCheckoutOrderRecapView : CommerceCheckoutBaseView {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Log tag used by onApplyPromoCodeClick.
     */
    val TAG = "CommerceCheckoutOrderRecapView"

    /**
     * Read from the section settings in initUI, then passed to the title container, every price
     * line and the promo code container so they share one layout direction.
     */
    private var mIsRtl = false

    var viewContainer: LinearLayout
    var oneClickPayBtn: GBButtonIcon
    var titleContainer: GBLinearLayout
    var titleTextView: GBTextView
    var costsListContainer: LinearLayout
    var subTotalContainer: CommerceCheckoutPriceLineView
    var shippingContainer: CommerceCheckoutPriceLineView
    var includedTaxesContainer: CommerceCheckoutPriceLineView
    var discountContainer: CommerceCheckoutPriceLineView
    var separatorView: FrameLayout
    var totalContainer: CommerceCheckoutPriceLineView
    var promoCodeContainer: CommerceCheckoutPromoteCodeContainer

    /**
     * Inflates the recap layout attached to this view and binds each child by id, so every field
     * below is assigned before initUI or updateContent can use it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_recap_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        oneClickPayBtn = findViewById(R.id.view_btn_oneclick_pay)
        titleContainer = findViewById(R.id.view_tv_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        costsListContainer = findViewById(R.id.view_list_costs_containers)
        subTotalContainer = findViewById(R.id.view_recap_subtotal_container)
        shippingContainer = findViewById(R.id.view_recap_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_recap_taxes_incl_container)
        discountContainer = findViewById(R.id.view_recap_discount_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_recap_total_container)
        promoCodeContainer = findViewById(R.id.view_promotecode_container)
    }

    /**
     * Must run before updateContent, since it sets the fonts and the fixed left-hand labels that
     * updateContent does not touch; super.initUI runs first.
     */
    override fun initUI(section: String?) {
        super.initUI(section)


        mIsRtl = Settings.getGbsettingsSectionsIsrtl(section)
        titleContainer!!.setIsRtl(mIsRtl)
        // Every design lookup in this method uses this design type with the given section.
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        // The background is the list background color with its configured opacity applied; the
        // same pair is passed again to the promo code container.
        setBackgroundColor(
            addOpacity(
                getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    section,
                    designType
                ), getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    section, designType
                )
            )
        )
        val gbsettingsSectionsDesignCheckoutInfosBlocktitlefont =
            getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                section,
                designType
            )
        val gbsettingsSectionsDesignCheckoutInfosSubtitlefont =
            getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                section,
                designType
            )
        val gbsettingsSectionsDesignCheckoutInfosSalepricefont =
            getGbsettingsSectionsDesignCheckoutInfosSalepricefont(
                section,
                designType
            )
        val separatorColor = getGbsettingsSectionsDesignSeparatorcolor(section, designType)

        separatorView!!.setBackgroundColor(separatorColor)

        oneClickPayBtn.styleButtonWithLevel(
            1,
            getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(section, designType)
        )
        oneClickPayBtn.setText(getCommerceCheckoutOneClickPay())
        // Hidden by default; only the observer below can make it visible.
        oneClickPayBtn.visibility = View.GONE
        // The observer is registered with the context cast to LifecycleOwner, so this view must be
        // built with a context that is one or the cast throws. Each call to initUI registers
        // another observer.
        mViewModel?.let { viewModel ->
            viewModel.mIsOneClickEnabledLiveData?.let { isOneclickAllowedLiveData ->
                isOneclickAllowedLiveData.observe(context as LifecycleOwner, Observer {
                    it?.let { isOneclickAllowed ->
                        if (oneClickPayBtn.visibility == View.VISIBLE || isOneclickAllowed && mViewModel?.mIsOneClickAbleToDisplay?.value!!)
                        {
                            oneClickPayBtn!!.isEnabled = isOneclickAllowed
                            oneClickPayBtn!!.visibility = View.VISIBLE
                        }
                    } ?: run {
                        // A null emission hides the button.
                        oneClickPayBtn!!.visibility = View.GONE
                    }

                })
            }
        }
        // A click first selects the Stripe payment service by name and then starts a payment of
        // type CB_ONECLICK, so the selection is made before the payment call.
        oneClickPayBtn.setOnClickListener {
            mViewModel?.changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
            mViewModel?.executePayment(GBPaymentServicesInfo.PaymentType.CB_ONECLICK)
        }

        // Title
        titleTextView.setGBSettingsFont(gbsettingsSectionsDesignCheckoutInfosBlocktitlefont)
        titleTextView.text = getCommerceCheckoutOrder()

        // Every price line receives the same subtitle and sale-price fonts and the RTL flag. The
        // shipping line gets no label here because updateContent picks it for each order.
        subTotalContainer.run {
            initUI(
                gbsettingsSectionsDesignCheckoutInfosSubtitlefont,
                gbsettingsSectionsDesignCheckoutInfosSalepricefont,
                mIsRtl
            )
            tvLeftTextView.text = getCommerceCheckoutOrderSubtotal()
        }

        shippingContainer.initUI(
            gbsettingsSectionsDesignCheckoutInfosSubtitlefont,
            gbsettingsSectionsDesignCheckoutInfosSalepricefont,
            mIsRtl
        )

        includedTaxesContainer.run {
            initUI(
                gbsettingsSectionsDesignCheckoutInfosSubtitlefont,
                gbsettingsSectionsDesignCheckoutInfosSalepricefont,
                mIsRtl
            )
            // The taxes label text comes from CommerceUtils' tax mode string rather than a
            // language key.
            tvLeftTextView!!.text = CommerceUtils.getTaxesModeString()
        }

        totalContainer.run {
            initUI(
                gbsettingsSectionsDesignCheckoutInfosSubtitlefont,
                gbsettingsSectionsDesignCheckoutInfosSalepricefont,
                mIsRtl
            )
            tvLeftTextView.text = getCommerceCheckoutTotal()
        }

        discountContainer.run {
            initUI(
                gbsettingsSectionsDesignCheckoutInfosSubtitlefont,
                gbsettingsSectionsDesignCheckoutInfosSalepricefont,
                mIsRtl
            )
            tvLeftTextView.text = getCommerceCheckoutPromotionLabel()
        }

        // The promo container's text color comes from the text font, its hint color from the
        // subtitle font's color, and its normal color from the hint color setting.
        promoCodeContainer.initUI(
            CommerceCheckoutPromoteCodeContainer.UIParams(
                sectionId = section,
                backgroundColor = addOpacity(
                    getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                        section,
                        designType
                    ),
                    getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                        section, designType
                    )
                ),
                toggleColor = getGbsettingsSectionsDesignCheckoutInfosTogglecolor(
                    section,
                    designType
                ),
                selectedToggleColor = getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                    section, designType
                ),
                labelFont = getGbsettingsSectionsDesignCheckoutInfosTextfont(
                    section,
                    designType
                ),
                editTextColor = getGbsettingsSectionsDesignCheckoutInfosTextfont(
                    section,
                    designType
                ).color,
                editTextHintColor = getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                    section, designType
                ).color,
                editTextNormalColor = getGbsettingsSectionsDesignCheckoutInfosHintcolor(
                    section,
                    designType
                ),
                applyButtonSettings = getGbsettingsSectionsDesignCheckoutInfosApplybutton(
                    section,
                    designType
                ),
                isRtl = mIsRtl
            )
        )
        // Apply clicks in the promo container are routed to onApplyPromoCodeClick with the entered
        // code.
        promoCodeContainer.onApplyClickListener = this::onApplyPromoCodeClick
        // Without shipping taxes, the shipping row is removed and re-added, which moves it to the
        // last position among costsListContainer's children.
        if (!CommerceUtils.hasShippingTaxes()) {
            costsListContainer.removeView(shippingContainer)
            costsListContainer.addView(shippingContainer)
        }
    }

    /**
     * Logs the code and passes it to the view model's applyCoupon. Nothing is applied if
     * mViewModel is null.
     */
    fun onApplyPromoCodeClick(promoCode: String) {
        GBLog.d(TAG, "on applying promo code $promoCode")
        mViewModel?.applyCoupon(promoCode)
    }

    /**
     * Update view bill due to order change
     */
    fun updateContent(order: GBOrder?) {
        // A one-time read of the repository's current commerce infos; it may be null if nothing
        // has been loaded.
        val commerceInfos =
            CommerceRepository.getInstance().commerceInfos.value

        order?.let {
            visibility = View.VISIBLE

            subTotalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(it.subtotal) as String
            // A positive shipping cost shows the formatted amount, labelled "tax incl." only when
            // the shipping tax amount is above zero. For example, a cost of 5.0 with tax 0.83 uses
            // the tax-incl label, and with tax 0.0 the plain label. A zero or negative cost shows
            // the free text with the tax-incl label.
            if (it.shippingCost > 0.0) {
                shippingContainer.tvRightTextView.text =
                    CommerceUtils.getFormattedPrice(it.shippingCost)
                shippingContainer.tvLeftTextView.text =
                    if (it.pricingDetails.shipping.tax_amount > 0.0)
                        getCommerceCheckoutOrderShippingTaxIncl()
                    else getCommerceCheckoutOrderShipping()
            } else {
                shippingContainer.tvRightTextView.text = getCommerceCheckoutFree()
                shippingContainer.tvLeftTextView.text = getCommerceCheckoutOrderShippingTaxIncl()
            }

            // A null taxAmount maps to -1.0, so the row is hidden. A taxAmount of 0.0 still shows
            // the row with a formatted zero.
            includedTaxesContainer.visibility =
                if ((it.pricingDetails?.taxAmount ?: -1.0) >= 0.0) View.VISIBLE else View.GONE
            if ((it.pricingDetails?.taxAmount ?: -1.0) >= 0.0) {
                includedTaxesContainer.tvRightTextView.text =
                    CommerceUtils.getFormattedPrice(it.pricingDetails.taxAmount)
            }

            // The discount row is shown only for a positive discount, but its text is always set.
            // For example, a discount of 3.5 becomes "-" followed by the formatted 3.5.
            discountContainer.visibility = if (it.discount > 0.0) View.VISIBLE else View.GONE

            discountContainer.tvRightTextView.text =
                "-" + CommerceUtils.getFormattedPrice(it.discount)
            totalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(it.total)

            // The promo entry is hidden only when commerce infos are loaded and report no discount
            // codes; null infos leave it visible.
            if (commerceInfos != null && !commerceInfos.discountsCodeAvailable) {
                promoCodeContainer.visibility = View.GONE
            } else {
                promoCodeContainer.visibility = View.VISIBLE
            }
            // This decides the shipping row's visibility after its texts were set above, so an
            // order without shipping methods hides the row whatever its cost.
            if (it.hasShippingMethods()) {
                shippingContainer.visibility = View.VISIBLE
            } else {
                shippingContainer.visibility = View.GONE
            }


        } ?: kotlin.run {
            // With no order, the whole recap is hidden; the row contents keep their previous
            // values.
            visibility = View.GONE
        }
    }


}
