/*
 * Renders the credit-card option of a checkout radio group in one of two modes. In the entry mode,
 * the card input fields and a save-card checkbox sit in the expandable extra container. In the
 * saved mode, a stored customer card source exists, so the row collapses to a one-line card
 * summary with a modify button. initUI wires the view model: its stripe data, scanned card and
 * create-account LiveData drive the view, while card input and checkbox changes are written back
 * to it. mDisplayCardFields records the current mode and is read by updateCreditCardView,
 * changeSelectState and setContent, and mPlainTitle keeps the title to restore when leaving the
 * saved mode.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.transition.TransitionManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.common.views.GBCardInputView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBEditText
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.users.data.CreditCardFormatter
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.obvizo.v2.data.DesignSettings
import io.card.payment.CreditCard

class CommerceCheckoutPaymentCreditCardView : CommerceCheckoutRadioButtonView {


    /**
     * Assigned in initUI, so it must run before anything reads this field; instances are keyed by
     * the section id within the activity's scope.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel

    /**
     * True in entry mode and false while a saved card source is shown; it gates the extra
     * container in changeSelectState and the title override in setContent.
     */
    var mDisplayCardFields = true
    /**
     * Title passed to setContent, restored when the view returns from the saved-card mode to entry
     * mode.
     */
    private var mPlainTitle: String? = null
    val inputCard: GBCardInputView
    val saveCardCheckbox: CommerceCheckoutCheckboxView
    val modifyButton: GBButtonIcon

    /**
     * All three constructors repeat the same setup and must be changed together. The card input is
     * added before the checkbox, which fixes their order in the extra container.
     */
    constructor(context: Context) : super(context) {
        inputCard = GBCardInputView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)


        //Add Modify Button
        modifyButton = GBButtonIcon(context)
        // This id is the anchor that updateCreditCardView uses to place the text container start
        // of the button.
        modifyButton.id = com.obvizo.v2.R.id.view_to_display
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        // The cast relies on view_container handing the button RelativeLayout.LayoutParams; the
        // rules pin it to the end edge, vertically centred.
        val layoutParams = modifyButton.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = layoutParams
        // Hidden until a saved card source is shown.
        modifyButton.visibility = View.GONE

        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)

        // The icon keeps its natural width instead of the width the inherited layout gives it.
        val iv = findViewById<AppCompatImageView>(R.id.view_iv_icon)
        val paramsIV = iv.layoutParams as RelativeLayout.LayoutParams
        paramsIV.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        iv.layoutParams = paramsIV
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inputCard = GBCardInputView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)


        //Add Modify Button
        modifyButton = GBButtonIcon(context)
        modifyButton.id = com.obvizo.v2.R.id.view_to_display
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        val layoutParams = modifyButton.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = layoutParams
        modifyButton.visibility = View.GONE

        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)

        val iv = findViewById<AppCompatImageView>(R.id.view_iv_icon)
        val paramsIV = iv.layoutParams as RelativeLayout.LayoutParams
        paramsIV.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        iv.layoutParams = paramsIV
    }

    /**
     * Same setup as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inputCard = GBCardInputView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(inputCard)

        saveCardCheckbox = CommerceCheckoutCheckboxView(context)
        findViewById<CommerceCheckoutRadioButtonExtraContainer>(R.id.view_extra_container).addView(saveCardCheckbox)


        //Add Modify Button
        modifyButton = GBButtonIcon(context)
        modifyButton.id = com.obvizo.v2.R.id.view_to_display
        findViewById<GBRelativeLayout>(R.id.view_container).addView(modifyButton)
        val layoutParams = modifyButton.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        modifyButton.layoutParams = layoutParams
        modifyButton.visibility = View.GONE

        val padding = UiUtils.convertDpToPixel(7f)
        modifyButton.setPadding(padding, padding, padding, padding)

        val iv = findViewById<AppCompatImageView>(R.id.view_iv_icon)
        val paramsIV = iv.layoutParams as RelativeLayout.LayoutParams
        paramsIV.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        iv.layoutParams = paramsIV
    }

    /**
     * A non-null source with a non-null card switches to the saved mode; anything else switches
     * back to entry mode. For example, a source whose card is null takes the else branch and shows
     * the fields again.
     */
    private fun updateCreditCardView(source: GBCustomerSource?) {
        if (source != null && source.card != null) {

            modifyButton.visibility = View.VISIBLE

            iconImageView.visibility = View.GONE
            uiParams?.hasIcon = false

            extraContainer.visibility = View.GONE

            // The title becomes the localized credit card label, a space, and the formatter's
            // one-line summary of the card.
            this.titleTextView.setText(Languages.getCommerceCheckoutCreditCard() + " " + CreditCardFormatter.getOneLineCardInfo(source.card))
            mDisplayCardFields = false

            // Update relative layout parameters for textViewContainer
            val layoutParams = textViewContainer.layoutParams as RelativeLayout.LayoutParams
            // Re-anchoring to the modify button replaces the earlier START_OF rule, so a long
            // summary wraps onto the second line instead of running under the button.
            layoutParams.addRule(RelativeLayout.START_OF, modifyButton.id)
            textViewContainer.layoutParams = layoutParams
            titleTextView.maxLines = 2

            // The identity check pushes the source only when it is a different object from the one
            // already held, so repeated emissions of the same instance cause no update.
            val paymentMethod = mViewModel.mPaymentMethodLiveData.getValue()
            if (paymentMethod?.customerSource !== source) {
                mViewModel.updatePaymentCard(source)
            }
        } else {
            modifyButton.visibility = View.GONE
            iconImageView.visibility = View.VISIBLE
            uiParams?.hasIcon = true

            // Update relative layout parameters for textViewContainer
            val layoutParams = textViewContainer.layoutParams as RelativeLayout.LayoutParams
            // Re-anchor to the icon, which is visible again in this mode.
            layoutParams.addRule(RelativeLayout.START_OF, iconImageView.id)
            textViewContainer.layoutParams = layoutParams
            titleTextView.maxLines = 1
            // The plain title is restored only when leaving the saved mode; in entry mode the
            // current title is left as set.
            if (!mDisplayCardFields) {
                mPlainTitle?.let { this.titleTextView.setText(it) }
            }

            // The fields reappear only if this option is selected; an unselected row keeps them
            // hidden.
            if (isSelected) {
                extraContainer.visibility = View.VISIBLE
            }

            mDisplayCardFields = true
        }
    }

    /**
     * Does nothing when the state is unchanged. In the saved mode only the inherited selection
     * handling runs, so the fields stay hidden.
     */
    override fun changeSelectState(selected: Boolean) {
        if (selected != isSelected) {
            super.changeSelectState(selected)

            if (mDisplayCardFields) {
                if (selected) {
                    if (parent is ViewGroup) {
                        // Only expanding is animated; collapsing hides the container at once.
                        TransitionManager.beginDelayedTransition(parent as ViewGroup)
                    }
                    extraContainer.visibility = View.VISIBLE
                } else {
                    extraContainer.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The parent's initUI runs first, then the view model is resolved, the fields are pre-filled,
     * and the listeners and observers are attached.
     */
    override fun initUI(groupHandler: GBRadioGroupHandler, uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(groupHandler, uiParams)

        // The context must be a FragmentActivity; otherwise the cast throws.
        mViewModel = ViewModelProviders.of((context as FragmentActivity)).get<CommerceCheckoutViewModel>(uiParams.sectionId, CommerceCheckoutViewModel::class.java)

        val textColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val textFieldUIParams = GBEditText.UIParams()
        textFieldUIParams.mFieldBackgroundColor = Color.TRANSPARENT
        textFieldUIParams.mFieldBorderColor = textColor
        textFieldUIParams.mFieldTextFont = GBSettingsFont.Builder().setDefaultColor(textColor).build()
        inputCard.initUIWithParams(textFieldUIParams)
        inputCard.setTintColor(textColor)

        // Pre-fills the inputs from a payment method already held in the view model, for example
        // when the view is rebuilt.
        if (mViewModel.mPaymentMethodLiveData.getValue() != null) {
            // Set Card number
            val cardNumber = (mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.number
            inputCard.setCardNumber(cardNumber)

            // Set Card name
            val cardName = (mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.name
            inputCard.setCardOwnersName(cardName)

            // Set Card Expiry
            if (((mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.exp_month) != null
                    && ((mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.exp_year) != null) {
                val month = (mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.exp_month!!
                val year = (mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.exp_year!!
                inputCard.setCardExpiry(month, year)
            }

            // Set Card CVC
            val cardCVC = (mViewModel.mPaymentMethodLiveData.getValue() as CommerceCheckoutPaymentMethod?)?.card?.cvc
            inputCard.setCardCVC(cardCVC)
        }

        // A null input clears the card in the view model, and a non-null one replaces it. The
        // result of getCardObject is only logged.
        inputCard.setOnCardInputListener { input ->
            GBLog.d("CommerceCheckoutFragment", "CommerceCheckoutFragment OnCardInput")
            val validCard = inputCard.getCardObject()
            GBLog.d("CommerceCheckoutPaymentCreditCardView", "[STRIPE] CommerceCheckoutPaymentCreditCardView.validCard: " + (validCard != null) + " inputCard: " + (input != null))
            if (input != null) {
                mViewModel.updatePaymentCard(input)
            } else {
                mViewModel.removePaymentCard()
            }
        }

        // Scanning is handed to the checkout callback; when no callback is registered, the click
        // does nothing.
        inputCard.setScanButtonListener { _ ->
            val callback = mViewModel.getOnCheckoutViewCallback()
            callback?.onScanCardClick()
        }


        // Set Save card checkbox ui parameters
        val commerceTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        // The checkbox takes its colors from the checkout text font, with the button background
        // color in the fourth slot.
        val params = CommerceCheckoutCheckboxView.UIParams(uiParams.sectionId,
                commerceTextColor,
                commerceTextColor.color,
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                commerceTextColor.color,
                Languages.getShopCardRegister(),
                uiParams.isRtl)
        saveCardCheckbox.initUI(params)
        // Each toggle of the checkbox is written straight to the view model.
        saveCardCheckbox.checkbox.setOnCheckedChangeListener { compoundButton, checked ->
            mViewModel.updateSaveCreditCard(checked)
        }

        // For a guest checkout by a logged-out user, the checkbox follows the create-account flag
        // and null emissions are skipped. In every other case its visibility is not changed here.
        val baseInfos = mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos?
        if (baseInfos?.guest_order_enabled!! && !GBApiUserManager.instance().isLoggedIn) {
            (mViewModel.mIsCreateAccountActive).observe((context as LifecycleOwner), Observer { visible ->
                val visible = visible ?: return@Observer
                saveCardCheckbox.visibility = if (visible) View.VISIBLE else View.GONE
            })
        }

        // Adds the shared vertical checkout margin above the checkbox, below the card input.
        val margins = resources.getDimensionPixelSize(R.dimen.commerce_checkout_vertical_margins)
        val paramsM = saveCardCheckbox.layoutParams as LinearLayout.LayoutParams
        paramsM.topMargin = margins
        saveCardCheckbox.layoutParams = paramsM

        // Applies button style level 2 from the design settings, with the localized text for
        // modify.
        modifyButton.styleButtonWithLevel(2, DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        modifyButton.text = Languages.getModify()

        // The observer reads the current value instead of the lambda argument. It falls back to
        // the app user's stored default source, so a user with a saved card sees the saved mode
        // even when the view model holds no stripe data.
        mViewModel.mStripeData.observe((context as LifecycleOwner), Observer {
            val data = mViewModel.mStripeData.value as GBCustomerStripeData?
            val source = data?.defaultCustomerSource
                    ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource

            updateCreditCardView(source)
        })

        // The emitted value is cast to a card.io CreditCard before the inputs are filled.
        mViewModel.mScannedCreditCard.observe((context as LifecycleOwner), Observer { scannedCard ->
            inputCard.fillCreditCardFromScan(scannedCard as CreditCard)
        })
    }

    /**
     * Keeps the plain title for later restoration. In the saved mode, the card summary is written
     * over the new title using the same source lookup as the stripe observer; with no source, the
     * parent's title stays.
     */
    override fun setContent(id: String, titleText: String, s1: String?, s2: String?) {
        super.setContent(id, titleText, s1, s2)
        mPlainTitle = titleText
        if (!mDisplayCardFields) {
            val data = mViewModel.mStripeData.value as GBCustomerStripeData?
            val customerSource = data?.defaultCustomerSource
                    ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource


            if (customerSource != null) {
                this.titleTextView.setText(Languages.getCommerceCheckoutCreditCard() + " " + CreditCardFormatter.getOneLineCardInfo(customerSource.card))
            }
        }
    }
}
