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
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsView : CommerceFastCheckoutBaseView {

    /** Live data of the order being edited */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder?>

    /** Container of the view */
    lateinit var userDetailsContainer: GBLinearLayout

    /** View to display the given first and last name */
    lateinit var userName: GBTextView

    /** View to display the given email */
    lateinit var userEmail: GBTextView

    /** View to display the given phone number */
    lateinit var userPhoneNumber: GBTextView

    /** View to edit the first name */
    lateinit var firstNameField: GBProfileBasicField

    /** View to edit the last name */
    lateinit var lastNameField: GBProfileBasicField

    /** View to edit the phone number */
    lateinit var phoneNumberField: GBProfileBasicField

    companion object {

        /** Time for which the editText have to be idle for the order to be updated on server */
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L //ms
    }

    /**
     * Text watcher fired each time one of the editable fields changes : updates the order with the fields content
     */
    val mTextWatcher: TextWatcher = onTextWatch()


    /**
    * Handler used to delay the order update sent to the server while editing.
    */
    val mUpdateOrderDelayHandler = Handler()

    /**
     * Constructor
     *
     * @param[context] the context
     **/
    constructor(context: Context) : super(context) {
        // Each constructor inflates the layout and binds the lateinit views; the layout must
        // contain every id looked up here.
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
        userDetailsContainer = findViewById(R.id.fastcheckout_user_details_container)
        userName = findViewById(R.id.view_tv_user_name)
        userEmail = findViewById(R.id.view_tv_user_email)
        userPhoneNumber = findViewById(R.id.view_tv_user_phone_number)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        phoneNumberField = findViewById(R.id.view_tv_phone_number_field)
    }

    /**
     * Constructor
     *
     * @param[context] the context
     * @param[attrs] the attribute set containing parameters defined in XML
     **/
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
        userDetailsContainer = findViewById(R.id.fastcheckout_user_details_container)
        userName = findViewById(R.id.view_tv_user_name)
        userEmail = findViewById(R.id.view_tv_user_email)
        userPhoneNumber = findViewById(R.id.view_tv_user_phone_number)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        phoneNumberField = findViewById(R.id.view_tv_phone_number_field)
    }

    /**
     * Constructor
     *
     * @param[context] the context
     * @param[attrs] the attribute set containing parameters defined in XML
     * @param[defStyleAttr] the style attributes
     **/
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_user_details_view, this, true)
        userDetailsContainer = findViewById(R.id.fastcheckout_user_details_container)
        userName = findViewById(R.id.view_tv_user_name)
        userEmail = findViewById(R.id.view_tv_user_email)
        userPhoneNumber = findViewById(R.id.view_tv_user_phone_number)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        phoneNumberField = findViewById(R.id.view_tv_phone_number_field)
    }


    /**
     * Initializes the first and last name UI fields
     * We set their visibility as MANDATORY if one of the two names missing, set them in view as HIDDEN otherwise
     *
     * @param[uiParams] the UI parameters to apply to the views
     */
    private fun initNameFields(uiParams: GBAbsField.UIParams) {
        // Both names must be valid for the fields to stay hidden; one missing name makes both
        // mandatory.
        val isNameMissing = !(Utils.isStringValid(mOrderLiveData.value?.firstName) && Utils.isStringValid(mOrderLiveData.value?.lastName))
        val namesVisibility: GBCommerceBaseInfos.FieldVisibility = if (isNameMissing) {
            GBCommerceBaseInfos.FieldVisibility.MANDATORY
        } else {
            GBCommerceBaseInfos.FieldVisibility.HIDDEN
        }

        // Fields are made VISIBLE only here; in the HIDDEN case their visibility is left to
        // initField and the layout.
        if (namesVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY){
            firstNameField.visibility = View.VISIBLE
            lastNameField.visibility = View.VISIBLE
        }

        firstNameField.apply {
            initField(uiParams, namesVisibility)
            setLabel(Languages.getShopFirstName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            setText(mOrderLiveData.value?.firstName)
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0, editTextContainer.backgroundView.paddingBottom)
        }

        lastNameField.apply {
            initField(uiParams, namesVisibility)
            setLabel(Languages.getShopLastName())
            setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            setText(mOrderLiveData.value?.lastName)
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0, editTextContainer.backgroundView.paddingBottom)
        }
    }

    /**
     * Initializes the phone number UI field
     *
     * @param[uiParams] the UI parameters to apply to the views
     */
    private fun initPhoneNumberField(uiParams: GBAbsField.UIParams) {
        phoneNumberField.apply {
            // Base infos not loaded yet before initUI give the OPTIONAL visibility.
            initField(uiParams, (mViewModel as FastCheckoutViewModel?)?.mCommerceBaseInfosLiveData?.value?.phone_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL)
            // A phone number shorter than 4 characters is reported by the validator checks in
            // displayFieldError and getFieldViewWithError.
            editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
            setLabel(Languages.getShopPhoneNumber())
            setInputType(InputType.TYPE_CLASS_PHONE)
            // The watcher is added before setText; the focus check in onTextChanged keeps this
            // initial fill from triggering an update.
            editTextContainer.textWatcherQueue.add(mTextWatcher)
            setText(mOrderLiveData.value?.phone)
            editTextContainer.backgroundView.setPadding(0, editTextContainer.backgroundView.paddingTop, 0, editTextContainer.backgroundView.paddingBottom)
        }
    }

    /**
     * Create a new text watcher for the order edition
     *
     * @return [TextWatcher] the new text watcher
     */
    private fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only edits made while one of the fields holds focus count, so programmatic text
                // changes such as setText in initPhoneNumberField do not start an update.
                if (phoneNumberField.hasFocus() || firstNameField.hasFocus() || lastNameField.hasFocus()) {
                    (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(true)

                    // This checks the view model's live data, while the lines below read this
                    // view's copy; initUI points both at the same object when the view model has
                    // one.
                    if ((mViewModel as FastCheckoutViewModel?)?.mOrderLiveData!!.value == null) {
                        return
                    }
                    // Each change copies all three fields into the order, so one watcher instance
                    // can serve every field.
                    val updatedOrder = mOrderLiveData.value!!
                    updatedOrder.firstName = firstNameField.getFieldData()
                    updatedOrder.lastName = lastNameField.getFieldData()
                    updatedOrder.phone = phoneNumberField.getFieldData()
                    updateOrderOnServer(true, updatedOrder)
                }
            }
        }

    }

    /**
     * Display on the related fields the error they correspond.
     *
     * @param fieldId the id of the field to check, or -1 for all fields
     */
    fun displayFieldError(fieldId: Int = -1) {
        // Fields are checked in the order first name, last name, phone; -1 checks them all.
        // getFieldViewWithError follows the same rules and order, so the two must change together.
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            firstNameField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            lastNameField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
        if (fieldId == R.id.view_tv_phone_number_field || fieldId == -1) {
            when {
                // A missing value is reported before any validator error, so an empty phone field
                // shows the required-field message rather than the length message.
                !phoneNumberField.isFieldReadyToBeSent() -> {
                    phoneNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
                }
                phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.getFieldData()) -> {
                    phoneNumberField.animateFieldError(phoneNumberField.editTextContainer.inputValidators.getError(phoneNumberField.getFieldData()).message)
                }
                else -> {
                    //No error to display
                }
            }
        }
    }

    /**
     * Fill all the relative view with the corresponding order data.
     */
    fun fillViews() {
        val order = mOrderLiveData.value

        val userNameValue = "${order?.firstName.orEmpty()} ${order?.lastName.orEmpty()}"
        // Comparing with a single space catches the case where both names are empty, since the
        // template then yields " ".
        when (Utils.isStringNonNull(userNameValue) && userNameValue != " ") {
            true -> {
                userName.text = userNameValue
            }
            else -> {
                userName.visibility = View.GONE
            }
        }

        val emailValue = order?.email
        when (Utils.isStringNonNull(emailValue)) {
            true -> {
                userEmail.text = emailValue
            }
            else -> {
                userEmail.visibility = View.GONE
            }
        }

        val phoneValue = order?.phone
        when (Utils.isStringNonNull(phoneValue)) {
            true -> {
                userPhoneNumber.text = phoneValue
            }
            else -> {
                userPhoneNumber.visibility = View.GONE
            }
        }
    }

    /**
     * Get the first field view with an error, among the given field or all fields.
     *
     * @param fieldId the id of the field to check, or -1 for all fields
     *
     * @return the field view with an error, or null if there is none
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        // Returns the first failing field in the same order displayFieldError uses, so the field
        // returned is the first one shown with an error.
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            return firstNameField
        }
        if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            return lastNameField
        }
        if (fieldId == R.id.view_tv_phone_number_field || fieldId == -1) {
            when {
                !phoneNumberField.isFieldReadyToBeSent() -> {
                    return phoneNumberField
                }
                phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.getFieldData()) -> {
                    return phoneNumberField
                }
                else -> {
                    // No error to display
                }
            }
        }
        return null
    }

    /**
     * Initializes the view
     */
    override fun initUI(sectionid: String?) {
        super.initUI(sectionid)
        (mViewModel as FastCheckoutViewModel?)?.let { checkoutFillInViewModel ->
            if (checkoutFillInViewModel.mOrderLiveData != null) {
                mOrderLiveData = (mViewModel as FastCheckoutViewModel).mOrderLiveData!!
            }
        }

        // The same section RTL setting is applied to both the container and the field UI
        // parameters so they stay aligned.
        userDetailsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionid))

        val commerceType = DesignSettings.DesignType.COMMERCE_BAG

        val subtitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionid, commerceType)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionid, commerceType)

        val uiparams = GBAbsField.UIParams().apply {
            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionid, commerceType)
            mLabelColor = textFont.color
            mFieldBorderColor = textFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionid)
        }

        userName.setGBSettingsFont(subtitleFont)
        userEmail.setGBSettingsFont(subtitleFont)
        userPhoneNumber.setGBSettingsFont(subtitleFont)

        // The fields must be set up before fillViews, and all of them after mOrderLiveData is
        // assigned above.
        initNameFields(uiparams)
        initPhoneNumberField(uiparams)
        fillViews()
    }


    /**
     * Update the order on the server
     * @param delayed : boolean indicating a delay before updating the order on the server
     * @param currentOrder the updated order
     */
    fun updateOrderOnServer(delayed: Boolean, currentOrder : GBOrder){
        // Cancelling every pending callback first debounces the update: with several keystrokes
        // less than TIME_TO_UPDATE_MULTIPLE apart, only the runnable posted by the last one runs,
        // so one server flag is raised per pause in typing.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)
        // The local order is published before the visibility check, so observers see the edited
        // values even when this view is hidden; toUpdateOnServer is only set further down.
        mOrderLiveData.value = currentOrder
        // While the view is not VISIBLE the order is stored but never flagged for the server.
        if (visibility != View.VISIBLE) return
        (mViewModel as FastCheckoutViewModel?)?.changeEditingFormState(false)

        if (delayed){
            val delayedMessageRunnable = Runnable {
                // By the time the delay ends the edit fields may have been hidden; if none is
                // visible the stored order is left unflagged.
                if (phoneNumberField.visibility == View.VISIBLE || firstNameField.visibility == View.VISIBLE || lastNameField.visibility == View.VISIBLE) {
                    currentOrder.toUpdateOnServer = true
                    mOrderLiveData.value = currentOrder
                }
            }
            mUpdateOrderDelayHandler.postDelayed(delayedMessageRunnable, TIME_TO_UPDATE_MULTIPLE)
        } else {
            currentOrder.toUpdateOnServer = true
            // postValue delivers on the main thread later, unlike the setValue used on the delayed
            // path.
            mOrderLiveData.postValue(currentOrder)
        }
    }
}
