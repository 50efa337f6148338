/*
 * Builds the long variant of the login screen on top of the base login fragment. newInstance puts
 * the section id and navbar flag in the arguments and sets the listener as a field. onCreateView
 * inflates the long layout into the base content view and styles each element from the login
 * settings, and recoverBundle reads the flag back. The login and signup buttons both open
 * LoginOrSignupV2Activity and differ only in the boolean they pass. The skip button marks the user
 * as skipped and reports success to the listener.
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

public class UserLoginV2LongFragment extends UserLoginFragment {

    /**
     * Layout inflated into the base content view. It must keep every login_* id used in
     * onCreateView, because each lookup is cast and used with no null check.
     */
    private static final int ID = R.layout.login_v2_view_long;

    /**
     * The flag is stored both in the field and in the arguments, so recoverBundle can restore it
     * after recreation. The listener is set only on the field, and -1 is passed to createBundle as
     * given.
     */
    public static UserLoginV2LongFragment newInstance(String sectionId, final GBUserApiLoginListener mGBUserApiLoginListener, boolean mShowFragmentNavBar) {
        UserLoginV2LongFragment fragment = new UserLoginV2LongFragment();
        Bundle bundle = fragment.createBundle(sectionId, -1);
        bundle.putBoolean("showFragmentNavbar", mShowFragmentNavBar);
        fragment.setArguments(bundle);
        fragment.mShowFragmentNavbar = mShowFragmentNavBar;
        fragment.mGBUserApiLoginListener = mGBUserApiLoginListener;
        return fragment;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // On each screen state change, the content view's bottom margin is set to this section's
        // inset value, which lifts the content by that many pixels. The cast assumes the content
        // view has margin-capable layout params.
        int bottomInset = InsetsManager.INSTANCE.getInsetValue(mSectionId, true, false, false, true);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getContentView().getLayoutParams();
        layoutParams.bottomMargin = bottomInset;
        getContentView().setLayoutParams(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class creates the root view and the content container. The layout is attached
        // into that container, which lets the view.findViewById lookups below reach its children.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // == Content ==

        inflater.inflate(ID, getContentView(), true);

        // == Login button ==
        GBButtonIcon loginButton = (GBButtonIcon) view.findViewById(R.id.login_login_button);
        loginButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginLoginbutton());
        loginButton.setText(Settings.getGbsettingsLoginLoginbuttontext(Languages.getShopConnect()));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOrSignupV2Activity.startActivity(getActivity(), false);
            }
        });

        // == Background ==
        ImageView background = mRootView.findViewById(com.obvizo.v2.R.id.main_background);

        // -- Effects --
        int backgroundColor = Settings.getGbsettingsLoginBackgroundcolor();
        // A stored colour of 0 is fully transparent and is also the int default, so it is treated
        // as unset and replaced by white.
        if (backgroundColor == 0) {
            backgroundColor = Color.WHITE;
        }

        // The settings image is the ImageView's content and draws over the gradient or colour set
        // as its background, so both layers show wherever the image is transparent.
        background.setImageDrawable(DataManager.instance().getSettingsDrawable(Settings.getGbsettingsLoginEffectbackgroundimageImageurl()));
        GBSettingsGradient gradient = Settings.getGbsettingsLoginBackgroundcolorgradient();
        background.setBackground(UiUtils.getGradientOrColorDrawable(gradient, backgroundColor));

        // == Baseline ==
        String baseline = Settings.getGbsettingsLoginBaseline();
        if (Utils.isStringValid(baseline)) {
            GBTextView baselineView = (GBTextView) view.findViewById(R.id.login_baseline);
            baselineView.setVisibility(View.VISIBLE);
            baselineView.setGBSettingsFont(Settings.getGbsettingsLoginBaselinefont());
            baselineView.setText(baseline);
        }

        // == Logo or Title ==

        String logo = Settings.getGbsettingsLoginLogoImageurl();
        String title = Settings.getGbsettingsLoginTitle();
        // A valid logo URL takes priority. When both logo and title are set, only the logo appears
        // and the title font and gradient are never applied.
        if (Utils.isStringValid(logo)) {
            ImageView logoImage = (ImageView) view.findViewById(R.id.login_logo);
            logoImage.setVisibility(View.VISIBLE);
            logoImage.setImageBitmap(DataManager.instance().getSettingsBitmap(logo));
        } else if (Utils.isStringValid(title)) {
            GBTextView titleText = (GBTextView) view.findViewById(R.id.login_title);
            titleText.setVisibility(View.VISIBLE);
            titleText.setGBSettingsFont(Settings.getGbsettingsLoginTitlefont());

            GBSettingsGradient titleGradient = Settings.getGbsettingsLoginTitlefontColorgradient();
            if (titleGradient.isEnabled()) {
                titleText.setGBSettingsGradient(titleGradient);
            }

            titleText.setText(title);
        }

        // == Skip button ==
        if (showSkipButton(Settings.getGbsettingsSectionsType(mSectionId))) {
            GBButtonIcon skipButton = (GBButtonIcon) view.findViewById(R.id.login_skip_button);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.styleButtonWithLevel(3, Settings.getGbsettingsLoginSkipbutton());
            skipButton.setText(Languages.getSkip());
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The skipped flag is set before the listener is notified, so anything the
                    // listener triggers already sees it. With a null listener, which newInstance
                    // accepts, only the flag changes.
                    GBApiUserManager.instance().setHasSkipped(true);
                    if (mGBUserApiLoginListener != null) {
                        mGBUserApiLoginListener.loginSuccessful();
                    }
                }
            });
            if (mShowFragmentNavbar) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) skipButton.getLayoutParams();
                // The top margin becomes the navbar height plus the common padding, which keeps
                // the button below the bar; for example, a 56 px bar with 16 px padding gives 72
                // px. The cast requires the button to have a RelativeLayout parent.
                layoutParams.topMargin = mNavbar.getNavBarHeight() + getResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.common_padding);
                skipButton.setLayoutParams(layoutParams);
            }
        }
        if (!mShowFragmentNavbar) {
            mNavbar.setVisibility(View.GONE);
        }

        // == Signup button ==

        if (Settings.getGbsettingsLoginSignupenabled()) {
            GBButtonIcon signupButton = (GBButtonIcon) view.findViewById(R.id.login_signup_button);
            signupButton.setVisibility(View.VISIBLE);
            signupButton.styleButtonWithLevel(1, Settings.getGbsettingsLoginSignUpButton());
            signupButton.setText(Settings.getGbsettingsLoginSigninbuttontext(Languages.getShopLoginSignup()));
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginOrSignupV2Activity.startActivity(getActivity(), true);
                }
            });
        }

        int textColor = Settings.getGbsettingsLoginTextfontColor();

        TextView tos = (TextView) view.findViewById(R.id.login_terms_of_service);
        tos.setVisibility(View.VISIBLE);
        tos.setTextColor(textColor);
        tos.setLinkTextColor(textColor);
        // LinkMovementMethod makes the clickable spans respond to taps, and SPANNABLE keeps the
        // spans from getLoginSpannableTerms in the text.
        tos.setMovementMethod(LinkMovementMethod.getInstance());
        tos.setText(LoginV2Utils.getLoginSpannableTerms() , TextView.BufferType.SPANNABLE);
        ViewCompat.enableAccessibleClickableSpanSupport(tos);

        return view;
    }

    @Override
    protected void recoverBundle(Bundle bundle) {
        super.recoverBundle(bundle);
        if(bundle != null) {
            // Only the navbar flag is restored, and it defaults to false when the key is missing.
            // A null bundle leaves the field unchanged.
            mShowFragmentNavbar = bundle.getBoolean("showFragmentNavbar", false);
        }
    }
}
