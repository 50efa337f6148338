/*
 * Shows a form for adding a customer address (names, company, VAT number, two address lines, zip
 * code, city, country and state) and submits it through GBApiCommerceUserManager. onCreateView
 * inflates and styles the fields, then asks GeoAPIManager for countries. Results come back through
 * onRequestResponse, which posts them into LiveData; observers then rebuild the country and state
 * dropdowns. Picking a country reloads its states, and typing a zip code schedules a delayed state
 * guess that selects the matching state. On save, the fields are validated in a fixed order and
 * the network is checked before the address is sent. On success the host activity finishes,
 * returning the new address when it is the checkout activity.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser;
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown;
import com.obvizo.v2.commerce.core.utils.ShippingUtils;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for two kinds of callback: GeoAPIManager delivers country and state lists
 * to onRequestResponse, and GBApiUserManager reports the add-address call through onRequestSuccess
 * and onRequestFailed.
 */
public class ProfileCustomerAddAddressFragment extends ProfileCustomerDetailBaseFragment implements GeoAPIManager.GeoAPIManagerListener, GBApiUserManager.GBApiUserListener{

    private static final String TAG = ProfileCustomerCardsFragment.class.getSimpleName();
    /**
     * Layout resource inflated in onCreateView.
     */
    private static final int ID = R.layout.shop_profile_add_address_fragment;

    private ObservableScrollView mScrollView;
    private LinearLayout mAddAddressContainer;
    /**
     * Holds the dropdowns and receives the RTL flag in initUI.
     */
    private GBLinearLayout mSpinnerContainer;

    // Fields
    private GBProfileBasicField mFirstnameField;
    private GBProfileBasicField mLastnameField;
    private GBProfileBasicField mCompanyField;
    private GBProfileBasicField mVatnumberField;
    private GBProfileBasicField mAddressField;
    private GBProfileBasicField mAddress2Field;
    private GBProfileDropdown mCountryField;
    private GBProfileDropdown mStateField;
    private GBProfileBasicField mZipcodeField;
    private GBProfileBasicField mCityField;

