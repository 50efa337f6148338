/*
 * Lets a customer add a payment card, either typed into a card input view or scanned with card.io,
 * and registers it with Stripe through a setup intent. Tapping save checks the card and the
 * connection, shows a blocking progress dialog and asks the commerce user manager for a setup
 * intent, with this fragment as listener. On success, the saved card and the client secret held in
 * a shared LiveData are handed to StripeUtils.addCard. The Stripe outcome arrives in
 * onActivityResult, where a succeeded intent reloads the cards list and then finishes the host
 * activity. Styling comes from serialized UIParams arguments or, if those are absent, from the
 * section's design settings.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.commerce.core.common.views.GBCardInputView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBCard;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.DesignSettings;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.Serializable;

/**
 * Serves both as the screen and as the GBApiUserListener that generateSetupIntentAPI reports back
 * to through onRequestSuccess and onRequestFailed.
 */
public class ProfileCustomerAddCardFragment extends ProfileCustomerDetailBaseFragment implements GBApiUserManager.GBApiUserListener {

    private static final String TAG = ProfileCustomerAddCardFragment.class.getSimpleName();
    private static final int LAYOUT_ID = R.layout.shop_profile_add_card_fragment;

    /**
     * Serializable so it can travel in the fragment arguments under the "ui_params" key;
     * generateDefaultUIParams never fills the two deprecated colors.
     */
    public static class UIParams implements Serializable {
        // General UI
        public int backgroundColor;

        // Button
        public GBSettingsButton saveButtonSettings;

        // Fonts
        public GBSettingsFont textFont;
        public GBSettingsFont infosFont;
        public GBSettingsFont pageTitleFont;

        // Deprecated
        @Deprecated public int actionButtonBackgroundcolor;
        @Deprecated public int actionButtoncolor;
    }

    private UIParams uiParams;

    /**
     * Captured when save is tapped and read later in onRequestSuccess, so it must be set before
     * the setup intent request is sent.
     */
    private GBCard mCard;
    /**
     * Shared with the user manager through generateSetupIntentAPI; it starts with no value, and
     * onRequestSuccess passes whatever value it holds at that moment to Stripe as the client
     * secret.
     */
    private MutableLiveData<String> mClientSecretId = new MutableLiveData<>();

    private LinearLayout mCardContainer;
    private GBCardInputView mCardInputView;
    private GBButtonIcon mSaveButton;
    private ProgressDialog mProgressDialog;

    // ============================================================================================
    // onCreate
    // ============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing argument bundle, or one without a UIParams under "ui_params", falls through to
        // the defaults below.
        if (getArguments() != null) {
            uiParams = (UIParams) getArguments().getSerializable("ui_params");
        }

