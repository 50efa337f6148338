package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import org.json.JSONObject;

/**
 * The user manager of the app: login state, saved JWT, the user kept by {@link GBAppUser}, and
 * the user requests. Those requests belong to the user API in use: with the shop API (the only
 * one of this app) the commerce module's manager overrides them; this base has no user API and
 * reports every request as failed.
 */
public class GBApiUserManager {

    private static final String PREFERENCES_NAME = "gb_api_user";
    private static final String KEY_JWT = "jwt";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LAST_LOGIN = "last_valid_login";
    private static final String KEY_HAS_SKIPPED = "has_skipped";

    /** The shared manager; set by the app start (the module's manager) or on first use. */
    protected static GBApiUserManager mInstance;

    private final MutableLiveData<GBApiUserHelper.UserEventType> mUserEventLiveData;

    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed(String errorMessage);
    }

    public interface GBApiUserResponseListener {
        void onRequestSuccess(GBUserAPIResponse response);

        void onRequestFailed(GBUserAPIResponse response);
    }

    /** A social login that still needs fields from the user. */
    public interface GBSocialLoginApiUserListener extends GBApiUserListener {
    }

    /** The outcome of a user request: the error text (null on success) and the HTTP code. */
    public static class GBUserAPIResponse {
        public String response;
        public int httpCode;
    }

    protected GBApiUserManager() {
        mUserEventLiveData = new MutableLiveData<>(
                isLoggedIn() ? GBApiUserHelper.UserEventType.LOGGEDIN : GBApiUserHelper.UserEventType.LOGGEDOUT);
    }

    /**
     * The shared manager. Normally set at the app start; otherwise made here, from the commerce
     * module when the shop API is used.
     */
    public static synchronized GBApiUserManager instance() {
        if (mInstance == null) {
            Object bridge = GBCommerceModuleManager.getInstance().isModuleActivated()
                    ? GBCommerceModuleManager.getInstance().getBridgeImplementation() : null;
            if (isCommerceAPI() && bridge instanceof ICommerceModuleInterface) {
                mInstance = ((ICommerceModuleInterface) bridge).generateAPIUserManager();
            } else {
                mInstance = new GBApiUserManager();
            }
        }
        return mInstance;
    }

    /** The users are the shop's (settings "gbsettings.commerceApi", true by default). */
    public static boolean isCommerceAPI() {
        return Settings.getBool(Settings.getGbsettings(), "commerceApi", true);
    }

    // region state
    public boolean isLoggedIn() {
        SharedPreferences preferences = getPreferences();
        return preferences != null && preferences.getBoolean(KEY_LOGGED_IN, false) && GBAppUser.instance().isValid();
    }

    /** LOGGEDIN / LOGGEDOUT, each time the state changes. */
    public LiveData<GBApiUserHelper.UserEventType> getUserEventLiveData() {
        return mUserEventLiveData;
    }

    protected void putInLoggedInState() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit()
                    .putBoolean(KEY_LOGGED_IN, true)
                    .putString(KEY_LAST_LOGIN, GBAppUser.instance().getEmail())
                    .putBoolean(KEY_HAS_SKIPPED, false)
                    .apply();
        }
        saveUserInCache();
        publishUserEvent(GBApiUserHelper.UserEventType.LOGGEDIN);
    }

    protected void putInLogoutState() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_LOGGED_IN, false).apply();
        }
        publishUserEvent(GBApiUserHelper.UserEventType.LOGGEDOUT);
    }

    /** Logs out on this device only: the user is forgotten, no request is made. */
    public void doLocalLogout() {
        GBAppUser.instance().resetUser();
        putInLogoutState();
    }

    /** The e-mail of the last successful login, to fill the login form. */
    public String getLastValidLogin() {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getString(KEY_LAST_LOGIN, "") : "";
    }

    /** The user chose to go on without logging in. */
    public void setHasSkipped(boolean hasSkipped) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(KEY_HAS_SKIPPED, hasSkipped).apply();
        }
    }

    public String getSavedJWT() {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getString(KEY_JWT, "") : "";
    }

    public void saveJWT(String token) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(KEY_JWT, token != null ? token : "").apply();
        }
    }
    // endregion

    // region user data
    /** Rebuilds the user from the user JSON of the API and keeps it. */
    protected void refreshUserWithJson(JSONObject jsonObject) {
        GBAppUser.instance().setUserWithJson(jsonObject);
        saveUserInCache();
    }

    /** Rebuilds the customer from the customer JSON of the API and keeps it. */
    protected void refreshCustomerWithJson(JSONObject jsonObject) {
        GBAppUser.instance().setCustomerWithJson(jsonObject);
        saveUserInCache();
    }

    protected void saveUserInCache() {
        GBAppUser.instance().saveToCache();
    }

    /**
     * Reloads the user from the API now (blocking: not on the main thread) when there is one to
     * reload. Returns the outcome, or null when nothing was asked.
     */
    public GBUserAPIResponse doGetuserSynchronously() {
        return shouldGetUser() ? doGetUserAndGetError() : null;
    }
    // endregion

    // region messages
    protected String getErrorString() {
        return Languages.getSomethingWrongHappened();
    }

    /** Shows a short message, from any thread. */
    protected void showMessage(final String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = GBApplication.getAppContext();
                if (context != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    // endregion

    // region requests of the user API (overridden by the API in use)
    /** True when the user should be reloaded from the API. */
    protected boolean shouldGetUser() {
        return false;
    }

    /** Sends the device position; returns the error, or null. */
    protected String doUpdateGeoloc() {
        return getErrorString();
    }

    public void doInternLogin(Context context, String login, String pwd, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doInternCreate(Context context, String login, String pwd, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    /** Sign-up with a user name: the shop API has none, so the e-mail and password are sent. */
    public void doInternCreate(Context context, String username, String login, String pwd, GBApiUserListener listener) {
        doInternCreate(context, login, pwd, listener);
    }

    public void doInternCreateWithAttribs(Context context, String firstName, String lastName, String email, JSONObject attribs,
                                          String media, String media_id, String bdayString, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doLogout(Context context, GBApiUserListener listener) {
        doLocalLogout();
        if (listener != null) {
            listener.onRequestSuccess();
        }
    }

    public void doForgotPassword(Context context, String email, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doResetPassword(Context context, String newPassword, String userId, String jwt, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doUpdatePassword(Context context, String currentPassword, String newPassword, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doUpdateUserAndUpdatePhoto(Context context, String email, String pwd, String photo, JSONObject paramsJson,
                                           JSONObject loadedPhotoJson, String photoSource, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    /** Reloads the user; the response holds the error (null on success) and the HTTP code. */
    public GBUserAPIResponse doGetUserAndGetError() {
        GBUserAPIResponse response = new GBUserAPIResponse();
        response.response = getErrorString();
        return response;
    }

    public void doGetuserAsync(GBApiUserResponseListener listener) {
        if (listener != null) {
            listener.onRequestFailed(doGetUserAndGetError());
        }
    }

    public void doDelete(Context context, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doIsAvailable(Context context, String username, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doSaveProfileSettings(Context context, String socialName, String socialId, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doFacebookSocialLogin(Context context, GBApiUserListener listener, FacebookManager.GBUserFacebookProfile user) {
        notifyUnavailable(listener);
    }

    public void doFacebookSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener listener,
                                                         FacebookManager.GBUserFacebookProfile user) {
        notifyUnavailable(listener);
    }

    public void doTwitterLogin(Context context, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doTwitterSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener listener) {
        notifyUnavailable(listener);
    }

    public void doSocialLoginWithMandatoryFieldsSecondStep(Context context, String socialName, String socialId, String user_token,
                                                           JSONObject userJson, String email, GBApiUserListener listener) {
        notifyUnavailable(listener);
    }

    /** Opens the "forgot password" dialog of the user API. */
    public void showAndManageForgotPasswordDialog(Context context) {
        showMessage(getErrorString());
    }
    // endregion

    private void notifyUnavailable(GBApiUserListener listener) {
        if (listener != null) {
            listener.onRequestFailed(getErrorString());
        }
    }

    private void publishUserEvent(GBApiUserHelper.UserEventType eventType) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mUserEventLiveData.setValue(eventType);
        } else {
            mUserEventLiveData.postValue(eventType);
        }
        // The bag URL holds the user id: the commerce module reloads it once the login or logout
        // is complete (posted, so after the token has been saved or cleaned).
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
                    ((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation()).onUserStateChanged();
                }
            }
        });
    }

    private static SharedPreferences getPreferences() {
        Context context;
        try {
            context = GBApplication.getAppContext();
        } catch (RuntimeException e) {
            // no application yet
            context = null;
        }
        return context != null
                ? context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES_NAME, Context.MODE_PRIVATE)
                : null;
    }
}
