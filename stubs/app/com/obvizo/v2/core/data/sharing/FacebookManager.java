package com.obvizo.v2.core.data.sharing;

import android.app.Activity;

import com.obvizo.v2.core.common.utils.GBLog;

/**
 * STAND-IN: the Facebook SDK (social sign-in and install tracking) is not part of this build.
 * This plain stand-in reports the service as unavailable: the install tracker only writes a log line.
 */
public class FacebookManager {

    private static final String TAG = FacebookManager.class.getSimpleName();

    private static FacebookManager mInstance;

    /**
     * The profile a Facebook sign-in would give.
     */
    public static class GBUserFacebookProfile {
        public String id;
        public String email;
        public String firstName;
        public String lastName;
        public String accessToken;
    }

    private FacebookManager() {
    }

    public static synchronized FacebookManager getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookManager();
        }
        return mInstance;
    }

    /**
     * Would report the app opening to Facebook; unavailable here, so only logged.
     */
    public void activateInstallTracker(Activity activity) {
        GBLog.d(TAG, "Facebook unavailable: no install tracking for " + (activity != null ? activity.getClass().getSimpleName() : null));
    }
}
