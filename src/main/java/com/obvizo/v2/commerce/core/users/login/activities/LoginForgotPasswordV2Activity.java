/*
 * Shows a screen where the user types an email address and asks for a password reset. onCreate
 * inflates the layout into the navbar activity's content area and looks up the views; initUI then
 * styles them from Settings and wires the buttons. The send button checks the field's validators
 * first and only then calls GBApiUserManager. A successful request closes the screen, while a
 * failed one leaves it open with no further action. A terms line with policy links is shown under
 * the form.
 */
package com.obvizo.v2.commerce.core.users.login.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

/**
 * Activity to handle sending a request to get a new password
 *
 */
public class LoginForgotPasswordV2Activity extends GBNavbarActivity {
    
    /**
     * Layout inflated into mContent rather than set as the whole content view, so the navbar from
     * the parent activity stays in place.
     */
    private static final int ID = R.layout.login_forgot_password_activity;
    
    private ImageView mIVBackground;
    /** The listener of the last user request, kept here: the request holds it weakly. */
    private GBApiUserManager.GBApiUserListener mRequestListener;
    private GBTextView mTVTitle, mTVSubtitle, mTVtos;
    private GBTextField mEdtEmail;
    private GBButtonIcon mBtnCancel, mBtnSend;

    /*****************************************************************************************************/
    // LIFECYCLE
    /*****************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation must come before the findViewById calls below, and the views must be found
        // before initUI uses them.
        LayoutInflater.from(this).inflate(ID, mContent, true);

        mIVBackground = findViewById(R.id.view_background);
        mTVTitle = findViewById(R.id.view_title);
        mTVSubtitle = findViewById(R.id.view_subtitle);
        mEdtEmail = findViewById(R.id.login_login_edit);
        mBtnCancel = findViewById(R.id.view_btn_cancel);
        mBtnSend = findViewById(R.id.view_btn_send);
        mTVtos = findViewById(R.id.login_terms_of_service);
        initUI();
    }

    @Override
    public boolean isNavbarCollapsed() {
        // Returns true unconditionally, so this screen always asks for the collapsed navbar.
        return true;
    }
    
    private void doSendForgotPasswordEmail(String email) {
        // The listener is stored in the field as it is created, so it stays referenced while the
        // request runs.
        GBApiUserManager.instance().doForgotPassword(this, email, mRequestListener = new GBApiUserManager.GBApiUserListener() {
            
            @Override
            public void onRequestSuccess() {
                // Only success closes the screen. The empty failure callback keeps the user on the
                // form to retry.
                finish();
            }
            
            @Override
            public void onRequestFailed(String errMsg) {
            }
        });
    }
    
    
    /*****************************************************************************************************/
    // UI AND UI FILLING
    /*****************************************************************************************************/

    private void initUI() {
        GBSettingsFont titleFont = Settings.getGbsettingsLoginTitlefont();
        GBSettingsFont textFont = Settings.getGbsettingsLoginTextfont();
        ImageView background = (ImageView) findViewById(R.id.view_background);
        int backColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A stored 0 is treated as unset and replaced with white before being used as the fallback
        // for the gradient.
        if (backColor == 0) {
            backColor = Color.WHITE;
        }
        String urlBackground = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
        Drawable drawable = DataManager.instance().getSettingsDrawable(urlBackground);
        // The settings image is drawn as the image content, and the gradient or plain color
        // becomes the view background behind it.
        background.setImageDrawable(drawable);
        
        Drawable gradient = UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(),backColor);
        background.setBackground(gradient);

        // Close navbar
        mNavBar.addLeftButton(CommonNavbarButton.createCloseButton(getBaseContext(), mSectionId), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // title
        mTVTitle.setGBSettingsFont(titleFont);
        mTVTitle.setText(Languages.getShopForgotPassword());
        
        // subtitle
        mTVSubtitle.setGBSettingsFont(textFont);
        mTVSubtitle.setText(Languages.getShopForgotPasswordDescription());
        
        mEdtEmail = (GBTextField) findViewById(R.id.login_login_edit);
        // Combining the text class with the web email variation gives an email-oriented keyboard.
        mEdtEmail.getSimpleEditText().setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        mEdtEmail.setGBSettingsField(Settings.getGbsettingsLoginForgotPasswordField(), Settings.getGbsettingsIsrtl());
        // The email validator added here is the one checked by the send button's hasError call.
        mEdtEmail.getInputValidators().add(new GBEmailInputValidator());
        mEdtEmail.setTitle(Languages.getShopLoginEmail());

        // Button cancel and save
        mBtnCancel.styleButtonWithLevel(1, Settings.getGbsettingsLoginPasswordcancelbutton());
        mBtnCancel.setText(Languages.getCancel());
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSend.styleButtonWithLevel(1,
                Settings.getGbsettingsLoginPasswordsavebutton());
        mBtnSend.setText(Languages.getEnvoyer());
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, an empty or malformed address takes the error branch: the field
                // shows its error, a short toast appears, and no request is sent.
                String email = mEdtEmail.getText();
                
                // Si l'email saisi est invalide/vide, ne rien envoyer
                if (mEdtEmail.getInputValidators().hasError(email)) {
                    mEdtEmail.forceInputValidation(); // Met a jour l'affichage de l'erreur
                    
                    Toast.makeText(v.getContext(), Languages.getYourEmailIsInvalid(), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Only text that passes every registered validator reaches the request.
                    doSendForgotPasswordEmail(email);
                }
            }
        });
        
        // The same color is used for plain text and links, so the policy links keep the
        // surrounding text color.
        final int textColor = Settings.getGbsettingsLoginTextfontColor();
        
        // TOS
        mTVtos.setVisibility(View.VISIBLE);
        mTVtos.setTextColor(textColor);
        mTVtos.setLinkTextColor(textColor);
        // LinkMovementMethod is needed for taps to reach the ClickableSpans built by LoginV2Utils;
        // without it, the links would not respond.
        mTVtos.setMovementMethod(LinkMovementMethod.getInstance());
        mTVtos.setText(LoginV2Utils.getLoginSpannableTerms(), TextView.BufferType.SPANNABLE);
    }
    
    /*****************************************************************************************************/
    // OVERRIDE
    /*****************************************************************************************************/
    
    @Override
    public String getScreenTitleForAccessibility() {
        // Reuses the title string, so accessibility announces the same screen name the user sees.
        return Languages.getShopForgotPassword();
    }
    
    /*****************************************************************************************************/
    // HELPERS
    /*****************************************************************************************************/
    
    public static void startActivity(Context context) {
        // No extras are added; the screen needs no input to start.
        Intent intent = new Intent(context, LoginForgotPasswordV2Activity.class);
        context.startActivity(intent);
    }
}
