/*
 * Builds and runs the billing address form of the fast checkout: name, company, VAT number, two
 * address lines, zip code, city, and a country and a state dropdown. After construction, initUI
 * must be called. It binds the view model and the shared address LiveData, sets up every field and
 * dropdown listener, then fills the form through updateViewContent. Each edit or dropdown pick
 * copies the form into the GBCustomerAddress held by mUserFormDataLiveData, and
 * updateAddressServer marks it toUpdateOnServer either at once or after a debounce delay.
 * Observers on the country, state and auto-detected state LiveData refill the dropdowns.
 * mIsUpdatingContent and mPendingStateSelection keep programmatic filling and these callbacks from
 * interfering.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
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
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutBaseUserFormView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import java.util.Locale

/**
 * View for the different billing section in the fast checkout flow.
 */
class CommerceFastCheckoutUserDifferentBillingFormView : CommerceCheckoutBaseUserFormView {

    // The form container
    var formContainer: LinearLayout

    // Declare all the form views
    var firstNameField: GBProfileBasicField
    var lastNameField: GBProfileBasicField
    var companyField: GBProfileBasicField
    var vatNumberField: GBProfileBasicField
    var addressField: GBProfileBasicField
    var address2Field: GBProfileBasicField
    var zipcodeField: GBProfileBasicField
    var cityField: GBProfileBasicField

    /**
     * Holds the country and state dropdowns. initUI sets its RTL flag from the section settings,
     * using the same flag that the field params receive.
     */
    var billingDropDownsContainer: GBLinearLayout
    var countryDropdownField: GBProfileDropdown
    var stateDropdownField: GBProfileDropdown

    /**
     * State code saved by updateViewContent, because the state list may not be loaded yet when an
     * address is applied. onStatesObserve applies it once a list containing that code arrives,
     * then sets it back to null so later list reloads do not select it again.
     */
    var mPendingStateSelection: String? = null

    // Flag to know when the view is filling the fields with filled information for it
    var mIsUpdatingContent = false

    /**
     * One shared instance is attached to every text field. Any single keystroke rewrites the whole
     * address from all fields and dropdowns, not only the edited field.
     */
    val mTextWatcher: TextWatcher
    // Shows or hides the VAT field depending on the company input
    val mCompanyTextWatcher: TextWatcher
    /**
     * initUI attaches this watcher only to the zip code field, alongside mTextWatcher.
     */
    val mAutoCompletionTextWatcher: TextWatcher

