/*
 * Builds and refreshes the checkout section where the shopper picks a payment method. The inflated
 * layout holds a title row, a container for radio rows and a bordered empty-state box; initUI
 * styles these from the section's design settings, and updateCheckoutOrder fills them from an
 * order. Each refresh rebuilds the radio rows only when the order's service names change, filters
 * services through isPaymentMethodValid, and builds each row through generatePaymentRadio with its
 * label and icon. radioGroupHandler holds the rows, the last applied name list and the current
 * selection across calls, and the credit-card row's modify button hands off to the view model
 * callback.
 */
package com.obvizo.v2.commerce.core.checkout.views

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
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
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
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutPaymentContainer : CommerceCheckoutBaseView {

    var titleTextView: GBTextView
    var buttonContainer: LinearLayout
    var emptyMessageTextView: GBTextView
    var emptyContainer: FrameLayout
    /**
     * Wraps buttonContainer and keeps state between updates: the radio rows added to it, the name
     * list last passed to setListData, and currentSelection.
     */
    var radioGroupHandler: GBRadioGroupHandler
    var titleContainer: GBLinearLayout
    lateinit var fragmentManager: FragmentManager

    constructor(context: Context?) : super(context)

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    /**
     * Runs for every constructor after the superclass constructor, so all non-lateinit view fields
     * are assigned before initUI or updateCheckoutOrder can use them.
     */
    init {
        // attachToRoot is true, so the layout's views become children of this container and
        // findViewById below can resolve them.
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_checkout_paymentmethod_layout, this, true)
        titleContainer = findViewById(R.id.view_paymentmethod_title_container)
        titleTextView = findViewById(R.id.view_tv_title)

        buttonContainer = findViewById(R.id.view_rd_btn_container)

        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)

        buttonContainer = findViewById(R.id.view_rd_btn_container)
        // The handler is given the same container the rows are shown in, and reset, addRadioButton
        // and selection calls all go through it.
        radioGroupHandler = GBRadioGroupHandler(buttonContainer)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // Only the title row takes the section's right-to-left flag here; the radio rows get
        // theirs through the UI params built in generatePaymentRadioUIParams.
        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        // The list background is the configured color with the configured opacity applied by
        // UiUtils.addOpacity, both read for the commerce bag design type.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                )
            )
        )
        emptyMessageTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )
        emptyMessageTextView.text = Languages.getCommerceCheckoutPaymentEmptyMessage()

        val radioRadiusShape =
            DesignSettings.getGbsettingsSectionsDesignCheckoutShape(
                mSectionID,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        // The empty box gets a transparent fill with the option border color and the section's
        // corner radius, so the empty message is outlined like the option rows.
        UiUtils.createRectangleBackground(
            Color.TRANSPARENT,
            radioRadiusShape.getRadiusBasedOnType(true),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        ).also { background ->
            emptyContainer.background = background
        }

    }

    /**
     * Refreshes the title for the login state, then either shows the empty box or brings the radio
     * rows in line with the order and restores a selection. A null order updates only the title
     * and leaves the rows, selection and visibility as they were.
     */
    fun updateCheckoutOrder(sectionId: String?, order: GBOrder?) {
        var labelColor: GBSettingsFont
        val titleText: String
        val isLoggedIn = GBApiUserManager.instance().isLoggedIn
        // Logged-in shoppers see the payment subtitle text in the title font; guests see the
        // payment text in the block title font.
        if(isLoggedIn){
            labelColor =
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                )
            titleText = Languages.getCommerceCheckoutPaymentSubtitle()
        } else {
            labelColor =
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                    sectionId,
                    DesignSettings.DesignType.COMMERCE_BAG
                )
            titleText = Languages.getCommerceCheckoutPayment()
        }
        titleTextView.text = titleText
        titleTextView.setGBSettingsFont(labelColor)

        order?.let {

            // Without payment methods the else branch clears the handler and swaps in the empty
            // box, so stale rows and selection don't survive.
            if (it.hasPaymentMethods()) {
                emptyContainer.visibility = View.GONE
                buttonContainer.visibility = View.VISIBLE
                val newData = it.availablePaymentMethods.listServicesNames
                // Equal name lists keep the existing rows and their selection untouched. For
                // example, a previous list of stripe and paypal against a new list of stripe,
                // paypal and sandbox fails the check, so all rows are cleared and rebuilt.
                if (!radioGroupHandler.isNewDataEquals(newData)) {
                    radioGroupHandler.reset()
                    // Row titles use the subtitle font with its color and selected color replaced
                    // by the option colors, so a selected row's title can change color.
                    val radioTitleLabelColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                        mSectionID,
                        DesignSettings.DesignType.COMMERCE_BAG
                    )
                    radioTitleLabelColor.color =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG
                        );
                    radioTitleLabelColor.selectedColor =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG
                        );
                    // Secondary row text uses the text font with only its color replaced by the
                    // option text color.
                    val radioInfoLabelColor =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG
                        )
                    radioInfoLabelColor.color =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG
                        )
                    // mSectionID must be non-null at this point, since the params builder
                    // force-unwraps it.
                    val params = generatePaymentRadioUIParams(
                        sectionId,
                        radioTitleLabelColor,
                        radioInfoLabelColor
                    )
                    val enabledPayment = it.availablePaymentMethods.getServices()
                    // Rows follow the order of getServices(); services that fail
                    // isPaymentMethodValid get no row.
                    addPaymentMethodsRadioButtons(sectionId, params, enabledPayment)
                    // Stored only after the rows are added, so the next call compares against the
                    // list these rows were built from.
                    radioGroupHandler.setListData(newData)
                }
                // Selection priority: the method held in the view model wins. If it is UNKNOWN, an
                // existing selection is kept. Only when nothing is selected does the first service
                // the order lists that passes isPaymentMethodValid (and so has a button) get picked.
                val selectedPayment = (mViewModel?.mPaymentMethodLiveData?.value as CommerceCheckoutPaymentMethod?)?.selectedPaymentMethod;
                if (selectedPayment != null && selectedPayment != GBPaymentServicesInfo.PaymentType.UNKNOWN) {
                    // The id is the service name, the same value generatePaymentRadio passes to
                    // setContent, which is how a stored payment type finds its row.
                    radioGroupHandler.selectRadioButtonById(selectedPayment?.serviceName)
                } else if (radioGroupHandler.currentSelection == null) {
                    radioGroupHandler.selectRadioButtonById(
                        it.availablePaymentMethods.services.firstOrNull { s -> isPaymentMethodValid(s) }?.serviceName
                    )
                }

            } else {
                radioGroupHandler.reset()
                emptyContainer.visibility = View.VISIBLE
                buttonContainer.visibility = View.GONE
            }
        }

    }

    private fun addPaymentMethodsRadioButtons(
        sectionId: String?,
        uiParams: CommerceCheckoutRadioButtonView.UIParams,
        enabledPayment: List<GBPaymentServicesInfo.PaymentType>,
    ) {

        // STRIPE rows come from generatePaymentRadio as credit-card views, which is why the cast
        // below holds for that type only.
        enabledPayment.forEach { type ->
            if (isPaymentMethodValid(type)) {
                val radio = generatePaymentRadio(uiParams, type)
                if (type == GBPaymentServicesInfo.PaymentType.STRIPE) {
                    (radio as CommerceCheckoutPaymentCreditCardView).modifyButton
                        .setOnClickListener {
                            // Tapping the card's modify button asks the view model callback to
                            // show card editing.
                            displayModifyPaymentCard(sectionId)
                        }
                }
                radioGroupHandler.addRadioButton(radio)
            }
        }

    }

    /**
     * Returns false when the type's payment module is not activated, and always false for UNKNOWN.
     * STRIPE and STRIPE_ELEMENTS share the Stripe module check, and types with no branch, such as
     * ONECLICK and CLASSIC, skip the module check. For example, an activated PAYPAL gives true,
     * while an activated GPAY on a device not ready to pay gives false.
     */
    private fun isPaymentMethodValid(type: GBPaymentServicesInfo.PaymentType): Boolean {
        when (type) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> {
                if(!GBPaymentStripeModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.PAYPAL -> {
                if(!GBPaymentPaypalModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.GPAY -> {
                if(!GBPaymentGPayModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> {
                if(!GBPaymentMercadoPagoModuleManager.INSTANCE.isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.SANDBOX -> {
                if(!GBPaymentSandboxModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.OFFLINE -> {
                if(!GBOfflinePaymentModuleManager.INSTANCE.isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> {
                if(!GBPaymentStripeModuleManager.getInstance().isModuleActivated()){
                    return false
                }
            }
            GBPaymentServicesInfo.PaymentType.UNKNOWN ->{return false}
            else -> {}
        }
        // Google Pay also requires the device to be ready to pay
        return if (type == GBPaymentServicesInfo.PaymentType.ONECLICK || type == GBPaymentServicesInfo.PaymentType.GPAY) {
            // The ready-to-pay live data must already hold a value here, since a null value makes
            // the force-unwrap throw.
            GBGooglePayManager.getInstance().getIsReadyToPayLiveData().value!!
        } else {
            true
        }
    }

    /**
     * Builds one row: STRIPE gets the credit-card view with a modify button, and every other type
     * gets the plain radio view. initUI runs first so the row is tied to the handler and styled
     * before content and icon are set.
     */
    private fun generatePaymentRadio(
        radioUIParams: CommerceCheckoutRadioButtonView.UIParams,
        type: GBPaymentServicesInfo.PaymentType
    ): CommerceCheckoutRadioButtonView {
        val payment: CommerceCheckoutRadioButtonView = if (type == GBPaymentServicesInfo.PaymentType.STRIPE) {
            CommerceCheckoutPaymentCreditCardView(context)
        } else {
            CommerceCheckoutRadioButtonView(context)
        }
        payment.initUI(radioGroupHandler, radioUIParams)
        val paymentName = getPaymentMethodName(type)
        // The service name becomes the row's id, which the selection calls in updateCheckoutOrder
        // look up, and the display name becomes its visible title.
        payment.setContent(type.serviceName, paymentName, null, null)
        // The icon may be null for types without one, such as SANDBOX, OFFLINE, CLASSIC and
        // STRIPE_ELEMENTS.
        payment.setIconDrawable(getPaymentMethodIcon(type))
        return payment
    }

    /**
     * Reads every color and the corner shape from mSectionID, while the right-to-left flag comes
     * from the sectionId argument.
     */
    private fun generatePaymentRadioUIParams(
        sectionId: String?,
        labelColor: GBSettingsFont,
        infoLabelColor: GBSettingsFont
    ): CommerceCheckoutRadioButtonView.UIParams {
        val radioBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val radioSelectBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val radioBorderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val radioCircleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val radioToggleColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        val radioClickableBackground = Color.parseColor("#E0E0E0")
        val radioRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        val radioRadiusShape =
            DesignSettings.getGbsettingsSectionsDesignCheckoutShape(
                mSectionID,
                DesignSettings.DesignType.COMMERCE_BAG
            )

        // mSectionID is force-unwrapped, so building params with no section id throws.
        return CommerceCheckoutRadioButtonView.UIParams(
            mSectionID!!,
            labelColor,
            infoLabelColor,
            radioBorderColor,
            radioBackgroundColor,
            radioSelectBackgroundColor,
            radioCircleColor,
            radioToggleColor,
            radioClickableBackground,
            radioRtl,
            viewShape = radioRadiusShape
        )
    }

    /**
     * Some types have fixed labels and others localized ones; ONECLICK and GPAY share the same
     * label. Any other type gets an empty label, but UNKNOWN never gets here because
     * isPaymentMethodValid rejects it before a row is built.
     */
    private fun getPaymentMethodName(type: GBPaymentServicesInfo.PaymentType): String {
        return when (type) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> Languages.getCommerceCheckoutCreditCard()
            GBPaymentServicesInfo.PaymentType.PAYPAL -> "Paypal"
            GBPaymentServicesInfo.PaymentType.ONECLICK -> "Google Pay"
            GBPaymentServicesInfo.PaymentType.SANDBOX -> Languages.getCommerceCheckoutFakePayment()
            GBPaymentServicesInfo.PaymentType.OFFLINE -> Languages.getCommerceCheckoutOfflinePayment()
            GBPaymentServicesInfo.PaymentType.CLASSIC -> "Payment request api"
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> Languages.getCommerceCheckoutMercado()
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> Languages.getCommerceCheckoutStripeOtherMethods()
            GBPaymentServicesInfo.PaymentType.GPAY -> "Google Pay"
            else -> ""
        }
    }

    /**
     * ONECLICK and GPAY share one vector icon, and STRIPE takes the multi-brand card icon from
     * StripeUtils.
     */
    private fun getPaymentMethodIcon(type: GBPaymentServicesInfo.PaymentType): Drawable? {
        return when (type) {
            GBPaymentServicesInfo.PaymentType.STRIPE -> StripeUtils.getSvgBrandIcon("Multi")
            GBPaymentServicesInfo.PaymentType.ONECLICK ->
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            GBPaymentServicesInfo.PaymentType.MERCADOPAGO ->
                DataManager.getVectorDrawableFromResource(R.drawable.ic_mercado_pago)
            GBPaymentServicesInfo.PaymentType.PAYPAL ->
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_paypal)
            GBPaymentServicesInfo.PaymentType.GPAY ->
                DataManager.getVectorDrawableFromResource(R.drawable.ic_payment_gpay)
            else -> null
        }
    }


    /**
     * Does nothing when there is no view model or no checkout callback, because of the safe calls.
     */
    protected fun displayModifyPaymentCard(sectionId: String?) {
        mViewModel?.getOnCheckoutViewCallback()?.onDisplayModifyCardClick()
    }
}
