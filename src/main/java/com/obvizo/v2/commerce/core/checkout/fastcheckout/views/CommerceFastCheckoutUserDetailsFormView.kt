/*
 * Builds a checkout form with first name, last name, email and phone fields and keeps the
 * FastCheckoutViewModel's order, shipping address and signup LiveData in step with what the user
 * types. Each constructor inflates the layout and binds the four fields. initUI then calls
 * initData to take the LiveData from the view model and styles each field. One shared TextWatcher
 * copies every edit into the address and passes it to updateServerData, which publishes it at once
 * and sends the phone and address update one second after the last keystroke. initUI must run
 * before any typing, because the watcher reads lateinit LiveData that only initData sets.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Fast Checkout shipping user details view
 *
 */
class CommerceFastCheckoutUserDetailsFormView : CommerceFastCheckoutBaseView {

    /**
     * All three constructors do the same work. The property initializers, including
     * mUpdateDelayHandler, run before this body, so the handler already exists when the watcher is
     * created.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        // The watcher is created once here and the same instance is later queued on all four
        // fields in initUI.
        mTextWatcher = onTextWatch()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        mTextWatcher = onTextWatch()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.commerce_fast_checkout_user_details_form_view, this, true)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        mTextWatcher = onTextWatch()
    }

    var firstNameField: GBProfileBasicField
    var lastNameField: GBProfileBasicField
    var emailField: GBProfileBasicField
    var phoneNumberField: GBProfileBasicField
    /**
     * This and mUserFormDataLiveData are set only by initData, and only when the view model
     * provides them. Reading either before that throws UninitializedPropertyAccessException.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder?>
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress?>
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData?>? = null
    val mTextWatcher: TextWatcher
    /**
     * Holds the latest phone text from the form. The delayed runnable compares it with the order's
     * phone to decide whether the order needs to change.
     */
    var mPhoneNumberForm: String? = ""
    /**
     * Handler() binds to the Looper of the thread that builds the view, so the delayed updates run
     * on that same thread.
     */
    val mUpdateDelayHandler = Handler()

    companion object {
        // Debounce delay in milliseconds before typed changes reach updateShippingAddress.
        private const val TIME_TO_UPDATE: Long = 1000
    }

