/*
 * Builds the short variant of the login screen on the base login fragment, using the same steps as
 * the long variant but inflating the short layout. newInstance fills a two-entry bundle with the
 * section id and navbar flag and sets the listener field. onCreateView styles the background, logo
 * or title, baseline, login, skip and signup buttons, and terms text from the login settings, and
 * recoverBundle restores the flag. The login and signup buttons are also put in the selected
 * state.
 */
package com.obvizo.v2.commerce.core.users.login.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.LoginV2Utils;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;

public class UserLoginV2ShortFragment extends UserLoginFragment {

    private static final int ID = R.layout.login_v2_view_short;

    public static UserLoginV2ShortFragment newInstance(String sectionId, final GBUserApiLoginListener mGBUserApiLoginListener, boolean mShowFragmentNavBar) {
        UserLoginV2ShortFragment fragment = new UserLoginV2ShortFragment();
        // The bundle holds exactly two entries, sectionId and showFragmentNavbar. The listener is
        // not stored in it and exists only in the field.
        Bundle bundle = new Bundle(2);
        bundle.putString("sectionId", sectionId);
        bundle.putBoolean("showFragmentNavbar", mShowFragmentNavBar);
        fragment.setArguments(bundle);
        fragment.mShowFragmentNavbar = mShowFragmentNavBar;
        fragment.mGBUserApiLoginListener = mGBUserApiLoginListener;
        return fragment;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // Runs on each screen state change. The inset is written to the content view's bottom
        // margin and applied back with setLayoutParams, which requests the relayout that makes the
        // new margin take effect.
        int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, false, true);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getContentView().getLayoutParams();
        layoutParams.bottomMargin = bottomInset;
        getContentView().setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // == Content ==

        inflater.inflate(ID, getContentView(), true);

        // == Login button ==
        GBButtonIcon loginButton = (GBButtonIcon) view.findViewById(R.id.login_login_button);
        loginButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
        // The selected state lets a state-list background or text colour use its selected variant.
        // The signup button below is also selected, but the skip button is not.
        loginButton.setSelected(true);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false here, and true on the signup button, is the only difference
                // between the two calls.
                LoginOrSignupV2Activity.startActivity(getActivity(), false);
            }
        });

        // == Background ==
        ImageView background = mRootView.findViewById(com.obvizo.v2.R.id.main_background);

        // -- Effects --
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A value of 0 is transparent and is also the int default, so it is treated as unset and
        // replaced by white before it reaches getGradientOrColorDrawable.
        if (backgroundColor == 0) {
            backgroundColor = Color.WHITE;
        }

        background.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        GBSettingsGradient gradient = Settings.getGbsettingsLoginBackgroundcolorgradient();
        background.setBackground(UiUtils.getGradientOrColorDrawable(gradient, backgroundColor));

        // == Baseline ==
        String baseline = Settings.getGbsettingsLoginBaseline();
        // The baseline, logo and title views are switched to VISIBLE here only when their setting
        // passes Utils.isStringValid. Otherwise they keep the visibility set in the layout.
        if (Utils.isStringValid(baseline)) {
            GBTextView baselineView = (GBTextView) view.findViewById(R.id.login_baseline);
            baselineView.setVisibility(View.VISIBLE);
            baselineView.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
            baselineView.setText(baseline);
        }

        // == Logo or Title ==

        String logo = Settings.getGbsettingsLoginLogoImageurl();
        String title = Settings.getGbsettingsLoginTitle();
        if (Utils.isStringValid(logo)) {
            ImageView logoImage = (ImageView) view.findViewById(R.id.login_logo);
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageBitmap(DataManager.instance().getSettingsBitmap(logo));
        } else if (Utils.isStringValid(title)) {
            GBTextView titleText = (GBTextView) view.findViewById(R.id.login_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

            GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
            // The title gradient is applied only when it is enabled. Otherwise the text keeps the
            // styling from setGBSettingsFont.
            if (titleGradient.isEnabled()) {
                titleText.setGBSettingsGradient(titleGradient);
            }

            titleText.setText(title);
        }

        // == Skip button ==
        if (showSkipButton(Settings.getGbsettingsSectionsType(mSectionId))) {
            // showSkipButton decides from this section's type whether skipping is offered, so the
            // same fragment can show or hide the button depending on its section.
            GBButtonIcon skipButton = (GBButtonIcon) view.findViewById(R.id.login_skip_button);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
            skipButton.setText(Languages.getSkip());
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GBApiUserManager.instance().setHasSkipped(true);
                    // The listener may be null, because newInstance stores whatever it is given.
                    // The skipped flag is set first in either case.
                    if (mGBUserApiLoginListener != null) {
                        mGBUserApiLoginListener.loginSuccessful();
                    }
                }
            });
            if (mShowFragmentNavbar) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
                // The button is pushed below the navbar only when the navbar is shown, using the
                // navbar height plus the common padding; for example, 56 px plus 16 px gives a 72
                // px top margin.
                layoutParams.topMargin = mNavbar.getNavBarHeight() + getResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.common_padding);
                skipButton.setLayoutParams(layoutParams);
            }
        }
        // GONE removes the navbar from the layout entirely. With the flag off, the skip button
        // keeps the margin from its layout.
        if (!mShowFragmentNavbar) {
            mNavbar.setVisibility(View.GONE);
        }

        // == Signup button ==

        if (Settings.getGbsettingsLoginSignupenabled()) {
            // This button is shown only when signup is enabled in settings. It is styled at level
            // 1 like the login button, but from the sign-up button settings.
            GBButtonIcon signupButton = (GBButtonIcon) view.findViewById(R.id.login_signup_button);
            signupButton.setVisibility(View.VISIBLE);
            signupButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
            signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext(Languages.getShopLoginSignup()));
            signupButton.setSelected(true);
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginOrSignupV2Activity.startActivity(getActivity(), true);
                }
            });
        }

        // A single colour from the text font settings is used for both plain and link text, so the
        // terms links share the body colour.
        int textColor = Settings.getGbsettingsLoginTextfontColor();

        TextView tos = (TextView) view.findViewById(R.id.login_terms_of_service);
        tos.setVisibility(View.VISIBLE);
        tos.setTextColor(textColor);
        tos.setLinkTextColor(textColor);
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        tos.setText(LoginV2Utils.getLoginSpannableTerms() , TextView.BufferType.SPANNABLE);
        // Exposes the clickable spans to accessibility services, so the terms links can be
        // activated without touch.
        ViewCompat.enableAccessibleClickableSpanSupport(tos);

        return view;
    }

    @Override
    protected void recoverBundle(Bundle bundle) {
        super.recoverBundle(bundle);
        if(bundle != null) {
            // Runs after the base recoverBundle. Only the navbar flag is read here, and it
            // defaults to false when the key is absent.
            mShowFragmentNavbar = bundle.getBoolean("showFragmentNavbar", false);
        }
    }
}
