/*
 * A process-wide singleton whose tracking flag gates the page view, event and share lines it
 * writes through its package-private log, so those calls give no output until startTracking runs.
 * The device id is static and loaded lazily: the first getDeviceUdid call reads the preferences
 * file, creates and stores a random UUID if none is there, and later calls return the cached
 * value. The commerce interface handed out by getCommerceStatsManager is a CommerceStatsLogger
 * made with the instance. The enums and item classes carry the values passed into the tracking
 * calls.
 */
package com.obvizo.v2.core.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;

import java.util.UUID;

/**
 * Usage statistics of the app. This build has no stats service: page views, events and shop
 * events are written to the log (tag StatsManager / CommerceStats) while tracking is on. It also
 * holds the device id (a UUID made once and kept in the preferences), which the API requests
 * send.
 */
public class StatsManager {

    private static final String TAG = StatsManager.class.getSimpleName();
    private static final String PREFERENCES_NAME = "stats";
    private static final String KEY_DEVICE_UDID = "deviceUdid";

    private static StatsManager mInstance;
    /**
     * Static and shared by every caller; null until the first getDeviceUdid call fills it from the
     * preferences or with a new UUID.
     */
    private static String mDeviceUdid;

    /**
     * Starts false, so log writes nothing until startTracking is called.
     */
    private boolean mIsTracking = false;
    /**
     * Made once per instance; its calls write straight to GBLog and are not gated by mIsTracking.
     */
    private final ICommerceStatsInterface mCommerceStatsManager = new CommerceStatsLogger();

    public enum PaymentMethod {
        CREDIT_CARD, STRIPE_ELEMENTS, PAYPAL, MERCADOPAGO, OFFLINE, TEST
    }

    public enum CheckoutPath {
        REGULAR, ONE_CLICK
    }

    public enum ContentType {
        PRODUCT, COLLECTION
    }

    public enum LoginOrSignupMethod {
        /**
         * valueName is the lower-case text form of the method, e.g. STANDARD gives "standard".
         */
        STANDARD("standard");

        public final String valueName;

        LoginOrSignupMethod(String valueName) {
            this.valueName = valueName;
        }
    }

    /** A search, for the stats. */
    public static class SearchStatsItem {
        public String searchTerms;
        public String contentType;
        public boolean success;
    }

    /** A shared item, for the stats. */
    public static class SharedStatsItem {
        public String itemName;
        public String contentType;
        public String itemId;
        public String sectionId;
    }

    private StatsManager() {
    }

    /**
     * Synchronized so two threads asking at once still share one instance and one tracking flag.
     */
    public static synchronized StatsManager getInstance() {
        if (mInstance == null) {
            mInstance = new StatsManager();
        }
        return mInstance;
    }

    /**
     * The id of this installation, made on first use and kept.
     */
    public static synchronized String getDeviceUdid() {
        if (mDeviceUdid == null) {
            // The file name starts with GBApplication.getSandboxDirPrefix(), so a different prefix
            // reads a different file and so gets a different id.
            SharedPreferences preferences = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE);
            mDeviceUdid = preferences.getString(KEY_DEVICE_UDID, null);
            if (mDeviceUdid == null) {
                mDeviceUdid = UUID.randomUUID().toString();
                // apply writes in the background; the static field already holds the new value, so
                // later calls in this process return the same id before the write ends.
                preferences.edit().putString(KEY_DEVICE_UDID, mDeviceUdid).apply();
            }
        }
        return mDeviceUdid;
    }

    public ICommerceStatsInterface getCommerceStatsManager() {
        return mCommerceStatsManager;
    }

    //region Tracking session
    public boolean getIfStatManagerIsTracking() {
        return mIsTracking;
    }

    public void startTracking() {
        mIsTracking = true;
        GBLog.d(TAG, "tracking started");
    }

    public void stopTracking() {
        mIsTracking = false;
        GBLog.d(TAG, "tracking stopped");
    }

    public void startTrackingExternStats(Activity activity) {
        // Writes only the activity's class name and ignores mIsTracking; a null activity prints
        // "null".
        GBLog.d(TAG, "screen started: " + (activity != null ? activity.getClass().getSimpleName() : null));
    }

    public void stopTrackingExternStats(Activity activity) {
        GBLog.d(TAG, "screen stopped: " + (activity != null ? activity.getClass().getSimpleName() : null));
    }
    //endregion

    //region Events
    public void trackPageView(String pageName) {
        log("page view: " + pageName);
    }

    public void trackPageViewForSectionId(String sectionId) {
        // The section title is fetched from the settings on every call, even with tracking off,
        // because the string is built before log checks the flag.
        log("page view: section " + sectionId + " (" + Settings.getGbsettingsSectionsTitle(sectionId) + ")");
    }

    public void trackEvent(String category, String action, String label) {
        log("event: " + category + " / " + action + " / " + label);
    }

    public void trackShare(SharedStatsItem item) {
        // item must not be null, since its fields are read directly; null fields print as "null".
        log("share: " + item.contentType + " " + item.itemId + " \"" + item.itemName + "\" in section " + item.sectionId);
    }
    //endregion

    void log(String message) {
        // The one gate for every line written through log; the start, stop and screen messages use
        // GBLog.d without it.
        if (mIsTracking) {
            GBLog.i(TAG, message);
        }
    }
}
