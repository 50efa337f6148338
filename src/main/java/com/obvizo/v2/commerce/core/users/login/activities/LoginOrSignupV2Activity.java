/*
 * Hosts LoginOrSignupV2Fragment in login or signup mode, chosen by the "isSignup" boolean extra
 * set by startActivity. onCreate styles the close cross and background from Settings and adds the
 * fragment only on a fresh start. Lifecycle methods keep an application-wide counter and
 * statistics tracking in step. The screen slides in from the bottom and slides back down whenever
 * it finishes. As a user request listener, it closes on success and ignores failures.
 */
package com.obvizo.v2.commerce.core.users.login.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.login.fragment.LoginOrSignupV2Fragment;
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;

public class LoginOrSignupV2Activity extends FragmentActivity implements GBApiUserManager.GBApiUserListener, IAccessibilityInterface {

    private static final int ID = R.layout.login_or_signup_v2_activity;

    private String mProfileSectionId;
    private boolean mIsSignup;

    /**
     * Uses add rather than replace. It is only called when there is no saved state, so a recreated
     * activity keeps its restored fragment instead of stacking a second one.
     */
    private void openLoginOrSignupFragment(boolean isSignup) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LoginOrSignupV2Fragment fragment = new LoginOrSignupV2Fragment(isSignup);
        fragmentTransaction.add(R.id.login_or_register_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The increment here and the decrement in onStop must stay paired, or the background check
        // in onStop goes wrong.
        GBApplication.incrementCounter();
        // Global tracking starts only if it is not already running, so several started activities
        // do not restart it.
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }

        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatsManager.getInstance().trackPageView(Settings.getGbsettingsLoginTitle());
        // Inbound Install Tracker
        FacebookManager.getInstance().activateInstallTracker(this);
    }

    @Override
    public void onStop() {
        GBApplication.decrementCounter();
        // Global tracking stops only when the application counter reports 0 after this activity's
        // decrement. External stats are stopped for this activity in every case.
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }

        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    public static void startActivity(Context context, boolean isSignup) {
        Intent i = new Intent(context, LoginOrSignupV2Activity.class);
        // The "isSignup" key must match the one read in onCreate; a missing extra falls back to
        // login mode.
        i.putExtra("isSignup", isSignup);
        context.startActivity(i);

        // A non-activity context can still start the screen, but then the slide-in animation is
        // skipped.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so every way of closing (cross, request success) slides the
        // screen down.
        overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }

    @Override
    public String getScreenTitleForAccessibility() {
        // Depends on mIsSignup, which is only set in onCreate.
        return mIsSignup ? Languages.getShopLoginSignup() : Languages.getShopLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ID);

        mProfileSectionId = Settings.getProfileSectionId();

        ImageView cross = (ImageView) findViewById(R.id.login_cross);

        Bitmap crossBm = UiUtils.generateSettingsColoredIconBitmap("close_big", Settings.getGbsettingsLoginTitlefontColor());
        cross.setImageBitmap(crossBm);
        // The cross bitmap is generated in the title color and also tinted with it through SRC_IN,
        // so the icon shows that single color.
        cross.setColorFilter(Settings.getGbsettingsLoginTitlefontColor(), PorterDuff.Mode.SRC_IN);

        cross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView background = (ImageView) findViewById(R.id.login_background);
        int backColor = Settings.getGbsettingsLoginBackgroundcolor();
        if (backColor == 0) {
            backColor = Color.WHITE;
        }
        String urlBackground = Settings.getGbsettingsLoginEffectbackgroundimageImageurl();
        Drawable drawable = DataManager.instance().getSettingsDrawable(urlBackground);
        background.setImageDrawable(drawable);
        Drawable gradient = UiUtils.getGradientOrColorDrawable(Settings.getGbsettingsLoginBackgroundcolorgradient(), backColor);
        background.setBackground(gradient);
        
        // Read after the shared background setup but before the fragment and the cross
        // description, which both depend on the mode.
        mIsSignup = getIntent().getBooleanExtra("isSignup", false);
        
        if (savedInstanceState == null) {
            openLoginOrSignupFragment(mIsSignup);
        }

        cross.setContentDescription(mIsSignup ? Languages.getAccessibilitySignupCloseButton() : Languages.getAccessibilityLoginBoxCloseButton());
    }

    @Override
    public void onRequestSuccess() {
        // A successful user request closes the screen with the slide-down exit animation.
        finish();
    }

    @Override
    public void onRequestFailed(String errMsg) {

    }

}
