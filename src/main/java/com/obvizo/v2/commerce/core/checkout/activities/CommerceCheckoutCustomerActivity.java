/*
 * Runs a checkout screen that manages either the customer's addresses or saved cards, chosen by an
 * enum extra in the starting intent. The two static starters pack the section id, a resource id
 * and, for addresses, a shipping flag. They start the screen for a result (codes 4001 and 4002)
 * and play a vertical transition. onCreate builds the navbar close button, then picks and attaches
 * one fragment, finishing at once when none can be chosen. onStart and onStop keep an app-wide
 * counter that starts and stops stats tracking.
 */
package com.obvizo.v2.commerce.core.checkout.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutAddressesFragment;
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutCardsFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerAddAddressFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

/**
 * --------------------------------------------------------------------------------------------
 * Activity to manage Customer's infos ... (Card & Addresses)
 * --------------------------------------------------------------------------------------------
 */
public class CommerceCheckoutCustomerActivity extends GBNavbarActivity {
    private static final String TAG = CommerceCheckoutCustomerActivity.class.getSimpleName();

    /**
     * Extra keys shared by the static starters and initFragment; they must match on both sides.
     */
    private static final String EXTRA_KEY_PAGE_TYPE = "screen_extra";
    private static final String EXTRA_KEY_SECTION_ID = "sectionId";
    private static final String EXTRA_KEY_RESOURCE_ID = "resource_id";
    private static final String EXTRA_KEY_IS_SHIPPING = "is_shipping";

    // region ENUMERATION
    // ============================================
    public enum CustomerScreenType {
        ADDRESSES,
        MYCARDS,
        /**
         * Neither starter sends this value, and initFragment has no case for it, so it ends in
         * finish().
         */
        UNKNOWN
    }
    // end region

