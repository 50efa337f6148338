/*
 * Shows the checkout totals block: subtotal, shipping, included taxes, promotion and total price
 * lines, a terms area, and the proceed button. The three constructors inflate the same layout and
 * bind every lateinit child field. iniUI then styles those children once, links the checkbox and
 * button to the view model, and observes loading, payment-method and form-editing LiveData to
 * restyle the button. updateContent fills the price lines from a GBOrder and can be called again
 * whenever the order changes. The proceed button is only dimmed when the order is not ready to
 * pay; its click handler still calls startPaymentFlow.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.annotation.SuppressLint
import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutOrderItemsTotalView : CommerceCheckoutBaseView {

    /**
     * Callers must subclass this type, and sectionId, textFont and subtitleFont must be assigned
     * before iniUI, or reading them throws UninitializedPropertyAccessException. separatorColor
     * must also be non-null by then, because iniUI unwraps it with !!.
     */
    abstract class UIParams: BaseUIParameters() {
        var isRtl: Boolean = false
        var checkoutButtonSettings: GBSettingsButton = GBSettingsButton()
        var separatorColor: Int? = null

        lateinit var sectionId: String
        lateinit var textFont: GBSettingsFont
        lateinit var subtitleFont: GBSettingsFont
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * findViewById can resolve them right away. Any change to these IDs has to be repeated in all
     * three constructors.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_order_total_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        subTotalContainer = findViewById(R.id.view_order_subtotal_container)
        shippingContainer = findViewById(R.id.view_order_shipping_container)
        includedTaxesContainer = findViewById(R.id.view_order_taxes_incl_container)
        promotionContainer = findViewById(R.id.view_order_promotion_container)
        separatorView = findViewById(R.id.view_separator)
        totalContainer = findViewById(R.id.view_order_total_container)
        tosTextView = findViewById(R.id.view_order_terms)
        acceptTosCheckbox = findViewById(R.id.view_accept_order_terms)
        proceedButton = findViewById(R.id.view_order_proceed_button)
    }

    /**
     * Every constructor assigns these fields, so they are ready before iniUI or updateContent
     * runs.
     */
    lateinit var viewContainer: GBLinearLayout
    lateinit var subTotalContainer: CommerceCheckoutPriceLineView
    lateinit var shippingContainer: CommerceCheckoutPriceLineView
    lateinit var includedTaxesContainer: CommerceCheckoutPriceLineView
    lateinit var promotionContainer: CommerceCheckoutPriceLineView
    lateinit var separatorView: FrameLayout
    lateinit var totalContainer: CommerceCheckoutPriceLineView
    lateinit var tosTextView: GBTextView
    lateinit var acceptTosCheckbox: CommerceCheckoutCheckboxView
    lateinit var proceedButton: GBButtonIcon

    /**
     * isOn must be non-null, or the !! throws NullPointerException, so a view model has to be
     * attached before any refresh. Only the opacity changes, to 1 when ready and 0.5 otherwise.
     */
    private fun changeProceedButtonState(isOn: Boolean?) {
        proceedButton.alpha = if (isOn!!) 1f else 0.5f
    }

    /**
     * Readiness is read from the view model on every call rather than cached, so each observer and
     * updateContent gets the current value.
     */
    private fun refreshProceedButtonState() {
        changeProceedButtonState(mViewModel?.isReadyToPay())
    }

    /**
     * Each listener and observer below is attached only if mViewModel is non-null at this point; a
     * null view model skips them without an error. Calling this method again registers the
     * observers a second time.
     */
    fun iniUI(uiParams: UIParams) {
        super.initUI(uiParams.sectionId)

        // Clears the top and bottom padding and keeps the horizontal padding.
        setPadding(paddingLeft, 0, paddingRight, 0)

        viewContainer.setIsRtl(uiParams.isRtl)
        subTotalContainer.initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
        subTotalContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderSubtotal()
        // The shipping label is left empty here because its text depends on the order;
        // updateContent sets it.
        shippingContainer.initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
        includedTaxesContainer.initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
        includedTaxesContainer.tvLeftTextView.text = CommerceUtils.getTaxesModeString()
        promotionContainer.initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
        promotionContainer.tvLeftTextView.text = Languages.getCommerceCheckoutPromotionLabel()
        totalContainer.initUI(uiParams.subtitleFont, uiParams.subtitleFont, uiParams.isRtl)
        totalContainer.tvLeftTextView.text = Languages.getCommerceCheckoutTotal()
        tosTextView.setGBSettingsFont(uiParams.textFont)
        tosTextView.setLinkTextColor(uiParams.textFont.color)
        // LinkMovementMethod makes the link spans in the terms text respond to taps.
        tosTextView.movementMethod = LinkMovementMethod.getInstance()
        tosTextView.setText(LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTermsLogged()),
                TextView.BufferType.SPANNABLE)

        // The toggle's selected colour fills both colour slots. The title is passed as an empty
        // string because the spannable terms text replaces it just below.
        val toggleCheckbox = CommerceCheckoutCheckboxView.UIParams(uiParams.sectionId, uiParams.textFont,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor( uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor( uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                uiParams.textFont.color, "", uiParams.isRtl)

        acceptTosCheckbox.initUI(toggleCheckbox)
        acceptTosCheckbox.titleTexView.setText(LoginV2Utils.getSpannableTerms(Languages.getCommerceCheckoutTerms()),
                TextView.BufferType.SPANNABLE)
        acceptTosCheckbox.titleTexView.setLinkTextColor(uiParams.textFont.color)
        acceptTosCheckbox.titleTexView.movementMethod = LinkMovementMethod.getInstance()

        // Ticking the box only updates the view model; the button's look changes only when
        // something else calls refreshProceedButtonState.
        acceptTosCheckbox.checkbox.setOnCheckedChangeListener { _, isChecked -> mViewModel?.updateTermsOfService(isChecked) }

        proceedButton.styleButtonWithLevel(1, uiParams.checkoutButtonSettings)
        proceedButton.text = Languages.getCommerceCheckoutProceed()
        proceedButton.setOnClickListener {
            mViewModel?.startPaymentFlow()
        }

        // The context must be a LifecycleOwner, or the cast throws ClassCastException. The
        // observers then live as long as that owner's lifecycle.
        mViewModel?.mIsLoading?.observe(context as LifecycleOwner) {
            refreshProceedButtonState()
        }

        mViewModel?.mPaymentMethodLiveData?.observe(context as LifecycleOwner) {
            // The OFFLINE payment type gets the validate-order label; any other type, or a null
            // value, gets the proceed label.
            proceedButton.text = if (it?.selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.OFFLINE) Languages.getCommerceCheckoutValidateOrder() else Languages.getCommerceCheckoutProceed()
            refreshProceedButtonState()
        }

        mViewModel?.mIsFormEditing?.observe(context as LifecycleOwner) {
            refreshProceedButtonState()
        }

        // Requires separatorColor to be set; a null value throws here.
        separatorView.setBackgroundColor(uiParams.separatorColor!!)

        // Without shipping taxes, the shipping line is moved right after the included taxes line
        if (!CommerceUtils.hasShippingTaxes()) {
            // The view is removed before the index is computed, so the index reflects the list
            // without it. For example, with children subtotal, shipping, taxes, the removal leaves
            // taxes at index 1, and shipping is reinserted at index 2.
            viewContainer.removeView(shippingContainer)
            viewContainer.addView(shippingContainer, viewContainer.indexOfChild(includedTaxesContainer) + 1)
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateContent(order: GBOrder, sectionId: String) {
        val commerceBaseInfos: GBCommerceBaseInfos? = CommerceRepository.getInstance().commerceInfos.value
        subTotalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.subtotal)

        // A positive shipping cost shows the formatted price, and pricingDetails must then be
        // non-null. For example, shippingCost 4.9 with a shipping tax_amount of 0.8 gets the
        // tax-included label. A cost of zero or less shows the "free" text instead.
        if (order.shippingCost > 0.0) {
            shippingContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.shippingCost)
            shippingContainer.tvLeftTextView.text = if (order.pricingDetails!!.shipping.tax_amount > 0.0)
                Languages.getCommerceCheckoutOrderShippingTaxIncl() else Languages.getCommerceCheckoutOrderShipping()

        } else {
            shippingContainer.tvRightTextView.text = Languages.getCommerceCheckoutFree()
            shippingContainer.tvLeftTextView.text = Languages.getCommerceCheckoutOrderShippingTaxIncl()
        }

        // Visibility depends only on whether the order has shipping methods, not on the cost
        // worked out above.
        shippingContainer.visibility = if (order.hasShippingMethods()) VISIBLE else GONE

        // The line is shown when a tax amount of zero or more exists. It is hidden only when
        // pricingDetails is null or the amount is negative.
        includedTaxesContainer.visibility = if (order.pricingDetails != null && order.pricingDetails!!.taxAmount >= 0f) VISIBLE else GONE
        if (order.pricingDetails != null && order.pricingDetails!!.taxAmount >= 0f) {
            includedTaxesContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.pricingDetails!!.taxAmount)
        }

        // The amount text is written even when the line is hidden. For example, a discount of 5.0
        // reads as "-" plus the formatted 5.0.
        promotionContainer.visibility = if (order.discount > 0.0) View.VISIBLE else View.GONE
        promotionContainer.tvRightTextView.text = "-" + CommerceUtils.getFormattedPrice(order.discount)

        totalContainer.tvRightTextView.text = CommerceUtils.getFormattedPrice(order.total)

        // Readiness can change along with the order, so the button's look is refreshed here too;
        // this needs an attached view model.
        refreshProceedButtonState()

        // Login state is checked on every call. Logged-in users see the plain terms text, while
        // guests see the acceptance checkbox, which feeds updateTermsOfService.
        if (GBApiUserManager.instance().isLoggedIn) {
            tosTextView.visibility = VISIBLE
            acceptTosCheckbox.visibility = GONE
        } else {
            tosTextView.visibility = GONE
            acceptTosCheckbox.visibility = VISIBLE
        }
    }
}
