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
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.v2.commerce.R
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

class CommerceFastCheckoutUserFormView : CommerceCheckoutBaseUserFormView {
	lateinit var formContainer : LinearLayout

	/**
	 * VAT number field
	 */
	lateinit var vatNumberField : GBProfileBasicField

	/**
	 * Company, Address 1 & 2 fields
	 */
	lateinit var companyField : GBProfileBasicField
	lateinit var addressField : GBProfileBasicField
	lateinit var address2Field : GBProfileBasicField

	/**
	 * City & Zipcode
	 */
	lateinit var zipcodeField: GBProfileBasicField
	lateinit var cityField: GBProfileBasicField

	/**
	 * Container of the two next dropdown fields
	 */
	lateinit var dropdownsContainer : GBLinearLayout

	/**
	 * Country & State dropdown fields
	 */
	lateinit var countryDropdownField: GBProfileDropdown
	lateinit var stateDropdownField: GBProfileDropdown

	/**
	 * Content update flag & text watchers
	 */
	var mIsUpdatingContent = false
	/**
	 * All three watchers must be assigned in every constructor, as they are vals. They read
	 * mIsUpdatingContent, so programmatic setText calls from updateViewContent do not write back
	 * into the form data.
	 */
	val mTextWatcher: TextWatcher
	val mAutoCompletionTextWatcher: TextWatcher
	val mCompanyTextWatcher: TextWatcher

	/**
	 * State code to select once the states list of the selected country is received
	 */
	var mPendingStateSelection: String? = null

	constructor(context: Context) : super(context){
		LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)

		// --- Components initialization ---
		formContainer = findViewById(R.id.view_form_container) as LinearLayout

		vatNumberField = findViewById(R.id.view_tv_vat_number_field)
		companyField = findViewById(R.id.view_tv_company_field)
		addressField = findViewById(R.id.view_tv_address_field)
		address2Field = findViewById(R.id.view_tv_address2_field)

		zipcodeField = findViewById(R.id.view_tv_zipcode_field)
		cityField = findViewById(R.id.view_tv_city_field)

		dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
		countryDropdownField = findViewById(R.id.view_dropdown_country_field)
		stateDropdownField = findViewById(R.id.view_dropdown_state_field)

		/**
		 * Maintain an hydrated list of Countries/States depending of user interaction
		 */
		mStatesLiveData.observe(getContext() as LifecycleOwner, onStatesObserve())
		mCountriesLiveData.observe(getContext() as LifecycleOwner, onCountriesObserve())

		/**
		 * ZipCode auto completion is used to determine the state to preselect corresponding
		 * request can be resubmit because of dynamic changes in this textField
		 */
		mAutoDetectedStateLiveData.observe(getContext() as LifecycleOwner, onAutoDetectedStateObserve())