    /**
     * All three constructors run the same setup, so a change to one must be copied into the other
     * two. The context must be a LifecycleOwner or the casts throw ClassCastException, and the
     * observers stay bound to that owner's lifecycle.
     */
    constructor(context: Context) : super(context) {
        // Inflates with attachToRoot true, so the findViewById calls below search this view's own
        // children.
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById<GBProfileBasicField>(R.id.view_edt_first_name)
        lastNameField = findViewById<GBProfileBasicField>(R.id.view_edt_last_name)
        companyField = findViewById<GBProfileBasicField>(R.id.view_tv_company_field)
        vatNumberField = findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field)
        addressField = findViewById<GBProfileBasicField>(R.id.view_tv_address_field)
        address2Field = findViewById<GBProfileBasicField>(R.id.view_tv_address2_field)
        zipcodeField = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field)
        cityField = findViewById<GBProfileBasicField>(R.id.view_tv_city_field)
        billingDropDownsContainer =
            findViewById<GBLinearLayout>(R.id.fastcheckout_billing_dropdowns_container)
        countryDropdownField =
            findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field)
        // LiveData delivers to an observer only while its owner is at least started, so a states
        // list that already exists arrives on the next start, not here.
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())

        // Observers
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        // The watchers are built after the fields are looked up but are not attached until initUI,
        // so no field reports edits before the LiveData references are bound.
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup as the single-argument constructor, for views inflated from XML with attributes.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(
        context,
        attrs
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById<GBProfileBasicField>(R.id.view_edt_first_name)
        lastNameField = findViewById<GBProfileBasicField>(R.id.view_edt_last_name)
        companyField = findViewById<GBProfileBasicField>(R.id.view_tv_company_field)
        vatNumberField = findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field)
        addressField = findViewById<GBProfileBasicField>(R.id.view_tv_address_field)
        address2Field = findViewById<GBProfileBasicField>(R.id.view_tv_address2_field)
        zipcodeField = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field)
        cityField = findViewById<GBProfileBasicField>(R.id.view_tv_city_field)
        billingDropDownsContainer =
            findViewById<GBLinearLayout>(R.id.fastcheckout_billing_dropdowns_container)
        countryDropdownField =
            findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())

        // Observers
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Same setup again, for callers that also pass a default style attribute.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_fast_checkout_user_different_billing_form_layout, this, true)
        formContainer = findViewById(R.id.view_form_container)
        firstNameField = findViewById<GBProfileBasicField>(R.id.view_edt_first_name)
        lastNameField = findViewById<GBProfileBasicField>(R.id.view_edt_last_name)
        companyField = findViewById<GBProfileBasicField>(R.id.view_tv_company_field)
        vatNumberField = findViewById<GBProfileBasicField>(R.id.view_tv_vat_number_field)
        addressField = findViewById<GBProfileBasicField>(R.id.view_tv_address_field)
        address2Field = findViewById<GBProfileBasicField>(R.id.view_tv_address2_field)
        zipcodeField = findViewById<GBProfileBasicField>(R.id.view_tv_zipcode_field)
        cityField = findViewById<GBProfileBasicField>(R.id.view_tv_city_field)
        billingDropDownsContainer =
            findViewById<GBLinearLayout>(R.id.fastcheckout_billing_dropdowns_container)
        countryDropdownField =
            findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field)
        stateDropdownField = findViewById<GBProfileDropdown>(R.id.view_dropdown_state_field)
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())

        // Observers
        mCountriesLiveData.observe(context as LifecycleOwner, onCountriesObserve())
        mAutoDetectedStateLiveData.observe(context as LifecycleOwner, onAutoDetectedStateObserve())
        mTextWatcher = onTextWatch()
        mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
        mCompanyTextWatcher = onCompanyTextWatch()
    }

    /**
     * Animates the required-field error on one field at most: the first one in form order that
     * fails. With fieldId -1 every field is checked in order. With a specific id only that field
     * is checked, because the other branches need their own id or -1. Example: fieldId -1, first
     * name filled and last name empty, so only the last name animates, even if the city is also
     * empty.
     */
    fun displayFieldError(fieldId: Int = -1) {
        // go through all field
        if ((fieldId == R.id.view_edt_first_name || fieldId == -1) && !firstNameField.isFieldReadyToBeSent) {
            firstNameField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_edt_last_name || fieldId == -1) && !lastNameField.isFieldReadyToBeSent) {
            lastNameField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent) {
            companyField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == VISIBLE) {
            vatNumberField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent) {
            addressField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent) {
            address2Field.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent) {
            zipcodeField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent) {
            cityField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(
                getCountryCodeFromSelectedDropdown()
            )
        ) {
            countryDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.fieldData)) {
            stateDropdownField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    /**
     * Returns the address in mUserFormDataLiveData. If that is empty, it returns a new default
     * built by FastCheckoutViewModel, which requires mViewModel to be that type. A default is not
     * stored until updateAddressServer sets it, so each read with an empty LiveData gives a
     * separate object, and callers keep the reference they fetched.
     */
    val currentUserFormData: GBCustomerAddress
        get() = (if (mUserFormDataLiveData.value != null) mUserFormDataLiveData.value!! else (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress())

    /**
     * Uses the same order and conditions as displayFieldError, but returns the failing view
     * instead of animating it, or null when every field passes. The two chains must be kept in
     * step.
     */
    fun getFieldViewWithError(fieldId: Int = -1): View? {
        // go through all field
        if ((fieldId == R.id.view_edt_first_name || fieldId == -1) && !firstNameField.isFieldReadyToBeSent) {
            return firstNameField
        } else if ((fieldId == R.id.view_edt_last_name || fieldId == -1) && !lastNameField.isFieldReadyToBeSent) {
            return lastNameField
        } else if ((fieldId == R.id.view_tv_company_field || fieldId == -1) && !companyField.isFieldReadyToBeSent) {
            return companyField
        } else if ((fieldId == R.id.view_tv_vat_number_field || fieldId == -1) && !vatNumberField.isFieldReadyToBeSent && vatNumberField.visibility == VISIBLE) {
            return vatNumberField
        } else if ((fieldId == R.id.view_tv_address_field || fieldId == -1) && !addressField.isFieldReadyToBeSent) {
            return addressField
        } else if ((fieldId == R.id.view_tv_address2_field || fieldId == -1) && !address2Field.isFieldReadyToBeSent) {
            return address2Field
        } else if ((fieldId == R.id.view_tv_zipcode_field || fieldId == -1) && !zipcodeField.isFieldReadyToBeSent) {
            return zipcodeField
        } else if ((fieldId == R.id.view_tv_city_field || fieldId == -1) && !cityField.isFieldReadyToBeSent) {
            return cityField
        } else if ((fieldId == R.id.view_dropdown_country_field || fieldId == -1) && !Utils.isStringValid(
                getCountryCodeFromSelectedDropdown()
            )
        ) {
            return countryDropdownField
        } else if ((fieldId == R.id.view_dropdown_state_field || fieldId == -1) && stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.fieldData)) {
            return stateDropdownField
        }
        return null
    }

    /**
     * Reads the company visibility from the commerce infos in mViewModel and falls back to
     * OPTIONAL before they load. It therefore needs mViewModel to be bound first, which initUI
     * does.
     */
    fun initCompanyField(uiParamsField: GBAbsField.UIParams) {
        val vatModel = if (mViewModel.mCommerceBaseInfosLiveData.value != null) mViewModel
            .mCommerceBaseInfosLiveData.value!!.company_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        companyField.initField(uiParamsField, vatModel)
        companyField.setLabel(Languages.getShopCompany())
        companyField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        // Attached directly to the EditText, unlike the name and address fields, which go through
        // textWatcherQueue. mTextWatcher is added before mCompanyTextWatcher, so it runs first on
        // each change.
        companyField.editText.addTextChangedListener(mTextWatcher)
        companyField.editText.addTextChangedListener(mCompanyTextWatcher)
    }

    /**
     * Used to register this view as the current content of checkout flow with its formLiveData
     */
    fun initUI(
        sectionId: String?,
        userFormDataLiveData: MutableLiveData<GBCustomerAddress?>,
        orderLivedata: MutableLiveData<GBOrder?>
    ) {

        // The view model is keyed by sectionId, so views of the same section in one activity share
        // it. The context must be a FragmentActivity here. With a null sectionId, mViewModel keeps
        // whatever value it already had.
        if (sectionId != null) {
            // Get the view model from the provided activity
            mViewModel = ViewModelProviders.of((context as FragmentActivity))
                .get(sectionId, FastCheckoutViewModel::class.java) as CommerceCheckoutViewModel
        }

        // Initialize RTL support for dropdowns
        billingDropDownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        // Both LiveData references are stored before any field is set up, because watchers and
        // listeners fired during setup write to them.
        mUserFormDataLiveData = userFormDataLiveData
        mOrderLiveData = orderLivedata

        // Set up UI fields
        val params = GBAbsField.UIParams()
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        val subtitleFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId, designType
            )
        val textFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType)
        // Fields get a transparent background and the subtitle font, while labels and borders take
        // the colour of the text font.
        params.mFieldBackgroundColor = Color.TRANSPARENT
        params.mFieldTextFont = subtitleFont
        params.mLabelColor = textFont.color
        params.mFieldBorderColor = textFont.color
        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        // Setup fields
        initCompanyField(params)
        initVatField(params)
        // address2Field is the only basic field whose initField receives false. Every other basic
        // field passes true.
        firstNameField.initField(params, true)
        firstNameField.setLabel(Languages.getShopFirstName())
        firstNameField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        // The name, address, zip code and city fields register mTextWatcher through their
        // container's textWatcherQueue, not directly on the EditText.
        firstNameField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        lastNameField.initField(params, true)
        lastNameField.setLabel(Languages.getShopLastName())
        lastNameField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        lastNameField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        addressField.initField(params, true)
        addressField.setLabel(Languages.getAddress())
        addressField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        addressField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        address2Field.initField(params, false)
        address2Field.setLabel(Languages.getAddressLine2())
        address2Field.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        address2Field.editTextContainer.textWatcherQueue.add(mTextWatcher)
        zipcodeField.initField(params, true)
        zipcodeField.setLabel(Languages.getPostalOrZipCode())
        zipcodeField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        zipcodeField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        // The zip code field carries both the form watcher and the autocompletion watcher, so one
        // keystroke can update the address and start state detection.
        zipcodeField.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        // Zip code and city both use the Done action on the keyboard.
        zipcodeField.editText.imeOptions = EditorInfo.IME_ACTION_DONE
        cityField.initField(params, true)
        cityField.setLabel(Languages.getCity())
        cityField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
        cityField.editTextContainer.textWatcherQueue.add(mTextWatcher)
        cityField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        // Set up dropdowns
        countryDropdownField.initFieldMaterialStyle(params, true)
        countryDropdownField.setLabel(Languages.getCountry())
        // The country list is requested only after the dropdown is initialised. onCountriesObserve
        // then fills it.
        generateCountriesElements()
        // This runs on every selection, including the one made programmatically when the spinner
        // is refilled, so the state list always follows the selected country.
        countryDropdownField.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // First, request the corresponding list of states.
                requestStatesForSelectedDropdown()
                val countryCode = getCountryCodeFromSelectedDropdown()
                val userFormData =
                    currentUserFormData

                // Then, store the selected country if it changed
                if (!mIsUpdatingContent && !countryCode.equals(userFormData.country)) {
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    // The country is pushed with the debounce delay, which leaves time for the new
                    // state list and a state choice to follow.
                    updateAddressServer(true, userFormData)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })
        stateDropdownField.initFieldMaterialStyle(params, true)
        stateDropdownField.setLabel(Languages.getStateOrRegion())
        stateDropdownField.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Converts the spinner position to a code from mStatesLiveData. An empty string
                // means no valid choice.
                val stateCode = getStateCodeFromSelectedDropdown()
                val userFormData = currentUserFormData

                // Then, store the selected state if it changed
                if (!mIsUpdatingContent && !stateCode.equals(userFormData.state)) {
                    userFormData.state = stateCode
                    // A state change is pushed at once, with no delay, unlike country and text
                    // changes.
                    updateAddressServer(false, userFormData)
                }
            }

            // When the dropdown's text no longer matches the stored state, the stored state is
            // blanked and pushed with the delay.
            override fun onNothingSelected(parent: AdapterView<*>?) {

                // Nothing selected, so clear the stored state
                if (!mIsUpdatingContent && !stateDropdownField.fieldData.equals(
                        (currentUserFormData.state)
                    )
                ) {
                    val userFormData = currentUserFormData
                    userFormData.state = ""
                    updateAddressServer(true, userFormData)
                }
            }
        })
        // Fills the form from the current address. A null value leaves the fields as they are and
        // only resets mIsUpdatingContent.
        updateViewContent(userFormDataLiveData.value)
    }

    /**
     * Falls back to OPTIONAL before the commerce infos load. MANDATORY forces the field visible
     * here. Otherwise its visibility is left to the layout, the company watcher and
     * updateViewContent.
     */
    fun initVatField(uiParamsField: GBAbsField.UIParams) {
        val vatModel = if (mViewModel.mCommerceBaseInfosLiveData.value != null) mViewModel
            .mCommerceBaseInfosLiveData.value!!.vat_number_visibility else GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (vatModel == GBCommerceBaseInfos.FieldVisibility.MANDATORY) vatNumberField.visibility =
            VISIBLE
        vatNumberField.initField(uiParamsField, vatModel)
        vatNumberField.setLabel(Languages.getShopVatNumber())
        // Limits VAT input to 50 characters. Assigning the filters array replaces any filters
        // already on the EditText.
        vatNumberField.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        vatNumberField.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        // Like the company field, VAT registers mTextWatcher directly on its EditText.
        vatNumberField.editText.addTextChangedListener(mTextWatcher)
    }

    /**
     * Text watcher using the company text field to show the Vat field when its input is not empty
     * and hide it when empty
     */
    fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            /**
             * Acts only when the infos are loaded and VAT is OPTIONAL, so a MANDATORY or HIDDEN
             * field keeps its visibility. Example: typing "A" into an empty company field shows
             * VAT, and deleting back to empty hides and clears it. A null charSequence throws
             * here.
             */
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Check if it as sense to change the vat field visibility
                if (mViewModel.mCommerceBaseInfosLiveData.value != null && mViewModel
                        .mCommerceBaseInfosLiveData.value!!.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL
                ) {
                    // Showing happens only when VAT is not already visible, so later keystrokes do
                    // not restart the transition.
                    if (charSequence!!.length > 0 && vatNumberField.visibility != VISIBLE) {
                        TransitionManager.beginDelayedTransition(formContainer) // to animate the complete VAT field show
                        vatNumberField.visibility = VISIBLE
                    } else if (charSequence.length == 0) {
                        TransitionManager.beginDelayedTransition(formContainer) // to animate the complete VAT field hiding
                        vatNumberField.visibility = GONE
                        // Clearing on hide removes the VAT text together with the company text.
                        vatNumberField.cleanField()
                    }
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
    }

    /**
     * Returns an observer filling the countries dropdown and requesting the states of the
     * selected country
     */
    fun onCountriesObserve(): Observer<List<GBGeoRegion>> {
        // Builds the dropdown from country names and picks a default by name. It starts from the
        // device's country name in the default locale. If the shop's country code maps to a name
        // in the list, that name wins. Example: device country "France", shop code mapping to
        // "Germany" in the list gives "Germany". An unmatched shop code keeps "France", and if
        // "France" is also absent, index 0 is used.
        return Observer { regionElementList: List<GBGeoRegion>? ->
            if (regionElementList != null) {
                val regionList: MutableList<String> = ArrayList()
                for (region in regionElementList) {
                    regionList.add(region.countryName)
                }

                // Get the shop country if set or the device country if not
                var currentRegionPosition = regionList.indexOf(
                    Locale.getDefault().getDisplayCountry(Locale.getDefault())
                )
                // Reads the shop infos from the CommerceRepository singleton, not from mViewModel.
                val commerceInfos: GBCommerceBaseInfos? =
                    CommerceRepository.getInstance().commerceInfos.value
                if (commerceInfos != null) {
                    val country = commerceInfos.commerce_address.country
                    // A shop country, when set and its name is in the list, replaces the device
                    // guess. Otherwise the device country (or the first entry) is kept.
                    if (country != null) currentRegionPosition = regionList.indexOf(
                        ShippingUtils.getCountryNameByCode(
                            regionElementList,
                            country
                        )
                    ).takeIf { it >= 0 } ?: currentRegionPosition
                }
                // Falls back to the first country whenever no name matched, so the spinner always
                // gets a valid position.
                if (currentRegionPosition < 0) currentRegionPosition = 0
                countryDropdownField.refreshSpinnerElements(regionList, currentRegionPosition)
                // States are requested directly for the new default country, not only through the
                // selection listener.
                requestStatesForSelectedDropdown()
            }
        }
    }

    /**
     * Returns an observer for the shipping states dropdown
     */
    fun onStatesObserve(): Observer<List<GBGeoRegion>> {
        // Builds parallel name and code lists from the same regions, so a position in one matches
        // the other. Example: pending "CA" with codes [AL, CA, NY] selects position 1 and clears
        // the pending value. A pending code not in the list stays pending, and the dropdown falls
        // back to the empty choice.
        return Observer { regionElementList: List<GBGeoRegion>? ->
            val nameList: MutableList<String> = ArrayList()
            val codeList: MutableList<String> = ArrayList()
            // -1 means there is no pending match, which selects the empty-choice refresh below.
            var currentRegionPosition = -1
            if (regionElementList != null) {
                for (region in regionElementList) {
                    nameList.add(region.regionName)
                    codeList.add(region.regionCode)
                }
                // The pending value is used only when it is non-null and present among the new
                // codes.
                if (Utils.isStringNonNull(mPendingStateSelection) && codeList.contains(
                        mPendingStateSelection
                    )
                ) {
                    currentRegionPosition = codeList.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }
            }
            if (currentRegionPosition >= 0) stateDropdownField.refreshSpinnerElements(
                nameList, currentRegionPosition
            ) else stateDropdownField.refreshSpinnerElementsWithEmptyChoice(nameList, 0)
            // A null or empty list hides the state dropdown. displayFieldError then skips it
            // because its spinner is empty.
            stateDropdownField.visibility = if (nameList.isEmpty()) GONE else VISIBLE
            // The state is blanked on the held object without calling setValue, so observers are
            // not notified of this change by itself.
            if (nameList.isEmpty() && mUserFormDataLiveData.value != null) {
                mUserFormDataLiveData.value!!.state = ""
            }
            // Auto-detection from the zip code runs only when there are states to choose from,
            // each time a state list arrives.
            if (zipcodeField.fieldData != null && !nameList.isEmpty()) {
                val zipcode = zipcodeField.fieldData
                autoDetectState(zipcode)
            }
        }
    }

    /**
     * Get the code of the selected state if any or an empty string
     */
    private fun getStateCodeFromSelectedDropdown(): String {
        // Maps the spinner position straight to an index in mStatesLiveData, so the spinner's
        // positions must line up with that list.
        if (stateDropdownField.spinner.count > 0 && stateDropdownField.hasOptionSelected()) {
            val currentRegionPosition = stateDropdownField.spinner.selectedItemPosition
            val currentRegionList = mStatesLiveData.value
            // An out-of-range position or a missing list returns "", not an exception.
            if (currentRegionList != null && currentRegionPosition != -1 && currentRegionPosition < currentRegionList.size) {
                return currentRegionList[currentRegionPosition].regionCode
            }
        }
        return ""
    }

    /**
     * Observer only used for the regions dropdown to select programatically when known the postal
     * code
     */
    private fun onAutoDetectedStateObserve(): Observer<String?> {
        // Null codes are ignored, as are codes that arrive before any state list is loaded. A code
        // that arrives early is not kept for later.
        return Observer { stateCode: String? ->
            // Update the selection only once a state is detected and the states are loaded
            if (stateCode != null) {
                val states = mStatesLiveData.value
                if (states != null) {
                    // An index of -1 is passed on, and updateSelectedStateByIndex ignores it.
                    val stateIndex = ShippingUtils.getIndexOfStateCode(
                        states, stateCode
                    )

                    // Only update if its different of the current one
                    updateSelectedStateByIndex(stateIndex)
                }
            }
        }
    }

    /**
     * Rebuilds the country spinner with the given code's name selected. Names are looked up from
     * mCountriesLiveData, so the country list must already be loaded. The rebuild can fire the
     * country listener, which requests the matching states.
     */
    private fun selectCountry(newCountryCode: String) {
        // Get region list
        val regionElementList = mCountriesLiveData.value

        // Get country name from country code
        val newCountryName = ShippingUtils.getCountryNameByCode(regionElementList, newCountryCode)

        // Get all country names
        val countryNameList = ShippingUtils.getCountriesNameList(regionElementList)
        // The position comes from a name match, the same way onCountriesObserve places its
        // default.
        val currentRegionPosition = countryNameList.indexOf(newCountryName)
        countryDropdownField.refreshSpinnerElements(countryNameList, currentRegionPosition)
    }

    /**
     * Updates the selected state if its not already selected
     */
    private fun updateSelectedStateByIndex(stateIndex: Int) {
        // Selects only a valid index that differs from the current position, or when nothing is
        // selected yet, so unchanged auto-detections trigger no listener. A resulting selection
        // runs the state listener, which pushes at once if the code changed.
        if (stateIndex != -1 && (stateDropdownField.spinner.selectedItemPosition != stateIndex || !stateDropdownField.hasOptionSelected())) {
            stateDropdownField.setSelection(stateIndex)
        }
    }

    /**
     * Text watcher using any text change in any field and storing it in the user form data
     */
    fun onTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            /**
             * Marks the form as being edited on every change, including programmatic ones.
             * updateAddressServer then clears that mark again right away.
             */
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                mViewModel.changeEditingFormState(true)
                // Skip the changes made while filling the fields programmatically
                if (!mIsUpdatingContent) {
                    // Typing "Jo" calls this twice. Each call rewrites every address field and
                    // cancels the previous delayed push, so one flagged update follows the last
                    // keystroke.
                    val userFormData = currentUserFormData
                    userFormData.firstName = firstNameField.fieldData
                    userFormData.lastName = lastNameField.fieldData
                    userFormData.company = companyField.fieldData
                    userFormData.vatNumber = vatNumberField.fieldData
                    userFormData.street = addressField.fieldData
                    userFormData.extra = address2Field.fieldData
                    userFormData.zipcode = zipcodeField.fieldData
                    userFormData.city = cityField.fieldData
                    // Country and state are read as codes from the dropdowns, and their labels
                    // from the dropdowns' field data.
                    userFormData.country = getCountryCodeFromSelectedDropdown()
                    userFormData.countryLabel = countryDropdownField.fieldData
                    userFormData.stateLabel = stateDropdownField.fieldData
                    userFormData.state = getStateCodeFromSelectedDropdown()
                    updateAddressServer(true, userFormData)
                }
            }

            override fun afterTextChanged(editable: Editable?) {}
        }
    }

    /**
     * Debounces server updates. Any pending push is cancelled, and the address is set in the
     * LiveData at once with its toUpdateOnServer flag unchanged. The flag is set to true either
     * after TIME_TO_UPDATE_MULTIPLE or immediately. Example: three calls within the delay produce
     * a single flagged value.
     */
    fun updateAddressServer(updateDelay: Boolean, currentUserFormData: GBCustomerAddress) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)
        mViewModel.changeEditingFormState(false)
        // setValue requires the main thread, so every caller must run there.
        mUserFormDataLiveData.setValue(currentUserFormData)
        if (updateDelay) {
            // The runnable keeps the exact address object passed in, and that object is flagged
            // when it runs.
            val updateOnServerRunnable: Runnable = Runnable {
                currentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.setValue(currentUserFormData)
            }
            mUpdateDelayHandler.postDelayed(
                updateOnServerRunnable, TIME_TO_UPDATE_MULTIPLE
            )
        } else {
            currentUserFormData.toUpdateOnServer = true
            // The immediate path uses postValue, so observers get the flagged value on a later
            // main-loop pass, not in this call.
            mUserFormDataLiveData.postValue(currentUserFormData)
        }
    }

    /**
     * Method for updating the view content
     */
    fun updateViewContent(address: GBCustomerAddress?) {
        // Sets mIsUpdatingContent while the fields are filled, so watchers fired by setText do not
        // write a half-filled address back.
        if (address != null) {
            mIsUpdatingContent = true

            // Needed for show the VAT field
            if (id == R.id.view_userform_billing && Utils.isStringValid(address.company) && (mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility ?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL) != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                vatNumberField.visibility = VISIBLE
            }
            firstNameField.setText(address.firstName)
            lastNameField.setText(address.lastName)
            companyField.setText(address.company)
            vatNumberField.setText(address.vatNumber)
            addressField.setText(address.street)
            address2Field.setText(address.extra)
            zipcodeField.setText(address.zipcode)
            cityField.setText(address.city)
            // Selecting the country rebuilds the country spinner, which leads to the state list
            // being requested for it.
            if (Utils.isStringNonNull(address.country)) {
                selectCountry(address.country)
            }
            if (Utils.isStringNonNull(address.state)) {
                // The state cannot be selected until its country's list arrives, so it is kept for
                // onStatesObserve to apply.
                mPendingStateSelection = address.state
            }
        }
        // Reset even for a null address. Dropdown callbacks that arrive after this point are held
        // back by the equality checks in their listeners.
        mIsUpdatingContent = false
    }
}
