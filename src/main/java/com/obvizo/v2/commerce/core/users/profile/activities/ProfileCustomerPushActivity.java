/*
 * Hosts either the push list fragment or the push settings fragment in a single container, picked
 * from an intent extra the first time the activity is created. Callers go through startActivity,
 * which opens this screen only for a logged-in user and otherwise sends them to the login
 * activity. When opened from a notification or an external deep link, finish first launches the
 * navigation route for the section, so closing leads to that section's screen. onStart and onStop
 * keep a shared application counter and the stats tracker in step: tracking starts if idle and
 * stops when the counter reported for background reaches 0.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerPushSettingsFragment;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

/**
 * Commerce : Profile : Activity that displays a push or a list of pushs to the end-user
 */
public class ProfileCustomerPushActivity extends FragmentActivity {

    /**
     * Key built from the class name, so it stays distinct from other classes' extras; onCreate
     * reads it to choose the settings fragment over the list.
     */
    public static final String EXTRA_OPEN_PUSH_SETTINGS = ProfileCustomerPushActivity.class.getName() + ".EXTRA_OPEN_PUSH_SETTINGS";

    /**
     * Read from the "sectionId" extra in onCreate and handed to whichever fragment gets created.
     */
    private String mSectionId;

    /**
     * Starts the activity for the given section
     *
     * @param context   Activity Context
     * @param sectionId Starting Section ID
     */
    public static void startActivity(Context context, String sectionId, boolean openPushSettings) {
        // Stores "isExternalDeepLink" as false, so finish routes elsewhere only if an
        // "isNotification" extra is also present.
        startActivity(context, sectionId, openPushSettings, false);
    }

    /**
     * Starts the activity for the given section
     *
     * @param context   Activity Context
     * @param sectionId Starting Section ID
     */
    public static void startActivity(Context context, String sectionId, boolean openPushSettings, boolean isExternalDeepLink) {
        // Logged-out users are sent to the login screen with request value 1000 instead; the
        // section ID and flags are not carried over.
        if (GBApiUserManager.instance().isLoggedIn()) {
            Intent intent = new Intent(context, ProfileCustomerPushActivity.class);
            intent.putExtra("sectionId", sectionId);
            intent.putExtra(EXTRA_OPEN_PUSH_SETTINGS, openPushSettings);
            intent.putExtra("isExternalDeepLink", isExternalDeepLink);
            context.startActivity(intent);
            // Only an Activity context can override the transition; from any other context the
            // default animation plays.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
            }
        } else {
            GBLoginActivity.startActivity(context, 1000);
        }
    }

    @Override
    public void finish() {
        // Either flag marks an entry from outside normal navigation; in that case the "sectionId"
        // extra picks the screen to open as this one closes.
        if (this.getIntent().getBooleanExtra("isNotification", false) || this.getIntent().getBooleanExtra("isExternalDeepLink", false)) {
            final String deepLinkSection = this.getIntent().getStringExtra("sectionId");
            // A null section, or a null intent from the factory, means finish only closes this
            // activity.
            Intent routeIntent = deepLinkSection != null ? NavigationAndDetailsFactory.getNavigationIntent(this, deepLinkSection) : null;
            if (routeIntent != null) {
                // Launched before super.finish(), so the routed screen opens as this one goes
                // away.
                startActivity(routeIntent);
            }
        }
        super.finish();
        NavigationAnimationUtils.overrideBackAnimation(this, NavigationAnimationUtils.NavigationAnimationType.LATERAL);
        overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_profile_pushs_list_activity);

        mSectionId = getIntent().getStringExtra("sectionId");

        final FragmentManager fragManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into the container,
        // so without this check a second fragment would be stacked on it.
        if (fragManager.findFragmentById(R.id.container) == null) {

            // The container is empty at this point, so replace and add both end with one fragment:
            // settings when the extra is true, the push list otherwise.
            FragmentTransaction transaction = getIntent().getBooleanExtra(EXTRA_OPEN_PUSH_SETTINGS, false)
                    ? getSupportFragmentManager().beginTransaction().replace(R.id.container, ProfileCustomerPushSettingsFragment.newInstance(mSectionId))
                    : fragManager.beginTransaction().add(R.id.container, ProfileCustomerPushFragment.newInstance(mSectionId));

            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each started screen adds one to the application counter; onStop removes it again.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        // Decremented before the check, so reaching 0 means no counted screen is still started and
        // tracking can stop.
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);
        // Bookkeeping runs first and super.onStop() last.
        super.onStop();
    }
}
