/*
 * Binds a checkout form of name, company, VAT, email, phone and address fields, plus country and
 * state dropdowns, to shared LiveData holding a customer address and an order. The init block
 * inflates the layout and observes the inherited countries, states and auto-detected-state
 * LiveData. After construction, initUI must be called: it resolves the section's view model,
 * configures and styles each field, attaches the text watchers and dropdown listeners, then fills
 * the fields from the current address. Each user edit copies every field into the address object
 * and calls updateAddressServer, which debounces through the inherited handler, flags the address
 * toUpdateOnServer and copies the typed phone into the order. While updateViewContent fills
 * fields, mIsUpdatingContent is set so that those writes do not come back as edits.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMinimumLengthInputValidator
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import java.util.Locale

/**
 * Every constructor runs the init block below, which inflates and looks up the child views, so
 * they exist before initUI is called.
 */
class CommerceCheckoutUserFormView : CommerceCheckoutBaseUserFormView {

    var formContainer: LinearLayout
    var firstNameField: GBProfileBasicField
    var lastNameField: GBProfileBasicField
    var companyField: GBProfileBasicField
    var vatNumberField: GBProfileBasicField
    var emailField: GBProfileBasicField
    var phoneNumberField: GBProfileBasicField
    var addressField: GBProfileBasicField
    var address2Field: GBProfileBasicField
    var zipcodeField: GBProfileBasicField
    var cityField: GBProfileBasicField
    var dropdownsContainer: GBLinearLayout
    var countryDropdownField: GBProfileDropdown
    var stateDropdownField: GBProfileDropdown

    /**
     * Optional signup data set through setSignupLiveData; it is read only when mHasEmailField is
     * true, and email edits are copied into it with updateToServer cleared.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData?>? = null
    /**
     * Set only during updateViewContent; the shared text watcher and both dropdown listeners check
     * it so that programmatic fills do not trigger address updates.
     */
    var mIsUpdatingContent = false
    /**
     * State code waiting for a states list that contains it; updateViewContent sets it and the
     * states observer selects and clears it.
     */
    var mPendingStateSelection: String? = null
    /**
     * Read by initUI as the email field's required flag; setHasEmailField also sets the field's
     * visibility from it.
     */
    var mHasEmailField = false
    /**
     * Phone number kept apart from the address because it is written into the order; null means
     * the delayed update leaves the order's phone alone.
     */
    var mPhoneFormData: String? = ""


    /**
     * Runs in initUI after updateViewContent, so a logged-in customer's valid first and last names
     * replace the names just loaded from the address. Other fields and logged-out users are
     * untouched.
     */
    private fun autoFillFields() {
        if (GBApiUserManager.instance().isLoggedIn) {
            val customer = GBAppUser.instance().customer
            if (Utils.isStringValid(customer.firstName)) {
                firstNameField.setText(customer.firstName)
            }

            if (Utils.isStringValid(customer.lastName)) {
                lastNameField.setText(customer.lastName)
            }
        }
    }


    /**
     * Maps the state spinner's selected position to a region code by indexing mStatesLiveData
     * directly, so positions must line up with list indexes. Returns an empty string when the
     * spinner is empty, nothing is selected, the list is null or the position is outside the list.
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        val count = stateDropdownField.spinner.count
        if (count > 0 && stateDropdownField.hasOptionSelected()) {
            val selectedItemPosition = stateDropdownField.spinner.selectedItemPosition
            val regions = mStatesLiveData.value as List<GBGeoRegion>?
            if (regions != null && selectedItemPosition != -1 && selectedItemPosition < regions.size) {
                // Example: regions [A, B, C] with position 1 return B's regionCode; position 3
                // fails the bound check and falls through to the empty string.
                return regions[selectedItemPosition].regionCode
            }
        }
        return ""
    }

    /**
     * Call once after construction. A null section id skips the view model lookup here, but
     * company, VAT and phone setup below read mViewModel. The address and order LiveData passed in
     * become the targets of every later update.
     */
    fun initUI(currentSectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress?>, orderLivedata: MutableLiveData<GBOrder?>) {
        currentSectionId?.let {
            // Keying the view model by section id gives all views of one section the same
            // CommerceCheckoutViewModel within the activity; the cast throws if the context is not
            // a FragmentActivity.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(currentSectionId, CommerceCheckoutViewModel::class.java)
        }
        dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(currentSectionId))
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata
        val fieldUIParams: GBAbsField.UIParams = GBAbsField.UIParams()
        val currentSectionType =  DesignSettings.DesignType.COMMERCE_BAG
        // Get Font and colors related to this view
        val fieldLabelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(currentSectionId, currentSectionType)
        val fieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(currentSectionId, currentSectionType)

