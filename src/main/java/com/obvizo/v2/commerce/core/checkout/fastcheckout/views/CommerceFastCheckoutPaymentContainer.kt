/*
 * Renders the payment-method step of a fast checkout as a titled list of radio options, or as a
 * bordered empty-state message when an order offers no payment methods. Every constructor inflates
 * the same layout and binds its views, initUI applies section design settings once, and
 * updateCheckoutOrder is then called with each new order. Each update rebuilds the radio list only
 * when the order's service names differ from those the radio group handler last stored, filtering
 * out methods whose payment module is not activated. A selection is then restored from the view
 * model, or the first valid method is picked when nothing is selected. The Stripe option's modify
 * button forwards to the view model's checkout callback.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutPaymentCreditCardView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.common.StripeUtils
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

/**
 * Views are bound by id from the inflated layout, so the ids must exist in that layout or
 * findViewById returns null into non-null fields.
 */
class CommerceFastCheckoutPaymentContainer : CommerceCheckoutBaseView {
    lateinit var titleContainer: GBLinearLayout

    lateinit var titleTextView: GBTextView

    lateinit var emptyContainer: FrameLayout

    lateinit var emptyMessageTextView: GBTextView

    lateinit var radioButtonsContainer: LinearLayout

    /**
     * Owns the radio option views inside radioButtonsContainer and remembers the last list of
     * service names, which drives the rebuild check in updateCheckoutOrder.
     */
    lateinit var radioGroupHandler: GBRadioGroupHandler

    lateinit var fragmentManager: FragmentManager

    /**
     * All three constructors have the same body; the handler is built last because it needs
     * radioButtonsContainer to be bound already, and any change here must be copied to the other
     * two.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        this.titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        this.titleTextView = findViewById(R.id.view_tv_title)

        this.emptyContainer = findViewById(R.id.view_empty_container)
        this.emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        this.radioButtonsContainer = findViewById(R.id.view_rd_btn_container)

        this.radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        this.titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        this.titleTextView = findViewById(R.id.view_tv_title)

        this.emptyContainer = findViewById(R.id.view_empty_container)
        this.emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        this.radioButtonsContainer = findViewById(R.id.view_rd_btn_container)

        this.radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)

        this.titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        this.titleTextView = findViewById(R.id.view_tv_title)

        this.emptyContainer = findViewById(R.id.view_empty_container)
        this.emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        this.radioButtonsContainer = findViewById(R.id.view_rd_btn_container)

        this.radioGroupHandler = GBRadioGroupHandler(radioButtonsContainer)
    }

    /**
     * Options are added in list order, and any method that fails isPaymentMethodValid gets no view
     * at all.
     */
    private fun addPaymentMethodsRadioButtons(mSectionId: String, params: CommerceCheckoutRadioButtonView.UIParams, paymentMethodsList: List<GBPaymentServicesInfo.PaymentType>) {
        paymentMethodsList.forEach { paymentMethod ->
            if (isPaymentMethodValid(paymentMethod)) {
                val view = generatePaymentRadio(params, paymentMethod)

                // The cast holds because generatePaymentRadio creates the credit-card subclass for
                // STRIPE and for no other type.
                if (paymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) {
                    (view as CommerceCheckoutPaymentCreditCardView).modifyButton.setOnClickListener {
                        displayModifyPaymentCard(mSectionId)
                    }
                }
                radioGroupHandler.addRadioButton(view)
            }
        }
    }

    /**
     * The service name is passed to setContent as the option's id, which is the same key
     * selectRadioButtonById receives in updateCheckoutOrder.
     */
    private fun generatePaymentRadio(params: CommerceCheckoutRadioButtonView.UIParams, paymentMethod: GBPaymentServicesInfo.PaymentType): CommerceCheckoutRadioButtonView {
        val paymentRadio: CommerceCheckoutRadioButtonView = if (paymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) CommerceCheckoutPaymentCreditCardView(context) else CommerceCheckoutRadioButtonView(context)
        paymentRadio.initUI(radioGroupHandler, params)
        paymentRadio.setContent(paymentMethod.serviceName, getPaymentMethodName(paymentMethod), null, null)
        paymentRadio.setIconDrawable(getPaymentMethodIcon(paymentMethod))

        return paymentRadio
    }

