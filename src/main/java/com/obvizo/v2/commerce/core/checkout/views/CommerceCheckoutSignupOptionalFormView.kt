/*
 * Shows the optional create-account part of checkout: a toggle line plus a password field whose
 * text is written into the view model's signup LiveData. A constructor inflates the layout and
 * binds the child views, then initUI styles them, takes the LiveData from mViewModel and attaches
 * a text watcher to the password field. The watcher writes each change into the current signup
 * data at once, but publishes it to the LiveData only after a one-second pause in typing.
 * isPasswordValid and validateInputData read that same data, so initUI must run before either of
 * them or any typing.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.MutableLiveData

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

class CommerceCheckoutSignupOptionalFormView : CommerceCheckoutBaseView {

    companion object {
        /**
         * Debounce delay in milliseconds for publishing password changes: 1000 ms, so one second
         * after the last keystroke.
         */
        private const val TIME_TO_UPDATE_MULTIPLE : Long = 1000
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the view. It is a single
     * shared instance, so clearing it in the watcher cancels any publish still pending from an
     * earlier keystroke.
     */
    val mUpdateDelayHandler = Handler()
    /**
     * Assigned only in initUI; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mSignupDataLiveData : MutableLiveData<CommerceCheckoutSignupData?>

    var passwordToggle : CommerceCheckoutToggleLineView
    var passwordBaseContainer : FrameLayout
    var passwordContainer : LinearLayout
    var passwordField : GBProfileBasicField

    /**
     * All three constructors inflate the same layout into this view and bind the same four
     * children, so a layout id change must be made in each of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)

        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)

        passwordField = findViewById(R.id.view_edt_password_input)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)

        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)

        passwordField = findViewById(R.id.view_edt_password_input)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_optional_form_layout, this, true)

        passwordToggle = findViewById(R.id.view_password_toggle_container)
        passwordBaseContainer = findViewById(R.id.view_password_base_container)
        passwordContainer = findViewById(R.id.view_password_container)

        passwordField = findViewById(R.id.view_edt_password_input)
    }

    /**
     * Init UI
     */
    fun initUI(uiParams: CommerceCheckoutSignupOptionalFormView.UIParams) {
        initUI(uiParams.sectionId)
        setBackgroundColor(uiParams.backgroundColor)

        // Both !! operators throw if the view model or its signup LiveData is null, which makes a
        // missing view model fail here rather than later in the watcher.
        mSignupDataLiveData = mViewModel?.signupLiveData!!

        passwordToggle.initUI(
            Languages.getCommerceCheckoutCreateAccount(),
            uiParams.labelFont,
            uiParams.toggleColor,
            uiParams.selectedToggleColor,
            uiParams.isRtl
        )

        val profileInfos = GBAbsField.UIParams()
        val sectionIdDesign = uiParams.sectionId

        val labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionIdDesign, DesignSettings.DesignType.COMMERCE_BAG)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionIdDesign, DesignSettings.DesignType.COMMERCE_BAG)

        profileInfos.mFieldBackgroundColor = Color.TRANSPARENT
        // The field text takes the subtitle font, while the label and border take only the color
        // of the text font.
        profileInfos.mFieldTextFont = labelFont
        profileInfos.mLabelColor = textFont.color
        profileInfos.mFieldBorderColor = textFont.color
        profileInfos.mIsRtl = uiParams.isRtl

        passwordField.initField(profileInfos, true)
        passwordField.editText.setTextColor(uiParams.editTextColor)
        passwordField.editText.setHintTextColor(uiParams.editTextHintColor)
        passwordField.setLabel(Languages.getPassword())
        passwordField.editText.addTextChangedListener(onTextWatch(passwordField))
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
        // Clearing the typeface after setting the password input type gives the field the platform
        // default typeface.
        passwordField.editText.typeface = null
        // The minimum length of 8 matches the 8 passed to the error message in validateInputData.
        passwordField.editTextContainer.inputValidators.add(GBPasswordLengthInputValidator(8))
    }

    fun isPasswordValid() : Boolean {
        // Delegates to the signup data's own check; the !! throws if the LiveData currently holds
        // null.
        return if (mSignupDataLiveData != null) mSignupDataLiveData.value?.isPasswordValid()!! else false
    }

    fun onTextWatch(view: View?): TextWatcher {
        return object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Drops the pending publish, so typing at 0, 400 and 900 ms gives a single publish
                // at 1900 ms.
                mUpdateDelayHandler.removeCallbacksAndMessages(null)

                val signupData = mSignupDataLiveData.value
                // Changes the existing data object in place, so code reading the LiveData value
                // sees the new password before observers are notified.
                signupData?.password = passwordField.fieldData

                // Delay the LiveData update so fast typing triggers only one refresh
                mUpdateDelayHandler.postDelayed({
                    // Focus is read before the value is set because notifying observers can move
                    // it; if the field had focus, it gets focus back afterwards.
                    val fieldHasFocus = passwordField.hasFocus()

                    mSignupDataLiveData.value = signupData

                    if (fieldHasFocus) {
                        passwordField.editTextContainer.askFocus()
                    }
                }, TIME_TO_UPDATE_MULTIPLE)
            }
        }
    }

    fun validateInputData(view : View?) {
        // Validation runs only while create account is active; a null toggle state or a null
        // signup value throws.
        if (mViewModel?.mIsCreateAccountActive?.value!!) {
            if (!mSignupDataLiveData.value!!.isPasswordValid()
                && (view == null || view == passwordField)) {
                passwordField.animateFieldError(Languages.getPasswordLengthError(8))
            }
        }
    }

    /**
     * Colors, fonts, section id and direction that initUI applies to the toggle line and the
     * password field.
     */
    data class UIParams(
        val sectionId: String,
        val backgroundColor: Int,
        val toggleColor: Int,
        val selectedToggleColor: Int,
        val labelFont: GBSettingsFont,
        val editTextColor: Int,
        val editTextHintColor: Int,
        val isRtl: Boolean
    ) : BaseUIParameters()
}
