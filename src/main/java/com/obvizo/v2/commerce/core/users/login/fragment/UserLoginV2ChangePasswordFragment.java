/*
 * Shows a screen for setting a new password for a user given by an id and a JWT passed in the
 * arguments. onCreate reads both values and logs out any local session. onCreateView builds the
 * navbar frame through the superclass, inflates the form into its content area and wires it up. On
 * a valid, confirmed password the save button sends a reset request; success finishes the
 * activity, and failure shows an error banner when the server returned text.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordLengthInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPasswordWhiteSpaceInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class UserLoginV2ChangePasswordFragment extends SimpleNavbarFragment {

    private static final String TAG = "UserLoginV2ChangePasswordFragment";
    private static final int ID = R.layout.login_v2_change_password;
    /** The listener of the last user request, kept here: the request holds it weakly. */
    private GBApiUserManager.GBApiUserListener mRequestListener;
    private static final int EDITTEXT_BORDER_COLOR = Color.parseColor("#dbdbdb");

    private GBTextField mPasswordField, mConfirmPasswordField;

    /**
     * Read from the "user_id" and "JWT" arguments in onCreate and passed unchanged to
     * doResetPassword; both stay null if there are no arguments.
     */
    private String userId, jwt;

    /**
     * Expects the full tree from onCreateView, so both the superclass views and the inflated form
     * can be found. Also needs mNavbar to exist for the top banner.
     */
    private void initChangePassUI(View view) {
        if (getActivity() == null) return;

        showMenuButton(false);

        BannerMessageView mTopBanner = (BannerMessageView) view.findViewById(R.id.view_top_banner);
        mTopBanner.attachNavbar(mNavbar);

        //Configuring background view
        final ImageView loginBackgroundView = (ImageView) view.findViewById(R.id.login_background);

        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A transparent setting is replaced with white, so the fallback color under the image is
        // never see-through.
        if (backgroundColor == Color.TRANSPARENT) backgroundColor = Color.WHITE;

        loginBackgroundView.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        // The background gradient setting or the color chosen above is drawn behind the settings
        // image.
        loginBackgroundView.setBackground(UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backgroundColor));

        //Configuring title
        String loginTitle = Languages.getShopChangePassword();
        GBTextView loginTitleText = (GBTextView) view.findViewById(R.id.login_title);
        loginTitleText.setVisibility(View.VISIBLE);
        loginTitleText.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

        final GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
        if (titleGradient.isEnabled()) loginTitleText.setGBSettingsGradient(titleGradient);

        loginTitleText.setText(loginTitle);

        Settings.getGbsettingsLoginTextfont();

        //Configuring password field
        mPasswordField = (GBTextField) view.findViewById(R.id.login_password_edit);
        mPasswordField.setGBSettingsField(Settings.getGbsettingsLoginForgotPasswordField(), Settings.getGbsettingsIsrtl());
        mPasswordField.setTitle(Languages.getNewPassword());
        mPasswordField.getInputValidators().add(new GBPasswordLengthInputValidator(8));
        mPasswordField.getInputValidators().add(new GBPasswordWhiteSpaceInputValidator());
        mPasswordField.setSpacingEnabled(true);

        //Configuring confirm password field
        mConfirmPasswordField = (GBTextField) view.findViewById(R.id.login_confirm_password_edit);
        mConfirmPasswordField.setGBSettingsField(Settings.getGbsettingsLoginForgotPasswordField(), Settings.getGbsettingsIsrtl());
        mConfirmPasswordField.setTitle(Languages.getShopConfirmPassword());
        // The confirm field has no validators of its own; validatePasswords compares it with the
        // new password by hand.
        mConfirmPasswordField.setVisibility(View.VISIBLE);

        //Configuring changePass button
        GBButtonIcon changePassButton = (GBButtonIcon) view.findViewById(R.id.view_btn_change_pass);
        changePassButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginPasswordsavebutton());
        changePassButton.setText(Languages.getSavePassword());

        changePassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePasswords()) {
                    String pass = mPasswordField.getText().toString();
                    // The new listener is stored in mRequestListener as part of the same
                    // expression, so a reference to it stays on the fragment.
                    GBApiUserManager.instance().doResetPassword(getContext(), pass, userId, jwt, mRequestListener = new GBApiUserManager.GBApiUserListener() {
                        @Override
                        public void onRequestFailed(String errorText) {
                            // The banner appears only when errorText is valid, but every failure
                            // is logged.
                            if (Utils.isStringValid(errorText)) {
                                BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.ERROR, errorText);
                            }
                            GBLog.e(TAG, "Error reseting password: " + errorText);
                        }

                        @Override
                        public void onRequestSuccess() {
                            // The activity may already be gone when the reply arrives, so finish
                            // is called only if it is still there.
                            if (getActivity() != null) getActivity().finish();
                        }
                    });
                }
            }
        });

    }

    /**
     * The superclass createBundle builds the base arguments from the profile section id and -1;
     * the user id and JWT are added under the keys onCreate reads.
     */
    public static UserLoginV2ChangePasswordFragment newInstance(String userId, String jwt) {
        UserLoginV2ChangePasswordFragment f = new UserLoginV2ChangePasswordFragment();
        Bundle bundle = f.createBundle(Settings.getProfileSectionId(), -1);
        bundle.putString("user_id", userId);
        bundle.putString("JWT", jwt);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Runs three checks in order and stops at the first failure. "short" fails length (fewer than
     * 8). "abcd 1234" passes length but contains a space. "abcdefgh" with confirm "abcdefgx" fails
     * the match. Returns true only when all three pass.
     */
    private boolean validatePasswords() {

        String password = null;
        String passwordConfirm = null;
        Context context = null;
        String message = null;

        password = mPasswordField.getText().toString();
        passwordConfirm = mConfirmPasswordField.getText().toString();

        // A null or empty password is caught here too, since isStringValid is checked before
        // length.
        if (!Utils.isStringValid(password) || password.length() < 8) {
            mPasswordField.forceInputValidation();
            context = mPasswordField.getContext();
            message = Languages.getPasswordLengthError(8);
        } else if (password.contains(" ")) {
            mPasswordField.forceInputValidation();
            context = mPasswordField.getContext();
            message = Languages.getSpacesNotAllowed();
        } else if (!Utils.isStringValid(passwordConfirm) || !passwordConfirm.contentEquals(password)) {
            // The confirm field has no validators, so its error state is set directly instead of
            // through forceInputValidation.
            mConfirmPasswordField.setError(true);
            context = mConfirmPasswordField.getContext();
            message = Languages.getPassNotTheSame();
        } else {
            return true;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("user_id");
            jwt = bundle.getString("JWT");
        }

        // Logs out any local session before the reset screen is used.
        if (GBApiUserManager.instance().isLoggedIn())
            GBApiUserManager.instance().doLocalLogout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView must run first: it returns the outer view and provides the content
        // container and mNavbar used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot set to true, the form becomes a child of the content view, so v can
        // find its widgets.
        inflater.inflate(ID, getContentView(), true);

        initChangePassUI(v);
        return v;
    }
}