        if (uiParams == null) {
            // Runs after super.onCreate, because every default is looked up by mSectionId for the
            // COMMERCE_PROFILE design type.
            generateDefaultUIParams();
        }
    }

    // ============================================================================================
    // Params
    // ============================================================================================

    private void generateDefaultUIParams() {
        uiParams = new UIParams();
        uiParams.backgroundColor = DesignSettings.getGbsettingsSectionsDesignCardsListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.pageTitleFont = DesignSettings.getGbsettingsSectionsDesignCardsPagetitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        uiParams.saveButtonSettings = DesignSettings.getGbsettingsSectionsDesignCardsSavebutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);

        uiParams.textFont = DesignSettings.getGbsettingsSectionsDesignCardsTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
        uiParams.infosFont = DesignSettings.getGbsettingsSectionsDesignCardsInfosfont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE);
    }

    // ============================================================================================
    // InitView
    // ============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        // onCreate guarantees uiParams is non-null by this point, whether it came from arguments
        // or defaults.
        view.setBackgroundColor(uiParams.backgroundColor);
        inflateViews(view);
        initUI();

        // The scan button opens card.io, or first asks for the camera permission; see
        // startScanning.
        mCardInputView.setScanButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanning();
            }
        });

        // Initiate the Save button
        setSaveButtonEnabled(false);

        BannerMessageView bannerView = (BannerMessageView)view.findViewById(R.id.view_top_banner);
        // Uses the same "addCard" id the save handler passes to BannerMessageManager, so the
        // offline error appears in this fragment's top banner.
        bannerView.setBannerId("addCard");

        return view;
    }

    private void inflateViews(View view) {
        mCardContainer = (LinearLayout) view.findViewById(R.id.add_card_container);
        mCardInputView = (GBCardInputView) view.findViewById(R.id.card_input_view);
        mSaveButton = (GBButtonIcon) view.findViewById(R.id.profile_add_card_save_button);
        // Recreated on every view inflation, and built from the view's context so later toasts can
        // borrow that context through mProgressDialog.getContext().
        mProgressDialog = new ProgressDialog(view.getContext());
    }

    private void initUI() {
        // Set the card container padding top to accommodate the navbar.
        int collapsedNavbarHeight = NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        // The navbar height is added to the layout's own top padding rather than replacing it; for
        // example, a 56 px navbar over 16 px of layout padding gives 72 px.
        int paddingTop = collapsedNavbarHeight + mCardContainer.getPaddingTop();
        mCardContainer.setPadding(mCardContainer.getPaddingLeft(), paddingTop, mCardContainer.getPaddingRight(),
                mCardContainer.getPaddingBottom());

        // Initiate the Save button and the progress dialog
        mSaveButton.styleButtonWithLevel(1, uiParams.saveButtonSettings);
        mSaveButton.setText(Languages.getProfileAddCard());
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCardObject yields null when the input cannot form a card, which shows the
                // invalid-card toast instead of starting a request.
                GBCard card = mCardInputView.getCardObject();
                if (card != null) {
                    // Generate the setup intent
                    if (getActivity() != null) {
                        UiUtils.hideSoftKeyboard(getActivity());
                    }

                    // When offline, a two-second error banner is shown and the method returns
                    // before the progress dialog opens or any request is sent.
                    if (!GBNetworkManager.isNetworkAvailable()) {
                        BannerMessageManager.getInstance().displayMessage(
                                "addCard",
                                new BannerMessageManager.BannerMessageData(Languages.getNoConnectionError())
                                        .setType(BannerMessageManager.InfoBannerType.ERROR)
                                        .setTimeout(2000L));
                        return;
                    }
                    // Starts the chain generateSource, then onRequestSuccess or onRequestFailed,
                    // then onActivityResult.
                    generateSource(card);
                } else {
                    Toast.makeText(v.getContext(), Languages.getShopErrorCardInvalid(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mProgressDialog.setMessage(Languages.getPullToRefreshLoading());
        // Not cancelable, so only dismissProgressDialog, onRequestFailed or onDestroy can close it
        // while a request is running.
        mProgressDialog.setCancelable(false);

        // Init CardView UI
        final GBSettingsFont textFont = uiParams.textFont;
        final GBSettingsFont infosFont = uiParams.infosFont;

        GBEditText.UIParams inputUIParams = new GBEditText.UIParams();
        inputUIParams.mFieldBackgroundColor = Color.TRANSPARENT;
        // The info font color serves as both the field border and, below, the card input tint.
        inputUIParams.mFieldBorderColor = infosFont.getColor();
        inputUIParams.mFieldTextFont = textFont;
        mCardInputView.initUIWithParams(inputUIParams);

        // Tint the card input with the field border color.
        mCardInputView.setTintColor(inputUIParams.mFieldBorderColor);

        mCardInputView.setTextWatcherOnAllFields(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit in any field re-runs validation of all fields, so save is enabled only
                // while the whole card is valid; the view starts with save disabled.
                setSaveButtonEnabled(mCardInputView.validateAllFields());
            }
        });

        // Focus goes to the card input as soon as the UI is set up.
        mCardInputView.askFocus();
    }

    private void setSaveButtonEnabled(boolean enabled) {
        mSaveButton.setEnabled(enabled);
        // A disabled button is drawn at 20% opacity, and an enabled one fully opaque.
        mSaveButton.setAlpha(enabled ? 1.0f : 0.2f);
    }

    private void startScanning() {
        // If the permission is missing, it is requested, and onRequestPermissionsResult calls this
        // method again once the permission is granted.
        if (PermissionsUtils.isCameraPermissionGranted()) {
            if (getActivity() == null) {
                return;
            }
            // hide the keyboard
            UiUtils.hideSoftKeyboard(getActivity());

            // Request code 4003 is the one onActivityResult checks before it reads a scan result.
            Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

            // customize the fields from this view
            scanIntent.putExtra("io.card.payment.requireExpiry", false);
            // card.io is asked only for the number: expiry, CVV and cardholder name prompts are
            // turned off and its logo is hidden.
            scanIntent.putExtra("io.card.payment.requireCVV", false);
            scanIntent.putExtra("io.card.payment.requireCardholderName", false);
            scanIntent.putExtra("io.card.payment.hideLogo", true);

            // start the activity with the intent and the request code
            startActivityForResult(scanIntent, 4003);

        } else {
            // Request the camera permission
            PermissionsUtils.requestCameraPermissionFromFragment(this);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // Request code 0 is handled as the camera request; on a grant it re-enters
            // startScanning, which now passes the permission check, and otherwise a toast explains
            // the refusal.
            case 0:
                if (PermissionsUtils.isCameraPermissionGranted()) {
                    startScanning();

                } else {
                    PermissionsUtils.showToastForCameraPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Scan result
        if (requestCode == 4003 && data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
            // The scanned card is written into the input fields.
            mCardInputView.fillCreditCardFromScan(scanResult);
        }

        // Stripe needs the platform key and account id from the loaded payment services; if they
        // have not loaded yet, no setup result is processed.
        final GBPaymentServicesInfo paymentServicesInfo =
                CommerceRepository.getInstance().getPaymentServices().getValue();

        if (paymentServicesInfo != null) {
            final Stripe stripe = new Stripe(GBApplication.getAppContext(), paymentServicesInfo.getPlatformPublicKey(),
                    paymentServicesInfo.getStripeAccountId());

            // Sets the global Stripe configuration to the same key and account used by the Stripe
            // instance above.
            PaymentConfiguration.Companion.init(GBApplication.getAppContext(), paymentServicesInfo.getPlatformPublicKey(),
                    paymentServicesInfo.getStripeAccountId());

            final ApiResultCallback<SetupIntentResult> callback = new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onError(Exception exception) {
                    dismissProgressDialog();

                    // A failed confirmation is logged, and the user sees the generic error title
                    // toast after the dialog closes.
                    GBLog.e(TAG, exception.getMessage(), exception);

                    Toast.makeText(mProgressDialog.getContext(), Languages.getErrorTitle(),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(SetupIntentResult result) {
                    // On Succeeded the progress dialog stays up while the cards list reloads, and
                    // the activity finishes whether that reload succeeds or fails.
                    switch (result.getIntent().getStatus()) {
                        case Succeeded:
                            //Confirmation succeeded, now the card has been added.
                            GBApiCommerceUserManager.instance().getCardsList(getContext(), new GBApiUserManager.GBApiUserListener() {
                                @Override
                                public void onRequestFailed(String error) {
                                    GBLog.e(TAG, error);
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                                @Override
                                public void onRequestSuccess() {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }, false);
                            break;
                        default:
                            //Error on the intent
                            dismissProgressDialog();
                            break;
                    }

                    // The failure message is shown whenever Stripe supplies a non-empty one,
                    // whatever the status was.
                    if (Utils.isStringValid(result.getFailureMessage())) {
                        Toast.makeText(mProgressDialog.getContext(), result.getFailureMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Called for every activity result, including the scan result; Stripe's onSetupResult
            // invokes the callback only when the request code belongs to its own setup
            // confirmation.
            stripe.onSetupResult(requestCode, data, callback);
        }
    }

    // ============================================================================================
    // newInstance
    // ============================================================================================

    /**
     * Get a new instance of the fragment.
     */
    public static ProfileCustomerAddCardFragment newInstance(String sectionId) {
        ProfileCustomerAddCardFragment f = new ProfileCustomerAddCardFragment();
        // createOrGetBundle comes from the base fragment, and the section id is stored under
        // "sectionId".
        Bundle bundle = f.createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        f.setArguments(bundle);
        return f;
    }

    // ============================================================================================
    // User Manager listener
    // ============================================================================================

    private void generateSource(GBCard card) {
        // The dialog opens before the request so the user cannot change the card while the setup
        // intent is being created.
        mProgressDialog.show();

        mCard = card;
        // The manager reports back to this fragment and sets up mClientSecretId for the next step.
        GBApiCommerceUserManager.instance().generateSetupIntentAPI(this, mClientSecretId);
    }

    @Override
    public void onRequestSuccess() {
        // Add-payment-info is tracked only when a commerce stats manager exists; the Stripe step
        // runs either way.
        if (StatsManager.getInstance().getCommerceStatsManager() != null) {
            StatsManager.getInstance().getCommerceStatsManager().trackAddPaymentInfo();
        }

        StripeUtils util = StripeUtils.INSTANCE;
        // Uses the card saved in generateSource together with the current client secret value.
        util.addCard(mCard, mClientSecretId.getValue(), this);
    }

    @Override
    public void onRequestFailed(String error) {
        // After onDestroy the dialog is null, so a late failure returns without showing a toast.
        if (mProgressDialog == null) {
            return;
        }
        mProgressDialog.dismiss();
        Toast.makeText(mProgressDialog.getContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dismiss the progress dialog if it is showing.
     */
    void dismissProgressDialog() {
        // Guards against a null dialog and one that is no longer showing, so callers can use it
        // from any callback.
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            mProgressDialog.dismiss();
        }
        // Clearing the field is what makes onRequestFailed and dismissProgressDialog skip their
        // work once the fragment is gone.
        mProgressDialog = null;

        super.onDestroy();
    }
}
