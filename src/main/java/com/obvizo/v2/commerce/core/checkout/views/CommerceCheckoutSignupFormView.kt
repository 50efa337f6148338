/*
 * Inflates the checkout signup layout and, once initUI receives an account id, styles it from
 * design settings and binds it to the view model's signup LiveData. Typing in either the email or
 * the password field copies both fields' current values into the signup data object. It then
 * publishes that object one second after the last keystroke, through a Handler that both fields
 * share. validateInputData reads the same LiveData and shows at most one error, checking email
 * before password. initUI must run before any text change or validation, because it assigns the
 * lateinit mSignupDataLiveData.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.ui.UiUtils.addOpacity
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosCustomerbutton
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont
import com.obvizo.v2.data.DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont
import com.obvizo.v2.data.Settings

/**
 * View handling data collection when user chose to create an account
 */
class CommerceCheckoutSignupFormView : CommerceCheckoutBaseView {

    // Android Views
    lateinit var viewContainer: LinearLayout
    lateinit var loginButton: GBButtonIcon
    lateinit var formContainer: LinearLayout
    lateinit var titleContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var loginField: GBProfileBasicField
    lateinit var passwordField: GBProfileBasicField

    // VM Data
    lateinit var mSignupDataLiveData: MutableLiveData<CommerceCheckoutSignupData?>
    /**
     * Shared by both fields' watchers, so a keystroke in one field cancels an update that the
     * other field had scheduled.
     */
    val mUpdateDelayHandler = Handler()


    companion object {
        // Debounce delay in milliseconds. For example, five keystrokes 200 ms apart produce a
        // single post, 1000 ms after the last one.
        private const val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }

    /**
     * The minimum of 8 here must stay equal to the 8 in the error message below and in
     * validateInputData, or the shown message will disagree with the rule being enforced.
     */
    class InputValidatorPassword : GBUIMinimumCountInputValidator(8) {
        override fun getErrorMessage(): String {
            return Languages.getPasswordLengthError(8)
        }
    }

    /**
     * Every constructor calls init, so the child view references are set whichever inflation path
     * created this view.
     */
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_signup_layout, this, true)
        // Sets Android views references
        viewContainer = findViewById(R.id.view_container)
        loginButton = findViewById(R.id.view_btn_login)
        formContainer = findViewById(R.id.view_form_container)
        titleContainer = findViewById(R.id.signup_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        loginField = findViewById(R.id.view_et_login)
        passwordField = findViewById(R.id.view_et_password)
    }

    override fun initUI(accountId: String?) {
        super.initUI(accountId)

        titleContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(accountId))

        setBackgroundColor(addOpacity(getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(accountId, DesignSettings.DesignType.COMMERCE_BAG), getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(accountId, DesignSettings.DesignType.COMMERCE_BAG)))

        // The double-bang throws if mViewModel or its signupLiveData is null at this point. The
        // text watchers and validateInputData both depend on this field having been assigned here.
        mSignupDataLiveData = mViewModel?.signupLiveData!!

        loginButton.styleButtonWithLevel(1, getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(accountId, DesignSettings.DesignType.COMMERCE_BAG))
        loginButton.setText(Languages.getCommerceCheckoutAccountQuestion())
        loginButton.setOnClickListener {
            LoginOrSignupV2Activity.startActivity(loginButton.context as Activity, false)
        }

        // Hides the form only when the base infos are already loaded and guest_order_enabled is
        // true. A null value shows the form, and this value is read only once, so later changes do
        // not update visibility.
        formContainer.visibility = if(mViewModel?.mCommerceBaseInfosLiveData?.value != null && mViewModel?.mCommerceBaseInfosLiveData?.value!!.guest_order_enabled) View.GONE else View.VISIBLE

        titleTextView.setGBSettingsFont(getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(accountId, DesignSettings.DesignType.COMMERCE_BAG))
        titleTextView.text = Languages.getSignup()

        // Both fields share this params object. Field text uses the subtitle font, while labels
        // and borders take their color from the text font.
        val params = GBAbsField.UIParams()
        val fontText = getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(accountId, DesignSettings.DesignType.COMMERCE_BAG)
        val fontLabelError = getGbsettingsSectionsDesignCheckoutInfosTextfont(accountId, DesignSettings.DesignType.COMMERCE_BAG)
        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = fontText
        params.mLabelColor = fontLabelError.color
        params.mFieldBorderColor = fontLabelError.color
        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(accountId)

        loginField.initField(params, true)
        loginField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        loginField.setLabel(Languages.getEmail())
        loginField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
        loginField.editText.addTextChangedListener(onTextWatch(loginField))

        passwordField.initField(params, true)
        passwordField.setLabel(Languages.getPassword())
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        passwordField.editText.typeface = null
        passwordField.editText.addTextChangedListener(onTextWatch(passwordField))
        passwordField.editTextContainer.inputValidators.add(InputValidatorPassword())
        passwordField.editTextContainer.inputValidators.add(GBPasswordWhiteSpaceInputValidator())
    }

    /**
     * Whichever field fires, the returned watcher rewrites both email and password from the
     * current field contents, so the view argument does not affect the result.
     */
    fun onTextWatch(view: View) : TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Drops any pending post, so only the state after the most recent change is
                // published.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)

                // This changes the object that the LiveData already holds, so its value is updated
                // at once and the delayed postValue only notifies observers. If the value is null,
                // the safe calls do nothing and null is posted.
                val data = mSignupDataLiveData.value
                data?.email = loginField.fieldData
                data?.password = passwordField.fieldData

                val runnable = Runnable {
                    mSignupDataLiveData.postValue(data)
                }
                mUpdateDelayHandler.postDelayed(runnable, TIME_TO_UPDATE_MULTIPLE)
            }

        }
    }

    /**
     * Validate the inputted signup data
     *
     * @param errorView field on which an error may be shown, or null for any field
     */
    fun validateInputData(errorView: View?) {
        // Throws if no signup data is present. This relies on the data object existing in the view
        // model.
        val invalidData = mSignupDataLiveData.value!!

        // Email verification
        if (!invalidData.isEmailValid()) {
            // Password is checked only when the email is valid. With an invalid email and
            // errorView set to passwordField, no error is shown at all.
            if (errorView == null || errorView == loginField) {
                loginField.animateFieldError(Languages.getYourEmailIsInvalid())
            }
        }
        // Password verification
        else if (!invalidData.isPasswordValid()) {
            if (errorView == null || errorView == passwordField) {
                // The length in this message matches the minimum count of 8 in
                // InputValidatorPassword.
                passwordField.animateFieldError(Languages.getPasswordLengthError(8))
            }
        }
    }

}
