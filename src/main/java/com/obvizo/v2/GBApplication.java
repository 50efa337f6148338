/*
 * Sets up the application once per process: onCreate stores the instance the static getters read,
 * loads settings and languages, starts tracking the activity last created or resumed, then
 * initialises the commerce module if it is activated. The static context, resources and app name
 * are available only after onCreate has run, because each of those getters dereferences the stored
 * instance. The started-activity counter changes only through incrementCounter and
 * decrementCounter.
 */
package com.obvizo.v2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * The application: keeps the static context, tracks the foreground activity and the count of
 * started activities (used to tell when the app goes to the background).
 */
public class GBApplication extends Application {

    private static GBApplication sInstance;
    private static Activity sForegroundActivity;
    private static int sCounter;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the loads and the module set-up below, so any getAppContext call made
        // during them does not meet a null instance.
        sInstance = this;
        Settings.load(this);
        Languages.load(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The foreground activity is the last one created or resumed; pausing, stopping or
            // destroying it leaves the field unchanged.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { sForegroundActivity = activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { sForegroundActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        initModules();
    }

    /** Creates the commerce module: its user manager (from the bridge), its data and its payment services. */
    private static void initModules() {
        // Nothing is initialised while the module is off; otherwise the user manager is obtained
        // before the bridge initialises the module and loads the payment services.
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            ICommerceModuleInterface bridge = (ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation();
            GBApiUserManager.instance();
            bridge.initCommerceModule();
            bridge.loadPaymentServices();
        }
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static Resources getAppResources() {
        return sInstance.getResources();
    }

    public static Activity getForegroundActivity() {
        return sForegroundActivity;
    }

    public static void incrementCounter() {
        sCounter++;
    }

    public static void decrementCounter() {
        sCounter--;
    }

    public static int getCounterStateForBackground() {
        return sCounter;
    }

    /** Prefix of the names of the shared preferences and disk caches of this app. */
    public static String getSandboxDirPrefix() {
        // isSandboxApp always returns false, so this prefix is always the empty string.
        return isSandboxApp() ? "sandbox_" : "";
    }

    public static boolean isSandboxApp() {
        return false;
    }

    public static String getAppName() {
        return sInstance.getString(R.string.app_name);
    }
}