    /**
     * Leaves mUIParams unset, so onCreate builds it from the design settings of the given section.
     */
    public static ProfileCustomerAddAddressFragment newInstance(String sectionId) {
        ProfileCustomerAddAddressFragment fragment = new ProfileCustomerAddAddressFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the params twice: in the field for immediate use, and in the arguments so onCreate
     * can restore them after the fragment is recreated and the field is null.
     */
    public static ProfileCustomerAddAddressFragment newInstance(String sectionId, UIParams params) {
        ProfileCustomerAddAddressFragment fragment = new ProfileCustomerAddAddressFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        args.putSerializable("ui_params", params);

        fragment.setArguments(args);
        fragment.mUIParams = params;
        return fragment;
    }

    /**
     * Data
     */
    private Handler mHandler;
    /**
     * Styling for the whole form, either passed to newInstance or built by
     * generateDefaultUIParams; it must be non-null before onCreateView runs.
     */
    private UIParams mUIParams;

    /**
     * Holds the List of GBGeoRegion states for the selected country, sorted by name. Its index
     * order matches the entries in the state dropdown. getStateCodeFromSelectedDropdown and the
     * auto-detect observer both rely on that match to turn a position into a code.
     */
    private MutableLiveData mStatesLiveData = new MutableLiveData();
    /**
     * Holds the country list as received from the API. It is used to map the selected dropdown
     * name to a country code and to find that country's region count.
     */
    private MutableLiveData mCountriesLiveData = new MutableLiveData();
    /**
     * Holds the state code guessed from the zip code, posted by the delayed task in
     * autoDetectState.
     */
    private MutableLiveData mAutoDetectedStateLiveData = new MutableLiveData();

    /**
     * Rebuilds the state dropdown from the region names, in list order, and selects the first
     * entry. An empty or null list hides the dropdown. If states are present and a zip code is
     * already filled in, it repeats the state guess, so a zip typed before the states loaded still
     * selects a state.
     */
    private Observer<List> mStatesObserver = new Observer<List>() {
        @Override
        public void onChanged(List statesList) {
            List<String> stateNames = new ArrayList<>();
            if(statesList != null) {
                List<GBGeoRegion> statesListCast = statesList;
                for(GBGeoRegion state : statesListCast) {
                    stateNames.add(state.getRegionName());
                }
            }

            // Update dropdown
            mStateField.refreshSpinnerElements(stateNames, 0);

            // A hidden state dropdown is skipped by getInvalidField only when its spinner has no
            // entries, which refreshing with an empty name list is expected to produce.
            mStateField.setVisibility(stateNames.isEmpty() ? View.GONE : View.VISIBLE);

            if (mZipcodeField != null && mZipcodeField.getFieldData() != null) {
                if(!stateNames.isEmpty()) {
                    autoDetectState(mZipcodeField.getFieldData());
                }
            }
        }
    };
    /**
     * Picks the country to preselect, then loads that country's states. The device locale's
     * country name is tried first; the commerce's own country, when found in the list, overrides
     * it; if neither is found, the first entry is used. Example: the locale name is at index 12
     * and the commerce country at index 20, so 20 is chosen. If neither is present, both lookups
     * give -1 and the index becomes 0.
     */
    private Observer<List> mCountriesObserver = new Observer<List>() {
        @Override
        public void onChanged(List countries) {
            // Update spinner
            List<String> countryNameList = ShippingUtils.INSTANCE.getCountriesNameList(countries);

            // Select default country
            int countryIndex = countryNameList.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()));
            GBCommerceBaseInfos commerceInfos = CommerceRepository.getInstance().getCommerceInfos().getValue();
            if(commerceInfos != null) {
                String defaultCountryCode = commerceInfos.commerce_address.country;
                if(defaultCountryCode != null) {
                    // The commerce country is stored as a code, so it is turned into a name before
                    // the name list is searched.
                    int commerceCountryIndex = countryNameList.indexOf(ShippingUtils.INSTANCE.getCountryNameByCode(countries, defaultCountryCode));
                    if(commerceCountryIndex >= 0) {
                        countryIndex = commerceCountryIndex;
                    }
                }
            }
            countryIndex = countryIndex < 0 ? 0 : countryIndex;

            // Update dropdown
            mCountryField.refreshSpinnerElements(countryNameList, countryIndex);

            // Requests states for whatever country the dropdown now shows, so the state list
            // follows the preselected country.
            requestStatesForSelectedDropdown();
        }
    };
    /**
     * Turns the guessed state code into a position in the current state list and selects it. A
     * code not in the list gives -1, which updateSelectedStateByIndex ignores.
     */
    private Observer<String> mAutoDetectedStateObserver = new Observer<String> () {
        @Override
        public void onChanged(String shippingState) {
            if (shippingState != null) {
                List<GBGeoRegion> states = (List<GBGeoRegion>) mStatesLiveData.getValue();
                if(states != null) {
                    int stateIndex = ShippingUtils.INSTANCE.getIndexOfStateCode(states, shippingState);
                    updateSelectedStateByIndex(stateIndex);
                }
            }
        }
    };

    /**
     * HELPERS
     */

    private void autoDetectState(final String zipCode) {
        // The handler is created lazily on the main looper and reused, so every scheduled guess
        // shares one queue.
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        // Removing every pending task restarts the delay on each keystroke. Only the last zip code
        // typed within 500 ms is looked up.
        mHandler.removeCallbacksAndMessages(null);

        Runnable autoDetectTask = new Runnable() {
            @Override
            public void run() {
                // The country is read when the task runs, not when it is scheduled, so a country
                // change made during the delay is taken into account.
                String countryCode = getCountryCodeFromSelectedDropdown();

                // Some countries are resolved locally from the zip code; the others need a
                // request.
                if (AddressStateGuesser.isLocallyDetected(countryCode)) {
                    // LOCAL DETECTION
                    String detectedState = AddressStateGuesser.getState(getCountryCodeFromSelectedDropdown(), zipCode);
                    mAutoDetectedStateLiveData.postValue(detectedState);
                } else {
                    // API DETECTION
                    GBGeoRegion region = ShippingUtils.INSTANCE.getGeoRegionFromCountryCode((List<GBGeoRegion>) mCountriesLiveData.getValue(), countryCode);
                    // The request is made only when the selected country is known and has
                    // sub-regions. Otherwise nothing is posted and the current state selection is
                    // kept.
                    if(region != null && region.getNbRegions() > 0) {
                        AddressStateGuesser.getShippingStateFromCountryZipcode(countryCode, zipCode, new AddressStateGuesser.ShippingStateListener() {
                            @Override
                            public void onStateFound(String shippingState) {
                                // postValue lets this callback run on any thread; the observer
                                // still runs on the main thread.
                                mAutoDetectedStateLiveData.postValue(shippingState);
                            }
                        });
                    }
                }
            }
        };

        // Debounce delay in milliseconds before the guess runs.
        mHandler.postDelayed(autoDetectTask, 500);
    }

    /**
     * Prefills only the first and last name, and only for a logged-in user whose stored names are
     * valid strings. All other fields start empty.
     */
    private void autoFillFields() {
        GBApiUserManager userManager = GBApiUserManager.instance();
        if (userManager.isLoggedIn()) {
            GBCustomer customer = GBAppUser.instance().getCustomer();

            if (Utils.isStringValid(customer.getFirstName())) {
                mFirstnameField.setText(customer.getFirstName());
            }

            if (Utils.isStringValid(customer.getLastName())) {
                mLastnameField.setText(customer.getLastName());
            }
        }
    }

    /**
     * Selects a state by position. An index of -1 (code not found) changes nothing. The selection
     * is set only when it differs from the current position or when the dropdown reports no option
     * selected, which avoids a redundant selection event.
     */
    private void updateSelectedStateByIndex(int stateIndex) {
        if(stateIndex == -1){
            return;
        }
        if(mStateField.getSpinner().getSelectedItemPosition() != stateIndex || !mStateField.hasOptionSelected()) {
            mStateField.getSpinner().setSelection(stateIndex);
        }
    }

    /**
     * GETTERS
     */

    private void generateCountriesElements() {
        // The response arrives later through onRequestResponse with isCountries set to true.
        GeoAPIManager.instance().getShippingCountries(this);
    }

    /**
     * Maps the selected country name to its code using the loaded country list. getInvalidField
     * rejects the result if it is not a valid string, for example before countries have loaded.
     */
    private String getCountryCodeFromSelectedDropdown() {
        List<GBGeoRegion> countries = (List<GBGeoRegion>) mCountriesLiveData.getValue();
        return ShippingUtils.INSTANCE.getCountryCodeByName(countries, mCountryField.getFieldData());
    }

    private void requestStatesForSelectedDropdown() {
        // The response arrives later through onRequestResponse with isCountries set to false.
        GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown());
    }

    /**
     * Returns an empty string when the spinner has no entries, nothing is selected, or the
     * position is past the state list. Example: the spinner shows three states with position 1
     * selected, so the code of states.get(1) is returned.
     */
    private String getStateCodeFromSelectedDropdown() {
        String stateCode = "";

        int stateIndex = -1;
        if(mStateField.getSpinner().getCount() > 0) {
            stateIndex = mStateField.getSpinner().getSelectedItemPosition();
            List<GBGeoRegion> states = (List<GBGeoRegion>) mStatesLiveData.getValue();
            if(states != null && stateIndex != -1 && stateIndex < states.size()) {
                stateCode = states.get(stateIndex).getRegionCode();
            }
        }

        return stateCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is restored before the base class onCreate runs.
        recoverBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Arguments are consulted only when newInstance did not already set the params on this
        // instance.
        if (getArguments() != null && mUIParams == null) {
            mUIParams = (UIParams) getArguments().getSerializable("ui_params");
        }
        if (mUIParams == null) {
            generateDefaultUIParams();
        }
    }

    /**
     * Builds the styling from the design settings of mSectionId, so it must run after the base
     * class has set that id. The cross button color is taken from the page title font. The field
     * border and label colors both come from the label font, and the field background is
     * transparent.
     */
    private void generateDefaultUIParams() {
        mUIParams = new UIParams();

        // Generic UI
        mUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mUIParams.crossButtonColor = DesignSettings.getGbsettingsSectionsDesignAddressPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE).getColor();
        mUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignAddressPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mUIParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignAddressSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        // Fields
        GBSettingsFont fieldTextFont = DesignSettings.getGbsettingsSectionsDesignAddressTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        GBSettingsFont labelFont = DesignSettings.getGbsettingsSectionsDesignAddressInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mUIParams.fieldBackgroundColor = Color.TRANSPARENT;
        mUIParams.fieldBoderColor = labelFont.getColor();
        mUIParams.fieldTextFont = fieldTextFont;
        mUIParams.fieldLabelColor = labelFont.getColor();
        mUIParams.isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(ID, container, false);

        // mUIParams is guaranteed non-null here because onCreate fills it.
        fragmentView.setBackgroundColor(mUIParams.backgroundColor);

        // Update view Paddings
        mAddAddressContainer = (LinearLayout) fragmentView.findViewById(R.id.addAddressContainer);
        // Adds the collapsed navbar height to the layout's own top padding so that the first field
        // starts below the navbar.
        int topPadding = NavbarUtils.getCollapsedNavbarHeight(mSectionId) + mAddAddressContainer.getPaddingTop();
        mAddAddressContainer.setPadding(mAddAddressContainer.getPaddingLeft(), topPadding, mAddAddressContainer.getPaddingRight(), mAddAddressContainer.getPaddingBottom());

        // Save Change Button
        GBButtonIcon saveButton = (GBButtonIcon) fragmentView.findViewById(R.id.profile_add_address_save_button);
        saveButton.styleButtonWithLevel(1, mUIParams.saveButtonSettings);
        saveButton.setText(Languages.getShopProfileAddressSave());
        // Validation runs first; getInvalidField also animates the error on the failing field.
        // When offline, the request is not sent, and a two-second error banner is shown instead
        // under the id "addAddress", which matches the banner view set up below.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View incorrectField = getInvalidField();
                if(incorrectField == null) {
                    if(getActivity() != null) {
                        UiUtils.hideSoftKeyboard(getActivity());
                    }

                    if (!GBNetworkManager.isNetworkAvailable()) {
                        BannerMessageManager.getInstance().displayMessage("addAddress", new BannerMessageManager.BannerMessageData(Languages.getNoConnectionError()).setType(BannerMessageManager.InfoBannerType.ERROR).setTimeout(2000));
                    } else {
                        addAddress();
                    }
                }
                else {
                    showIncorrectField(incorrectField);
                }
            }
        });

        // Field references must be resolved before initUI and the observers use them.
        inflateViews(fragmentView);
        initUI();

        // These observers are bound to the view's lifecycle.
        mStatesLiveData.observe(getViewLifecycleOwner(), mStatesObserver);
        mCountriesLiveData.observe(getViewLifecycleOwner(), mCountriesObserver);
        mAutoDetectedStateLiveData.observe(getViewLifecycleOwner(), mAutoDetectedStateObserver);

        // Clip padding so we can see sub views as we scroll
        mScrollView.setClipToPadding(false);

        // Init the banner message's id to identify the message
        BannerMessageView toppBannerView = (BannerMessageView) fragmentView.findViewById(R.id.view_top_banner);
        toppBannerView.setBannerId("addAddress");

        //Init Navbar Scroll Helper
        if(getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                .setAnimThreshold(0)
                .setScrollView(mScrollView)
                .build();
        }

        // Each time the screen state changes, the current bottom inset becomes the scroll view's
        // bottom padding. Because clipToPadding is off, content still scrolls beneath that
        // padding.
        InsetsManager.INSTANCE
                .getScreenState(mSectionId)
                .observe(
                        getViewLifecycleOwner(),
                        new Observer<InsetsManager.OnScreenState>() {
                            @Override
                            public void onChanged(InsetsManager.OnScreenState screenState) {
                                int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId);
                                mScrollView.setPadding(mScrollView.getPaddingLeft(), mScrollView.getPaddingTop(), mScrollView.getPaddingRight(), bottomInset);
                            }
                        });

        return fragmentView;
    }

    /**
     * Besides resolving every field, this focuses the first name field and asks the window to show
     * the soft keyboard when the screen opens.
     */
    private void inflateViews(View fragmentView) {
        mScrollView = (ObservableScrollView) fragmentView.findViewById(R.id.profile_add_address_scrollview);

        mFirstnameField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_firstname_field);
        mFirstnameField.getEditTextContainer().askFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mLastnameField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_lastname_field);
        mCompanyField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_company_field);
        mVatnumberField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_vat_number_field);
        mAddressField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_address_field);
        mAddress2Field = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_address2_field);
        mZipcodeField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_zipcode_field);
        mCityField = (GBProfileBasicField) fragmentView.findViewById(R.id.profile_add_address_city_field);
        mCountryField = (GBProfileDropdown) fragmentView.findViewById(R.id.profile_add_address_country_field);
        mStateField = (GBProfileDropdown) fragmentView.findViewById(R.id.profile_add_address_state_field);

        mSpinnerContainer = (GBLinearLayout) fragmentView.findViewById(R.id.spinner_container);
    }

    /**
     * Configures every field with the same styling. Only the second address line gets false as the
     * second initField argument. The company and VAT fields take a visibility value from the
     * commerce settings instead.
     */
    private void initUI() {
        mSpinnerContainer.setIsRtl(mUIParams.isRTL);

        GBAbsField.UIParams fieldUiParams = new GBAbsField.UIParams();
        fieldUiParams.mFieldBackgroundColor = mUIParams.fieldBackgroundColor;
        fieldUiParams.mFieldBorderColor = mUIParams.fieldBoderColor;
        fieldUiParams.mFieldTextFont = mUIParams.fieldTextFont;
        fieldUiParams.mLabelColor = mUIParams.fieldLabelColor;
        fieldUiParams.mIsRtl = mUIParams.isRTL;

        mLastnameField.initField(fieldUiParams, true);
        mLastnameField.setLabel(Languages.getShopLastName());
        mLastnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mFirstnameField.initField(fieldUiParams, true);
        mFirstnameField.setLabel(Languages.getShopFirstName());
        mFirstnameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        initCompanyField(fieldUiParams);
        initVatNumberField(fieldUiParams);

        mAddressField.initField(fieldUiParams, true);
        mAddressField.setLabel(Languages.getAddress());
        mAddressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mAddress2Field.initField(fieldUiParams, false);
        mAddress2Field.setLabel(Languages.getAddressLine2());
        mAddress2Field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mZipcodeField.initField(fieldUiParams, true);
        mZipcodeField.setLabel(Languages.getPostalOrZipCode());
        mZipcodeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Every text change schedules a new state guess. The debounce in autoDetectState collapses
        // rapid typing into a single lookup.
        mZipcodeField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                autoDetectState(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mCityField.initField(fieldUiParams, true);
        mCityField.setLabel(Languages.getCity());
        mCityField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        mCountryField.initFieldMaterialStyle(fieldUiParams, true);
        mCountryField.setLabel(Languages.getCountry());
        // Countries are requested before the selection listener is attached. Their arrival is
        // handled by mCountriesObserver, not by this listener.
        generateCountriesElements();
        // Each country selection reloads the states, and the states observer then resets the state
        // dropdown to its first entry.
        mCountryField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                requestStatesForSelectedDropdown();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mStateField.initFieldMaterialStyle(fieldUiParams, true);
        mStateField.setLabel(Languages.getStateOrRegion());

        // Runs last so that the prefilled names land in fields that are already initialised.
        autoFillFields();
    }

    /**
     * Company visibility comes from the commerce settings, defaulting to OPTIONAL when they are
     * not loaded. When the VAT number is OPTIONAL, typing a company shows the VAT field and
     * emptying the company hides it.
     */
    private void initCompanyField(GBAbsField.UIParams fieldUiParams){
        GBCommerceBaseInfos.FieldVisibility defaultValue = GBCommerceBaseInfos.FieldVisibility.OPTIONAL;
        GBCommerceBaseInfos.FieldVisibility commerceBaseInfos = CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null? CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().company_visibility : defaultValue;
        mCompanyField.initField(fieldUiParams, commerceBaseInfos);
        mCompanyField.setLabel(Languages.getShopCompany());
        mCompanyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mCompanyField.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null && CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL) {
                    if (s.length() > 0 && mVatnumberField.getVisibility() != View.VISIBLE && CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null && CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                        // Animates the layout change when the VAT field appears.
                        TransitionManager.beginDelayedTransition(mScrollView);
                        mVatnumberField.setVisibility(View.VISIBLE);
                    } else if (s.length() == 0) {
                        TransitionManager.beginDelayedTransition(mScrollView);
                        mVatnumberField.setVisibility(View.GONE);
                        // Clearing the hidden VAT field means a value typed earlier is not sent by
                        // addAddress, which always includes the VAT field's data.
                        mVatnumberField.cleanField();
                    }
                };
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * A MANDATORY VAT number is made visible at once. In other cases the field's visibility is
     * left to the layout, initField and the company watcher. The visibility defaults to OPTIONAL
     * when the commerce settings are not loaded.
     */
    private void initVatNumberField(GBAbsField.UIParams fieldUiParams){
        GBCommerceBaseInfos.FieldVisibility value = GBCommerceBaseInfos.FieldVisibility.OPTIONAL;
        if(CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue() != null) {
            value = CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData().getValue().vat_number_visibility;
        }
        if(value == GBCommerceBaseInfos.FieldVisibility.MANDATORY && mVatnumberField.getVisibility() != View.VISIBLE) {
            mVatnumberField.setVisibility(View.VISIBLE);
        }

        mVatnumberField.initField(fieldUiParams, value);
        mVatnumberField.setLabel(Languages.getShopVatNumber());
        // setFilters replaces any filters already on the edit text with a single 50-character
        // limit.
        InputFilter[] rulesMaxLengthValue = new InputFilter[1];
        rulesMaxLengthValue [0]  = new InputFilter.LengthFilter(50);
        mVatnumberField.getEditText().setFilters(rulesMaxLengthValue);
        mVatnumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }


    /**
     * Checks fields from top to bottom and returns the first that fails, after animating its
     * error; it returns null when all pass. The VAT number is checked only while visible. The
     * country is checked by whether its code resolves. The state is checked only when the state
     * spinner has entries, so countries without states pass.
     */
    private View getInvalidField() {
        if(!mFirstnameField.isFieldReadyToBeSent()) {
            mFirstnameField.animateFieldError(Languages.getShopErrorFirstnameRequired());
            return mFirstnameField;
        }
        else if(!mLastnameField.isFieldReadyToBeSent()) {
            mLastnameField.animateFieldError(Languages.getShopErrorLastnameRequired());
            return mLastnameField;
        }
        else if(!mCompanyField.isFieldReadyToBeSent()) {
            mCompanyField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCompanyField;
        }
        if(mVatnumberField.getVisibility() == View.VISIBLE && !mVatnumberField.isFieldReadyToBeSent()){
            //Check Vat data visibility before checking emptiness
            mVatnumberField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mVatnumberField;
        }
        else if(!mAddressField.isFieldReadyToBeSent()) {
            mAddressField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mAddressField;
        }
        else if(!mAddress2Field.isFieldReadyToBeSent()) {
            mAddress2Field.animateFieldError(Languages.getShopErrorFieldRequired());
            return mAddress2Field;
        }
        else if(!mZipcodeField.isFieldReadyToBeSent()) {
            mZipcodeField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mZipcodeField;
        }
        else if(!mCityField.isFieldReadyToBeSent()) {
            mCityField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCityField;
        }
        else if(!Utils.isStringValid(getCountryCodeFromSelectedDropdown())) {
            mCountryField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mCountryField;
        }
        else if(mStateField.getSpinner().getCount() > 0 && !Utils.isStringValid(mStateField.getFieldData())) {
            mStateField.animateFieldError(Languages.getShopErrorFieldRequired());
            return mStateField;
        }
        return null;
    }

    /**
     * Scrolls to the field's top offset within its parent. Text fields also take focus; dropdowns
     * are only scrolled to.
     */
    private void showIncorrectField(View incorrectField) {
        mScrollView.smoothScrollTo(0, incorrectField.getTop());
        if(incorrectField instanceof GBProfileBasicField) {
            ((GBProfileBasicField) incorrectField).getEditTextContainer().askFocus();
        }
    }

    /**
     * Sends the address with the country and state as codes, not display names. The result comes
     * back through onRequestSuccess or onRequestFailed. Nothing is sent once the fragment is
     * detached.
     */
    private void addAddress() {
        if(getActivity() != null) {
            GBApiCommerceUserManager.instance().doAddAddress(getActivity(), this, mFirstnameField.getFieldData(), mLastnameField.getFieldData(),
                    mCompanyField.getFieldData(), mVatnumberField.getFieldData(), mAddressField.getFieldData(), mAddress2Field.getFieldData(),
                    mZipcodeField.getFieldData(), mCityField.getFieldData(), getCountryCodeFromSelectedDropdown(), getStateCodeFromSelectedDropdown());
        }
    }

    /**
     * When the host is the checkout activity, it returns the customer's default address id,
     * flagged as a shipping address, as an OK result. Every attached host is then finished.
     */
    @Override
    public void onRequestSuccess() {
        if(getActivity() != null) {
            if(getActivity() instanceof CommerceCheckoutCustomerActivity) {
                Intent intent = new Intent();
                intent.putExtra("ADDRESS_ID", GBAppUser.instance().getCustomer().getDefaultAddress());
                intent.putExtra("IS_SHIPPING", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    @Override
    public void onRequestFailed(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Countries are posted as received. States are copied and sorted by region name, which fixes
     * the dropdown order that the index lookups depend on. A null response posts an empty list so
     * that the dropdown is cleared, and for states, hidden. With postValue, only the latest value
     * posted before the main thread dispatches reaches the observers.
     */
    @Override
    public void onRequestResponse(List responseData, boolean isCountries) {
        if(responseData != null) {
            if(isCountries){
                mCountriesLiveData.postValue(responseData);
            } else {
                List<GBGeoRegion> statesCast = responseData;
                List<GBGeoRegion> sortedStates = new ArrayList<>(statesCast);
                Collections.sort(sortedStates, new GBGeoRegion.RegionNameComparator());
                mStatesLiveData.postValue(sortedStates);
            }
        }
        else {
            if(isCountries){
                mCountriesLiveData.postValue(new ArrayList<>());
            } else {
                mStatesLiveData.postValue(new ArrayList<>());
            }
        }
    }

    /**
     * Styling for the form, stored in the fragment arguments through putSerializable so it
     * survives recreation.
     */
    public static class UIParams implements Serializable {

        public int backgroundColor;
        public GBSettingsFont pageTitleFont;
        public int crossButtonColor;
        public GBSettingsButton saveButtonSettings;

        public int fieldBackgroundColor;
        /**
         * Border color of each field, copied into the field styling in initUI.
         */
        public int fieldBoderColor;
        public GBSettingsFont fieldTextFont;
        public int fieldLabelColor;

        /**
         * Right-to-left layout flag, applied both to the dropdown container and to each field.
         */
        public boolean isRTL;
    }
}