    /**
     * Collects option colors, shape and RTL flag from the section design settings into a single
     * parameter object shared by every option built in one rebuild.
     */
    private fun generatePaymentRadioUIParams(mSectionId: String, mainFont: GBSettingsFont, subtitleFont: GBSettingsFont): CommerceCheckoutRadioButtonView.UIParams {
        val optionBorderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG)
        val unselectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG)
        val selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG)
        val optionRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignType.COMMERCE_BAG)
        val toggleSelectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignType.COMMERCE_BAG)
        // The deselected toggle color is fixed here rather than read from design settings.
        val toggleDeselectedColor = Color.parseColor("#E0E0E0")
        val isRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId)
        val shape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, DesignType.COMMERCE_BAG)

        return CommerceCheckoutRadioButtonView.UIParams(
                mSectionID!!, mainFont, subtitleFont,
                optionBorderColor, unselectedBackgroundColor, selectedBackgroundColor, optionRadioColor,
                toggleSelectedColor, toggleDeselectedColor, isRtl, false, false, shape
        )
    }

    /**
     * ONECLICK and GPAY share one icon; types without a case, such as OFFLINE or SANDBOX, get a
     * null drawable.
     */
    private fun getPaymentMethodIcon(paymentMethod: GBPaymentServicesInfo.PaymentType): Drawable? {
        when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE ->
                return StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO ->
                return DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.PAYPAL ->
                return DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.ONECLICK, GBPaymentServicesInfo.PaymentType.GPAY ->
                return DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> return null
        }
    }

    /**
     * Types not listed, such as UNKNOWN, get an empty label; ONECLICK and GPAY share the same
     * label.
     */
    private fun getPaymentMethodName(paymentMethod: GBPaymentServicesInfo.PaymentType): String {
        when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> return Languages.getCommerceCheckoutCreditCard()
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> return Languages.getCommerceCheckoutMercado()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> return "Paypal"
            GBPaymentServicesInfo.PaymentType.ONECLICK, GBPaymentServicesInfo.PaymentType.GPAY -> return "Google Pay"
            GBPaymentServicesInfo.PaymentType.OFFLINE -> return Languages.getCommerceCheckoutOfflinePayment()
            GBPaymentServicesInfo.PaymentType.SANDBOX -> return Languages.getCommerceCheckoutFakePayment()
            GBPaymentServicesInfo.PaymentType.CLASSIC -> return "Payment request api"
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> return Languages.getCommerceCheckoutStripeOtherMethods()
            else -> return ""
        }
    }

    /**
     * Starts as valid and only switches to invalid when the method's module is not activated, so
     * types handled by the else branch, such as CLASSIC, stay valid.
     */
    private fun isPaymentMethodValid(paymentMethod: PaymentType): Boolean {
        var isPaymentMethodValid = true

        when (paymentMethod) {
            GBPaymentServicesInfo.PaymentType.STRIPE, GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS ->
                if (!GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
                    isPaymentMethodValid = false
                }
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO ->
                if (!GBPaymentMercadoPagoModuleManager.INSTANCE.isModuleActivated()) {
                    isPaymentMethodValid = false
                }
            GBPaymentServicesInfo.PaymentType.PAYPAL ->
                if (!GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
                    isPaymentMethodValid = false
                }
            GBPaymentServicesInfo.PaymentType.GPAY ->
                if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated) {
                    isPaymentMethodValid = false
                }
            GBPaymentServicesInfo.PaymentType.OFFLINE ->
                if (!GBOfflinePaymentModuleManager.INSTANCE.isModuleActivated()) {
                    isPaymentMethodValid = false
                }
            GBPaymentServicesInfo.PaymentType.SANDBOX ->
                if (!GBPaymentSandboxModuleManager.getInstance().isModuleActivated) {
                    isPaymentMethodValid = false
                }

            // UNKNOWN is always rejected.
            GBPaymentServicesInfo.PaymentType.UNKNOWN ->
                isPaymentMethodValid = false

            else -> {}
        }

        // ONECLICK is not checked against a module, but both it and GPAY additionally need Google
        // Pay readiness; for example GPAY with its module active but readiness false yields false.
        // The readiness value must already be set, since a null value makes the !! throw.
        if (isPaymentMethodValid && (paymentMethod == PaymentType.ONECLICK || paymentMethod == PaymentType.GPAY)) {
            isPaymentMethodValid = GBGooglePayManager.getInstance().isReadyToPayLiveData.value!!
        }

        return isPaymentMethodValid
    }

    /**
     * Does nothing when there is no view model or no checkout callback.
     */
    protected fun displayModifyPaymentCard(mSectionId: String) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }

    /**
     * Must run before updateCheckoutOrder, as it styles the background and the empty-state message
     * that updateCheckoutOrder only toggles.
     */
    override fun initUI(mSectionId: String?) {
        super.initUI(mSectionId)

        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId))

        // The list background color gets the configured opacity applied before it is set on the
        // whole container.
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignType.COMMERCE_BAG)))

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignType.COMMERCE_BAG))
        emptyMessageTextView.text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        val shape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, DesignType.COMMERCE_BAG)
        // The empty state gets a transparent rectangle with the option border color and a radius
        // from the section shape, so it lines up with the option cards.
        emptyContainer.background = UiUtils.createRectangleBackground(Color.TRANSPARENT, shape.getRadiusBasedOnType(true), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG))
    }

    /**
     * The title is refreshed on every call, but a null order leaves the list and empty state as
     * they were.
     */
    fun updateCheckoutOrder(mSectionId: String, order: GBOrder?) {

        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, DesignType.COMMERCE_BAG)
        titleTextView.text = Languages.getCommerceCheckoutPayment()
        titleTextView.setGBSettingsFont(titleFont)

        order?.let {
            if (order.hasPaymentMethods()) {
                emptyContainer.visibility = View.GONE
                radioButtonsContainer.visibility = View.VISIBLE

                // The list is rebuilt only when the service names changed, which keeps existing
                // option views and their selection across repeated updates with the same order.
                if (!radioGroupHandler.isNewDataEquals(order.availablePaymentMethods.listServicesNames)) {
                    // Existing options are cleared before new ones are added, otherwise the old
                    // radios would stay in the container.
                    radioGroupHandler.reset()
                    val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignType.COMMERCE_BAG)
                    subtitleFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignType.COMMERCE_BAG))
                    subtitleFont.setSelectedColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignType.COMMERCE_BAG))

                    val mainFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignType.COMMERCE_BAG)
                    mainFont.setColor(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignType.COMMERCE_BAG))


                    val paymentRadioUIParams = generatePaymentRadioUIParams(mSectionId, subtitleFont, mainFont)
                    addPaymentMethodsRadioButtons(mSectionId, paymentRadioUIParams, order.availablePaymentMethods.services)

                    // Stored after the views are added so the next call compares against the list
                    // that is now displayed.
                    radioGroupHandler.setListData(order.availablePaymentMethods.listServicesNames)
                }

                // A selection in the view model wins whenever it is set to something other than
                // UNKNOWN, even if that method has no option in the current list.
                val currentSelectionPaymentMethod = mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod
                if (currentSelectionPaymentMethod != null && currentSelectionPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    radioGroupHandler.selectRadioButtonById(mViewModel?.mPaymentMethodLiveData?.value?.selectedPaymentMethod?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    val defaultPaymentMethodPosition = 0
                    // Picks the first method that passes validation, not the first in the order.
                    // For example, with services [UNKNOWN, PAYPAL, SANDBOX] and the PayPal module
                    // active, PAYPAL is selected. If no method is valid, getOrNull yields null and
                    // null is passed as the id.
                    radioGroupHandler.selectRadioButtonById(order.availablePaymentMethods.services.filter { isPaymentMethodValid(it) }.getOrNull(defaultPaymentMethodPosition)?.serviceName)
                }
            } else {
                // Clearing the handler here also drops its stored name list, so a later order that
                // has payment methods always triggers a rebuild.
                radioGroupHandler.reset()
                emptyContainer.visibility = View.VISIBLE
                radioButtonsContainer.visibility = View.GONE
            }
        }
    }
}