    // region CONSTRUCTION
    // ============================================
    public static void startActivityForAddress(Fragment destFrag, String sectionId, String addressId, boolean isShipping) {
        // Does nothing while the fragment is detached. The result comes back to destFrag with
        // request code 4001, and the transition is overridden on the calling activity right after
        // the start.
        if (destFrag.getActivity() != null) {
            FragmentActivity currentActivity = destFrag.getActivity();
            Intent intent = new Intent(destFrag.getActivity(), CommerceCheckoutCustomerActivity.class);
            intent.putExtra(EXTRA_KEY_PAGE_TYPE, CustomerScreenType.ADDRESSES);
            intent.putExtra(EXTRA_KEY_SECTION_ID, sectionId);
            intent.putExtra(EXTRA_KEY_RESOURCE_ID, addressId);
            intent.putExtra(EXTRA_KEY_IS_SHIPPING, isShipping);
            destFrag.startActivityForResult(intent, 4001);
            NavigationAnimationUtils.overrideForwardAnimation(currentActivity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        }
    }

    /**
     * Sends no shipping extra, so initFragment falls back to its default of true.
     */
    public static void startActivityForCard(Fragment destFrag, String sectionId, String cardId) {
        if (destFrag.getActivity() != null) {
            FragmentActivity currentActivity = destFrag.getActivity();
            Intent intent = new Intent(destFrag.getActivity(), CommerceCheckoutCustomerActivity.class);
            intent.putExtra(EXTRA_KEY_PAGE_TYPE, CustomerScreenType.MYCARDS);
            intent.putExtra(EXTRA_KEY_SECTION_ID, sectionId);
            intent.putExtra(EXTRA_KEY_RESOURCE_ID, cardId);
            destFrag.startActivityForResult(intent, 4002);
            NavigationAnimationUtils.overrideForwardAnimation(currentActivity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
        }
    }
    // end region

    // region ACTIVITY
    // ============================================
    @Override
    public void finish() {
        // The back transition is overridden right after super.finish(), which is when Android
        // applies a pending transition for a closing activity.
        super.finish();
        UiUtils.hideSoftKeyboard(this);
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.VERTICAL);
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mSectionId, mNavBar and mContent are inherited from GBNavbarActivity and used right
        // after super.onCreate.
        super.onCreate(savedInstanceState);

        initNavbar();
        // Runs after the navbar is built; it may finish the activity when no fragment can be
        // chosen.
        initFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view on every resume, not only the first.
        StatsManager.getInstance().trackPageViewForSectionId(mSectionId);
        FacebookManager.getInstance().activateInstallTracker(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the decrement in onStop; tracking starts here only when it is not already
        // running.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Global tracking stops only when the shared counter state reads 0; external stats stop
        // for this activity either way.
        if(GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
    // end region

    // region FRAGMENT
    // ============================================
    private void initFragment() {
        //INIT
        String resourceId = null;
        // Defaults to true both when there are no extras at all and when the key is missing.
        boolean isShipping = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resourceId = extras.getString(EXTRA_KEY_RESOURCE_ID);
            isShipping = extras.getBoolean(EXTRA_KEY_IS_SHIPPING, true);
        }

        Fragment fragment = null;
        String title = null;
        try {
            // A missing extra gives null, and switching on a null enum throws
            // NullPointerException. The catch below handles it: it logs, shows a toast, leaves
            // fragment null, and the activity finishes.
            CustomerScreenType customerScreenType = (CustomerScreenType) getIntent().getSerializableExtra(EXTRA_KEY_PAGE_TYPE);
            boolean shouldDisplayAddressForm;

            switch (customerScreenType) {
                case ADDRESSES:
                    // A customer with no saved address gets the add-address form instead of the
                    // address list.
                    shouldDisplayAddressForm = !(GBAppUser.instance().getCustomer().hasAddress());

                    if(shouldDisplayAddressForm) {
                        fragment = ProfileCustomerAddAddressFragment.newInstance(mSectionId, getAddAddressUIParams());
                        title    = Languages.getProfileNewAddress();
                    } else {
                        if (!Utils.isStringValid(resourceId)) {
                            // An empty or invalid resource id falls back to the customer's default
                            // address, so one address starts selected.
                            resourceId = GBAppUser.instance().getCustomer().getDefaultAddress();
                        }
                        fragment = new CommerceCheckoutAddressesFragment(mSectionId, resourceId, isShipping);
                        title    = Languages.getProfileMyAddresses();
                    }
                    break;
                case MYCARDS:
                    fragment = CommerceCheckoutCardsFragment.newInstance(mSectionId, resourceId);
                    title    = Languages.getProfileMyCards();
                    break;
            }
        } catch(Exception e) {
            GBLog.e(TAG, "impossible to get ProfileScreenType", e);
            Toast.makeText(GBApplication.getAppContext(), Languages.getSomethingWrongHappened(), Toast.LENGTH_SHORT).show();
        }

        // INIT/NAV
        // ============================================
        if (fragment == null) {
            // Reached for a missing, UNKNOWN or unreadable screen type.
            finish();
        } else {
            mNavBar.setTitle(title, false);

            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager restores the earlier fragment into mContent,
            // so a new one is added only when the container is empty. The title is still set on
            // every run.
            if (fm.findFragmentById(mContent.getId()) == null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(mContent.getId(), fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Builds the add-address form styling from the COMMERCE_BAG checkout design settings for this
     * section.
     */
    private ProfileCustomerAddAddressFragment.UIParams getAddAddressUIParams() {

        ProfileCustomerAddAddressFragment.UIParams params = new ProfileCustomerAddAddressFragment.UIParams();

        params.backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));
        params.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
        // The cross button color is read from the title font before that font is resized below.
        params.crossButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG).getColor();

        params.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
        // Overrides the design title size with the navbar title font size so the form title
        // matches the navbar.
        params.pageTitleFont.setSize(Settings.getGbsettingsNavbarTitlefont().getSize());

        GBSettingsFont textFont  = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
        // Field text uses the subtitle font, while the text font supplies only a color, used for
        // both field labels and borders.
        GBSettingsFont labelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

        params.fieldBackgroundColor = Color.TRANSPARENT;

        params.fieldTextFont     = textFont;
        params.fieldLabelColor   = labelFont.getColor();
        params.fieldBoderColor   = labelFont.getColor();

        return params;
    }
    // end region

    // region INIT NAVBAR
    // ============================================
    private void initNavbar(){
        // CLOSE BUTTON ...
        CommonNavbarButton closeButton = CommonNavbarButton.createCloseButton(this, mSectionId);
        // The close button goes through onBackPressed, so it behaves like the system back key and
        // ends in finish() with the vertical animation.
        mNavBar.addLeftButton(closeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // On enleve le clic sur le logo
        mNavBar.removeClickOnNavbarLogo();
    }
    // end region
}
