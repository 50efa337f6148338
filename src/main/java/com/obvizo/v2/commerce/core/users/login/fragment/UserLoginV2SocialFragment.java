/*
 * Builds a login screen with email and password fields on top of UserLoginFragment, styled from
 * Settings and localised through Languages. newInstance stores the section id, the navbar flag and
 * the listener. onCreateView inflates the layout into the parent's content view and wires each
 * control. The login button runs validateLoginFields before calling doLogin. The two text fields
 * and observableScrollView are assigned only in onCreateView, so the click handlers, validation
 * and onScreenStateChanged all depend on the view having been created first.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBMandatoryFieldInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;

public class UserLoginV2SocialFragment extends UserLoginFragment {

    /**
     * Layout that onCreateView adds inside the parent fragment's content view, not a standalone
     * root.
     */
    private static final int ID = R.layout.login_v2_view_social;
    private GBTextField mLoginField;
    private GBTextField mPasswordField;
    private ObservableScrollView observableScrollView;

    public static UserLoginV2SocialFragment newInstance(String sectionId, GBUserApiLoginListener listener, boolean showFragmentNavbar) {
        UserLoginV2SocialFragment fragment = new UserLoginV2SocialFragment();

        // The navbar flag is written both to the arguments and to the field: the field serves the
        // current instance, while the argument lets recoverBundle restore the flag when the
        // fragment is rebuilt from its bundle.
        Bundle bundle = fragment.createBundle(sectionId, -1);
        bundle.putBoolean("showFragmentNavbar", showFragmentNavbar);
        fragment.setArguments(bundle);

        fragment.mShowFragmentNavbar = showFragmentNavbar;
        // The listener is held only in this field and is not put into the bundle.
        fragment.mGBUserApiLoginListener = listener;

        return fragment;
    }

    /**
     * Utilise le validator d'input
     * @return true si les champs sont valides, false sinon
     */
    private boolean validateLoginFields() {
        // Checks run in order and stop at the first failure, so only one toast appears; with a bad
        // email and an empty password, only the email error is shown and the password field is not
        // highlighted.
        String login = mLoginField.getText();
        String pass = mPasswordField.getText();

        // hasError runs the validators added in onCreateView: the email validator for login, and
        // the mandatory and whitespace validators for the password.
        if (mLoginField.getInputValidators().hasError(login)) {
            mLoginField.forceInputValidation();
            Toast.makeText(mLoginField.getContext(), Languages.getShopInvalidEmailError(), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mPasswordField.getInputValidators().hasError(pass)) {
            mPasswordField.forceInputValidation();
            Toast.makeText(mPasswordField.getContext(), Languages.getPasswordLengthError(8), Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Passing true attaches the inflated layout to the content view, so the findViewById calls
        // below on the parent's root view can reach its children.
        inflater.inflate(ID, getContentView(), true);

        /* start marker: BUTTONS */
        GBButtonIcon loginGBButton = (GBButtonIcon) view.findViewById(R.id.login_login_button);
        loginGBButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        loginGBButton.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));

        loginGBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read again after validation because validateLoginFields does not
                // return the values.
                if (validateLoginFields()) {
                    String login = mLoginField.getText();
                    String pass = mPasswordField.getText();

                    doLogin(login, pass);
                }
            }
        });
        /* end marker: BUTTONS */

        if (mShowFragmentNavbar) {
            // Top padding is the navbar height plus the common padding, so the form starts below
            // the visible navbar instead of under it.
            view.findViewById(R.id.login_container).setPadding(0, mNavbar.getNavBarHeight() + getResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.common_padding), 0, 0); // Navbar visible : on ajoute de l'espace
        } else {
            mNavbar.setVisibility(View.GONE); // Navbar pas visible : on la masque
        }

        ImageView background = (ImageView) mRootView.findViewById(com.obvizo.v2.R.id.main_background);
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();

        // A setting of 0 counts as unset and falls back to white, so a fully transparent colour
        // value also ends up white.
        if (backgroundColor == 0) {
            backgroundColor = Color.WHITE;
        }

        // The settings image is drawn as the foreground, over the gradient or plain-colour
        // background set on the next line.
        background.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        background.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));

        // Facultatif, vérification avant le setVisibility
        String baseline = Settings.getGbsettingsLoginBaseline();
        // The baseline view stays in its layout state unless the setting holds a valid string.
        if (Utils.isStringValid(baseline)) {
            GBTextView baselineTextView = (GBTextView) view.findViewById(R.id.login_baseline);
            baselineTextView.setVisibility(View.VISIBLE);
            baselineTextView.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
            baselineTextView.setText(baseline);
        }

        String logoImageURL = Settings.getGbsettingsLoginLogoImageurl();
        String loginTitle = Settings.getGbsettingsLoginTitle();

        // A valid logo URL wins; the text title is shown only when there is no usable logo and the
        // title string is valid.
        if (Utils.isStringValid(logoImageURL)){
            ImageView logo = (ImageView) view.findViewById(R.id.login_logo);
            logo.setVisibility(View.VISIBLE);
            logo.setImageBitmap(DataManager.instance().getSettingsBitmap(logoImageURL));
        } else if (Utils.isStringValid(loginTitle)){
            GBTextView title = (GBTextView) view.findViewById(R.id.login_title);
            title.setVisibility(View.VISIBLE);
            title.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

            GBSettingsGradient gradient = Settings.getGbsettingsLoginTitlefontColorgradient();
            // The gradient is applied only when it is enabled, so a disabled one leaves the font
            // colour in place.
            if (gradient.isEnabled()){
                title.setGBSettingsGradient(gradient);
            }

            title.setText(loginTitle);
        }

        // This font's colour is shared by the forgot-password link, both separator lines, the "or"
        // label, the signup button and the terms text, so they change together.
        GBSettingsFont font = Settings.getGbsettingsLoginTextfont();

        /*
         * Login, password
         */
        mLoginField = (GBTextField) view.findViewById(R.id.login_login_edit);
        // The email-address variation asks for a keyboard suited to email entry; it does not
        // validate anything on its own.
        mLoginField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT |
                                                     InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mLoginField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), Settings.getGbsettingsIsrtl());
        mLoginField.getInputValidators().add(new GBEmailInputValidator());
        mLoginField.setTitle(Languages.getShopLoginEmail());


        // When autofill is on, the field is pre-filled with the last login that the user manager
        // recorded as valid.
        if (Settings.getGbsettingsLoginAutofilllogin()) {
            mLoginField.setText(GBApiUserManager.instance().getLastValidLogin());
        }
        mLoginField.setSpacingEnabled(true);

        mPasswordField = (GBTextField) view.findViewById(R.id.login_password_edit);
        mPasswordField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT
                                                        | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        mPasswordField.setGBSettingsField(Settings.getGbsettingsLoginPasswordField(), Settings.getGbsettingsIsrtl());
        // Both validators feed the single password check in validateLoginFields.
        mPasswordField.getInputValidators().add(new GBMandatoryFieldInputValidator());
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        mPasswordField.setTitle(Languages.getShopLoginPassword());

        /*
         * Forgot password
         */
        GBButton forgotPass = (GBButton) view.findViewById(R.id.login_forgot_pass_button);
        forgotPass.setTextColor(font.getColor());
        // With a null background the button looks like a plain text link.
        forgotPass.setBackground(null);
        forgotPass.setText(Languages.getShopForgotPassword());
        // Italic is added on top of the button's current typeface instead of replacing it.
        forgotPass.setTypeface(forgotPass.getTypeface(), Typeface.ITALIC);
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
            }
        });

        view.findViewById(R.id.login_left_line).setBackgroundColor(font.getColor());
        view.findViewById(R.id.login_right_line).setBackgroundColor(font.getColor());

        TextView orTxt = (TextView) view.findViewById(R.id.login_or_text);
        orTxt.setTextColor(font.getColor());
        orTxt.setText(Languages.getOr());

        LinearLayout breakContainer = (LinearLayout) view.findViewById(R.id.login_break_container);
        // One setting controls the whole signup block: when it is off, the break container is
        // hidden, and the signup button and terms text stay untouched.
        if (Settings.getGbsettingsLoginSignupenabled()){
            breakContainer.setVisibility(View.VISIBLE);
            GBButton signup = (GBButton) view.findViewById(R.id.login_signup_button);
            signup.setVisibility(View.VISIBLE);
            signup.setTextColor(font.getColor());
            signup.setTypeface(font.getTypeFace());
            signup.setText(Languages.getShopLoginNotYetRegistered() + " " + Languages.getShopLoginSignup());
            signup.setBackground(null);
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginOrSignupV2Activity.startActivity(UserLoginV2SocialFragment.this.getActivity(), true);
                }
            });

            TextView termsTextView = (TextView) view.findViewById(R.id.login_terms_of_service);
            termsTextView.setVisibility(View.VISIBLE);
            termsTextView.setTextColor(font.getColor());
            termsTextView.setLinkTextColor(font.getColor());
            // LinkMovementMethod is needed for the clickable spans in the terms text to react to
            // taps, and the ViewCompat call exposes those spans to accessibility services.
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            termsTextView.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
            ViewCompat.enableAccessibleClickableSpanSupport(termsTextView);
        }else{
            breakContainer.setVisibility(View.GONE);
        }

        // Whether Skip appears depends on the section type passed to showSkipButton.
        if (showSkipButton(Settings.getGbsettingsSectionsType(mSectionId))) {
            GBButtonIcon skip = (GBButtonIcon) view.findViewById(R.id.login_skip_button);
            skip.setVisibility(View.VISIBLE);
            skip.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
            skip.setText(Languages.getSkip());
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping is recorded first, and the listener is then told that login
                    // succeeded, so callers treat a skip like a completed login; with no listener,
                    // only the flag is set.
                    GBApiUserManager.instance().setHasSkipped(true);
                    if (mGBUserApiLoginListener != null) {
                        mGBUserApiLoginListener.loginSuccessful();
                    }
                }
            });
        }

        observableScrollView = view.findViewById(R.id.login_scroll_view);
        // Turning clipping off lets the content scroll into the bottom padding that
        // onScreenStateChanged adds, instead of being cut off above it.
        observableScrollView.setClipToPadding(false);
        attachNavbarToScroll(observableScrollView);

        // Hides any soft keyboard that is open while the screen is built.
        UiUtils.hideSoftKeyboard(getActivity());

        return view;
    }

    @Override
    protected void onScreenStateChanged(@NonNull InsetsManager.OnScreenState onScreenState) {
        // Only the bottom padding follows the insets; the other three sides are read back and
        // kept, including any padding applied earlier.
        int bottomPadding = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, false, true);
        observableScrollView.setPadding(observableScrollView.getPaddingLeft(), observableScrollView.getPaddingTop(), observableScrollView.getPaddingRight(), bottomPadding);
    }

    @Override
    protected void recoverBundle(Bundle bundle) {
        super.recoverBundle(bundle);
        // With a null bundle, the field keeps the value set in newInstance; a bundle without the
        // key resets it to false.
        if (bundle != null) {
            mShowFragmentNavbar = bundle.getBoolean("showFragmentNavbar", false);
        }
    }

}