		mTextWatcher = onTextWatch()
		mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
		mCompanyTextWatcher = onCompanyTextWatch()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
		LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)

		// --- Components initialization ---
		formContainer = findViewById(R.id.view_form_container) as LinearLayout

		vatNumberField = findViewById(R.id.view_tv_vat_number_field)
		companyField = findViewById(R.id.view_tv_company_field)
		addressField = findViewById(R.id.view_tv_address_field)
		address2Field = findViewById(R.id.view_tv_address2_field)

		zipcodeField = findViewById(R.id.view_tv_zipcode_field)
		cityField = findViewById(R.id.view_tv_city_field)

		dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
		countryDropdownField = findViewById(R.id.view_dropdown_country_field)
		stateDropdownField = findViewById(R.id.view_dropdown_state_field)

		/**
		 * Maintain an hydrated list of Countries/States depending of user interaction
		 */
		mStatesLiveData.observe(getContext() as LifecycleOwner, onStatesObserve())
		mCountriesLiveData.observe(getContext() as LifecycleOwner, onCountriesObserve())

		/**
		 * ZipCode auto completion is used to determine the state to preselect corresponding
		 * request can be resubmit because of dynamic changes in this textField
		 */
		mAutoDetectedStateLiveData.observe(getContext() as LifecycleOwner, onAutoDetectedStateObserve())

		mTextWatcher = onTextWatch()
		mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
		mCompanyTextWatcher = onCompanyTextWatch()
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
		LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_user_form_layout, this, true)

		// --- Components initialization ---
		formContainer = findViewById(R.id.view_form_container) as LinearLayout

		vatNumberField = findViewById(R.id.view_tv_vat_number_field)
		companyField = findViewById(R.id.view_tv_company_field)
		addressField = findViewById(R.id.view_tv_address_field)
		address2Field = findViewById(R.id.view_tv_address2_field)

		zipcodeField = findViewById(R.id.view_tv_zipcode_field)
		cityField = findViewById(R.id.view_tv_city_field)

		dropdownsContainer = findViewById(R.id.fastcheckout_userform_dropdowns_container)
		countryDropdownField = findViewById(R.id.view_dropdown_country_field)
		stateDropdownField = findViewById(R.id.view_dropdown_state_field)


		/**
		 * Maintain an hydrated list of Countries/States depending of user interaction
		 */
		mStatesLiveData.observe(getContext() as LifecycleOwner, onStatesObserve())
		mCountriesLiveData.observe(getContext() as LifecycleOwner, onCountriesObserve())

		/**
		 * ZipCode auto completion is used to determine the state to preselect corresponding
		 * request can be resubmit because of dynamic changes in this textField
		 */
		mAutoDetectedStateLiveData.observe(getContext() as LifecycleOwner, onAutoDetectedStateObserve())

		mTextWatcher = onTextWatch()
		mAutoCompletionTextWatcher = onTextWatchForAutocompletion()
		mCompanyTextWatcher = onCompanyTextWatch()
	}

	// Only the first invalid field gets the error animation
	fun displayFieldError(targetField : Int = -1) {
		if (targetField == R.id.view_tv_company_field || targetField == -1){
			if (!companyField.isFieldReadyToBeSent()) {
				companyField
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_tv_vat_number_field || targetField == -1){
			// The VAT number only counts while visible, because a hidden field cannot be corrected
			// by the user.
			if (!vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) {
				vatNumberField
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_tv_address_field || targetField == -1){
			if (!addressField.isFieldReadyToBeSent()){
				addressField
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_tv_address2_field || targetField == -1){
			if (!address2Field.isFieldReadyToBeSent()){
				address2Field
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_tv_zipcode_field || targetField == -1){
			if (!zipcodeField.isFieldReadyToBeSent()){
				zipcodeField
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_tv_city_field || targetField == -1){
			if (!cityField.isFieldReadyToBeSent()){
				cityField
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_dropdown_country_field || targetField == -1){
			if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
				countryDropdownField
					.animateFieldError(Languages.getShopErrorFieldRequired())
				return
			}
		}
		if (targetField == R.id.view_dropdown_state_field || targetField == -1){
			// The state is required only when the selected country has states loaded in the
			// spinner.
			if (stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.getFieldData())) {
				stateDropdownField
					.animateFieldError(Languages.getShopErrorFieldRequired())
			}
		}
	}

	/**
	 * Returns the same field displayFieldError would animate, or null when everything is valid.
	 */
	fun getFieldViewWithError(targetField: Int = -1):View? {
		if (targetField == R.id.view_tv_company_field || targetField == -1){
			if (!companyField.isFieldReadyToBeSent()) {
				return companyField
			}
		}
		if (targetField == R.id.view_tv_vat_number_field || targetField == -1){
			if (!vatNumberField.isFieldReadyToBeSent() && vatNumberField.visibility == View.VISIBLE) {
				return vatNumberField
			}
		}
		if (targetField == R.id.view_tv_address_field || targetField == -1){
			if (!addressField.isFieldReadyToBeSent()){
				return addressField
			}
		}
		if (targetField == R.id.view_tv_address2_field || targetField == -1){
			if (!address2Field.isFieldReadyToBeSent()){
				return address2Field
			}
		}
		if (targetField == R.id.view_tv_zipcode_field || targetField == -1){
			if (!zipcodeField.isFieldReadyToBeSent()){
				return zipcodeField
			}
		}
		if (targetField == R.id.view_tv_city_field || targetField == -1){
			if (!cityField.isFieldReadyToBeSent()){
				return cityField
			}
		}
		if (targetField == R.id.view_dropdown_country_field || targetField == -1){
			if (!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
				return countryDropdownField
			}
		}
		if (targetField == R.id.view_dropdown_state_field || targetField == -1){
			if (stateDropdownField.spinner.count > 0 && !Utils.isStringValid(stateDropdownField.getFieldData())) {
				return stateDropdownField
			}
		}
		return null
	}

	/**
	 * Returns the form data stored in the live data, or a default address generated by the view model.
	 * Whether this model must be sent to the server is managed with a boolean flag on the data object.
	 */
	fun getCurrentUserFormData() : GBCustomerAddress {
		// The fallback address is not stored by this method. It reaches the live data only once
		// passed to updateAddressServer.
		if (mUserFormDataLiveData.value != null) {
			return mUserFormDataLiveData.value!!
		} else {
			return (mViewModel as FastCheckoutViewModel).generateDefaultCustomerAddress()
		}
	}

	fun initUI(sectionId: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress?>, orderLivedata: MutableLiveData<GBOrder?>) {
		// With a null sectionId, no view model is set here, so one must already exist for the
		// mViewModel reads below.
		if (sectionId != null) {
			mViewModel = ViewModelProviders.of(getContext() as FragmentActivity).get(sectionId, FastCheckoutViewModel::class.java)
		}
		dropdownsContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
		// Manage shared liveData from ViewModel
		mUserFormDataLiveData = userFormDataLiveData
		mOrderLiveData = orderLivedata

		// ------------- UI Connection
		val lUIParams = GBAbsField.UIParams()
		val lSectionType = DesignSettings.DesignType.COMMERCE_BAG
		val headlinesFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, lSectionType)
		val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, lSectionType)
		lUIParams.mFieldBackgroundColor = Color.TRANSPARENT
		lUIParams.mFieldTextFont = headlinesFont
		// Labels and borders share the text font color, while the typed text uses the subtitle
		// font.
		lUIParams.mLabelColor = textFont!!.color
		lUIParams.mFieldBorderColor = textFont.color
		lUIParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

		initCompanyField(lUIParams)
		initVatField(lUIParams)
		// Address
		addressField.initField(lUIParams, true)
		addressField.setLabel(Languages.getAddress())
		addressField.setInputType(InputType.TYPE_CLASS_TEXT or
				InputType.TYPE_TEXT_FLAG_CAP_WORDS or
				InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
		addressField.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)

		// When the company field is gone, the address field becomes the first row, so its top
		// margin is dropped.
		if (companyField.visibility == View.GONE) {
			val params = addressField.layoutParams as ViewGroup.MarginLayoutParams
			params.topMargin = 0
		}
		// Address 2nd line
		address2Field.initField(lUIParams, false)
		address2Field.setLabel(Languages.getAddressLine2())
		address2Field.setInputType(InputType.TYPE_CLASS_TEXT or
				InputType.TYPE_TEXT_FLAG_CAP_WORDS or
				InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
		address2Field.getEditTextContainer().getTextWatcherQueue().add(mTextWatcher)
		//ZipCode
		zipcodeField.initField(lUIParams, true)
		zipcodeField.setLabel(Languages.getPostalOrZipCode())
		zipcodeField.setInputType(InputType.TYPE_CLASS_TEXT or
				InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS or
				InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
		zipcodeField.getEditTextContainer().textWatcherQueue.add(mTextWatcher)
		// The zipcode also feeds auto completion, which drives the state preselection through the
		// auto detected state live data.
		zipcodeField.editText.addTextChangedListener(mAutoCompletionTextWatcher)
		zipcodeField.editText.imeOptions = EditorInfo.IME_ACTION_DONE
		// City
		cityField.initField(lUIParams, true)
		cityField.setLabel(Languages.getCity())
		cityField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS or
				InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)

		cityField.editTextContainer.textWatcherQueue.add(mTextWatcher)
		cityField.editText.imeOptions = EditorInfo.IME_ACTION_DONE

		// Country dropdown
		countryDropdownField.initFieldMaterialStyle(lUIParams, true)
		countryDropdownField.setLabel(Languages.getCountry())
		generateCountriesElements()
		countryDropdownField
			.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
					// States are requested on every selection, even when the country equals the
					// stored one, so the state list follows the visible country.
					requestStatesForSelectedDropdown()
					val currentCountryCode = getCountryCodeFromSelectedDropdown()
					val lCurrentFormData = getCurrentUserFormData()
					// ------- Update user form data fields ------
					if (!mIsUpdatingContent && !currentCountryCode.equals(lCurrentFormData.country)) {
						lCurrentFormData.country = getCountryCodeFromSelectedDropdown() //updated with matching code
						updateAddressServer(true, lCurrentFormData)
					}
				}

				override fun onNothingSelected(parent: AdapterView<*>) {}
			})

		stateDropdownField.initFieldMaterialStyle(lUIParams, true)
		stateDropdownField.setLabel(Languages.getStateOrRegion())
		stateDropdownField
			.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
				override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
					val currentStateRegionCode = getStateCodeFromSelectedDropdown()
					val lCurrentFormData = getCurrentUserFormData()
					// ------- Update user form data fields ------
					if (!mIsUpdatingContent && !currentStateRegionCode.equals(lCurrentFormData.state)) {
						lCurrentFormData.state = currentStateRegionCode
						updateAddressServer(false, lCurrentFormData)
					}
				}

				override fun onNothingSelected(parent: AdapterView<*>?) {
					val lCurrentFormData = getCurrentUserFormData()
					// ------- Update user form data fields ------
					if (!mIsUpdatingContent && !stateDropdownField.getFieldData()
							.equals(lCurrentFormData.state)
					) {
						// Losing the selection clears the stored state rather than keeping the
						// previous code.
						lCurrentFormData.state = ""
						updateAddressServer(true, lCurrentFormData)
					}
				}
			})
		// populate view
		updateViewContent(userFormDataLiveData.value)
	}

	/**
	 * Specific method to initialize a CompanyField.
	 * It can be external to its rules of usage so we take into care that information could be null.
	 */
	fun initCompanyField(uiParamsField: GBAbsField.UIParams){
		var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
		// Without base infos yet, the company field falls back to OPTIONAL.
		if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
			visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.company_visibility
		}
		companyField.initField(uiParamsField, visibility)
		companyField.setLabel(Languages.getShopCompany())
		companyField.setInputType(InputType.TYPE_CLASS_TEXT or
				InputType.TYPE_TEXT_FLAG_CAP_WORDS or
				InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
		// to track new typed/removed values
		companyField.getEditText().addTextChangedListener(mTextWatcher)
		companyField.getEditText().addTextChangedListener(mCompanyTextWatcher)
	}

	/**
	 * Specific method to initialize a VatField.
	 * It can be external to its rules of usage so we take into care that information could be null.
	 */
	fun initVatField(uiParamsField: GBAbsField.UIParams) {
		var visibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
		if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
			visibility = mViewModel.mCommerceBaseInfosLiveData.value!!.vat_number_visibility
		}
		// Only MANDATORY forces the field visible here. Otherwise its initial visibility comes
		// from the layout and, when OPTIONAL, follows the company field.
		if (visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
			vatNumberField.setVisibility(View.VISIBLE)
		}
		vatNumberField.initField(uiParamsField, visibility)
		vatNumberField.setLabel(Languages.getShopVatNumber())
		// Assigning the array replaces any filters already on the EditText, capping input at 50
		// characters.
		vatNumberField.getEditText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
		vatNumberField.setInputType(InputType.TYPE_CLASS_TEXT or
				InputType.TYPE_TEXT_FLAG_CAP_WORDS or
				InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
		// to track new typed/removed values
		vatNumberField.getEditText().addTextChangedListener(mTextWatcher)
	}

	/**
	 * With this listener changes we're able to know what are the current fields typed by the user
	 * and update our userFormData accordingly.
	 *
	 * We must be attentive to know in which case those changes will actually matters.
	 * Because updating our viewModel's userFormData will trigger a refresh throughout the observing fields.
	 *
	 */
	fun onTextWatch() : TextWatcher {
		return object : TextWatcher {
			override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
			}

			/**
			 * Each keystroke in any watched field rebuilds the whole address from every field and
			 * both dropdowns, then schedules a delayed server update.
			 */
			override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
				// Marked as editing even during programmatic updates. updateAddressServer clears
				// it again.
				mViewModel.changeEditingFormState(true)
				if (!mIsUpdatingContent){
					val lCurrentFormData = getCurrentUserFormData()
					lCurrentFormData.company = companyField.getFieldData()
					lCurrentFormData.vatNumber = vatNumberField.getFieldData()
					lCurrentFormData.street = addressField.getFieldData()
					lCurrentFormData.extra = address2Field.getFieldData()
					lCurrentFormData.zipcode = zipcodeField.getFieldData()
					lCurrentFormData.city = cityField.getFieldData()
					lCurrentFormData.country = getCountryCodeFromSelectedDropdown()
					lCurrentFormData.countryLabel = countryDropdownField.getFieldData()
					lCurrentFormData.stateLabel = stateDropdownField.getFieldData()
					lCurrentFormData.state =
						getStateCodeFromSelectedDropdown()

					updateAddressServer(true, lCurrentFormData)
				}
			}

			override fun afterTextChanged(p0: Editable?) {
			}
		}
	}

	/**
	 * When the VAT number field is optional, it follows the company field: if the company field
	 * is not empty we show the VAT number field.
	 *
	 * If it is empty, we hide back and clean the VAT number field
	 *
	 * TransitionManager so all the form can adapt itself easily
	 */
	fun onCompanyTextWatch() : TextWatcher {
		return object : TextWatcher {
			/**
			 * This only acts when the VAT field is OPTIONAL. MANDATORY keeps it visible through
			 * initVatField, and other values leave it untouched here.
			 */
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				if (mViewModel.mCommerceBaseInfosLiveData.value != null) {
					val baseInfos = mViewModel.mCommerceBaseInfosLiveData.value!!
					if (baseInfos.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
						if (s!!.isNotEmpty()) {
							if (vatNumberField.visibility != View.VISIBLE) {
								// The transition is started before the visibility change so the
								// rest of the form animates into its new place.
								TransitionManager.beginDelayedTransition(formContainer)
								vatNumberField.setVisibility(View.VISIBLE)
							}
						} else if (s.isEmpty()) {
							TransitionManager.beginDelayedTransition(formContainer)
							vatNumberField.setVisibility(View.GONE)
							// Hiding also empties the VAT number, so no number stays attached to
							// an address without a company.
							vatNumberField.cleanField()
						}
					}
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun afterTextChanged(fieldString: Editable?) {}
		}
	}

	/**
	 * Every change funnels through here. Any pending delayed callback or message on the shared
	 * handler is dropped first, so a burst of keystrokes ends in a single toUpdateOnServer write,
	 * TIME_TO_UPDATE_MULTIPLE after the last one. Meanwhile the live data is refreshed at once
	 * without this method raising the flag.
	 */
	fun updateAddressServer(useDelay : Boolean, currentUserFormData: GBCustomerAddress){
		// Cancel any pending delayed update
		mUpdateDelayHandler.removeCallbacksAndMessages(null)
		// ------------ updating really the live data ----------
		mViewModel.changeEditingFormState(false)
		mUserFormDataLiveData.value = currentUserFormData
		if (useDelay) {
			mUpdateDelayHandler.postDelayed({
				currentUserFormData.toUpdateOnServer = true
				mUserFormDataLiveData.value = currentUserFormData
			}, TIME_TO_UPDATE_MULTIPLE)
		} else {
			currentUserFormData.toUpdateOnServer = true
			mUserFormDataLiveData.postValue(currentUserFormData)
		}
	}

	/**
	 * We observe all available countries here, refresh the country dropdown and preselect
	 * the commerce country, then request the states of the selected country
	 */
	fun onCountriesObserve() : Observer<List<GBGeoRegion>?>{
		return Observer<List<GBGeoRegion>?> { data ->
			if (data != null) {
				val countriesList = arrayListOf<String?>()
				for (i in data.indices) {
					countriesList.add(data[i].countryName)
				}
				// The default is the device locale's country name, for example "France" for fr_FR.
				// It is then replaced by the commerce address country when one is set and listed.
				var countryPosition = countriesList.indexOf(
					Locale.getDefault().getDisplayCountry(Locale.getDefault()))

				val baseInfos = CommerceRepository.getInstance().getCommerceInfos().value
				if (baseInfos != null){
					val countryCode = baseInfos.commerce_address.country
					if (countryCode != null) {
						val countryName = ShippingUtils.getCountryNameByCode(data, countryCode)
						// If the commerce country code has no matching name (-1), the locale match
						// is kept.
						countryPosition = countriesList.indexOf(countryName).takeIf { it >= 0 } ?: countryPosition
					}
				}

				if (countryPosition < 0){
					// To avoid having -1 as index (if baseInfos flow order is too slow or naming conventions
					// are not consistent)
					countryPosition = 0
				}
				countryDropdownField.refreshSpinnerElements(countriesList, countryPosition)
				// States are requested for whatever country ended up selected, including the
				// fallback at position 0.
				requestStatesForSelectedDropdown()
			}
		}
	}

	fun onStatesObserve() : Observer<List<GBGeoRegion>?> {
		return Observer<List<GBGeoRegion>?> { states ->
			val regionNames = arrayListOf<String?>()
			var regionCodes = arrayListOf<String?>()
			var currentIndex = -1
			/**
			 * Refresh data according to currentState
			 */
			if (states != null) {
				for (i in states.indices) {
					regionNames.add(states[i].regionName)
					regionCodes.add(states[i].regionCode)
				}
				// User state callback, shipping is already containing commerce-address defined country
				// detect index to display, otherwise throw an empty form choice to the user
				if (Utils.isStringNonNull(mPendingStateSelection) && regionCodes.contains(mPendingStateSelection)){
					currentIndex = regionCodes.indexOf(mPendingStateSelection)
					mPendingStateSelection = null
				}
			}

			if (currentIndex >= 0) {
				stateDropdownField.refreshSpinnerElements(
					regionNames,
					currentIndex)
			} else {
				// With the empty choice at position 0, the user starts with no state selected.
				// displayFieldError then flags the field while the spinner has entries.
				stateDropdownField.refreshSpinnerElementsWithEmptyChoice(regionNames, 0)
			}

			stateDropdownField.visibility = if (regionNames.isEmpty()) View.GONE else View.VISIBLE

			if (regionNames.isEmpty()){
				// Written straight into the current value without calling updateAddressServer, so
				// this alone raises no toUpdateOnServer flag.
				mUserFormDataLiveData.value?.state = ""
			}

			// Auto detection runs only when the country has states, so a zipcode typed for a
			// stateless country never triggers a state lookup.
			if (zipcodeField.getFieldData() != null && regionNames.isNotEmpty()){
				val zipcode = zipcodeField.getFieldData()
				autoDetectState(zipcode)
			}
		}
	}

	private fun selectCountry(countryCode : String){
		val countriesList = mCountriesLiveData.value
		val selectedCountryName = ShippingUtils.getCountryNameByCode(countriesList, countryCode)
		val countriesNameList = ShippingUtils.getCountriesNameList(countriesList)
		val selectedCountryIndex = countriesNameList.indexOf(selectedCountryName)

		// An unknown code gives index -1 and is passed as is.
		countryDropdownField.refreshSpinnerElements(countriesNameList, selectedCountryIndex)
	}

	/**
	 * Returns the region code of the selected state, or an empty string if none is selected
	 */
	private fun getStateCodeFromSelectedDropdown() : String {
		var stateStringCode = ""
		if (stateDropdownField.spinner.count > 0 && stateDropdownField.hasOptionSelected()) {
			// we now which is the selected state code in regards to the selected spinner index
			val currentIndex = stateDropdownField.spinner.selectedItemPosition
			val statesValue = mStatesLiveData.value
			// The spinner position is used directly as an index into the states live data. Any
			// position that is -1 or past the end yields "".
			if(statesValue != null && currentIndex != -1 && currentIndex < statesValue.size) {
				stateStringCode = statesValue.get(currentIndex).regionCode
			}
		}

		return stateStringCode
	}

	private fun onAutoDetectedStateObserve() : Observer<String?> {
		return Observer<String?> { detectedState ->
			if (detectedState != null) {
				// notify StateDropdown here to change selected index
				val statesList = mStatesLiveData.value
				if (statesList != null) {
					val detectedCodeStateIndex = ShippingUtils.getIndexOfStateCode(statesList, detectedState)
					// An index of -1, meaning the detected code is not in the list, leaves the
					// selection unchanged.
					updateSelectedStateByIndex(detectedCodeStateIndex)
				}
			}
		}
	}

	private fun updateSelectedStateByIndex(detectedCodeStateIndex: Int) {
		if (detectedCodeStateIndex != -1){
			// This skips setSelection when the detected state is already the active choice.
			if (stateDropdownField.spinner.selectedItemPosition == detectedCodeStateIndex && stateDropdownField.hasOptionSelected()){
				// no need to proceed further
			} else {
				// we proceed to select the already set option
				stateDropdownField.setSelection(detectedCodeStateIndex)
			}
		}
	}

	/**
	 * Updates the view content according to user stored data
	 * @param userFormData the stored address to display
	 */
	fun updateViewContent(userFormData : GBCustomerAddress?) {
		if (userFormData != null) {
			// Set before any setText so the text watchers and dropdown listeners skip writing
			// back. It is reset below even when userFormData is null.
			mIsUpdatingContent = true

			if (this.id == R.id.view_userform_shipping) {
				// On the shipping form, a stored company reveals the VAT field unless the VAT
				// number is HIDDEN.
				if (Utils.isStringValid(userFormData.company) &&
					(mViewModel.mCommerceBaseInfosLiveData.value?.vat_number_visibility
						?: GBCommerceBaseInfos.FieldVisibility.OPTIONAL) !=
					GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
					vatNumberField.setVisibility(View.VISIBLE)
				}
			}

			companyField.setText(userFormData.company)
			vatNumberField.setText(userFormData.vatNumber)
			addressField.setText(userFormData.street)
			address2Field.setText(userFormData.extra)
			zipcodeField.setText(userFormData.zipcode)
			cityField.setText(userFormData.city)

			if (Utils.isStringNonNull(userFormData.country)) {
				val countryCode = userFormData.country
				selectCountry(countryCode!!)
			}

			if(Utils.isStringNonNull(userFormData.state)){
				// The state is not selected here because the states list of the country may not
				// have arrived yet. onStatesObserve applies and clears it once a list containing
				// this code is received.
				mPendingStateSelection = userFormData.state
			}
		}
		mIsUpdatingContent = false
	}

}