    /**
     * An argument of -1 checks every field in the order first name, last name, email, phone and
     * returns the first invalid one. A field id checks only that field. For example, passing the
     * email id while email is valid returns null even if first name is empty. The phone check
     * !(ready && !hasError) also catches a filled phone number that fails its validators.
     */
    fun getFieldViewWithError(fieldErrorResId: Int = -1): View? {
        if(((fieldErrorResId==R.id.view_tv_firstname_field) || (fieldErrorResId==-1)) && !(firstNameField.isFieldReadyToBeSent())){
            return firstNameField
        }else if(((fieldErrorResId==R.id.view_tv_lastname_field) || (fieldErrorResId==-1)) && !(lastNameField.isFieldReadyToBeSent())){
            return lastNameField
        }else if(((fieldErrorResId==R.id.view_tv_email_field) || (fieldErrorResId==-1)) && !(emailField.isFieldReadyToBeSent())){
            return emailField
        }else if(((fieldErrorResId==R.id.view_tv_phonenumber_field) || (fieldErrorResId==-1)) && !(phoneNumberField.isFieldReadyToBeSent() && !phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))){
            return phoneNumberField
        }
        return null
    }

    /**
     * Follows the same field order and id filter as getFieldViewWithError, but animates an error
     * message on the chosen field and returns nothing.
     */
    fun displayFieldError(fieldErrorResId: Int = -1) {

        val errorMessage:String
        val field:GBProfileBasicField
        if(((fieldErrorResId==R.id.view_tv_firstname_field) || (fieldErrorResId==-1)) && !(firstNameField.isFieldReadyToBeSent())){
            field = firstNameField
            errorMessage = Languages.getShopErrorFirstnameRequired()
        }else if(((fieldErrorResId==R.id.view_tv_lastname_field) || (fieldErrorResId==-1)) && !(lastNameField.isFieldReadyToBeSent())){
            field = lastNameField
            errorMessage = Languages.getShopErrorLastnameRequired()
        }else if(((fieldErrorResId==R.id.view_tv_email_field) || (fieldErrorResId==-1)) && !(emailField.isFieldReadyToBeSent())){
            field = emailField
            errorMessage = Languages.getShopErrorEmailRequired()
        }else if(((fieldErrorResId==R.id.view_tv_phonenumber_field) || (fieldErrorResId==-1))){
            field = phoneNumberField
            errorMessage = if(!field.isFieldReadyToBeSent()){
                Languages.getShopErrorFieldRequired()
            }else if(!phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData)){
                // The phone number is filled and passes its validators, so there is no error to
                // show.
                return
            }else{
                // Takes the message of the failing validator, such as the minimum length check
                // added in initUI.
                phoneNumberField.editTextContainer.inputValidators.getError(phoneNumberField.fieldData).message
            }
        }else{
            return
        }
        field.animateFieldError(errorMessage)
    }

    override fun initUI(section: String?) {
        super.initUI(section)
        // initData must run first so the LiveData exist before the watcher is attached below.
        initData()
        val uiParams = GBAbsField.UIParams()
        val typeDesign = DesignSettings.DesignType.COMMERCE_BAG
        val subtitleInfoFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(section, typeDesign)
        val fieldFontStyle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(section, typeDesign)
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = subtitleInfoFont
        uiParams.mLabelColor = fieldFontStyle.color
        uiParams.mFieldBorderColor = fieldFontStyle.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(section)
        firstNameField.run {
            initField(uiParams, true)
            setLabel(Languages.getShopFirstName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            // Any edit in any field triggers a rebuild of the whole address, not only the edited
            // part.
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
        lastNameField.run {
            initField(uiParams, true)
            setLabel(Languages.getShopLastName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
        // The email is editable unless the base infos say guest orders are disabled. When the base
        // infos are missing, it stays editable.
        var isEmailEditable = true
        (mViewModel as? FastCheckoutViewModel)?.mCommerceBaseInfosLiveData?.value?.let {
            isEmailEditable = (mViewModel as? FastCheckoutViewModel)?.mCommerceBaseInfosLiveData?.value!!.guest_order_enabled
        }
        // The phone field defaults to OPTIONAL when no base infos are loaded.
        var phoneNumberVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        (mViewModel as? FastCheckoutViewModel)?.mCommerceBaseInfosLiveData?.value?.let {
            phoneNumberVisibility = (mViewModel as? FastCheckoutViewModel)?.mCommerceBaseInfosLiveData?.value!!.phone_number_visibility
        }
        emailField.run {
            initField(uiParams, isEmailEditable)
            setLabel(Languages.getEmail())
            editTextContainer.inputValidators.add(GBEmailInputValidator())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
        phoneNumberField.run {
            // The phone field uses the initField overload that takes a visibility, not an editable
            // flag.
            initField(uiParams, phoneNumberVisibility)
            // This validator is what both error helpers consult for a phone number that is filled
            // but too short, under 4 characters.
            editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
            setLabel(Languages.getShopPhoneNumber())
            setInputType(InputType.TYPE_CLASS_PHONE)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
    }

    /**
     * Each LiveData is copied only when the view model is a FastCheckoutViewModel and exposes a
     * non-null value. Otherwise the lateinit properties stay unset.
     */
    fun initData() {
        if ((mViewModel as? FastCheckoutViewModel)?.mOrderLiveData != null) {
            mOrderLiveData = (mViewModel as? FastCheckoutViewModel)?.mOrderLiveData!!
            // Seeds the phone tracker from the current order, so an unchanged phone number does
            // not mark the order for update.
            mPhoneNumberForm = mOrderLiveData.value?.phone
        }
        if ((mViewModel as? FastCheckoutViewModel)?.mShippingUserForm != null) {
            mUserFormDataLiveData = (mViewModel as? FastCheckoutViewModel)?.mShippingUserForm!!
        }
        if ((mViewModel as? FastCheckoutViewModel)?.signupLiveData != null) {
            mSignupData = (mViewModel as? FastCheckoutViewModel)?.signupLiveData
        }
    }

    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            /**
             * Runs on every character change in any of the four fields.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (mViewModel as? FastCheckoutViewModel)?.changeEditingFormState(true)
                // When no address has been stored yet, a default address from the view model is
                // filled in and then published.
                val currentUserFormData = if (mUserFormDataLiveData.value != null) {
                    mUserFormDataLiveData.value
                } else {
                    (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
                }
                // Mutates the address object in place, which may be the same object the LiveData
                // already holds.
                currentUserFormData!!.apply {
                    firstName = firstNameField.fieldData
                    lastName = lastNameField.fieldData
                    mSignupData?.run {
                        var signup = value
                        // The signup email is updated only when the email field is visible, signup
                        // data exists and the text differs. Republishing it with updateToServer
                        // set to false notifies observers.
                        if (emailField.visibility == View.VISIBLE && signup!=null && signup?.email != emailField.fieldData) {
                            signup?.updateToServer = false
                            signup?.email = emailField.fieldData
                            mSignupData?.value = signup
                        }
                    }
                    mPhoneNumberForm = phoneNumberField.fieldData
                    // Passing true requests the debounced path in updateServerData.
                    updateServerData(true, this)
                }
            }
        }
    }

    /**
     * Cancels any pending delayed update and publishes the address at once. For example, three
     * keystrokes 300 ms apart leave one runnable, which fires 1000 ms after the last one. With
     * isOnTextWatchCall false, it calls updateShippingAddress immediately with the LiveData's
     * current address.
     */
    fun updateServerData(isOnTextWatchCall:Boolean, currentUserFormData: GBCustomerAddress){
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        (mViewModel as? FastCheckoutViewModel)?.changeEditingFormState(false)
        mUserFormDataLiveData.value = currentUserFormData
        if(isOnTextWatchCall){
            mUpdateDelayHandler.postDelayed(Runnable {
                // The order is touched only when the phone differs, so a phone that has not
                // changed causes no order update.
                if (mOrderLiveData.value?.phone != mPhoneNumberForm) {
                    mOrderLiveData.value?.apply {
                        toUpdateOnServer = true
                        phone = mPhoneNumberForm
                    }
                    // Reassigning the same object makes the LiveData notify observers, since
                    // changing its fields in place above does not.
                    mOrderLiveData.value = mOrderLiveData.value
                }
                (mViewModel as? FastCheckoutViewModel)?.updateShippingAddress(currentUserFormData)
            }, TIME_TO_UPDATE)
        }else{
            (mViewModel as? FastCheckoutViewModel)?.updateShippingAddress(mUserFormDataLiveData.value)
        }
    }


}