        // A colour int of 0 is fully transparent ARGB, so fields draw no background fill.
        fieldUIParams.mFieldBackgroundColor = 0x00
        fieldUIParams.mFieldTextFont = fieldLabelFont
        fieldUIParams.mLabelColor = fieldTextFont.getColor()
        fieldUIParams.mFieldBorderColor = fieldTextFont.getColor()
        fieldUIParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(currentSectionId)

        // The second initField argument marks the field as required.
        lastNameField.initField(fieldUIParams, true)
        lastNameField.setLabel(Languages.getShopLastName())
        lastNameField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        lastNameField.editText.addTextChangedListener(mTextWatcher)

        firstNameField.initField(fieldUIParams, true)
        firstNameField.setLabel(Languages.getShopFirstName())
        firstNameField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        firstNameField.editText.addTextChangedListener(mTextWatcher)

        // Company and VAT setup read field visibility from the view model's commerce infos, so
        // mViewModel must already be resolved.
        initCompanyField(fieldUIParams)

        initVatField(fieldUIParams)

        // Email is required only when setHasEmailField(true) ran before this call.
        emailField.initField(fieldUIParams, mHasEmailField)
        emailField.setLabel(Languages.getEmail())
        emailField.editTextContainer.inputValidators.add(GBEmailInputValidator())
        emailField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        emailField.editText.addTextChangedListener(mTextWatcher)

        initPhoneNumberField(fieldUIParams)

        // The order's phone is loaded before updateViewContent, which fills the phone field from
        // mPhoneFormData and not from the address.
        val order = mOrderLiveData.value as GBOrder?
        mPhoneFormData = order?.phone

        addressField.initField(fieldUIParams, true)
        addressField.setLabel(Languages.getAddress())
        addressField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        addressField.editText.addTextChangedListener(mTextWatcher)


        address2Field.initField(fieldUIParams, false)
        address2Field.setLabel(Languages.getAddressLine2())
        address2Field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        address2Field.editText.addTextChangedListener(mTextWatcher)

        zipcodeField.initField(fieldUIParams, true)
        zipcodeField.setLabel(Languages.getPostalOrZipCode())
        zipcodeField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        zipcodeField.editText.addTextChangedListener(mTextWatcher)
        // The zipcode field has two watchers: the shared form watcher and the inherited
        // autocompletion watcher.
        zipcodeField.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        zipcodeField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        cityField.initField(fieldUIParams, true)
        cityField.setLabel(Languages.getCity())
        cityField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        cityField.editText.addTextChangedListener(mTextWatcher)
        cityField.editText.imeOptions = EditorInfo.IME_ACTION_DONE


