/*
 * Shows either a login form or a signup form in one shared layout, chosen by an "isSignUp" flag
 * kept in the fragment's arguments or saved state. onCreate reads the flag, and onCreateView
 * inflates the layout and then runs the matching init method. Both forms check the email and
 * password fields locally first. Only when those checks pass are the credentials sent to the
 * commerce user manager. That call's listener is the hosting activity, captured in onAttach and
 * cleared in onDetach, so requests made while detached carry a null listener.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButton;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginOrSignupV2Fragment extends Fragment {

    private static final String TAG = "LoginOrSignupV2Fragment";
    private static final int ID = R.layout.login_or_signup_v2_fragment;

    /**
     * Picks which init method onCreateView runs; it is set only by recoverBundle, from the
     * "isSignUp" key.
     */
    private boolean mIsSignUp = false;
    /**
     * The hosting activity cast to the user listener; passed to both doInternLogin and
     * doInternCreate, null before attach, after detach or when the cast fails.
     */
    private GBApiUserManager.GBApiUserListener mInternLoginListener;
    private GBTextField mLoginField;
    private GBTextField mPasswordField;

    /**
     * Assigned only when terms must be accepted, so it stays null on the login form and when terms
     * are off; the signup click handler checks for that null.
     */
    private CheckBox mTermsCheckBox;
    /**
     * Looked up in onCreateView before either init method runs, because addAgreeTermsCheckBox
     * needs it to already be set.
     */
    private GBLinearLayout termsContainer;

    public LoginOrSignupV2Fragment() {
        recoverBundle(getArguments());
    }

    /**
     * Stores the flag in the arguments under "isSignUp"; on a fresh instance getArguments is null,
     * so createOrGetBundle returns a new Bundle.
     */
    public LoginOrSignupV2Fragment(boolean isSignup) {
        Bundle bundle = createOrGetBundle();
        bundle.putBoolean("isSignUp", isSignup);
        setArguments(bundle);
    }

    /**
     * Reveals the terms row and gives its checkbox a drawable built from the login text color;
     * called from initSignupUI only when LoginV2Utils.mustAcceptTerms is true.
     */
    private void addAgreeTermsCheckBox(View view) {
        termsContainer.setVisibility(View.VISIBLE);

        int borderSize = UiUtils.convertDpToPixel(25.0f, GBApplication.getAppContext());

        mTermsCheckBox = (CheckBox) view.findViewById(R.id.signup_terms_checkbox);
        int textColor = Settings.getGbsettingsLoginTextfontColor();
        int borderColor = Color.parseColor("#333333");
        // When the login text color is white, the tick color falls back to #333333 so it stays
        // visible on a light box; any other text color is used as is.
        Drawable checkboxDrawable = LoginV2Utils.createCheckboxDrawable(GBApplication.getAppContext(),
                textColor != Color.WHITE ? textColor : Color.parseColor("#333333"), borderColor, borderSize);
        mTermsCheckBox.setButtonDrawable(checkboxDrawable);

        TextView termsText = (TextView) view.findViewById(R.id.signup_terms_text);
        termsText.setTextColor(textColor);
        termsText.setLinkTextColor(textColor);
        // Without LinkMovementMethod the link spans in the terms text would show but not react to
        // taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        termsText.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
    }

    /**
     * Configures the form for login: title, email field, password field, connect button and
     * forgot-password button. Returns early if the fragment has no activity.
     */
    private void initLoginUI(View view) {
        if (getActivity() == null) return;

        //Configuring title
        String loginTitle = Languages.getShopLogin();
        GBTextView loginTitleText = (GBTextView) view.findViewById(R.id.login_title);
        loginTitleText.setVisibility(View.VISIBLE);
        loginTitleText.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

        final GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
        if (titleGradient.isEnabled()) loginTitleText.setGBSettingsGradient(titleGradient);

        loginTitleText.setText(loginTitle);

        //Configuring email login field
        mLoginField = (GBTextField) view.findViewById(R.id.login_login_edit);
        // The web email variation gives an email-style keyboard for this field.
        mLoginField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mLoginField.setGBSettingsField(Settings.getGbsettingsLoginLoginField(), Settings.getGbsettingsIsrtl());
        // The email validator is what validateLoginFields later queries through hasError.
        mLoginField.getInputValidators().add(new GBEmailInputValidator());
        mLoginField.setTitle(Languages.getShopLoginEmail());
        mLoginField.setSpacingEnabled(true);

        //Autofill login
        if (Settings.getGbsettingsLoginAutofilllogin())
            mLoginField.setText(GBApiUserManager.instance().getLastValidLogin());

        //Configuring password field
        mPasswordField = (GBTextField) view.findViewById(R.id.login_password_edit);
        // The web password variation masks the typed characters.
        mPasswordField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        mPasswordField.setGBSettingsField(Settings.getGbsettingsLoginPasswordField(), Settings.getGbsettingsIsrtl());
        // Requires at least 8 characters; the same 8 is passed to getPasswordLengthError in the
        // toast.
        mPasswordField.getInputValidators().add(new GBPasswordLengthInputValidator(8));
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        mPasswordField.setTitle(Languages.getShopLoginPassword());

        //Configuring SignIn button
        GBButtonIcon loginButton = (GBButtonIcon) view.findViewById(R.id.login_login_or_register_button);
        loginButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        loginButton.setText(Languages.getShopConnect());
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent unless both fields pass; validateLoginFields shows the toast
                // itself.
                if (validateLoginFields()) {
                    UiUtils.hideSoftKeyboard(getActivity());
                    String login, password;
                    login = mLoginField.getText();
                    password = mPasswordField.getText();
                    // The listener may be null if the activity doesn't implement the interface
                    // (see onAttach).
                    GBApiCommerceUserManager.instance().doInternLogin(v.getContext(), login, password, mInternLoginListener);
                }
            }
        });

        //Configuring recover password button
        GBButton recoverPasswordButton = (GBButton) view.findViewById(R.id.login_forgot_pass_button);
        recoverPasswordButton.setVisibility(View.VISIBLE);
        recoverPasswordButton.setTextColor(Settings.getGbsettingsLoginTextfontColor());
        recoverPasswordButton.setBackground(null);
        recoverPasswordButton.setText(Languages.getShopForgotPassword());
        recoverPasswordButton.setTypeface(recoverPasswordButton.getTypeface(), Typeface.ITALIC);
        recoverPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GBApiUserManager.instance().showAndManageForgotPasswordDialog(v.getContext());
            }
        });
    }

    /**
     * Configures the same views for signup, using the SignUp field and button settings, and adds
     * the terms checkbox when required.
     */
    private void initSignupUI(View view) {
        if (getActivity() == null) return;

        //Configuring title
        GBTextView signupTitleText = (GBTextView) view.findViewById(R.id.login_title);
        signupTitleText.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());
        signupTitleText.setText(Languages.getShopLoginSignup());

        Settings.getGbsettingsLoginTextfont();

        //Configuring email login field
        mLoginField = (GBTextField) view.findViewById(R.id.login_login_edit);
        mLoginField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mLoginField.setGBSettingsField(Settings.getGbsettingsLoginSignUpLoginField(), Settings.getGbsettingsIsrtl());
        mLoginField.setTitle(Languages.getShopLoginEmail());
        mLoginField.getInputValidators().add(new GBEmailInputValidator());

        //Autofill login
        if (Settings.getGbsettingsLoginAutofilllogin())
            mLoginField.setText(GBApiUserManager.instance().getLastValidLogin());

        //Configuring password field
        mPasswordField = (GBTextField) view.findViewById(R.id.login_password_edit);
        mPasswordField.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        mPasswordField.setGBSettingsField(Settings.getGbsettingsLoginSignUpPasswordField(), Settings.getGbsettingsIsrtl());
        mPasswordField.getInputValidators().add(new GBPasswordLengthInputValidator(8));
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        mPasswordField.setTitle(Languages.getShopLoginPassword());

        //Configuring SignUp button
        GBButtonIcon signupButton = (GBButtonIcon) view.findViewById(R.id.login_login_or_register_button);
        signupButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
        signupButton.setText(Languages.getShopLoginRegister());

        //Add AgreeTerms CheckBox and link
        if (LoginV2Utils.mustAcceptTerms())
            addAgreeTermsCheckBox(view);

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The terms check comes after field validation, so an invalid email or password
                // toasts first even when the box is unchecked.
                if (validateSignupFields()) {
                    String username = null, login = null, password = null;
                    login = mLoginField.getText();
                    password = mPasswordField.getText();

                    UiUtils.hideSoftKeyboard(getActivity());
                    // The null check covers the case where the checkbox was never set up; the
                    // Toast then goes to the application context rather than the view's.
                    if (LoginV2Utils.mustAcceptTerms() && mTermsCheckBox != null && !mTermsCheckBox.isChecked()) {
                        Toast.makeText(GBApplication.getAppContext(), Languages.getYouMustAcceptTermsToSignup(), Toast.LENGTH_SHORT).show();
                    } else
                        GBApiCommerceUserManager.instance().doInternCreate(v.getContext(), username, login, password, mInternLoginListener);
                }
            }
        });
    }

    /**
     * Checks the email, then the password, and flags only the first field that fails. For an empty
     * email with a valid password, the email field is forced to show its error and "email
     * required" is toasted. Returns true when both pass.
     */
    private boolean validateLoginFields() {

        String login = mLoginField.getText();
        String password = mPasswordField.getText();
        Context context = null;
        String message = null;
        if (mLoginField.getInputValidators().hasError(login)) {
            mLoginField.forceInputValidation();
            context = mLoginField.getContext();
            message = Languages.getShopErrorEmailRequired();
        } else if (mPasswordField.getInputValidators().hasError(password)) {
            mPasswordField.forceInputValidation();
            context = mPasswordField.getContext();
            message = Languages.getPasswordLengthError(8);
        } else {
            return true;
        }

        // context and message are both set on every path that reaches here.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        return false;
    }

    /**
     * Same order and flow as validateLoginFields, but an email failure shows the invalid-email
     * message instead of email-required.
     */
    private boolean validateSignupFields() {

        String login = mLoginField.getText();
        String password = mPasswordField.getText();
        Context context = null;
        String message = null;
        if (mLoginField.getInputValidators().hasError(login)) {
            mLoginField.forceInputValidation();
            context = mLoginField.getContext();
            message = Languages.getShopInvalidEmailError();
        } else if (mPasswordField.getInputValidators().hasError(password)) {
            mPasswordField.forceInputValidation();
            context = mPasswordField.getContext();
            message = Languages.getPasswordLengthError(8);
        } else {
            return true;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns the existing arguments Bundle, or a new unattached one when there are none; callers
     * must call setArguments themselves.
     */
    public Bundle createOrGetBundle() {
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        return b;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity doesn't implement the listener, the ClassCastException is logged and
            // the field is left unchanged.
            mInternLoginListener = (GBApiUserManager.GBApiUserListener) activity;
        } catch (ClassCastException e) {
            GBLog.e(TAG, "implementation issue, activity not implementing GBApiUserManager.GBApiUserListener", e);
        }
    }

    /**
     * Saved state, when it holds the flag, is read instead of the arguments. Both run before super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("isSignUp")) recoverBundle(savedInstanceState);
        else recoverBundle(getArguments());
        // The flag is read before super.onCreate, so mIsSignUp is already decided when
        // onCreateView runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ID, container, false);

        // The terms container gets its RTL setting here for both forms, but it is made visible
        // only in addAgreeTermsCheckBox.
        termsContainer = (GBLinearLayout) rootView.findViewById(R.id.signup_terms_container);
        termsContainer.setIsRtl(Settings.getGbsettingsIsrtl());

        if (mIsSignUp)
            initSignupUI(rootView);
        else
            initLoginUI(rootView);

        // Hides the keyboard when the view is created so the form opens without it.
        UiUtils.hideSoftKeyboard(getActivity());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached activity isn't held or called back by later clicks.
        mInternLoginListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A null bundle leaves mIsSignUp as it was (false by default), which gives the login form; a
     * missing key also reads as false.
     */
    protected void recoverBundle(Bundle bundle) {
        if (bundle != null) {
            mIsSignUp = bundle.getBoolean("isSignUp");
        }
    }
}
