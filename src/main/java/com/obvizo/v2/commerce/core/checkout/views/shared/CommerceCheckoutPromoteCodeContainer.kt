/*
 * Builds the checkout's promo-code row: a toggle line that shows a text field and an apply button
 * when switched on, and hides and clears them when switched off. Applying, by the button or by the
 * keyboard's done action, passes the typed code to onApplyClickListener. Error text comes either
 * from a local empty-field check or from the section's CommerceCheckoutViewModel LiveData. The
 * shouldUpdateErrorMessage flag links the two, so each apply attempt shows at most one error.
 * Construct the view, call initUI once, and set onApplyClickListener to receive codes.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders

import com.obvizo.gbuikit.styles.GBUIColor
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsButton
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutPromoteCodeContainer : RelativeLayout, CompoundButton.OnCheckedChangeListener {

    lateinit var enterCodeBaseContainer: FrameLayout
    lateinit var enterCodeContainer: LinearLayout
    lateinit var codeContainer: LinearLayout
    lateinit var enterCodeEditText: GBMatEditText

    lateinit var errorContainer: GBLinearLayout
    lateinit var errorTextView: GBTextView

    lateinit var applyCouponButton: GBButtonIcon
    lateinit var toggleLineView: CommerceCheckoutToggleLineView

    /**
     * Set by applyCouponCodeClick and consumed by displayErroCodeMessage; while false, incoming
     * messages are dropped, so an error emitted without a preceding apply is not shown.
     */
    var shouldUpdateErrorMessage = false

    /**
     * Receives the entered code on apply, and an empty string when the toggle is switched off.
     */
    var onApplyClickListener: ((String) -> Unit)? = null

    /**
     * Each constructor inflates the same layout into this view and binds the same children. It
     * then registers this view as the toggle's switch listener, so onCheckedChanged runs when the
     * toggle flips.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_checkout_promotecode_layout, this, true)

        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeContainer = findViewById(R.id.view_code_container)
        enterCodeEditText = findViewById(R.id.view_edt_entercode_input)

        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)

        applyCouponButton = findViewById(R.id.view_btn_apply_coupon)
        toggleLineView = findViewById(R.id.view_toggle_container)
        toggleLineView.setSwitchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_checkout_promotecode_layout, this, true)

        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeContainer = findViewById(R.id.view_code_container)
        enterCodeEditText = findViewById(R.id.view_edt_entercode_input)

        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)

        applyCouponButton = findViewById(R.id.view_btn_apply_coupon)
        toggleLineView = findViewById(R.id.view_toggle_container)
        toggleLineView.setSwitchListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_checkout_promotecode_layout, this, true)

        enterCodeBaseContainer = findViewById(R.id.view_entercode_base_container)
        enterCodeContainer = findViewById(R.id.view_entercode_container)
        codeContainer = findViewById(R.id.view_code_container)
        enterCodeEditText = findViewById(R.id.view_edt_entercode_input)

        errorContainer = findViewById(R.id.view_error_code_container)
        errorTextView = findViewById(R.id.view_tv_code_error)

        applyCouponButton = findViewById(R.id.view_btn_apply_coupon)
        toggleLineView = findViewById(R.id.view_toggle_container)
        toggleLineView.setSwitchListener(this)
    }


    /**
     * Arms the error flag before validating, so either the required-field message or a later
     * view-model error for this attempt can be shown once.
     */
    fun applyCouponCodeClick() {
        val code = enterCodeEditText.editText.text.toString()
        shouldUpdateErrorMessage = true

        // A code that fails Utils.isStringValid shows the required-field text and never reaches
        // the listener.
        if (!Utils.isStringValid(code)) {
            displayErroCodeMessage(Languages.getShopErrorFieldRequired())
        } else {
            onApplyClickListener?.invoke(code)
        }
    }

    /**
     * Shows the message only if it passes Utils.isStringValid and an apply has armed the flag,
     * then disarms the flag; for example, a second message arriving before the next apply is
     * ignored. The text stays visible until the field is edited.
     */
    fun displayErroCodeMessage(errorMessage: String?) {
        if (Utils.isStringValid(errorMessage) && shouldUpdateErrorMessage) {
            errorTextView.text = errorMessage
            errorTextView.visibility = View.VISIBLE
            shouldUpdateErrorMessage = false
        }
    }

    /**
     * Expects getContext() to be a FragmentActivity that is also the LifecycleOwner, and sectionId
     * to be non-null. sectionId is the view-model key, so any lookup with that key in the same
     * activity returns this instance. Each call adds another watcher and observer.
     */
    fun initUI(uiParams: UIParams) {
        val viewModel: CommerceCheckoutViewModel? =
            ViewModelProviders.of(getContext() as FragmentActivity)
                .get(
                    uiParams.sectionId!!,
                    CommerceCheckoutViewModel::class.java
                )

        errorContainer.setIsRtl(uiParams.isRtl)
        setBackgroundColor(uiParams.backgroundColor)
        toggleLineView.initUI(
            Languages.getCommerceCheckoutPromo(),
            uiParams.labelFont,
            uiParams.toggleColor,
            uiParams.selectedToggleColor,
            uiParams.isRtl
        )

        // Wraps the two raw colors for setColors; the raw ints go straight to the text and hint
        // setters below.
        val editTextNormalColor: GBUIColor = GBUIColor(uiParams.editTextNormalColor)
        val editTextColor: GBUIColor = GBUIColor(uiParams.editTextColor)

        enterCodeEditText.editText.setTextColor(uiParams.editTextColor)
        enterCodeEditText.editText.setHintTextColor(uiParams.editTextHintColor)
        enterCodeEditText.setHint(Languages.getCommerceCheckoutEnterPromo())
        enterCodeEditText.setRTL(uiParams.isRtl)
        enterCodeEditText.setColors(editTextNormalColor, editTextColor)

        enterCodeEditText.editText.addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Any edit hides a shown error, so a stale message never sits beside changed
                    // text.
                    errorTextView.visibility = View.GONE
                }
            }
        )

        enterCodeEditText.editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's done action applies the code just like the button and consumes
                // the event; returning false leaves other actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyCouponCodeClick()
                    return true
                }
                return false
            }
        })

        enterCodeEditText.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS

        applyCouponButton.styleButtonWithLevel(1, uiParams.applyButtonSettings)
        applyCouponButton.setText(Languages.getCommerceCheckoutApplyCode())
        applyCouponButton.setOnClickListener { applyCouponCodeClick() }

        // Posted error strings pass through displayErroCodeMessage, so they appear only after an
        // apply attempt.
        viewModel?.mErrorMessageLiveData!!.observe(getContext() as LifecycleOwner,
            { translationKey: String? ->
                displayErroCodeMessage(translationKey)
            })
    }

    /**
     * Switching on shows and focuses the field, forces the keyboard open, and disarms the error
     * flag so an earlier pending error stays hidden. Switching off hides the keyboard and field,
     * clears the text, and reports an empty code to the listener, bypassing the validation in
     * applyCouponCodeClick.
     */
    override fun onCheckedChanged(checkbox: CompoundButton?, isChecked: Boolean) {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (isChecked) {
            enterCodeContainer.visibility = View.VISIBLE
            enterCodeEditText.askFocus()
            shouldUpdateErrorMessage = false
            imm.showSoftInput(enterCodeEditText.editText, InputMethodManager.SHOW_FORCED)
        } else {
            imm.hideSoftInputFromWindow(enterCodeEditText.windowToken,0)
            enterCodeContainer.visibility = View.GONE
            enterCodeEditText.setText("")
            onApplyClickListener?.invoke("")
        }
    }

    /**
     * Styling inputs for initUI; sectionId selects the view-model instance.
     */
    data class UIParams(
        val sectionId: String?,
        val backgroundColor: Int,
        val toggleColor: Int,
        val selectedToggleColor: Int,
        val labelFont: GBSettingsFont,
        val editTextNormalColor: Int,
        val editTextColor: Int,
        val editTextHintColor: Int,
        val applyButtonSettings: GBSettingsButton,
        val isRtl: Boolean
    )
}
