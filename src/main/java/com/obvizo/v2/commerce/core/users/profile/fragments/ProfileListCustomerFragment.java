/*
 * Builds the customer profile screen for a commerce section: a banner above a vertical list of
 * action buttons. The banner is either a plain name-and-avatar banner or a loyalty-points banner,
 * chosen by whether the repository's commerce info enables the loyalty program. onCreateView
 * inflates the layout into the navbar fragment's content view, styles the banner, reads the
 * section's design settings, then builds buttons from ButtonType; each button is tagged with its
 * type so one shared click listener routes it to a detail activity, a mail intent or a logout
 * confirmation. Two LiveData sources feed the screen: an activity-scoped ProfileViewModel pushes
 * loyalty point state, and the repository's payment services decide whether the cards button
 * shows. onResume refreshes the greeting and, with loyalty on, asks the view model for points,
 * which reaches the observer registered in onCreateView.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.viewmodel.ProfileViewModel;
import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.v1.profile.fragments.ProfileListClassicFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.Arrays;
import java.util.List;

/**
 * Relies on members inherited from SimpleNavbarFragment and not declared here: mSectionId,
 * getContentView, attachNavbarToScroll, createBundle and recoverBundle. Every design and RTL
 * lookup in this class is keyed by mSectionId.
 */
public class ProfileListCustomerFragment extends SimpleNavbarFragment {

    private static final String TAG = ProfileListClassicFragment.class.getSimpleName();
    private static final int ID = R.layout.profile_list_customer;
    /**
     * Assigned in onCreateView and null before it; onResume checks it before requesting points.
     */
    private ProfileViewModel profileViewModel;

    /**
     * Each constant is the button's view tag and the key for getButtonText, getIconSvgResource and
     * the click switch, so a new constant needs a case in each of them.
     */
    private enum ButtonType {
        LOYALTY_REWARDS, ORDERS, WISHLIST, INFOS, ADDRESSES, CARDS, PUSH, CONTACT, LOGOUT
    }

    /**
     * nameView, helloView and avatarView belong to the plain banner, and the loyalty views to the
     * loyalty banner; only one set is styled and filled, depending on the loyalty flag.
     */
    private GBTextView             avatarView, nameView, helloView, helloLoyaltyView, loyaltyPoints, loyaltyPointsInfo;
    private GBLinearLayout loayltyBannerContainer;

    /**
     * Styling values read in onCreateView; createButton uses them, so they must be set before
     * addButtons runs.
     */
    private GBSettingsFont         mButtonFont;
    private int                    mButtonBackgroundColor;
    private int                    mActionButtonColor;
    private int                    mActionButtonBackgroundColor;
    private GBSettingsGradient     mActionButtonBackgroundGradient;

    /**
     * Kept so the payment services observer can hide or show the cards button after the buttons
     * are built.
     */
    private GBButtonIcon           mCardsButton;
    private ObservableScrollView   mObservableScrollView;
    private LinearLayout           mProfileContainer;

    public ProfileListCustomerFragment() {
        recoverBundle(getArguments());
    }

    /**
     * Passes the section id to createBundle; the section id picks every design setting this screen
     * reads.
     */
    public static ProfileListCustomerFragment newInstance(String sectionId) {
        ProfileListCustomerFragment fragment = new ProfileListCustomerFragment();
        fragment.createBundle(sectionId, -1);

        return fragment;
    }


    /**
     * Reporting a collapsed navbar is why both banners add the collapsed navbar height to their
     * top padding.
     */
    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Passing true attaches the profile layout to the superclass content view, so the view
        // returned at the end is the superclass root, not this inflated layout.
        View profileContainer = inflater.inflate(ID, getContentView(), true);

        //Get the views
        nameView = profileContainer.findViewById(R.id.profile_name);
        helloView = profileContainer.findViewById(R.id.profile_hello);
        avatarView = profileContainer.findViewById(R.id.profile_avatar);

        //Get's the loyals views
        helloLoyaltyView = profileContainer.findViewById(R.id.profile_loyalty_hello);
        loyaltyPoints = profileContainer.findViewById(R.id.profile_loyalty_points);
        loyaltyPointsInfo = profileContainer.findViewById(R.id.profile_loyalty_points_info);
        loayltyBannerContainer = profileContainer.findViewById(R.id.profile_loyalty_banner_container);
        // Uses the same per-section RTL flag that createButton applies to every button.
        loayltyBannerContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

        // Banner style and layout
        if (CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
            initLoyaltyProfile();
        } else {
            initProfile(profileContainer);
        }

