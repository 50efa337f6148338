/*
 * Shows the signed-in customer's saved addresses as a list of radio rows inside a scroll view,
 * with the default address first and selected, or an empty-state panel when the customer has none.
 * Tapping a row asks GBApiCommerceUserManager to make it the default shipping address, and the
 * reply only updates the selection. A navbar Modify button flips a shared LiveData flag that puts
 * every row into delete mode, and deleting a row rebuilds the list. Design values are resolved
 * once in onCreate. onCreateView needs them for the background, and onStart rebuilds the list each
 * time the screen returns.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.ShopRadioGroupHandler;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioView;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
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
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own API listener for default-address updates, so those replies arrive in
 * onRequestSuccess and onRequestFailed below.
 */
public class ProfileCustomerAddressesFragment extends ProfileCustomerDetailBaseFragment implements GBApiUserManager.GBApiUserListener {


    /**
     * Groups the design values read from DesignSettings for this section, so they are looked up
     * once and then passed to row views and buttons; formUIParams is forwarded unchanged to the
     * add-address screen.
     */
    public static class UIParams {
        public GBSettingsFont titleFont;

        public ShopRadioView.UIParams radioButtonUIParams;

        public GBSettingsButton saveAddressButton;
        public GBSettingsButton newAddressButton;
        public GBSettingsButton noAddressAddButton;

        public GBSettingsFont emptyScreenTextFont;
        public @ColorInt int emptyScreenIconColor;

        public @ColorInt int backgroundColor;

        public String addAddressLabel;

        public ProfileCustomerAddAddressFragment.UIParams formUIParams;
    }



    private UIParams uiParams;
    /** The listener of the last user request, kept here: the request holds it weakly. */
    private GBApiUserManager.GBApiUserListener mRequestListener;

    private GBLinearLayout addressesContainer;
    /**
     * Replaced with a new handler on every rebuild that has addresses; it stays null until the
     * first such rebuild, which refreshSelectedAddresses checks for.
     */
    private ShopRadioGroupHandler addressesHandler;
    private CommonNavbarButton mNavbarModifyButton;

    private ObservableScrollView scrollView;
    private View emptyContainerView;

    private static final int ID = R.layout.shop_profile_address_fragment;

    /**
     * Holds a Boolean delete-mode flag shared by every row container; it starts false in onCreate
     * and is inverted by the navbar Modify button, and it outlives list rebuilds because rows are
     * bound to this same object.
     */
    private MutableLiveData isDeleteEnabledLiveData;

