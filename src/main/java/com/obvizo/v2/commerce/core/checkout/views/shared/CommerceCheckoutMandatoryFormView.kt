/*
 * Builds a checkout form section with company, VAT number and phone number fields, and keeps a
 * shared order object in step with what the user types. Each field's visibility mode comes from
 * the view model's commerce base infos. initUI styles the fields, binds mOrderLiveData and
 * attaches one TextWatcher per field. updateOrder copies an incoming order into the fields and
 * keeps it as mCurrentOrder. The watchers write focused edits back into that same object and call
 * updateOrderOnServer, which pushes it to mOrderLiveData after a delay through one Handler, while
 * displayFieldError and getFieldViewWithError check the visible fields in the fixed order company,
 * VAT, phone.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutMandatoryFormView : CommerceCheckoutBaseView {

    /**
     * Built at construction, before initUI adds them to the fields' textWatcherQueue.
     */
    private val mVatTextWatcher: TextWatcher = onVatTextWatch()
    private val mCompanyTextWatcher: TextWatcher = onCompanyTextWatch()
    private val mPhoneNumberTextWatcher: TextWatcher = onPhoneNumberTextWatch()
    /**
     * The order the watchers edit in place and push; null until updateOrder gets a non-null order,
     * and while null the watchers only flag the editing state.
     */
    private var mCurrentOrder: GBOrder? = null

    fun getMVatTextWatcher(): TextWatcher = mVatTextWatcher
    fun getMCompanyTextWatcher(): TextWatcher = mCompanyTextWatcher
    fun getMPhoneNumberTextWatcher(): TextWatcher = mPhoneNumberTextWatcher

    /**
     * Handler() binds to the looper of the thread that creates the view; updateOrderOnServer
     * clears all its callbacks before each new post.
     */
    private val mUpdateOrderDelayHandler: Handler = Handler()
    fun getMUpdateOrderDelayHandler(): Handler = mUpdateOrderDelayHandler
    /**
     * Assigned only in initUI, when the view model exposes order live data; initPhoneNumberField
     * and updateOrderOnServer read it, so both throw if it was never assigned.
     */
    lateinit var mOrderLiveData: MutableLiveData<GBOrder?>

    lateinit var companyMandatoryField : GBProfileBasicField
    lateinit var vatNumberMandatoryField : GBProfileBasicField
    lateinit var phoneNumberMandatoryField : GBProfileBasicField
    lateinit var mandatoryContainer: LinearLayout

    /**
     * Each constructor inflates the same layout attached to this view and looks up the container
     * and the three fields, so the lateinit views are set before initUI runs.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)

        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)

        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_mandatory_form_layout, this, true)

        mandatoryContainer = findViewById(R.id.view_mandatory_container)
        companyMandatoryField = findViewById(R.id.view_tv_company_mandatory_field)
        vatNumberMandatoryField = findViewById(R.id.view_tv_vat_number_mandatory_field)
        phoneNumberMandatoryField = findViewById(R.id.view_tv_phone_number_mandatory_field)
    }

    /**
     * Requires mViewModel to be set and its order live data to already hold a non-null order,
     * because initPhoneNumberField reads mOrderLiveData.value with !!.
     */
    override fun initUI(themeName: String?) {
        super.initUI(themeName)

        if (mViewModel?.mOrderLiveData != null)
            mOrderLiveData =  mViewModel?.mOrderLiveData!!

        setPadding(0,0,0,0)

        // One style for all three fields: background colour 0, the checkout subtitle font as field
        // text font, and the checkout text font's colour for both label and border.
        val fieldUIParams = GBAbsField.UIParams().apply {
            val designType = DesignSettings.DesignType.COMMERCE_BAG
            val labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(themeName, designType)
            val valueFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(themeName, designType)
            mFieldBackgroundColor = 0
            mFieldTextFont = labelFont
            mLabelColor = valueFont.color
            mFieldBorderColor = valueFont.color
            mIsRtl = Settings.getGbsettingsSectionsIsrtl(themeName)
        }

        initCompanyField(fieldUIParams)
        initVatField(fieldUIParams)

        //init phone field
        initPhoneNumberField(fieldUIParams)
    }

    private fun initCompanyField(fieldUIParams: GBAbsField.UIParams) {
        // Hidden before initField, so it stays hidden unless initField changes visibility for the
        // given mode.
        companyMandatoryField.visibility = View.GONE
        // Stays OPTIONAL when the view model, the live data or its value is missing; the VAT and
        // phone fields use the same fallback.
        var companyMode: GBCommerceBaseInfos.FieldVisibility? = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        val mCommerceBaseInfos = mViewModel?.mCommerceBaseInfosLiveData?.value
        if (mCommerceBaseInfos is GBCommerceBaseInfos) companyMode = mCommerceBaseInfos.company_visibility

        companyMandatoryField.initField(fieldUIParams, companyMode)
        companyMandatoryField.setLabel(Languages.getShopCompany())
        companyMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        companyMandatoryField.editTextContainer.textWatcherQueue.add(getMCompanyTextWatcher())
        // Drops the background's left and right padding while keeping top and bottom; the other
        // two fields get the same treatment.
        companyMandatoryField.editTextContainer.backgroundView.setPadding(
            0, companyMandatoryField.editTextContainer.backgroundView.paddingTop, 0,
            companyMandatoryField.editTextContainer.backgroundView.paddingBottom
        )
    }

    private fun initVatField(fieldUIParams: GBAbsField.UIParams) {
        // Unlike the company and phone fields, this one is not set to GONE first, so before
        // initField its visibility is whatever the layout gave it.
        var vatMode = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        val mCommerceBaseInfos = mViewModel?.mCommerceBaseInfosLiveData?.value
        if (mCommerceBaseInfos is GBCommerceBaseInfos) vatMode = mCommerceBaseInfos.vat_number_visibility
        vatNumberMandatoryField.initField(fieldUIParams, vatMode)
        vatNumberMandatoryField.setLabel(Languages.getShopVatNumber())
        // Assigning a new array replaces any filters the field already had, leaving only the
        // 50-character limit.
        vatNumberMandatoryField.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        vatNumberMandatoryField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        vatNumberMandatoryField.editTextContainer.textWatcherQueue.add(mVatTextWatcher)
        vatNumberMandatoryField.editTextContainer.backgroundView.setPadding(
            0, vatNumberMandatoryField.editTextContainer.backgroundView.paddingTop, 0,
            vatNumberMandatoryField.editTextContainer.backgroundView.paddingBottom
        )
    }

    private fun initPhoneNumberField(fieldUIParams: GBAbsField.UIParams) {
        var phoneNumberMode = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        phoneNumberMandatoryField.visibility = View.GONE
        val mCommerceBaseInfos = mViewModel?.mCommerceBaseInfosLiveData?.value
        if (mCommerceBaseInfos is GBCommerceBaseInfos) phoneNumberMode = mCommerceBaseInfos.phone_number_visibility
        phoneNumberMandatoryField.initField(fieldUIParams, phoneNumberMode)
        // Only the phone field has a validator, and the error checks below read it only for this
        // field.
        phoneNumberMandatoryField.editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
        phoneNumberMandatoryField.setLabel(Languages.getShopPhoneNumber())
        phoneNumberMandatoryField.setInputType(InputType.TYPE_CLASS_PHONE)
        phoneNumberMandatoryField.editTextContainer.textWatcherQueue.add(mPhoneNumberTextWatcher)
        phoneNumberMandatoryField.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        // Prefills only when the stored phone passes Utils.isStringValid; value!! throws if the
        // live data holds null.
        if (Utils.isStringValid(mOrderLiveData.value!!.phone)) {
            phoneNumberMandatoryField.setText(mOrderLiveData.value!!.phone)
        }
        phoneNumberMandatoryField.editTextContainer.backgroundView.setPadding(
            0, phoneNumberMandatoryField.editTextContainer.backgroundView.paddingTop, 0,
            phoneNumberMandatoryField.editTextContainer.backgroundView.paddingBottom
        )
    }

    /**
     * A null order changes nothing. Company and VAT are written only while visible: a valid value
     * is shown, otherwise the text is cleared. Phone is written whenever its value is valid,
     * visible or not, and is never cleared, so an order with an empty phone keeps the previous
     * text. The watchers ignore unfocused fields, so this fill schedules no push for them.
     */
    fun updateOrder(mOrder: GBOrder?) {

        if (mOrder != null) {

            if (Utils.isStringValid(mOrder.company) && companyMandatoryField.visibility == View.VISIBLE) {
                companyMandatoryField.setText(mOrder.company)
            } else if (!Utils.isStringValid(mOrder.company) && companyMandatoryField.visibility == View.VISIBLE) {
                companyMandatoryField.editTextContainer.clearText()
            }

            if (Utils.isStringValid(mOrder.vatNumber) && vatNumberMandatoryField.visibility == View.VISIBLE) {
                vatNumberMandatoryField.setText(mOrder.vatNumber)
            } else if (!Utils.isStringValid(mOrder.vatNumber) && vatNumberMandatoryField.visibility == View.VISIBLE) {
                vatNumberMandatoryField.editTextContainer.clearText()
            }

            if (Utils.isStringValid(mOrder.phone)) {
                phoneNumberMandatoryField.setText(mOrder.phone)
            }


            // Kept by reference, so the watchers later edit this same instance.
            mCurrentOrder = mOrder
        }
    }

    /**
     * Only onTextChanged acts. A focused change sets the editing state to true; if the text
     * differs from the order's company, it is written into mCurrentOrder and updateOrderOnServer,
     * when the view is visible, flips the state back to false and schedules a push.
     */
    private fun onCompanyTextWatch() = object : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            //Nothing to do
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //Nothing to do
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (companyMandatoryField.hasFocus()) {
                mViewModel?.changeEditingFormState(true)
                if (mCurrentOrder == null) return
                if (mCurrentOrder!!.company != companyMandatoryField.fieldData) {
                    mCurrentOrder!!.company = companyMandatoryField.fieldData
                    updateOrderOnServer(true)
                }
            }
        }
    }

    private fun onPhoneNumberTextWatch() = object : TextWatcher {

        override fun afterTextChanged(editableString: Editable?) {
            //Nothing to do
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //Nothing to do
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (phoneNumberMandatoryField.hasFocus()) {
                mViewModel?.changeEditingFormState(true)
                // Unlike company and VAT there is no comparison: every focused change rewrites
                // phone and restarts the delay.
                if (mCurrentOrder == null) return
                mCurrentOrder!!.phone = phoneNumberMandatoryField.fieldData
                updateOrderOnServer(true)
            }
        }
    }

    private fun onVatTextWatch() = object : TextWatcher {

        override fun afterTextChanged(editableString: Editable?) {
            //Nothing to do
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            //Nothing to do
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (vatNumberMandatoryField.hasFocus()) {
                mViewModel?.changeEditingFormState(true)
                if (mCurrentOrder == null) return
                if (mCurrentOrder!!.vatNumber != vatNumberMandatoryField.fieldData) {
                    mCurrentOrder!!.vatNumber = vatNumberMandatoryField.fieldData
                    updateOrderOnServer(true)
                }
            }
        }
    }

    /**
     * Pending pushes are cancelled before the visibility check, so calling this on a hidden view
     * drops a queued update. With watchingEditTextValues true each call restarts a
     * TIME_TO_UPDATE_MULTIPLE wait: typing A, B, C 300 ms apart gives one push about 1000 ms after
     * C. With false the order is marked and posted at once, without the field check.
     */
    fun updateOrderOnServer(watchingEditTextValues: Boolean) {
        getMUpdateOrderDelayHandler().removeCallbacksAndMessages(null)
        if (this.visibility != View.VISIBLE) return

        mViewModel?.changeEditingFormState(false)

        if (watchingEditTextValues) {
            // The runnable reads mCurrentOrder when it fires, so it pushes the latest edits rather
            // than the state at scheduling time.
            val r = Runnable {
                // Only push the order while at least one of the fields is visible
                if (companyMandatoryField.visibility == View.VISIBLE ||
                    vatNumberMandatoryField.visibility == View.VISIBLE ||
                    phoneNumberMandatoryField.visibility == View.VISIBLE

                ) {
                    mCurrentOrder?.toUpdateOnServer = true
                    // setValue runs on the handler's looper; if mCurrentOrder is null then, null
                    // is published.
                    mOrderLiveData.value = mCurrentOrder
                }
            }

            getMUpdateOrderDelayHandler().postDelayed(r, TIME_TO_UPDATE_MULTIPLE)
        } else {
            mCurrentOrder?.toUpdateOnServer = true
            // postValue may be called from any thread; posts made before delivery keep only the
            // last value.
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    /**
     * Animates at most one error, on the first failing visible field in the order company, VAT,
     * phone. -1 checks all three, and a field id limits the check to that field. With -1, when
     * company and VAT are both visible and empty, only company animates. Company and VAT fail only
     * when not ready to be sent; phone also fails on its validator.
     */
    fun displayFieldError(targetViewId: Int = -1) {

        var errorView: GBProfileBasicField? = null
        var errorMessage: String? = null

        if ((targetViewId == R.id.view_tv_company_mandatory_field || targetViewId == -1) && companyMandatoryField.visibility == View.VISIBLE && !companyMandatoryField.isFieldReadyToBeSent()) {
            errorView = companyMandatoryField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((targetViewId == R.id.view_tv_vat_number_mandatory_field || targetViewId == -1) && vatNumberMandatoryField.visibility == View.VISIBLE && !vatNumberMandatoryField.isFieldReadyToBeSent()) {
            errorView = vatNumberMandatoryField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if (
                (targetViewId == R.id.view_tv_phone_number_mandatory_field || targetViewId == -1) &&
                phoneNumberMandatoryField.visibility == View.VISIBLE
        ) {
            errorView = phoneNumberMandatoryField
            // The required-field message wins over the validator's message; a ready, valid phone
            // returns before any animation.
            errorMessage = if (!phoneNumberMandatoryField.isFieldReadyToBeSent()) {
                Languages.getShopErrorFieldRequired()
            } else if (phoneNumberMandatoryField.editTextContainer.inputValidators.hasError(phoneNumberMandatoryField.fieldData)) {
                phoneNumberMandatoryField.editTextContainer.inputValidators.getError(phoneNumberMandatoryField.fieldData).message
            } else {
                return
            }
        }

        errorView?.animateFieldError(errorMessage)
    }

    /**
     * Same tests and order as displayFieldError, but it returns the failing field instead of
     * animating it. It gives null when every targeted visible field passes, or for an id of none
     * of the three fields.
     */
    fun getFieldViewWithError(targetViewId: Int = -1): View? {

        return when {
            (targetViewId == R.id.view_tv_company_mandatory_field || targetViewId == -1) && companyMandatoryField.visibility == View.VISIBLE && !companyMandatoryField.isFieldReadyToBeSent() -> companyMandatoryField
            (targetViewId == R.id.view_tv_vat_number_mandatory_field || targetViewId == -1) && vatNumberMandatoryField.visibility == View.VISIBLE && !vatNumberMandatoryField.isFieldReadyToBeSent() -> vatNumberMandatoryField
            (
                    (
                            targetViewId == R.id.view_tv_phone_number_mandatory_field || targetViewId == -1) &&
                            phoneNumberMandatoryField.visibility == View.VISIBLE
                    ) &&
                    (
                            !phoneNumberMandatoryField.isFieldReadyToBeSent() ||

                                    phoneNumberMandatoryField.editTextContainer.inputValidators.hasError(phoneNumberMandatoryField.fieldData)
                            ) -> phoneNumberMandatoryField

            else -> null

        }
    }


    companion object {
        /**
         * Delay in milliseconds before a watcher-driven push.
         */
        private const val TIME_TO_UPDATE_MULTIPLE : Long = 1000
    }


}