        mActionButtonColor = DesignSettings.getGbsettingsSectionsDesignActionbuttoncolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mActionButtonBackgroundColor = DesignSettings.getGbsettingsSectionsDesignActionButtonbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        mActionButtonBackgroundGradient = DesignSettings.getGbsettingsSectionsDesignActionbuttonbackgroundcolorgradient(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        // The list background color merged with its configured opacity; only the non-logout
        // buttons use it.
        mButtonBackgroundColor = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)
        );
        mButtonFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        LinearLayout buttonsContainer = (LinearLayout) profileContainer.findViewById(R.id.profile_buttons_container);
        // Must come after the styling fields above, because createButton reads them, and before
        // refreshCardsButtonVisibility, which needs mCardsButton set.
        addButtons(buttonsContainer);
        refreshCardsButtonVisibility();

        mObservableScrollView = (ObservableScrollView) profileContainer.findViewById(R.id.profile_scroll_view);
        mObservableScrollView.setClipToPadding(false);
        attachNavbarToScroll(mObservableScrollView);

        mProfileContainer = (LinearLayout) profileContainer.findViewById(R.id.profile_container);

        // Scoped to the activity, not the fragment, so the same ProfileViewModel instance is
        // shared with anything else in that activity that asks for it.
        profileViewModel = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);

        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed and
        // registered again when onCreateView runs again.
        profileViewModel.getProfileUiState().observe(getViewLifecycleOwner(), new Observer<ProfileViewModel.ProfileUiState>() {
            @Override
            public void onChanged(ProfileViewModel.ProfileUiState profileUiState) {
                if (profileUiState != null) {
                    if (CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
                        // The points line is written only with loyalty enabled; the needed-points
                        // line below is written for any non-null state.
                        loyaltyPoints.setText(Languages.getCommerceProfileLoyaltyPoints(Integer.toString(profileUiState.getLoyaltyPoints()), profileUiState.getLoyaltyInfo().getPointsLabel()));
                    }

                    // With 40 points and 100 required, pointsNeeded is 60 and the needed-points
                    // text is shown; with 100 or more points the next-order coupon text is shown
                    // instead.
                    if (profileUiState.getLoyaltyPoints() < profileUiState.getLoyaltyInfo().getRequiredPoints()) {
                        int pointsNeeded = profileUiState.getLoyaltyInfo().getRequiredPoints() - profileUiState.getLoyaltyPoints();
                        loyaltyPointsInfo.setText(Languages.getCommerceProfileLoyaltyPointsNeeded(Integer.toString(pointsNeeded), profileUiState.getLoyaltyInfo().getPointsLabel()));
                    } else {
                        loyaltyPointsInfo.setText(Languages.getCommerceProfileLoyaltyCouponNextOrder());
                    }
                }
            }
        });

        return view;
    }

    /**
     * Appends one separator-plus-button pair, or a lone button, for each ButtonType that passes
     * the filters below.
     */
    private void addButtons(ViewGroup container) {
        List<ButtonType> typesWithSeparator = Arrays.asList(ButtonType.WISHLIST, ButtonType.INFOS, ButtonType.PUSH, ButtonType.CONTACT, ButtonType.LOGOUT);

        // Push history needs the stats device token (or a sandbox app)

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
                Context.MODE_PRIVATE);

        // Reads the stats preferences under the sandbox-prefixed file name; a missing token reads
        // as the empty string.
        String deviceToken = sharedPreferences.getString("deviceToken", "");

        // The push button needs the section's display flag to be on and, in addition, either a
        // valid stored device token or a sandbox app.
        boolean includePush = DesignSettings.getGbsettingsSectionsDesignDisplaypushhistory(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE) && (Utils.isStringValid(deviceToken) || GBApplication.isSandboxApp());

        // Buttons appear in enum declaration order, so reordering ButtonType reorders the screen.
        // With every option on, the list is rewards, orders, separator, infos, addresses, cards,
        // separator, push, separator, contact, separator, logout.
        for (ButtonType type : ButtonType.values()) {
            // Skip the wishlist button (never added), and the push button when includePush is false
            if (type == ButtonType.WISHLIST || (type == ButtonType.PUSH && !includePush)) {
                // WISHLIST is in typesWithSeparator, but this skip runs first, so its separator is
                // never added either.
                continue;
            }
            // Check if contact should be added
            if (type == ButtonType.CONTACT && !DesignSettings.getGbsettingsSectionsDesignDisplaycontact(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)) {
                continue;
            }

            //Check if should include the loyalty button
            if (type == ButtonType.LOYALTY_REWARDS && !CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {
                continue;
            }

            // The separator is added only for a button that passed the filters and goes directly
            // above it, so a hidden PUSH or CONTACT button also loses its separator.
            if (typesWithSeparator.contains(type)) {
                container.addView(createSeparator());
            }

            GBButtonIcon button = createButton(type);
            // CARDS is never filtered out above, so mCardsButton is set on every build.
            if (type == ButtonType.CARDS) {
                mCardsButton = button;
            }
            container.addView(button);
        }
    }

    /**
     * Builds one full-width icon button; LOGOUT is styled as the action button and every other
     * type as a list row.
     */
    private GBButtonIcon createButton(ButtonType type) {
        GBButtonIcon newButton = new GBButtonIcon(getActivity());
        newButton.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

        // The height comes from a dimension resource; LOGOUT uses its own logout height dimension.
        newButton.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        GBApplication.getAppResources().getDimensionPixelSize(
                                type != ButtonType.LOGOUT ? R.dimen.profile_shop_buttons_height : R.dimen.profile_shop_logout_button_height
                        )
                )
        );

        newButton.setGBSettingsFont(mButtonFont);

        newButton.setText(getButtonText(type));
        // Long translated labels are cut to one line ending in an ellipsis instead of growing the
        // fixed-height row.
        newButton.getTextView().setEllipsize(TextUtils.TruncateAt.END);
        newButton.getTextView().setMaxLines(1);

        // List rows get the list background, no gradient and the title font color; LOGOUT gets the
        // action button background, its gradient and the action button color.
        newButton.styleButtonWithIconSVG(type != ButtonType.LOGOUT ? mButtonBackgroundColor: mActionButtonBackgroundColor,
                type != ButtonType.LOGOUT ? null : mActionButtonBackgroundGradient,
                getIconSvgResource(type),
                type != ButtonType.LOGOUT ? mButtonFont.getColor() : mActionButtonColor,
                GBButton.IconDim.NORMAL,
                SettingsConstants.ButtonStyle.SQUARE_NORMAL
        );
        int buttonHorizontalPadding = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_button_horizontal_padding);
        int buttonVerticalPadding = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_button_vertical_padding);
        // The horizontal padding value also sets the gap between the icon and the text.
        newButton.setInterPadding(buttonHorizontalPadding);
        newButton.setPadding(buttonHorizontalPadding, buttonVerticalPadding, buttonHorizontalPadding, buttonVerticalPadding);
        newButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        int iconSize = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_button_icon_size);
        newButton.setIconSize(iconSize, iconSize);
        newButton.getIconView().setAdjustViewBounds(false);

        // The tag carries the ButtonType so buttonClickListener can tell which row was pressed.
        newButton.setTag(type);
        newButton.setOnClickListener(buttonClickListener);
        return newButton;
    }

    private View createSeparator() {
        View separator = new View(getActivity());
        LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                GBApplication.getAppResources().getDimensionPixelSize(R.dimen.profile_shop_separator_height)
        );
        separator.setLayoutParams(separatorParams);
        return separator;
    }

    /**
     * The default branch is reached by no current constant, since each one has a case.
     */
    private String getButtonText(ButtonType type) {
        switch (type) {
            case LOYALTY_REWARDS :
                return Languages.getCommerceProfileLoyaltyMyRewards();
            case ORDERS:
                return Languages.getProfileMyOrders();
            case WISHLIST:
                return Languages.getProfileMyWishlist();
            case INFOS:
                return Languages.getProfileMyInfo();
            case ADDRESSES:
                return Languages.getProfileMyAddresses();
            case CARDS:
                return Languages.getProfileMyCards();
            case PUSH:
                return Languages.getPushNotifications();
            case CONTACT:
                return Languages.getProfileContactUs();
            case LOGOUT:
                return Languages.getLogout();
            default:
                return "";
        }
    }

    /**
     * Maps each type to its drawable; the -1 after the switch is returned only for a value that
     * matches no case.
     */
    private int getIconSvgResource(ButtonType buttonType) {
        switch (buttonType) {
            case LOYALTY_REWARDS :
                return R.drawable.ic_profile_shop_my_rewards_icon;
            case ORDERS:
                return R.drawable.ic_profile_shop_order_icon;
            case WISHLIST:
                return R.drawable.ic_shop_wishlist_icon;
            case INFOS:
                return R.drawable.ic_profile_shop_info_icon;
            case ADDRESSES:
                return R.drawable.ic_profile_shop_addresses_icon;
            case CARDS:
                return R.drawable.ic_profile_shop_cards_icon;
            case PUSH:
                // Unlike the other icons, this drawable comes from the base app's R class, not the
                // commerce R class.
                return com.obvizo.v2.R.drawable.ic_account_bell;
            case CONTACT:
                return R.drawable.ic_profile_shop_contact_icon;
            case LOGOUT:
                return R.drawable.ic_profile_shop_logout_icon;
        }
        return -1;
    }

    /**
     * One listener shared by every button; it casts the view tag set in createButton back to
     * ButtonType. WISHLIST has no case, but that button is never added.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((ButtonType) view.getTag()) {
                case LOYALTY_REWARDS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.MYREWARDS);
                    break;
                case ORDERS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.ORDERS);
                    break;
                case INFOS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.INFOS);
                    break;
                case ADDRESSES:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.ADDRESSES);
                    break;
                case CARDS:
                    showDetail(ProfileCustomerActivity.ProfileScreenType.MYCARDS);
                    break;
                case PUSH:
                    showPushDetail();
                    break;
                case CONTACT:
                    // Both the LiveData and its current value are checked, so the mail intent is
                    // skipped while the commerce infos are not loaded.
                    if (CommerceRepository.getInstance().getCommerceInfos() != null &&
                            CommerceRepository.getInstance().getCommerceInfos().getValue() != null) {
                        String mailto = CommerceRepository.getInstance().getCommerceInfos().getValue().contact_mail;
                        // Opens a mail composer addressed to the shop's contact_mail, with empty
                        // subject and body.
                        IntentUtils.sendMail(view.getContext(), "", "", mailto);
                    }
                    break;
                case LOGOUT:
                    // Show the alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage(Languages.getLogout());
                    builder.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Success and failure both end the same way: when the button's context
                            // is a RootActivity, it refreshes its login state, so the screen
                            // reflects the new state either way.
                            GBApiCommerceUserManager.instance().doLogout(view.getContext(), new GBApiUserManager.GBApiUserListener() {
                                @Override
                                public void onRequestSuccess() {
                                    if (view.getContext() instanceof RootActivity) {
                                        ((RootActivity) view.getContext()).refreshLoginState();
                                    }
                                }

                                @Override
                                public void onRequestFailed(String message) {
                                    if (view.getContext() instanceof RootActivity) {
                                        ((RootActivity) view.getContext()).refreshLoginState();
                                    }
                                }
                            });

                            // Dismisses the dialog right after starting the request, without
                            // waiting for its result.
                            dialog.dismiss();

                        }
                    });
                    builder.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //We don't want to logout
                            dialog.dismiss();
                        }
                    });
                    builder.show();


                    break;
            }
        }
    };
    /**
     * Registers only while the fragment is attached; observing needs getViewLifecycleOwner, so
     * this must run after the view exists.
     */
    private void refreshCardsButtonVisibility() {
        if (getActivity() != null) {
            CommerceRepository.getInstance().getPaymentServices().observe(getViewLifecycleOwner(), new Observer<GBPaymentServicesInfo>() {
                @Override
                public void onChanged(GBPaymentServicesInfo paymentServicesInfo) {
                    if (paymentServicesInfo != null) {
                        // Shows the cards button only when Stripe is available and hides it (GONE)
                        // otherwise.
                        mCardsButton.setVisibility(paymentServicesInfo.isStripeAvailable() ? View.VISIBLE : View.GONE);
                        // Removes itself after the first non-null value, so the visibility is
                        // decided once per view and later payment service updates do not change
                        // it.
                        CommerceRepository.getInstance().getPaymentServices().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Styles the plain banner: the banner font for name and greeting, the banner background, the
     * top padding for the navbar, and the avatar colors.
     */
    private void initProfile(View profileContainer){
        // First get the banner font
        GBSettingsFont bannerFont = DesignSettings.getGbsettingsSectionsDesignBannerfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        // Apply title font
        nameView.setGBSettingsFont(bannerFont);

        //Same for hello
        helloView.setGBSettingsFont(bannerFont);
        helloView.setTextSize(22.0f);

        // Apply background
        LinearLayout bannerContainer = (LinearLayout) profileContainer.findViewById(R.id.profile_banner_container);
        // With 16 px of existing top padding and a 56 px collapsed navbar, the banner content
        // starts 72 px down and clears the navbar at zero scroll.
        bannerContainer.setBackgroundColor(
                DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        // Due to information banner being behind navbar, add padding to be visible at 0 scroll
        bannerContainer.setPadding(bannerContainer.getPaddingLeft(),
                bannerContainer.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                bannerContainer.getPaddingRight(), bannerContainer.getPaddingBottom());
        bannerContainer.setVisibility(View.VISIBLE);

        // Apply avatar, fields and labels fonts
        avatarView.setTypeface(bannerFont.getTypeFace());
        avatarView.setTextColor(DesignSettings.getGbsettingsSectionsDesignAvatarcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        // Gives the avatar an oval background, built from either the configured gradient or the
        // plain avatar color; which one is used is decided in UiUtils.
        avatarView.setBackground(UiUtils.generateOvalGradientOrPlainBackground(DesignSettings.getGbsettingsSectionsDesignAvatarbackgroundcolorgradient(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),DesignSettings.getGbsettingsSectionsDesignAvatarbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

        helloView.setText(Languages.getProfileHello());

    }

    /**
     * Loyalty version of the banner setup: it styles the greeting and both points lines, while the
     * text comes later from refreshUI and the view model observer.
     */
    private void initLoyaltyProfile(){
        // First get the banner font
        GBSettingsFont bannerFont = DesignSettings.getGbsettingsSectionsDesignBannerfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        // Apply the font
        helloLoyaltyView.setGBSettingsFont(bannerFont);
        loyaltyPoints.setGBSettingsFont(bannerFont);
        loyaltyPointsInfo.setGBSettingsFont(bannerFont);

        helloLoyaltyView.setTextSize(22.0f);
        loyaltyPointsInfo.setTextSize(22.0f);

        // Only the loyalty banner is made visible here, and it gets the same navbar top padding as
        // the plain banner.
        loayltyBannerContainer.setVisibility(View.VISIBLE);
        loayltyBannerContainer.setBackgroundColor(
                DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));

        // Due to information banner being behind navbar, add padding to be visible at 0 scroll
        loayltyBannerContainer.setPadding(loayltyBannerContainer.getPaddingLeft(),
                loayltyBannerContainer.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                loayltyBannerContainer.getPaddingRight(), loayltyBannerContainer.getPaddingBottom());
    }

    /**
     * Fills the banner text from the current GBAppUser customer; onResume calls it, so edits made
     * on other profile screens show on return.
     */
    private void refreshUI() {
        if(!CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled) {

            //Hide the name and avatar if the names are empty
            if (Utils.areStringValid(GBAppUser.instance().getCustomer().getFirstName(), GBAppUser.instance().getCustomer().getLastName())) {
                nameView.setText(GBAppUser.instance().getCustomer().getFullName());
                // The avatar shows the two initials, so first name "Jane" and last name "Doe" give
                // "JD"; this runs only when the check above passes for both names.
                avatarView.setText("" + GBAppUser.instance().getCustomer().getFirstName().charAt(0) + GBAppUser.instance().getCustomer().getLastName().charAt(0));

                nameView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.GONE);
                avatarView.setVisibility(View.GONE);
            }
        } else {
            // Greets the user by first name when it is valid, and otherwise uses the generic
            // loyalty greeting.
            if(Utils.isStringValid(GBAppUser.instance().getCustomer().getFirstName())) {
                helloLoyaltyView.setText(Languages.getCommerceProfileLoyaltyHelloUser(GBAppUser.instance().getCustomer().getFirstName()));
            } else {
                helloLoyaltyView.setText(Languages.getCommerceProfileLoyaltyHello());
            }

            helloLoyaltyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before the points request, so the greeting is current even if the
        // points call is slow.
        refreshUI();

        // Requesting the points updates the view model's UI state, which reaches the observer
        // registered in onCreateView.
        if(CommerceRepository.getInstance().getCommerceInfos().getValue().loyalty_program_enabled){
            if(profileViewModel != null) {
                profileViewModel.getUserLoyaltyPoints();
            }
        }
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // Sets the bottom padding of the profile container to the section's current inset value
        // and keeps the other three sides as they are.
        int bottomPadding = InsetsManager.INSTANCE.getInsetValue(mSectionId);
        mProfileContainer.setPadding(mProfileContainer.getPaddingLeft(), mProfileContainer.getPaddingTop(), mProfileContainer.getPaddingRight(), bottomPadding);
    }

    private void showDetail(ProfileCustomerActivity.ProfileScreenType type) {
        // A click that arrives after the fragment is detached has no activity to start from, so it
        // is ignored.
        if (getActivity() == null) return;
        ProfileCustomerActivity.startActivity(getActivity(), type, mSectionId);
    }

    private void showPushDetail() {
        if (getActivity() == null) return;
        ProfileCustomerPushActivity.startActivity(getActivity(), mSectionId, false);
    }
}