    /**
     * Used by both the empty-state button and the button under the list; disabling the tapped view
     * blocks a second launch while the add screen opens, and the cast assumes the clicked view is
     * a GBButtonIcon.
     */
    private View.OnClickListener addAddressClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                ((GBButtonIcon) v).setEnabled(false);
                // The getActivity check skips the launch when the fragment is detached, and in
                // that case the button is not disabled either.
                ProfileActionScreenActivity.startActivityAddAddress(getActivity(), mSectionId, uiParams.formUIParams);
            }
        }
    };

    private ShopRadioGroupHandler.OnRadioClickListener addressClickListener = new ShopRadioGroupHandler.OnRadioClickListener() {

        @Override
        public void onRadioClick(String id, View radio) {
            // Passes the fragment itself as listener, so success only moves the selection to the
            // new default rather than rebuilding rows.
            GBApiCommerceUserManager.instance().doUpdateDefaultShippingAddress(radio.getContext(),id,ProfileCustomerAddressesFragment.this);
        }

        @Override
        public void onRadioDelete(final String id, View radio) {
            GBApiCommerceUserManager.instance().doDeleteAddress(radio.getContext(), mRequestListener = new GBApiUserManager.GBApiUserListener() {

                @Override
                public void onRequestFailed(String message) {
                    // On failure the handler is told which id failed so the row can be restored,
                    // and the server message is shown only while attached.
                    addressesHandler.failedDeleting(id);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRequestSuccess() {
                    // On success the row is removed and then the whole list is rebuilt from
                    // GBAppUser, which also switches to the empty panel once the last address is
                    // gone.
                    addressesHandler.deleteRadioView(id);
                    refreshUI();
                }
            }, id, true);
        }
    };

    public ProfileCustomerAddressesFragment() {
        super();
    }

    /**
     * Stores the section id in the arguments bundle obtained from createOrGetBundle, so it is
     * carried with the fragment's arguments.
     */
    public static ProfileCustomerAddressesFragment newInstance(String sectionId) {

        ProfileCustomerAddressesFragment fragment = new ProfileCustomerAddressesFragment();

        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Appends the add button after the last row; if the configured label fails Utils.isStringValid
     * it asks Languages for the label again.
     */
    private void addAddAddressButton() {
        GBButtonIcon addAddressButton = new GBButtonIcon(getActivity());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_button_margin);
        addAddressButton.setLayoutParams(params);

        addAddressButton.styleButtonWithLevel(1, uiParams.newAddressButton);
        addAddressButton.setText(Utils.isStringValid(uiParams.addAddressLabel) ? uiParams.addAddressLabel : Languages.getProfileAddAdress());
        addAddressButton.setOnClickListener(addAddressClickListener);

        addressesContainer.addView(addAddressButton);
    }

    /**
     * The first row gets no top margin and every later one gets the address margin dimension, so
     * the list has no gap above its first entry.
     */
    private void addRadioView(ShopRadioView.UIParams uiParams, ViewGroup parent, GBCustomerAddress address, ShopRadioGroupHandler handler, boolean firstView) {
        int margin = firstView ? 0 : GBApplication.getAppResources().getDimensionPixelOffset(R.dimen.profile_shop_address_margin);

        ShopRadioButtonContainer radioButtonContainer = new ShopRadioButtonContainer(getContext());
        radioButtonContainer.initUI(uiParams);
        radioButtonContainer.setContent(AddressFormatter.getFormattedAddress(address), null);

        handler.listenTo(radioButtonContainer, address.getId());
        parent.addView(radioButtonContainer);

        // Layout params are read after addView because the parent assigns them on insertion; the
        // cast assumes the parent is a LinearLayout.
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) radioButtonContainer.getLayoutParams();
        containerParams.topMargin = margin;
        containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        radioButtonContainer.setLayoutParams(containerParams);
        // Binds the row to the shared flag so it follows the Modify toggle without being rebuilt.
        radioButtonContainer.setDeleteModeOn(isDeleteEnabledLiveData);
    }

    /**
     * Runs only when uiParams is null, so a second call keeps the values already built; every
     * lookup uses mSectionId under the commerce profile design type.
     */
    private void generateUIParams() {
        if (uiParams == null) {
            uiParams = new UIParams();

            ShopRadioView.UIParams radioUIParams = new ShopRadioView.UIParams();
            radioUIParams.textFont = DesignSettings.getGbsettingsSectionsDesignAddressTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.selectedTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptionselectedcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.normalTextColor = DesignSettings.getGbsettingsSectionsDesignAddressTextoptioncolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionselectedbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.borderColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionbordercolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.radioColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.selectedRadioColor = DesignSettings.getGbsettingsSectionsDesignAddressOptionselectedradiocolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            radioUIParams.shape = DesignSettings.getGbsettingsSectionsDesignAddressShape(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            uiParams.radioButtonUIParams = radioUIParams;

            uiParams.emptyScreenTextFont = DesignSettings.getGbsettingsSectionsDesignAddressNoaddresstitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
            uiParams.emptyScreenIconColor = DesignSettings.getGbsettingsSectionsDesignAddressNoaddressiconcolor(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE);
            uiParams.titleFont = DesignSettings.getGbsettingsSectionsDesignAddressSubtitlefont(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE);
            uiParams.newAddressButton = DesignSettings.getGbsettingsSectionsDesignAddressAddbutton(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE);
            uiParams.saveAddressButton = DesignSettings.getGbsettingsSectionsDesignAddressSavebutton(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE);
            uiParams.noAddressAddButton = DesignSettings.getGbsettingsSectionsDesignAddressNoaddressaddbutton(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE);

            uiParams.addAddressLabel = Languages.getProfileAddAdress();

            // The list background is the configured colour with the configured opacity applied
            // through UiUtils.addOpacity.
            uiParams.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundcolor(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE),
                    DesignSettings.getGbsettingsSectionsDesignAddressListbackgroundopacity(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE));

        }
    }

    /**
     * Turning fill-viewport off lets the list take its natural height, and Modify returns because
     * there are rows to delete again.
     */
    private void hideEmptyView() {
        scrollView.setFillViewport(false);
        mNavbarModifyButton.setVisibility(View.VISIBLE);
        emptyContainerView.setVisibility(View.GONE);
        addressesContainer.setVisibility(View.VISIBLE);
    }

    private void initEmptyViewUI() {
        GBTextView emptyTextView = (GBTextView) emptyContainerView.findViewById(R.id.empty_textview);
        emptyTextView.setGBSettingsFont(uiParams.emptyScreenTextFont);
        emptyTextView.setText(Languages.getShopProfileNoAddress());

        ImageView iconView = (ImageView) emptyContainerView.findViewById(R.id.empty_icon_imageview);
        iconView.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_addresses_icon));
        iconView.setColorFilter(uiParams.emptyScreenIconColor);

        GBButtonIcon addAddressButton = (GBButtonIcon) emptyContainerView.findViewById(R.id.empty_action_button);
        addAddressButton.styleButtonWithLevel(1, uiParams.noAddressAddButton);
        addAddressButton.setText(Languages.getProfileAddAdress());
        addAddressButton.setOnClickListener(addAddressClickListener);
    }

    /**
     * The parameter shadows the uiParams field and is the radio row style only. The id match
     * ignores case, and each match is inserted at the front: with A, B, C and default B the order
     * becomes B, A, C.
     */
    private void refreshAddressUI(ShopRadioView.UIParams uiParams) {
        // Create a radio group handler with delete enabled
        addressesHandler = new ShopRadioGroupHandler(addressClickListener, true);

        // Create a new list of addresses with the default address first

        List<GBCustomerAddress> addresses = new ArrayList<>();
        for (GBCustomerAddress address : GBAppUser.instance().getCustomer().getAllAddresses()) {
            if (address.getId().equalsIgnoreCase(GBAppUser.instance().getCustomer().getDefaultAddress()) ) {
                addresses.add(0, address);
            }
            else {
                addresses.add(address);
            }
        }

        // Adding the addresses to view
        boolean isFirst = true;
        for (GBCustomerAddress address : addresses) {
                addRadioView(uiParams, addressesContainer, address, addressesHandler, isFirst);
                isFirst = false;
        }
    }

    /**
     * Selects the row whose id equals the customer's current default; it does nothing when no list
     * has been built yet.
     */
    private void refreshSelectedAddresses() {
        if (addressesHandler != null) {
            addressesHandler.setSelectedRadio(GBAppUser.instance().getCustomer().getDefaultAddress());
        }
    }

    /**
     * Skips all work before onCreateView has run. Clearing first means rows are never added twice.
     * Selection is applied after rows exist so the handler can find them, and the add button is
     * appended last so it sits below them.
     */
    private void refreshUI() {
        if (addressesContainer != null) {
            addressesContainer.removeAllViews();

            if (!GBAppUser.instance().getCustomer().hasAddress()) {
                showEmptyView();
            }
            else {
                refreshAddressUI(uiParams.radioButtonUIParams);
                refreshSelectedAddresses();
                addAddAddressButton();

                hideEmptyView();
            }
        }
    }

    /**
     * Fill-viewport stretches the empty panel to the full scroll height, and Modify is hidden
     * since there is nothing to delete.
     */
    private void showEmptyView() {
        scrollView.setFillViewport(true);
        mNavbarModifyButton.setVisibility(View.GONE);
        emptyContainerView.setVisibility(View.VISIBLE);
        addressesContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDeleteEnabledLiveData = new MutableLiveData();
        // Setting false here matters because the Modify click handler unboxes getValue, which
        // would fail on a null value.
        isDeleteEnabledLiveData.setValue(false);
        generateUIParams();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(ID, container, false);

        // Adds the collapsed navbar height to the top padding so content starts below the navbar
        // instead of under it.
        v.setPadding(
                v.getPaddingLeft(),
                v.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                v.getPaddingRight(),
                v.getPaddingBottom());

        v.setBackgroundColor(uiParams.backgroundColor);


        emptyContainerView = v.findViewById(R.id.empty_container);

        addressesContainer = v.findViewById(R.id.profile_addresses_container);
        addressesContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

        scrollView = v.findViewById(R.id.profile_addresses_scrollview);
        scrollView.setPadding(scrollView.getPaddingLeft(),
                scrollView.getPaddingTop(),
                scrollView.getPaddingRight(),
                scrollView.getPaddingBottom());
        // With clipping off, rows scroll through the padding area instead of being cut off at the
        // padded edge.
        scrollView.setClipToPadding(false);

        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            // Links navbar behaviour to this scroll view with an animation threshold of 0; this
            // only happens when the host is a GBNavbarActivity.
            new NavbarScrollHelper.Builder(((GBNavbarActivity)getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setScrollView(scrollView)
                    .build();
        }

        if (getActivity() instanceof GBNavbarActivity) {
            String modifyLabel = Languages.getModify();
            GBSettingsFont font = NavbarSettings.getGbsettingsNavbarActionbuttonTitlefont();
            // Recolours the navbar title font with this section's icon colour before building the
            // text button from it.
            font.setColor(NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(mSectionId));
            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, modifyLabel, font);
            mNavbarModifyButton.setPadding(0,0, UiUtils.convertDpToPixel(5),0);
            ((GBNavbarActivity) getActivity()).getNavbarView().addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inverts the flag; the label reads Ok while delete mode is on and Modify when
                    // it is off.
                    boolean deleteModeActive = !(boolean) isDeleteEnabledLiveData.getValue();
                    isDeleteEnabledLiveData.setValue(deleteModeActive);
                    mNavbarModifyButton.getTitleTextView().setText(deleteModeActive ? Languages.getOk() : Languages.getModify());
                }
            });
        }

        initEmptyViewUI();

        // Observes with the view lifecycle owner so updates stop when the view is destroyed; each
        // change replaces the scroll view's bottom padding with the section's current inset.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {

                final int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId);
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), bottomInset);
            }
        });

        return v;
    }

    @Override
    public void onRequestFailed(String message) {
        // Shows the failure message for a default-address update only when the fragment is
        // attached to an activity.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestSuccess() {
        // Re-reads the default from GBAppUser and moves the selection, leaving the existing rows
        // in place.
        refreshSelectedAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((GBButtonIcon)emptyContainerView.findViewById(R.id.empty_action_button)).setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list on each start, so addresses added on the add screen appear when the
        // user comes back.
        refreshUI();
    }
}
