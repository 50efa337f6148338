/*
 * Shows the signed-in customer's saved addresses as a radio list inside a checkout modal and
 * returns the one the user taps to the hosting activity, or opens a screen for adding an address.
 * onCreate restores the selection and shipping flag from saved state and resolves all styling once
 * into UIParams from the section's design settings. onCreateView inflates and styles the layout
 * and the empty state. Every onStart rebuilds the list from the current customer data, so an
 * address added on the other screen shows up on return. onResume re-enables the add buttons that a
 * click disabled.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioView;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.AddressFormatter;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

public class CommerceCheckoutAddressesFragment extends CommerceCheckoutModalBaseFragment {
    /**
     * Layout inflated in onCreateView; it must contain the empty container, the addresses
     * container and the scroll view looked up there.
     */
    private static final int ID = R.layout.shop_profile_address_fragment;
    private ObservableScrollView scrollView;
    private View emptyContainerView;
    private GBLinearLayout addressesContainer;
    private GBButtonIcon addAddressButton;
    private UIParams uiParams;
    private ShopRadioGroupHandler addressesHandler;
    /**
     * Bundle keys under which onSaveInstanceState stores the selection and shipping flag and
     * onCreate reads them back.
     */
    private static final String STATE_SELECTED_ADDRESS_ID = "STATE_SELECTED_ADDRESS_ID";
    private static final String STATE_IS_SHIPPING = "STATE_IS_SHIPPING";
    /**
     * Address id to highlight and move to the top; when null or invalid, refreshUI replaces it
     * with the customer's default address.
     */
    private String currentSelectedAddressId;
    /**
     * Not used for display; it is only echoed back in the result intent so the caller knows which
     * address slot the choice is for.
     */
    private boolean isShipping;

    /**
     * Only the three-argument constructor sets the selection and shipping flag; here they stay
     * null and false until onCreate restores them from saved state.
     */
    public CommerceCheckoutAddressesFragment() {}

    /**
     * mSectionId goes to the base class and selects which section's design settings and RTL flag
     * generateUIParams and onCreateView read.
     */
    public CommerceCheckoutAddressesFragment(String mSectionId, String currentSelectedAddressId, boolean isShipping) {
        super(mSectionId);
        this.currentSelectedAddressId = currentSelectedAddressId;
        this.isShipping = isShipping;
    }

    /**
     * Does nothing until onCreateView has bound addressesContainer. All rows are removed first, so
     * repeated onStart calls rebuild the list instead of appending duplicates.
     */
    private void refreshUI() {
        if (addressesContainer != null) {
            addressesContainer.removeAllViews();
            GBCustomer customer = GBAppUser.instance().getCustomer();
            if (customer.hasAddress()) {
                // Falling back to the default address also makes refreshAddressUI place that
                // address first.
                if (!Utils.isStringValid(currentSelectedAddressId)) {
                    currentSelectedAddressId = customer.getDefaultAddress();
                }

                // Must run before refreshSelectedAddresses, because it creates the new handler
                // that the selection is applied to; the add button is appended after it so it sits
                // below the rows.
                refreshAddressUI(uiParams.radioButtonUIParams);
                refreshSelectedAddresses();
                addAddAddressButton();
                hideEmptyView();
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Fill-viewport lets the empty container stretch to the full scroll height while the list is
     * hidden.
     */
    private void showEmptyView() {
        scrollView.setFillViewport(true);
        emptyContainerView.setVisibility(View.VISIBLE);
        addressesContainer.setVisibility(View.GONE);
    }

    /**
     * Runs once per view creation; the empty-state button shares addAddressClickListener with the
     * button under the list.
     */
    private void initEmptyViewUI() {
        GBTextView emptyText = emptyContainerView.findViewById(R.id.empty_textview);
        emptyText.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyText.setText(Languages.getShopProfileNoAddress());

        ImageView emptyIcon = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        emptyIcon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_addresses_icon));
        emptyIcon.setColorFilter(uiParams.emptyScreenIconColor);

        GBButtonIcon actionButton = emptyContainerView.findViewById(R.id.empty_action_button);
        actionButton.styleButtonWithLevel(1, uiParams.noAddressAddButton);
        actionButton.setText(Languages.getCommerceCheckoutAddAddress());
        actionButton.setOnClickListener(addAddressClickListener);
    }

    private void hideEmptyView() {
        scrollView.setFillViewport(false);
        emptyContainerView.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener addAddressClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                // Disabling the clicked button stops a double tap from launching the add screen
                // twice; onResume enables it again.
                v.setEnabled(false);
                ProfileActionScreenActivity.startActivityAddAddress(getActivity(), mSectionId, uiParams.formUIParams);
            }
        }
    };

    /**
     * Any tap on a row is a final choice: the id and the shipping flag go back as RESULT_OK and
     * the hosting activity closes. onRadioDelete is empty, so rows offer no delete action here.
     */
    private ShopRadioGroupHandler.OnRadioClickListener addressClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {
        @Override
        public void onRadioClick(String id, View clickedView) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ADDRESS_ID", id);
            returnIntent.putExtra("IS_SHIPPING", isShipping);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }

        @Override
        public void onRadioDelete(String id, View view) {}
    };

    /**
     * Builds one address row, registers it with the group handler under the address id, and adds
     * it to parent. The first row gets no top margin; each later row gets the
     * profile_shop_address_margin dimension. For example, three addresses give margins of 0, m and
     * m.
     */
    private void addRadioView(ShopRadioView.UIParams uiParams, ViewGroup parent, GBCustomerAddress address, ShopRadioGroupHandler radioHandler, boolean isFirstView) {
        int radioViewMargin;

        if (isFirstView) {
            radioViewMargin = 0;
        } else {
            radioViewMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);
        }

        ShopRadioButtonContainer radioButtonContainer = new ShopRadioButtonContainer(getContext());
        radioButtonContainer.initUI(uiParams);
        radioButtonContainer.setContent(AddressFormatter.getFormattedAddress(address), null);
        // The id registered here is the one passed to onRadioClick and matched by
        // setSelectedRadio.
        radioHandler.listenTo(radioButtonContainer, address.getId());

        // The row is added before its layout params are read, because the params are assigned when
        // it is added. The cast below needs the parent to hand out LinearLayout.LayoutParams.
        parent.addView(radioButtonContainer);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) radioButtonContainer.getLayoutParams();

        // Taking into account the margin
        params.topMargin = radioViewMargin;

        // Width and height
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        radioButtonContainer.setLayoutParams(params);
    }

    /**
     * A new button is created on every refresh and replaces the field, so onResume re-enables the
     * button that is currently shown.
     */
    private void addAddAddressButton() {
        addAddressButton = new GBButtonIcon(getActivity());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_button_margin);
        addAddressButton.setLayoutParams(layoutParams);

        addAddressButton.styleButtonWithLevel(1, uiParams.newAddressButton);
        addAddressButton.setText(Languages.getCommerceCheckoutAddAddress());
        addAddressButton.setOnClickListener(addAddressClickListener);

        addressesContainer.addView(addAddressButton);
    }

    /**
     * Orders the customer's addresses with the selected one first and the rest in their given
     * order. For example, A, B, C with B selected gives B, A, C. The id match ignores case. When
     * no id matches, such as a null selection (equalsIgnoreCase(null) is false), the order stays
     * unchanged.
     */
    private void refreshAddressUI(ShopRadioView.UIParams uiParams) {
        ViewGroup parent = addressesContainer;
        // A fresh handler per refresh, so no listeners stay attached to rows removed by
        // removeAllViews.
        addressesHandler = new ShopRadioGroupHandler(addressClickListener, false);
        //configuring the addresses list, selected one on top
        List<GBCustomerAddress> adresses = new ArrayList<>();
        for (GBCustomerAddress address : GBAppUser.instance().getCustomer().getAllAddresses()) {
            if (address.getId().equalsIgnoreCase(currentSelectedAddressId)) {
                adresses.add(0, address);
            } else {
                adresses.add(address);
            }
        }
        boolean isFirstAddress = true;
        for (GBCustomerAddress address : adresses) {
            addRadioView(uiParams, parent, address, addressesHandler, isFirstAddress);
            isFirstAddress = false;
        }

    }

    /**
     * Marks the selected row in the handler built by the latest refreshAddressUI; before any rows
     * exist it does nothing.
     */
    private void refreshSelectedAddresses() {
        if (addressesHandler != null) {
            addressesHandler.setSelectedRadio(currentSelectedAddressId);
        }
    }

    /**
     * The null check makes this build the parameters only once per fragment instance; every value
     * comes from the COMMERCE_BAG design of mSectionId.
     */
    private void generateUIParams() {
        if (uiParams == null) {
            uiParams = new UIParams();
            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();

            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The list background combines the configured colour and opacity; the add-address form
            // reuses the same value below.
            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
            uiParams.newAddressButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // The empty-state button and the button under the list use the same button setting.
            uiParams.noAddressAddButton = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.addAddressLabel = Languages.getCommerceCheckoutAddAddress();

            uiParams.radioButtonUIParams = new ShopRadioView.UIParams();
            uiParams.radioButtonUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            uiParams.radioButtonUIParams.deleteIconColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();
            uiParams.radioButtonUIParams.shape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            uiParams.formUIParams = new ProfileCustomerAddAddressFragment.UIParams();

            uiParams.formUIParams.backgroundColor = uiParams.backgroundColor;
            uiParams.formUIParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            // The form's close button takes the colour of the checkout title font.
            uiParams.formUIParams.crossButtonColor = uiParams.titleFont.getColor();
            uiParams.formUIParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Sets the form page title to the navbar title font size while keeping the checkout
            // title font's other settings.
            uiParams.formUIParams.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());

            GBSettingsFont fieldTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            GBSettingsFont fieldLabelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            // Fields are transparent, so the form background shows through; both label and border
            // use the text font's colour.
            uiParams.formUIParams.fieldBackgroundColor = Color.TRANSPARENT;
            uiParams.formUIParams.fieldTextFont = fieldTextFont;
            uiParams.formUIParams.fieldLabelColor = fieldLabelFont.getColor();
            uiParams.formUIParams.fieldBoderColor = fieldLabelFont.getColor();
            uiParams.formUIParams.isRTL = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Passing the current field as the default keeps the constructor value when a key is
            // missing from the bundle.
            currentSelectedAddressId = savedInstanceState.getString(STATE_SELECTED_ADDRESS_ID, currentSelectedAddressId);
            isShipping = savedInstanceState.getBoolean(STATE_IS_SHIPPING, isShipping);
        }
        generateUIParams();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_SELECTED_ADDRESS_ID, currentSelectedAddressId);
        outState.putBoolean(STATE_IS_SHIPPING, isShipping);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ID, container, false);
        // Adds the collapsed navbar height to the top padding, so the content starts below the
        // navbar instead of behind it.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), view.getPaddingRight(), view.getPaddingBottom());
        view.setBackgroundColor(uiParams.backgroundColor);
        emptyContainerView = view.findViewById(R.id.empty_container);

        addressesContainer = view.findViewById(R.id.profile_addresses_container);
        addressesContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

        scrollView = view.findViewById(R.id.profile_addresses_scrollview);
        scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), scrollView.getPaddingBottom());
        scrollView.setClipToPadding(false);

        // The navbar reacts to scrolling only when the host is a GBNavbarActivity; with a
        // threshold of 0 it responds from the first scroll.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(scrollView)
                    .build();
        }

        initEmptyViewUI();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the disabling done in addAddressClickListener once the user comes back from the
        // add-address screen; addAddressButton is null until a list with addresses has been built.
        emptyContainerView.findViewById(R.id.empty_action_button).setEnabled(true);
        if (addAddressButton != null) {
            addAddressButton.setEnabled(true);
        }
    }

    /**
     * The refresh happens here rather than in onCreateView, so coming back from the add-address
     * activity rebuilds the list with the new address.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshUI();
    }

    /**
     * Holds the styling values resolved once in generateUIParams. radioButtonUIParams style each
     * address row, and formUIParams are passed on to the add-address screen.
     */
    public static class UIParams {
        public GBSettingsFont emptyScreenTextFont;
        public GBSettingsFont titleFont;
        public int backgroundColor;
        public int emptyScreenIconColor;
        public String addAddressLabel;
        public GBSettingsButton newAddressButton;
        public GBSettingsButton noAddressAddButton;
        public ShopRadioView.UIParams radioButtonUIParams;
        public ProfileCustomerAddAddressFragment.UIParams formUIParams;
    }
}