        countryDropdownField.initFieldMaterialStyle(fieldUIParams, true)
        countryDropdownField.setLabel(Languages.getCountry())
        generateCountriesElements()
        countryDropdownField.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // States are requested on every selection, including programmatic ones, before the
                // mIsUpdatingContent guard is checked.
                requestStatesForSelectedDropdown()
                val selectedCountryCode = getCountryCodeFromSelectedDropdown()
                val currentUserFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent) {
                    // Only a change of country code sends an update. Example: stored "FR" with
                    // "DE" selected stores "DE" and calls updateAddressServer with a delay;
                    // reselecting "FR" does nothing.
                    if (!selectedCountryCode.equals(currentUserFormData.country)) {
                        currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                        updateAddressServer(true, currentUserFormData)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        })

        stateDropdownField.initFieldMaterialStyle(fieldUIParams, true)
        stateDropdownField.setLabel(Languages.getStateOrRegion())
        stateDropdownField.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedStateCode = getStateCodeFromSelectedDropdown()
                val currentUserFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent) {
                    // A changed state code is stored and sent without delay, which bypasses the
                    // debounce used for typed edits.
                    if (!selectedStateCode.equals(currentUserFormData.state)) {
                        currentUserFormData.state = selectedStateCode
                        updateAddressServer(false, currentUserFormData)
                    }
                }
            }

            // When the selection is cleared, the state code is blanked and a delayed update is
            // queued, unless the dropdown's field data equals the stored state.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                val currentUserFormData = getCurrentUserFormData()
                if (!mIsUpdatingContent) {
                    if (!stateDropdownField.fieldData.equals(currentUserFormData.state)) {
                        currentUserFormData.state = ""
                        updateAddressServer(true, currentUserFormData)
                    }
                }
            }
        })

        // Fills fields from the current address first, then lets autoFillFields override the
        // names.
        updateViewContent(userFormDataLiveData.value as GBCustomerAddress?)
        autoFillFields()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Inflates the layout with attachToRoot true, so the form's views become children of this
        // view before findViewById runs.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userform_layout, this, true)

        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById(R.id.view_tv_firstname_field)
        lastNameField = findViewById(R.id.view_tv_lastname_field)
        companyField = findViewById(R.id.view_tv_company_field)
        vatNumberField = findViewById(R.id.view_tv_vat_number_field)
        emailField = findViewById(R.id.view_tv_email_field)
        phoneNumberField = findViewById(R.id.view_tv_phonenumber_field)
        addressField = findViewById(R.id.view_tv_address_field)
        address2Field = findViewById(R.id.view_tv_address2_field)
        zipcodeField = findViewById(R.id.view_tv_zipcode_field)
        cityField = findViewById(R.id.view_tv_city_field)
        dropdownsContainer = findViewById(R.id.userform_dropdowns_container)
        countryDropdownField = findViewById(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById(R.id.view_dropdown_state_field)

        // These observers use the context as the LifecycleOwner, so the cast requires an
        // activity-like owner, and they stay active for that owner's lifecycle, not this view's.
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
    }

    /**
     * Kotlin runs property initialisers in text order, so these watchers are built after the init
     * block. The init block must not use them; initUI runs later and attaches them.
     */
    val mTextWatcher: TextWatcher = onTextWatch()
    val mAutoCompletionTextWatcher: TextWatcher = onTextWatchForAutocompletion()
    val mCompanyTextWatcher: TextWatcher = onCompanyTextWatch()

    /**
     * A selection is applied only for a valid index, and only when it differs from the current one
     * or nothing is selected yet, which avoids redundant onItemSelected calls.
     */
    private fun updateSelectedStateByIndex(index: Int) {
        if (index != -1) {
            if (stateDropdownField.spinner.selectedItemPosition != index || !stateDropdownField.hasOptionSelected()) {
                stateDropdownField.setSelection(index)
            }
        }
    }

    /**
     * Matches an auto-detected state code to an index in the current states list; a null code, a
     * null list or an index of -1 leaves the selection unchanged.
     */
    private fun onAutoDetectedStateObserve(): Observer<String?> {
        return Observer { autoDetectedState ->
            if (autoDetectedState != null) {
                val regions = mStatesLiveData.value as List<GBGeoRegion>?
                if (regions != null) {
                    val index = ShippingUtils.getIndexOfStateCode(regions, autoDetectedState)
                    updateSelectedStateByIndex(index)
                }
            }
        }
    }

    /**
     * Fills the country spinner and chooses the default. The store's country wins if its name is
     * in the list, then the device locale's country, then index 0. Example: with names [Belgium,
     * France], locale "France" gives 1, a store country named Belgium gives 0, and neither found
     * gives 0.
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        return Observer {geoRegions ->
            if (geoRegions != null) {
                val countriesNameList = ArrayList<String>()
                for (region in geoRegions) {
                    countriesNameList.add(region.countryName)
                }

                // The locale's country name is displayed in the locale's own language, so it
                // matches only when the list names use that language.
                val defaultLangue = Locale.getDefault().getDisplayCountry(Locale.getDefault())
                val list = countriesNameList
                var defaultCountryIndex = list.indexOf(defaultLangue)

                // The store's own country, when set and in the list, replaces the locale default.
                // A name not in the list keeps the locale match (or falls back to 0 below).
                val infos = CommerceRepository.getInstance().commerceInfos.value
                if (infos != null) {
                    val infoCountryCode = infos.commerce_address.country
                    if (infoCountryCode != null) {
                        val countryNameByCode = ShippingUtils.getCountryNameByCode(geoRegions, infoCountryCode)
                        defaultCountryIndex = list.indexOf(countryNameByCode).takeIf { it >= 0 } ?: defaultCountryIndex
                    }
                }


                // Safe index Since indexOf returns -1 when there is no result
                if (defaultCountryIndex < 0) {
                    defaultCountryIndex = 0
                }
                countryDropdownField.refreshSpinnerElements(list, defaultCountryIndex)
                // Requests states for whichever country was just selected by default.
                requestStatesForSelectedDropdown()
            }
        }
    }

    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        // Builds parallel name and code lists from the regions. A pending state code found in the
        // codes is selected and cleared; otherwise the empty-choice variant is used with index 0.
        // A null list gives empty lists, which hides the dropdown.
        return Observer {regions->
            var stateIndexToSelect = -1

            val stateNameList = ArrayList<String>()
            val stateCodeList = ArrayList<String>()

            if (regions != null) {
                for (region in regions) {
                    stateNameList.add(region.regionName)
                    stateCodeList.add(region.regionCode)
                }

                // A pending code missing from this list stays pending for a later list.
                if(Utils.isStringNonNull(mPendingStateSelection) && stateCodeList.contains(mPendingStateSelection)) {
                    stateIndexToSelect = stateCodeList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }


            }

            if (stateIndexToSelect >= 0) {
                stateDropdownField.refreshSpinnerElements(stateNameList, stateIndexToSelect)
            } else {
                stateDropdownField.refreshSpinnerElementsWithEmptyChoice(stateNameList, 0)
            }

            stateDropdownField.visibility = if (stateNameList.isEmpty()) View.GONE else View.VISIBLE

            if (stateNameList.isEmpty()) {
                // The state is cleared in place on the LiveData's object, without setting the
                // value, so observers are not notified of this change.
                val currentUserFormData = mUserFormDataLiveData.value as GBCustomerAddress?
                currentUserFormData?.state = ""
            }

            // Reruns zipcode-based state detection against the newly arrived list, so a zipcode
            // entered before the states loaded can still pick a state.
            if (zipcodeField != null && zipcodeField.fieldData != null && !stateNameList.isEmpty()) {
                val zipcode = zipcodeField.fieldData
                autoDetectState(zipcode)
            }
        }
    }

    /**
     * Converts a country code to its name and then to its index in the names list; an unknown code
     * yields index -1, which is passed on unchanged to refreshSpinnerElements.
     */
    private fun selectCountry(code: String) {
        val geoRegions = mCountriesLiveData.value as List<GBGeoRegion>?

        val currentCountryName = ShippingUtils.getCountryNameByCode(geoRegions, code)
        val countriesNameList = ShippingUtils.getCountriesNameList(geoRegions)
        val indexOf = countriesNameList.indexOf(currentCountryName)
        countryDropdownField.refreshSpinnerElements(countriesNameList, indexOf)
    }

    /**
     * Visibility defaults to OPTIONAL when commerce infos are not loaded. The field is shown here
     * only when MANDATORY; an optional VAT field is shown by the company watcher once a company is
     * typed.
     */
    fun initVatField(fieldUIParams: GBAbsField.UIParams) {
        var fieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if(mViewModel.mCommerceBaseInfosLiveData.value != null) fieldVisibility = (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility
        if (fieldVisibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) vatNumberField.visibility = View.VISIBLE
        vatNumberField.initField(fieldUIParams, fieldVisibility)
        vatNumberField.setLabel(Languages.getShopVatNumber())
        // Replaces all existing input filters with a single 50-character limit.
        vatNumberField.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        vatNumberField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        vatNumberField.editText.addTextChangedListener(mTextWatcher)
    }

    /**
     * The shipping form, identified by its view id, gets no phone field: it is hidden, removed
     * from this view and emptied. Other forms take the phone visibility from commerce infos and
     * reject numbers shorter than 4 characters.
     */
    fun initPhoneNumberField(fieldUIParams: GBAbsField.UIParams) {
        if(getId() != R.id.view_userform_shipping) {
            var phoneNumberVisibility =  GBCommerceBaseInfos.FieldVisibility.OPTIONAL
            if(mViewModel.mCommerceBaseInfosLiveData.value != null) phoneNumberVisibility = (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).phone_number_visibility
            phoneNumberField.initField(fieldUIParams, phoneNumberVisibility)
            phoneNumberField.editTextContainer.inputValidators.add(GBMinimumLengthInputValidator(4))
            phoneNumberField.setLabel(Languages.getShopPhoneNumber())
            phoneNumberField.inputType = InputType.TYPE_CLASS_PHONE
            // This watcher goes through the container's textWatcherQueue, unlike the other fields,
            // which add mTextWatcher to the EditText directly.
            phoneNumberField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        }
        else {
            phoneNumberField.visibility = View.GONE
            removeView(phoneNumberField)
            phoneNumberField.removeAllViews()
        }
    }

    /**
     * The company field carries two watchers: the shared one sends updates, and
     * mCompanyTextWatcher shows or hides the VAT field.
     */
    fun initCompanyField(fielduiParams: GBAbsField.UIParams) {
        var comapnyFieldVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if(mViewModel.mCommerceBaseInfosLiveData.value != null) comapnyFieldVisibility = (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).company_visibility
        companyField.initField(fielduiParams,comapnyFieldVisibility)
        companyField.setLabel(Languages.getShopCompany())
        companyField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        companyField.editText.addTextChangedListener(mTextWatcher)
        companyField.editText.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * Returns the first invalid field in a fixed order, or null. fieldId -1 checks every field; a
     * specific id checks only that field. VAT counts only when visible, phone fails on the
     * required check or its validator (e.g. "123" fails the 4-character minimum), and state counts
     * only when the spinner has entries.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        var fieldViewContainer: View? = null;
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            fieldViewContainer = firstNameField
        } else if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            fieldViewContainer = lastNameField
        } else if ((fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent()) {
            fieldViewContainer = emailField
        } else if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent()) {
            fieldViewContainer = companyField
        } else if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent()
                        && vatNumberField.visibility == View.VISIBLE) {
            fieldViewContainer = vatNumberField
        } else if ((fieldId == R.id.view_tv_phonenumber_field || fieldId == -1)
                && (!phoneNumberField.isFieldReadyToBeSent()
                    || phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))) {
            fieldViewContainer = phoneNumberField
        } else if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent()) {
            fieldViewContainer = addressField
        } else if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent()) {
            fieldViewContainer = address2Field
        } else if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent()) {
            fieldViewContainer = zipcodeField
        } else if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent()) {
            fieldViewContainer = cityField
        } else if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            fieldViewContainer = countryDropdownField
        } else if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.spinner.count > 0
                && !Utils.isStringValid(stateDropdownField.fieldData)) {
            fieldViewContainer = stateDropdownField
        }

        return fieldViewContainer
    }

    /**
     * Uses the same branch order and conditions as getFieldViewWithError, so changes to one chain
     * should be mirrored in the other. Text fields get their error animated through fieldView;
     * dropdowns animate their own errors and leave fieldView null.
     */
    fun displayFieldError(fieldId: Int = -1) {
        var fieldView: GBProfileBasicField? = null
        var errorMessage: String? = null
        if ((fieldId == R.id.view_tv_firstname_field || fieldId == -1) && !firstNameField.isFieldReadyToBeSent()) {
            fieldView = firstNameField
            errorMessage = Languages.getShopErrorFirstnameRequired()
        } else if ((fieldId == R.id.view_tv_lastname_field || fieldId == -1) && !lastNameField.isFieldReadyToBeSent()) {
            fieldView = lastNameField
            errorMessage = Languages.getShopErrorLastnameRequired()
        } else if ((fieldId == R.id.view_tv_email_field || fieldId == -1) && !emailField.isFieldReadyToBeSent()) {
            fieldView = emailField
            errorMessage = Languages.getShopErrorEmailRequired()
        } else if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent()) {
            fieldView = companyField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent()
                && vatNumberField.visibility == View.VISIBLE) {
            fieldView = vatNumberField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_tv_phonenumber_field || fieldId == -1)
                && (!phoneNumberField.isFieldReadyToBeSent()
                    || phoneNumberField.editTextContainer.inputValidators.hasError(phoneNumberField.fieldData))) {
            fieldView = phoneNumberField
            // Reaching this with the field ready means only a validator failed, so the validator's
            // own message is shown; with no validator error the method returns without animating
            // anything.
            if (phoneNumberField.isFieldReadyToBeSent()) {
                val hasError = fieldView.editTextContainer.inputValidators.hasError(fieldView.fieldData)
                if (hasError) {
                    errorMessage = phoneNumberField.editTextContainer.inputValidators.getError(fieldView.fieldData).message
                }
                else
                    return
            }
            else
                errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent()) {
            fieldView = addressField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent()) {
            fieldView = address2Field
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent()) {
            fieldView = zipcodeField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent()) {
            fieldView = cityField
            errorMessage = Languages.getShopErrorFieldRequired()
        } else if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.spinner.count > 0
                && !Utils.isStringValid(stateDropdownField.fieldData)) {
            stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        }

        fieldView?.animateFieldError(errorMessage)

    }

    /**
     * One watcher shared by the text fields. Each change sets the editing state to true, then,
     * outside programmatic fills, copies every field into the address object, syncs the signup
     * email and queues a delayed update.
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs before the guard, so programmatic fills also set the editing state;
                // updateAddressServer sets it back to false.
                mViewModel.changeEditingFormState(true)
                if (!mIsUpdatingContent) {
                    // This is usually the same object held by the LiveData, so these assignments
                    // change it in place before any new value is set.
                    val currentUserFormData = getCurrentUserFormData()
                    currentUserFormData.firstName= firstNameField.fieldData
                    currentUserFormData.lastName = lastNameField.fieldData
                    currentUserFormData.company = companyField.fieldData
                    currentUserFormData.vatNumber = vatNumberField.fieldData
                    currentUserFormData.street = addressField.fieldData
                    currentUserFormData.extra= address2Field.fieldData
                    currentUserFormData.zipcode = zipcodeField.fieldData
                    currentUserFormData.city = cityField.fieldData

                    currentUserFormData.country = getCountryCodeFromSelectedDropdown()
                    currentUserFormData.countryLabel = countryDropdownField.fieldData
                    currentUserFormData.stateLabel = stateDropdownField.fieldData
                    currentUserFormData.state = getStateCodeFromSelectedDropdown()

                    currentUserFormData.email = emailField.fieldData
                    // The shipping form has no phone field: it leaves the order's phone alone.
                    mPhoneFormData = if (getId() != R.id.view_userform_shipping) phoneNumberField.fieldData else null


                    // When the email differs from the signup data, it is copied there with
                    // updateToServer false, and the value is set again so observers are notified.
                    val mSignupValue = (if (mSignupData != null) mSignupData?.value as CommerceCheckoutSignupData? else null)
                    if (mHasEmailField && mSignupValue != null) {
                        if (!mSignupValue.email.equals(currentUserFormData.email)) {
                            mSignupValue.updateToServer = false
                            val signupEmail = emailField.fieldData
                            mSignupValue.email = signupEmail
                            mSignupData?.value = mSignupValue
                        }
                    }
                    // Each keystroke restarts the delay, so only the last change within
                    // TIME_TO_UPDATE_MULTIPLE gets flagged for the server.
                    updateAddressServer(true, currentUserFormData)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    /**
     * Acts only when VAT visibility is OPTIONAL. Typing a company reveals the VAT field with an
     * animated transition; clearing it hides the field and empties it. MANDATORY and HIDDEN are
     * left as set at init. The callback assumes a non-null CharSequence.
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(mViewModel.mCommerceBaseInfosLiveData.value != null) {
                    val fieldVisibility = (mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility
                    if (fieldVisibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                        if (s!!.isNotEmpty() && vatNumberField.visibility != View.VISIBLE) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.VISIBLE
                        } else if (s.isEmpty()) {
                            TransitionManager.beginDelayedTransition(formContainer)
                            vatNumberField.visibility = View.GONE
                            vatNumberField.cleanField()

                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
    }

    /**
     * Sets both the required flag and the visibility, so it can run before or after initUI.
     */
    fun setHasEmailField(hasEmailField: Boolean) {
        mHasEmailField = hasEmailField
        emailField.setIsRequired(mHasEmailField)
        emailField.visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }

    /**
     * Without this call mSignupData stays null and email edits are never copied to signup data.
     */
    fun setSignupLiveData(signupLiveData: MutableLiveData<CommerceCheckoutSignupData?>) {
        mSignupData = signupLiveData
    }


    /**
     * Stores the form data and flags it to be sent to the server, after a delay when [withDelay] is set
     */
    fun updateAddressServer(withDelay: Boolean, userFormData: GBCustomerAddress) {
        // Dropping pending callbacks debounces the updates. Only the last edit within
        // TIME_TO_UPDATE_MULTIPLE gets flagged. An immediate update leaves a delayed one pending,
        // as only the delayed one copies the typed phone into the order.
        if (withDelay) mUpdateDelayHandler.removeCallbacksAndMessages(null)
        // The value is set at once, so observers see the latest fields before the server flag is
        // set.
        mViewModel.changeEditingFormState(false)
        mUserFormDataLiveData.value = userFormData

        if (withDelay) {
            // Runs on the inherited handler after TIME_TO_UPDATE_MULTIPLE milliseconds; it
            // captures userFormData, so the object passed by the last call is the one flagged.
            mUpdateDelayHandler.postDelayed({

                if (mPhoneFormData != null) {
                    val order = mOrderLiveData.value as GBOrder?
                    if (order?.phone != mPhoneFormData) {
                        val order = mOrderLiveData.value as GBOrder?
                        order?.phone = mPhoneFormData
                        // The order is changed in place, so setting the same value again is what
                        // notifies the order's observers.
                        mOrderLiveData.value = mOrderLiveData.value
                    }
                }

                // The flag is set on the object first, then the value is set again so that
                // observers see toUpdateOnServer true.
                userFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = userFormData



            }, TIME_TO_UPDATE_MULTIPLE.toLong())
        } else {
            // postValue delivers the flagged address on a later main-thread pass, not within this
            // call.
            userFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(userFormData)
        }
    }

    /**
     * Returns the LiveData's own object when there is one, so callers' changes alter shared state
     * directly. Otherwise it returns a new address that reaches the LiveData only through
     * updateAddressServer.
     */
    fun getCurrentUserFormData(): GBCustomerAddress {
        var userFormData: GBCustomerAddress? = null
        if (mUserFormDataLiveData.value != null) {
            userFormData = mUserFormDataLiveData.value as GBCustomerAddress
        } else {
            userFormData = GBCustomerAddress()
        }
        return userFormData
    }

    /**
     * Update the form fields with the given user form data
     */
    fun updateViewContent(currentUserFormData: GBCustomerAddress?) {

        // A null address skips the field fill, but the signup email is still copied and the guard
        // flag is still reset below.
        if (currentUserFormData != null) {
            // Set before any setText or selection so that watchers and listeners skip updates
            // during the fill.
            mIsUpdatingContent = true


            // On the shipping form, a stored company reveals the VAT field unless commerce infos
            // mark it HIDDEN.
            if (id == R.id.view_userform_shipping && Utils.isStringValid(currentUserFormData.company) &&
                mViewModel.mCommerceBaseInfosLiveData.value != null) {
                if((mViewModel.mCommerceBaseInfosLiveData.value as GBCommerceBaseInfos).vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    vatNumberField.visibility = View.VISIBLE
                }
            }

            firstNameField.setText(currentUserFormData.firstName)
            lastNameField.setText(currentUserFormData.lastName)
            companyField.setText(currentUserFormData.company)
            vatNumberField.setText(currentUserFormData.vatNumber)

            // The phone comes from mPhoneFormData, loaded from the order, because the address
            // object has no phone of its own here.
            phoneNumberField.setText(if (mPhoneFormData == null) "" else mPhoneFormData)
            addressField.setText(currentUserFormData.street)
            address2Field.setText(currentUserFormData.extra)
            zipcodeField.setText(currentUserFormData.zipcode)
            cityField.setText(currentUserFormData.city)

            // Selecting the country leads to a states request; the state code cannot be selected
            // until those states arrive, so it is parked in mPendingStateSelection.
            if (Utils.isStringNonNull(currentUserFormData.country)) {
                selectCountry(currentUserFormData.country)
            }

            if (Utils.isStringNonNull(currentUserFormData.state)) {
                mPendingStateSelection = currentUserFormData.state
            }
        }

        // The email comes from the signup data, not the address, and only when the form shows an
        // email field.
        if (mHasEmailField && mSignupData != null) {
            emailField.setText((mSignupData?.value as CommerceCheckoutSignupData?)?.email)
        }
        // Reset after every fill, so later user edits are sent again.
        mIsUpdatingContent = false
    }


}
