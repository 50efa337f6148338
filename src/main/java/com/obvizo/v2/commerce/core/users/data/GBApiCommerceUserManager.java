/*
 * Runs the account, address, card and push-token operations of a commerce user against the
 * commerce REST API, and hooks into the GBApiUserManager base singleton. Each public entry point
 * builds one private AsyncTask. The task shows an optional non-cancelable ProgressDialog on the UI
 * thread, makes the HTTP call in doInBackground and returns null for success or an error text,
 * then in onPostExecute dismisses the dialog and calls onRequestSuccess or onRequestFailed on the
 * listener if it is still reachable. Calls that need no session go through GBNetworkManager, while
 * session calls go through AuthJWTRequests. The tasks share state through the JWTokenManager
 * token, which is saved whenever a reply carries "token", and through the GBAppUser singleton,
 * which is refreshed whenever a reply carries "id". instance() only works once the base singleton
 * has been set to this subclass.
 */
package com.obvizo.v2.commerce.core.users.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.sharing.FacebookManager;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager;
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclass of GBApiUserManager that backs the commerce API. Login, register, logout, get-user,
 * password and delete operations are implemented here, and commerce-only operations are added:
 * profile update, addresses, saved cards, setup intents and push tokens. Overrides with empty
 * bodies take the call and do nothing, so callers of those social and profile paths get no
 * callback at all.
 */
public class GBApiCommerceUserManager extends GBApiUserManager {
    private static final String TAG = GBApiCommerceUserManager.class.getSimpleName();

    /**
     * Sends the forgot-password mail for the email passed as params[0]. The request is made
     * without a session. Unlike most tasks here, it shows a Toast for both outcomes through the
     * application context, so the user sees the result even when the listener has already been
     * collected.
     */
    private class SendForgotPasswordMailAsyncTask extends AsyncTask<String,Void,String>{
        /**
         * The listener and dialog are held through WeakReferences so that a pending task does not
         * keep the calling screen alive; every use goes through get() and checks it for null.
         */
        private WeakReference<GBApiUserListener> apiUserListener ;
        private WeakReference<ProgressDialog> progressDialogRef;

        /**
         * Builds the dialog from the caller's context at construction time, so the task has to be
         * created where that context can make a ProgressDialog. setCancelable(false) keeps the
         * user from dismissing it while the request runs.
         */
        public SendForgotPasswordMailAsyncTask(Context context, GBApiUserListener userListener){
            apiUserListener = new WeakReference<GBApiUserListener>(userListener) ;
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception thrown here, whether from the network or from a missing params[0],
            // drops to the outer catch and ends in the generic getErrorString() result.
            try{
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(
                        GBapiUserCommerceRequestUtils.getSendForgotMailUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForSendForgotMailUrl(params[0]));

                // Only a 2XX status counts as success; the body of a successful reply is not read.
                if(httpResult.is2XX()){
                    return null; // Null mean success
                }
                else{
                    GBLog.w(TAG, "Impossible to do SendForgotPasswordMailAsyncTask" );
                }

                // Non-2XX path: the error body is parsed as JSON. If it can't be read, a
                // stand-alone {"stat":"ko"} object is used instead, so createLocalizedErrorMessage
                // still runs and builds its fallback from an empty error_code.
                try{
                    JSONObject jsonObject;
                    try{
                        jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    }
                    catch(Exception e){
                        jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                    }
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while send forgot", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while send forgot " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            // doInBackground returns null on success, so a result that Utils.isStringValid rejects
            // takes the success branch and any accepted text is treated as the error message to
            // show.
            if ( Utils.isStringValid(errorMessage)) {
                // Error
                Toast.makeText(GBApplication.getAppContext() , errorMessage ,Toast.LENGTH_SHORT).show();
                if(apiUserListener != null && apiUserListener.get() != null){
                    apiUserListener.get().onRequestFailed(errorMessage);
                }
            }
            else{
                Toast.makeText(GBApplication.getAppContext() , Languages.getShopSuccessSendPassword() ,Toast.LENGTH_SHORT).show();
                if(apiUserListener != null && apiUserListener.get() != null){
                    apiUserListener.get().onRequestSuccess();
                }
            }

        }
    }

    /**
     * Logs out with params[0] as the user's email and params[1] as the current JWT; doLogout
     * supplies both. The server result only decides which callback fires, because the local
     * session is dropped in every case.
     */
    private class LogoutAsyncTask extends AsyncTask<String,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        public LogoutAsyncTask(Context context, GBApiUserListener listener){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Removes this device's push token before the logout call, while JWTokenManager
                // still holds the current JWT for AuthJWTRequests. The token is only cleaned
                // later, by doLocalLogout in onPostExecute.
                deletePushTokenSynchronously();

                HttpResult httpResult = GBNetworkManager.instance().postWithJson(
                        GBapiUserCommerceRequestUtils.getLogoutUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForLogout(params[0], params[1]));

                // Any 2XX reply counts as success and the task returns null whatever the body
                // holds.
                if(httpResult.is2XX()){
                    try{
                        new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    } catch(Exception e){
                        try{
                            new JSONObject("{\"stat\" : \"ko\"}");
                        } catch (Exception ex){
                            GBLog.e(TAG, "error while parsing json while Logout", ex);
                            return getErrorString();
                        }
                    }
                    return null;
                }
                else{
                    // Non-2XX path: the same parse-or-fallback step as in the other tasks turns
                    // the error body into a localized message.
                    GBLog.w(TAG, "Impossible to do login" );
                }

                try{
                    JSONObject jsonObject;
                    try{
                        jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    }
                    catch(Exception e){
                        jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                    }
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while Logout", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while Logout " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            // The local logout runs first and runs regardless of the server result, so a failed
            // server logout still leaves the app logged out while the listener gets
            // onRequestFailed.
            doLocalLogout();

            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * Login
     */
    private class LoginAsyncTask extends AsyncTask<String,Void,String>{
        /**
         * Field roles match the other tasks: the listener and dialog are held weakly and checked
         * before each use.
         */
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        /**
         * Expects execute(login, pwd), which doInternLogin supplies; both values go into the
         * unauthenticated login body.
         */
        public LoginAsyncTask(Context context, GBApiUserListener listener){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            // Exceptions thrown by show(), such as WindowManager.BadTokenException when the
            // activity behind the context is no longer running, are only logged, so the login
            // request still goes out.
            try {
                progressDialogRef.get().show();
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(
                        GBapiUserCommerceRequestUtils.getLoginUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForLogin(params[0], params[1]));

                // A 2XX reply counts as success only when its body has "id". For example,
                // {"token":"t","id":7} saves "t", refreshes the user and returns null, while
                // {"token":"t"} alone saves the token but still returns the generic error.
                if(httpResult.is2XX()){
                    JSONObject jsonObject;
                    try{
                        jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    }
                    catch(Exception e){
                        // The fallback object has neither "token" nor "id", so an unreadable 2XX
                        // body ends in getErrorString().
                        jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    try{
                        if(jsonObject.has("token")){
                            // The token is saved before refreshUserWithJson so that anything the
                            // refresh sets off, such as loading payment services, already uses the
                            // new session.
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        }

                        if(jsonObject.has("id")){
                            refreshUserWithJson(jsonObject);
                            return null;
                        }
                    }
                    catch (Exception e){
                        GBLog.e(TAG, "error while parsing json while login", e);
                    }
                    return getErrorString();
                }
                else{
                    GBLog.w(TAG, "Impossible to do login" );
                }

                // Non-2XX path: a server message is localized through error_language_var, and a
                // reply without one falls back to the something-wrong text plus the error code.
                try{
                    JSONObject jsonObject;
                    try{
                        jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    }
                    catch(Exception e){
                        jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                    }
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while login", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while doInternCreate " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            GBApiUserListener listener = listenerRef.get();
            // The logged-in state, the login stat and the push token update run whether or not
            // the listener is still reachable. Only the callbacks depend on it.
            if ( !Utils.isStringValid(errorMessage)) {
                // Runs before onRequestSuccess, so the listener's handler already finds the app in
                // the logged-in state.
                putInLoggedInState();
                if (ExternalStatsModuleManager.INSTANCE.isModuleActivated()) {
                    ((IExternalStatsModuleInterface) ExternalStatsModuleManager.INSTANCE.getBridgeImplementation())
                            .trackLogin(StatsManager.LoginOrSignupMethod.STANDARD.valueName);
                }
                if(listener != null){
                    listener.onRequestSuccess();
                }
                // Called last and only on success. updatePushToken posts its own task to the main
                // looper, so the token upload starts after this callback returns.
                updatePushToken();
            }
            else if(listener != null){
                // On failure, both the message and the failure callback are skipped when the
                // listener has already been collected.
                showMessage(errorMessage);
                listener.onRequestFailed(errorMessage);
            }

        }
    }

    /**
     * Register
     */
    private class RegisterAsyncTask extends AsyncTask<String,Void,String>{
        /**
         * Same weak-reference pattern as the login task. progressDialogRef stays null when the
         * JSON-body constructor is used.
         */
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;
        /**
         * When set, this object is sent as the whole register body and the execute() arguments are
         * ignored.
         */
        private JSONObject jsonParams;

        /**
         * Builds the register body from execute(login, pwd), which the string overload of
         * doInternCreate supplies.
         */
        public RegisterAsyncTask(Context context, GBApiUserListener listener){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
        }

        /**
         * Creates no ProgressDialog, so progressDialogRef is null for this path. The null checks
         * in onPreExecute and onPostExecute keep it from throwing. The task is started with no
         * arguments, which is why params is never read.
         */
        public RegisterAsyncTask(Context context, JSONObject jsonObject, GBApiUserListener listener){
            jsonParams = jsonObject;
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null && progressDialogRef.get() != null){
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                // Chooses the body: the caller's JSON if one was given, otherwise one built from
                // params[0] and params[1].
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(
                        GBapiUserCommerceRequestUtils.getRegisterUrl(),
                        jsonParams == null ?
                                GBapiUserCommerceRequestUtils.getJsonParamsForRegister(params[0], params[1])
                                : jsonParams);

                // Success handling matches login: "token" is saved when present, and only a body
                // with "id" counts as success.
                if(httpResult.is2XX()){
                    JSONObject jsonObject;
                    try{
                        String text = Utils.getTextFromStream(httpResult.getDownloadStream());
                        jsonObject = new JSONObject(text);
                    }
                    catch(Exception e){
                        jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    try{
                        if(jsonObject.has("token")){
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        }

                        if(jsonObject.has("id")){
                            refreshUserWithJson(jsonObject);
                            return null;
                        }
                    }
                    catch (Exception e){
                        GBLog.e(TAG, "error while parsing json while register", e);
                    }
                    return getErrorString();
                }
                else{
                    GBLog.w(TAG, "Impossible to do register" );
                }

                try{
                    JSONObject jsonObject;
                    try{
                        jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));
                    }
                    catch(Exception e){
                        jsonObject = new JSONObject("{\"stat\" : \"ko\"}");
                    }
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while register", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while register " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef != null && progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            // The listener is read once, so the success branch and the failure branch see the same
            // reference.
            GBApiUserListener listener = listenerRef.get();
            if ( !Utils.isStringValid(errorMessage)) {
                // As with login, the logged-in state, the sign-up stat and the push token
                // update run whether or not the listener is still reachable.
                putInLoggedInState();
                if (ExternalStatsModuleManager.INSTANCE.isModuleActivated()) {
                    ((IExternalStatsModuleInterface) ExternalStatsModuleManager.INSTANCE.getBridgeImplementation())
                            .trackSignUp(StatsManager.LoginOrSignupMethod.STANDARD.valueName);
                }
                if(listener != null){
                    listener.onRequestSuccess();
                }
                updatePushToken();
            }
            else if(listener != null){
                showMessage(errorMessage);
                listener.onRequestFailed(errorMessage);
            }

        }
    }

    /**
     * GetUser
     */
    private class GetUserAsyncTask extends AsyncTask<String,Void,GBUserAPIResponse>{
        private WeakReference<GBApiUserResponseListener> listenerRef ;

        /**
         * Only the listener is kept, through a weak reference; no Context is needed because
         * nothing is shown.
         */
        public GetUserAsyncTask(GBApiUserResponseListener listener){
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected GBUserAPIResponse doInBackground(String... params) {
            return doGetUserAndGetError() ;
        }

        @Override
        protected void onPostExecute(GBUserAPIResponse response) {
            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(response.response)) {
                    listenerRef.get().onRequestSuccess(response);
                }
                else{
                    listenerRef.get().onRequestFailed(response);
                }
            }

        }
    }

    /**
     * ResetPassword
     */
    private class ResetPasswordAsyncTask extends AsyncTask<Void,Void,String>{
        /**
         * These three values are captured at construction because the task runs with Void params
         * and reads them in the background.
         */
        private String newPassword ;
        private String userId ;
        private String jwt ;
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        /**
         * Resets a password using the jwt and userId given by the caller instead of the stored
         * session token, so it works for a user who is not logged in.
         */
        public ResetPasswordAsyncTask(Context context, String newPassword, String userId, String jwt, GBApiUserListener listener){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);

            this.newPassword = newPassword;
            this.userId = userId;
            this.jwt = jwt;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("newpwd", newPassword);

                // The caller's token and user id go in as the "JWT" and "JWT-User-Id" headers. The
                // same userId also selects the reset URL.
                Map<String,String> headers = new HashMap<>();
                headers.put("JWT", jwt);
                headers.put("JWT-User-Id", userId);

                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getResetPasswordUrl(userId),
                        jsonParams, headers, -1);

                if(httpResult.is2XX()){
                    return null ;
                }
                else{
                    GBLog.w(TAG, "Impossible to do ResetPasswordAsyncTask" );
                }

                try{
                    // If getJsonBody yields nothing usable, the toString call throws and the catch
                    // returns the generic error string.
                    JSONObject jsonObject = httpResult.getJsonBody();
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while ResetPasswordAsyncTask", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while ResetPasswordAsyncTask " , e);
            }
            return getErrorString();
        }

        /**
         * On success the dialog is dismissed first, then the local session is dropped before the
         * listener hears of it.
         */
        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            GBApiUserListener listener = listenerRef.get();
            if ( !Utils.isStringValid(errorMessage)) {
                // After a successful reset the local session is dropped, so the user has to
                // log in again with the new password, whether or not the listener is reachable.
                doLocalLogout();
                if(listener != null){
                    listener.onRequestSuccess();
                }
            }
            else if(listener != null){
                listener.onRequestFailed(errorMessage);
            }

        }
    }

    /**
     * ChangePassword
     */
    private class ChangePasswordAsyncTask extends AsyncTask<String,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        public ChangePasswordAsyncTask(Context context, GBApiUserListener listener){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getPasswordChangeUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForPasswordChange(params[0], params[1]));

                if(httpResult.is2XX()){
                    JSONObject jsonObject = httpResult.getJsonBody();

                    // A 2XX reply with "token" keeps the session alive under the new token.
                    // Without one the session is dropped through doLocalLogout, which here runs on
                    // the background thread. Both cases return null, so the listener sees success
                    // either way.
                    if(jsonObject.has("token")){
                        JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                    }
                    else{
                        doLocalLogout();
                    }

                    return null ;
                }
                else{
                    GBLog.w(TAG, "Impossible to do ChangePasswordAsyncTask" );
                }

                // Non-2XX path: the body is read with getJsonBody and localized; any exception
                // while reading it gives the generic error.
                try{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while ChangePasswordAsyncTask", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while ChangePasswordAsyncTask " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * UpdateInfos
     */
    private class UpdateInfosAsyncTask extends AsyncTask<Void,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        private String firstname ;
        private String lastname ;
        private String email ;
        private String phoneNumber;
        private Calendar bday ;
        
        /**
         * The dialog is built and the listener is wrapped before the profile values are stored,
         * following the same order as the other tasks.
         */
        public UpdateInfosAsyncTask(Context context, GBApiUserListener listener, String firstname, String lastname, String email,
                                    String phoneNumber, Calendar bday){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);

            this.firstname = firstname;
            this.lastname = lastname;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.bday = bday;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.patch(
                        GBapiUserCommerceRequestUtils.getUpdateUserUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForUpdateInfos(
                                firstname, lastname, email, phoneNumber, bday));

                // A 2XX body without "id", or one that throws while being handled, leaves this
                // block and ends in getErrorString() at the end of the method.
                if(httpResult.is2XX()){

                    try{
                        JSONObject jsonObject = httpResult.getJsonBody();

                        if(jsonObject.has("token")){
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        }

                        if(jsonObject.has("id")){
                            refreshUserWithJson(jsonObject);
                            return null ;
                        }
                    }
                    catch (Exception e){
                        GBLog.e(TAG, "error while parsing json while UpdateInfos", e);
                    }

                }

                else{
                    // Non-2XX path: unlike the other tasks, there is no inner try here, so a
                    // failure while reading the body is caught by the outer catch.
                    JSONObject jsonObject = httpResult.getJsonBody();
                    return createLocalizedErrorMessage(jsonObject) ;
                }

            } catch (Exception e){
                GBLog.e(TAG, "Error while UpdateInfos " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * UpdateShippingAddress
     */
    private class UpdateDefaultAddressAsyncTask extends AsyncTask<Void,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        private String defaultAddress;
        private boolean isBilling;

        public UpdateDefaultAddressAsyncTask(Context context, GBApiUserListener listener, String defaultAddress, boolean isBilling){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);

            this.defaultAddress = defaultAddress;
            this.isBilling = isBilling;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.patch(
                        GBapiUserCommerceRequestUtils.getUpdateCustomerUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForUpdateDefaultAddress(defaultAddress, isBilling));

                if(httpResult.is2XX()){

                    try{
                        JSONObject jsonObject = httpResult.getJsonBody();

                        if(jsonObject.has("token")){
                            JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        }

                        // Success needs "id" in the reply, which is then applied through
                        // refreshCustomerWithJson rather than refreshUserWithJson.
                        if(jsonObject.has("id")){
                            refreshCustomerWithJson(jsonObject);
                            return null ;
                        }
                    }
                    catch (Exception e){
                        GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                    }

                }

                else{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    return createLocalizedErrorMessage(jsonObject) ;
                }

            } catch (Exception e){
                GBLog.e(TAG, "Error while doInternCreate " , e);
                return getErrorString();
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * AddAddress
     */
    private class AddAddressAsyncTask extends AsyncTask<Void,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        /**
         * Address fields are captured at construction because doInBackground takes no arguments.
         */
        private final String firstName;
        private final String lastName;
        private final String company;
        private final String vatNumber;
        private String address;
        private final String address2;
        private final String zipcode;
        private final String city;
        private final String country;
        private final String state;
        private final Context context;

        public AddAddressAsyncTask(Context context, GBApiUserListener listener, String firstName, String lastName,
                                   String company, String vatNumber, String address, String address2,
                                   String zipcode, String city, String country, String state){
            this.context = context;

            this.firstName = firstName;
            this.lastName = lastName;
            this.company = company;
            this.vatNumber = vatNumber;
            this.address = address;
            this.address2 = address2;
            this.zipcode = zipcode;
            this.city = city;
            this.country = country;
            this.state = state;

            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getAddAddressUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForAddAdress(firstName, lastName, company, vatNumber, address, address2, zipcode, city,
                                country, state, true));

                if(httpResult.is2XX()){

                    try{
                        JSONObject jsonObject = httpResult.getJsonBody();

                        GBAppUser.instance().addAddress(jsonObject);
                        saveUserInCache();
                        // This reload is synchronous and runs after the local add and cache save;
                        // if it throws, the catch below turns an already-stored address into a
                        // generic error result.
                        GBApiUserManager.instance().doGetuserSynchronously();

                        return null ;
                    }
                    catch (Exception e){
                        GBLog.e(TAG, "error while parsing json while adding address", e);
                    }

                }

                else{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    return createLocalizedErrorMessage(jsonObject) ;
                }

            } catch (Exception e){
                GBLog.e(TAG, "Error while adding address " , e);
                return getErrorString();
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    /**
     * Deletes one address by its id on the server, then removes it from GBAppUser and saves the
     * cache. If that local step throws, the task reports the generic error even though the server
     * answered 2XX.
     */
    private class DeleteAddressAsyncTask extends AsyncTask<Void,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        private String address;

        public DeleteAddressAsyncTask(Context context, GBApiUserListener listener, String address, boolean isBilling){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);

            this.address = address;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.delete(
                        GBapiUserCommerceRequestUtils.getAddressUrl(address),
                        GBapiUserCommerceRequestUtils.getJsonParamsForDeleteAddress());

                if(httpResult.is2XX()){
                    try{
                        GBAppUser.instance().removeAddress(address, true);
                        saveUserInCache();
                        return null;
                    }
                    catch (Exception e){
                        GBLog.e(TAG, "error while parsing json while deleting address", e);
                    }

                }

                else{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    return createLocalizedErrorMessage(jsonObject) ;
                }

            } catch (Exception e){
                GBLog.e(TAG, "Error while address " , e);
                return getErrorString();
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * DeleteAccount
     */
    private class DeleteAccountAsyncTask extends AsyncTask<String,Void,String>{
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;

        public DeleteAccountAsyncTask(Context context, GBApiUserListener listener){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.delete(
                        GBapiUserCommerceRequestUtils.getDeleteUserUrl(), null);


                // Every branch of this try returns and the catch returns too, so the method needs
                // no trailing return.
                if(httpResult.is2XX()){
                    GBAppUser.instance().resetUser();
                    putInLogoutState();
                    return null;
                }

                else{
                    JSONObject jsonObject = httpResult.getJsonBody();

                    return createLocalizedErrorMessage(jsonObject) ;
                }

            } catch (Exception e){
                GBLog.e(TAG, "Error while doDelete " , e);
                return getErrorString();
            }
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * Reloads the saved cards through updateListCardsAPIRequest. The dialog is created only when
     * showProgressDialog is true, so progressDialogRef may be null.
     */
    private class CardsListAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        /**
         * Unlike the other tasks, the listener is held strongly and set to null after the
         * callback, so it stays reachable until the task finishes.
         */
        private GBApiUserListener listenerRef ;

        public CardsListAsyncTask(Context context, GBApiUserListener listener, boolean showProgressDialog){
            if (showProgressDialog) {
                progressDialogRef = new WeakReference<>(new ProgressDialog(context));
                progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
                progressDialogRef.get().setCancelable(false);
            }
            listenerRef = listener ;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialogRef != null) {
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return updateListCardsAPIRequest();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (progressDialogRef != null && progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            // Success is reported when updateListCardsAPIRequest returned null, which it does once
            // the customer's stripe data has been replaced or a missing customer has been logged.
            if(listenerRef != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.onRequestSuccess();
                }
                else{
                    listenerRef.onRequestFailed(errorMessage);
                }
            }
            listenerRef = null;

        }
    }

    /**
     * Makes sourceId the default card, then reloads the card list in the same background run. The
     * listener is therefore told of success only when both calls succeed.
     */
    private class SetDefaultCardAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;
        private String sourceId;

        public SetDefaultCardAsyncTask(Context context, GBApiUserListener listener, String sourceId){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
            this.sourceId = sourceId;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialogRef != null) {
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getSetDefaultCardUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForSetDefaultCard(sourceId));

                if(httpResult.is2XX()){
                    CommerceAPIResponse commerceAPIResponse = new CommerceAPIResponse();
                    // The 2XX body is decoded as a GBCustomerSource. A reply that
                    // CommerceAPIResponse does not accept as success gives the generic error
                    // without reloading the cards.
                    commerceAPIResponse.handleAPIResponse(httpResult, GBCustomerSource.class, false);
                    if (!commerceAPIResponse.isSuccess()) {
                        return getErrorString();
                    }
                    // The set call's result becomes the refresh result. For example, if the
                    // default is set but the card list fails with a 500 whose body has error_code
                    // "E2", the listener gets that list error.
                    return updateListCardsAPIRequest();
                }

                else{
                    GBLog.w(TAG, "Impossible to do SetDefaultCardAsyncTask" );
                }

                try{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while SetDefaultCardAsyncTask", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while SetDefaultCardAsyncTask " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (progressDialogRef != null && progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }

        }
    }

    /**
     * Deletes one card by cardId. A 2XX reply counts only when its body has "data", and it is
     * followed by a synchronous card-list reload whose result is returned.
     */
    private class DeleteCardAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<GBApiUserListener> listenerRef ;
        private WeakReference<ProgressDialog> progressDialogRef;
        private String cardId;

        public DeleteCardAsyncTask(Context context, GBApiUserListener listener, String cardId){
            progressDialogRef = new WeakReference<>(new ProgressDialog(context));
            progressDialogRef.get().setMessage(Languages.getPullToRefreshLoading());
            progressDialogRef.get().setCancelable(false);
            listenerRef = new WeakReference<>(listener);
            this.cardId = cardId;
        }

        @Override
        protected void onPreExecute() {
            if (progressDialogRef != null) {
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.delete(
                        GBapiUserCommerceRequestUtils.getDeleteCardUrl(cardId),
                        GBapiUserCommerceRequestUtils.getJsonParamsForDeleteAddress());

                if(httpResult.is2XX()){
                    JSONObject jsonObject = httpResult.getJsonBody();
                    jsonObject.toString();
                    if(jsonObject.has("data")) {
                        return updateListCardsAPIRequest();
                    }
                    else{
                        return getErrorString();
                    }
                }

                else{
                    GBLog.w(TAG, "Impossible to do DeleteCardAsyncTask" );
                }

                try{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while DeleteCardAsyncTask", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while DeleteCardAsyncTask " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if (progressDialogRef != null && progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    /**
     * Asks the server to create a setup intent with an empty JSON body and keeps its
     * "client_secret". The secret is stored in a field in the background and handed out on the
     * main thread.
     */
    private class GenerateSetupIntentAPIAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<GBApiUserListener> listenerRef ;
        private String responseClientSecret;
        /**
         * Raw MutableLiveData given by the caller; it receives the client secret as its value.
         */
        private MutableLiveData clientSecretLiveData;

        public GenerateSetupIntentAPIAsyncTask(GBApiUserListener listener, MutableLiveData clientSecretLiveData){
            listenerRef = new WeakReference<>(listener);
            this.clientSecretLiveData = clientSecretLiveData;
        }

        @Override
        protected String doInBackground(Void... params) {
            try{
                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getSetupIntent(), new JSONObject());

                if(httpResult.is2XX()){
                    responseClientSecret = httpResult.getJsonBody().optString("client_secret");
                    // A 2XX reply without a usable client_secret counts as a failure.
                    if (Utils.isStringValid(responseClientSecret)) {
                        return null;
                    } else {
                        return getErrorString();
                    }
                }

                else{
                    GBLog.w(TAG, "Impossible to do GenerateSetupIntentAPIAsyncTask" );
                }

                try{
                    JSONObject jsonObject = httpResult.getJsonBody();
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while GenerateSetupIntentAPIAsyncTask", e);
                    return getErrorString();
                }


            } catch (Exception e){
                GBLog.e(TAG, "Error while GenerateSetupIntentAPIAsyncTask " , e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            if(listenerRef.get() != null){
                if ( !Utils.isStringValid(errorMessage)) {
                    // setValue is called here because LiveData.setValue must run on the main
                    // thread, which onPostExecute does. The LiveData is only updated when the
                    // listener is still reachable.
                    clientSecretLiveData.setValue(responseClientSecret);
                    listenerRef.get().onRequestSuccess();
                }
                else{
                    listenerRef.get().onRequestFailed(errorMessage);
                }
            }
        }
    }

    /**
     * Uploads the push token given as strings[0] over the session; the outcome is only logged and
     * nothing is reported back.
     */
    private class UpdatePushTokenAsyncTask extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... strings) {
            try {
                HttpResultAuth httpResult = AuthJWTRequests.post(
                        GBapiUserCommerceRequestUtils.getUpdatePushTokenUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForUpdatePushToken(strings[0]));

                if (!httpResult.is2XX()) {
                    GBLog.e(TAG, "error while updating communication");
                } else {
                    GBLog.i(TAG, "Communication mode updated successfully");
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Impossible to do request for updating token", e);
            }
            return null;
        }
    }

    /**
     * Tell if we should load the user
     *
     * @return true if we should load the user from API and re-save it on GBAppUser
     */
    @Override
    protected boolean shouldGetUser() {
        // The user is only loaded when GBAppUser already holds a valid user and the network is
        // available; otherwise doGetuserAsync returns without calling its listener.
        if (!GBAppUser.instance().isValid()) {
            return false;
        }

        return GBNetworkManager.isNetworkAvailable();
    }

    /**
     * Every path that applies a user JSON here, whether login, register, get-user or profile
     * update, also reloads payment services when the commerce module is active.
     */
    @Override
    protected void refreshUserWithJson(JSONObject jsonObject){
        super.refreshUserWithJson(jsonObject);
        if(GBCommerceModuleManager.getInstance().isModuleActivated()){
                ((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation()).loadPaymentServices();
        }
    }

    /**
     * Stores the card data on the customer; when GBAppUser has no valid customer, the data is
     * dropped and only an error is logged.
     */
    private void refreshCustomerStripeData(GBCustomerStripeData gbCustomerStripeData) {
        if (GBAppUser.instance().isValidCustomer()) {
            GBAppUser.instance().getCustomer().setStripeData(gbCustomerStripeData);
        } else {
            GBLog.e(TAG, "refreshCustomerStripeData: Customer is not valid");
        }
    }

    @Override
    protected String doUpdateGeoloc() {
        return null;
    }

    @Override
    public void doSocialLoginWithMandatoryFieldsSecondStep(Context context, String socialName, String socialId, String user_token, final JSONObject userJson, String email, GBApiUserListener listener) {

    }

    @Override
    public void doInternCreateWithAttribs(Context context, String firstName, String lastName, String email, JSONObject attribs, String media, String media_id, final String bdayString, GBApiUserListener listener) {

    }

    /**
     * Registers with a login and password; the task builds the request body from the two values.
     */
    @Override
    public void doInternCreate(Context context, String login, String pwd, GBApiUserListener listenerArg){
        RegisterAsyncTask task = new RegisterAsyncTask(context, listenerArg);
        task.execute(login,pwd);
    }


    /**
     * Registers with a caller-built JSON body. No progress dialog is shown because that
     * constructor creates none.
     */
    public void doInternCreate(Context context, JSONObject jsonObject, GBApiUserListener listenerArg){
        RegisterAsyncTask task = new RegisterAsyncTask(context, jsonObject, listenerArg);
        task.execute();
    }

    /**
     * Starts the login task with the credentials given as its two parameters, in the order the
     * task reads them.
     */
    @Override
    public void doInternLogin(Context context, String login, String pwd, GBApiUserListener listenerArg){
        LoginAsyncTask task = new LoginAsyncTask(context, listenerArg);
        task.execute(login,pwd);
    }

    /**
     * When the user is not logged in the call returns at once and the listener is never called.
     * Otherwise the task gets the stored email and the current JWT, in that order.
     */
    @Override
    public void doLogout(Context context, GBApiUserListener listenerArg){
        if(!isLoggedIn()){
            return;
        }

        LogoutAsyncTask task = new LogoutAsyncTask(context, listenerArg);
        task.execute(GBAppUser.instance().getEmail(), JWTokenManager.instance().getCurrentJwToken());
    }

    @Override
    public void doUpdateUserAndUpdatePhoto(Context context, String email, String pwd, String photo, JSONObject paramsJson, JSONObject loadedPhotoJson, String photoSource, GBApiUserListener userListener) {

    }

    /**
     * Starts the forgot-password task with the email given as its only parameter.
     */
    @Override
    public void doForgotPassword(Context context, String email, GBApiUserListener userListener) {
        SendForgotPasswordMailAsyncTask task = new SendForgotPasswordMailAsyncTask(context, userListener);
        task.execute(email);
    }

    /**
     * The API return  null if success
     */
    @Override
    public GBUserAPIResponse doGetUserAndGetError() {

        GBUserAPIResponse resp = new GBUserAPIResponse();
        resp.response = getErrorString();

        try{
            HttpResultAuth httpResult = AuthJWTRequests.get(
                    GBapiUserCommerceRequestUtils.getGetUserUrl(), null);
            // httpCode is recorded as soon as the request returns. If the request itself throws,
            // httpCode keeps whatever default GBUserAPIResponse gives it.
            resp.httpCode = httpResult.getHTTPCode();

            if(httpResult.is2XX()){
                try{
                    JSONObject jsonObject = httpResult.getJsonBody();

                    if(jsonObject.has("token")){
                        JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                    }

                    if(jsonObject.has("id")){
                        refreshUserWithJson(jsonObject);
                        // Safe to call from this background thread because updatePushToken posts
                        // its task to the main looper.
                        updatePushToken();
                        resp.response = null;
                    }
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                }

            }

            else{
                JSONObject jsonObject = httpResult.getJsonBody();
                resp.response = createLocalizedErrorMessage(jsonObject) ;
            }

        } catch (Exception e){
            GBLog.e(TAG, "Error while doInternCreate " , e);
        }
        return resp;
    }

    @Override
    public void doGetuserAsync(GBApiUserResponseListener responseListener) {
        if(!shouldGetUser()){
            return;
        }
        GetUserAsyncTask task = new GetUserAsyncTask(responseListener);
        task.execute();
    }

    /**
     * Uses GBApiUserHelper's logged-in check and returns without a callback when it is false.
     */
    @Override
    public void doDelete(Context context, GBApiUserListener listenerArg) {
        if (!GBApiUserHelper.INSTANCE.isLoggedIn()) {
            return;
        }

        DeleteAccountAsyncTask asyncTask = new DeleteAccountAsyncTask(context, listenerArg);
        asyncTask.execute();
    }

    /**
     * Starts the reset task with the token and user id given by the caller instead of the stored
     * session.
     */
    @Override
    public void doResetPassword(Context context, String newPassword, String userId, String jwt, GBApiUserListener listenerArg){
        ResetPasswordAsyncTask asyncTask = new ResetPasswordAsyncTask(context, newPassword, userId, jwt, listenerArg);
        asyncTask.execute();
    }

    /**
     * The two passwords are passed to the task in this order and read back as params[0] and
     * params[1].
     */
    @Override
    public void doUpdatePassword(Context context, String currentPassword, String newPassword, GBApiUserListener listener){
        ChangePasswordAsyncTask asyncTask = new ChangePasswordAsyncTask(context, listener);
        asyncTask.execute(currentPassword, newPassword);
    }

    public void doUpdateUserInfos(Context context, GBApiUserListener listener,
                                  String firstname, String lastname, String email, String phoneNumber, Calendar bday){
        UpdateInfosAsyncTask asyncTask = new UpdateInfosAsyncTask(context, listener,
                firstname, lastname, email, phoneNumber, bday);
        asyncTask.execute();
    }


    /**
     * false selects the shipping default; no public method here changes the billing default.
     */
    public void doUpdateDefaultShippingAddress(Context context, String defaultShippingAddress, GBApiUserListener listener){
        UpdateDefaultAddressAsyncTask asyncTask = new UpdateDefaultAddressAsyncTask(
                context, listener, defaultShippingAddress, false);
        asyncTask.execute();
    }

    public void doAddAddress(Context context, GBApiUserListener listener, String firstName, String lastName,
                             String company, String vatNumber, String address, String address2,
                             String zipcode, String city, String country, String state){
        AddAddressAsyncTask asyncTask = new AddAddressAsyncTask(context, listener, firstName, lastName,
                company, vatNumber, address, address2, zipcode, city, country, state);
        asyncTask.execute();
    }

    /**
     * isBilling is passed through to the task constructor.
     */
    public void doDeleteAddress(Context context, GBApiUserListener listener, String shippingAddress,
                                boolean isBilling){
        DeleteAddressAsyncTask asyncTask = new DeleteAddressAsyncTask(context, listener, shippingAddress,
                isBilling);
        asyncTask.execute();
    }

    /**
     * showProgressDialog false lets the card list load in the background with no dialog.
     */
    public void getCardsList(Context context, GBApiUserListener listener, boolean showProgressDialog) {
        CardsListAsyncTask cardsListAsyncTask = new CardsListAsyncTask(context, listener, showProgressDialog);
        cardsListAsyncTask.execute();
    }

    public void doSetDefaultCard(Context context, GBApiUserListener listener, String sourceId) {
        SetDefaultCardAsyncTask setDefaultCardAsyncTask = new SetDefaultCardAsyncTask(context, listener, sourceId);
        setDefaultCardAsyncTask.execute();
    }

    public void doDeleteCard(Context context, GBApiUserListener listener, String cardId) {
        DeleteCardAsyncTask deleteCardAsyncTask = new DeleteCardAsyncTask(context, listener, cardId);
        deleteCardAsyncTask.execute();
    }

    /**
     * Results arrive in two places: the client secret through clientSecretLiveData and the outcome
     * through the listener.
     */
    public void generateSetupIntentAPI(GBApiUserListener listener, MutableLiveData clientSecretLiveData) {
        GenerateSetupIntentAPIAsyncTask generateSetupIntentAPIAsyncTask = new GenerateSetupIntentAPIAsyncTask(listener, clientSecretLiveData);
        generateSetupIntentAPIAsyncTask.execute();
    }

    /**
     * Builds a user-facing error from a server error body. For
     * {"error_language_var":"k","error_code":"E1"}, it passes key "k" and the fallback
     * "<something-wrong text> - E1" to Languages.getLanguageByKey. A null body returns
     * getErrorString().
     */
    private String createLocalizedErrorMessage(JSONObject jsonObject){
        if(jsonObject != null){
            GBLog.e(TAG, "error description " + jsonObject.optString("error_description", "no description"));
            return getLocalizedMessage(jsonObject.optString("error_language_var"), Languages.getSomethingWrongHappened() +
                    " - "+ jsonObject.optString("error_code"));
        }

        return getErrorString();
    }

    /**
     * A fallback that Utils.isStringValid rejects is replaced with getErrorString() before the
     * language lookup.
     */
    private String getLocalizedMessage(String language_var, String defaultMSG) {
        defaultMSG = Utils.isStringValid(defaultMSG) ? defaultMSG : getErrorString();
        return Languages.getLanguageByKey(language_var, defaultMSG);
    }

    /**
     * Synchronous and unauthenticated: posts the stored email and current JWT as HTTP params and
     * saves the returned token. It returns true only when a 2XX body has "token"; a 2XX body
     * without one falls through to false.
     */
    public boolean doRefreshTokenSync() {
        try{
            HttpResult httpResult = GBNetworkManager.instance().post(
                    GBapiUserCommerceRequestUtils.getRefreshTokenUrl(),
                    GBapiUserCommerceRequestUtils.getHttpParamsForRefreshToken(
                            GBAppUser.instance().getEmail(), JWTokenManager.instance().getCurrentJwToken()));

            if(httpResult.is2XX()){

                try{
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(Utils.getTextFromStream(httpResult.getDownloadStream()));

                    if(jsonObject.has("token")){
                        JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        return true;
                    }
                }
                catch (Exception e){
                    GBLog.e(TAG, "error while parsing json while doRefreshTokenSync", e);
                    return false;
                }
            } else {
                GBLog.w(TAG, "Impossible to doRefreshTokenSync");
                return false;
            }
        } catch (Exception e){
            GBLog.e(TAG, "Error while doRefreshTokenSync " , e);
        }
        return false;
    }

    /**
     * Fetches an anonymous token with GET and the headers built by getRefreshTokenAnonymHeaders.
     * The body is read before the status is checked, and true means a new token was saved.
     */
    public boolean doRefreshAnonymJWToken() {
        try {
            String requestUrl = GBapiUserCommerceRequestUtils.getRefreshTokenAnonymUrl();
            Map<String,String> headers = GBapiUserCommerceRequestUtils.getRefreshTokenAnonymHeaders();
            HttpResult result = GBNetworkManager.instance().get(requestUrl, null, headers, -1);

            String response = Utils.getTextFromStream(result.getDownloadStream());
            if (result.is2XX()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("token")) {
                        JWTokenManager.instance().saveJWTToken(jsonObject.optString("token"));
                        return true;
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doRefreshTokenSync", e);
                    return false;
                }
            } else {
                GBLog.w(TAG, "Impossible to doRefreshTokenSync");
                return false;
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while doRefreshTokenSync ", e);
        }
        return false;
    }

    /**
     * Synchronous card-list load shared by the three card tasks. It returns null after the "data"
     * object has been wrapped in GBCustomerStripeData and handed to refreshCustomerStripeData, and
     * otherwise returns an error text.
     */
    public String updateListCardsAPIRequest() {
        try {
            HttpResultAuth httpResult = AuthJWTRequests.get(GBapiUserCommerceRequestUtils.getCardsListUrl(), null);
            if (!httpResult.is2XX()) {
                GBLog.w(TAG, "Impossible to do CardsListAsyncTask");

                try {
                    JSONObject jsonObject = httpResult.getJsonBody();
                    GBLog.d(TAG, jsonObject.toString());
                    return createLocalizedErrorMessage(jsonObject);
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while CardsListAsyncTask", e);
                    return getErrorString();
                }
            }

            JSONObject jsonObject = httpResult.getJsonBody();
            // A 2XX body without "data" counts as a failure and gives the generic error.
            if(jsonObject.has("data")){
                refreshCustomerStripeData(new GBCustomerStripeData(jsonObject.optJSONObject("data")));
                return null;
            }
            else{
                return getErrorString();
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Error while CardsListAsyncTask ", e);
        }
        return getErrorString();
    }

    /**
     * Reads the saved device token from the preferences file named by the sandbox prefix plus
     * STAT_SHARED_PREFERENCES. When the token is valid, the upload task is posted to the main
     * looper, because an AsyncTask must be executed from the UI thread and callers here include
     * background code.
     */
    private void updatePushToken(){
        String token = null;
        Context context = GBApplication.getAppContext();

        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
                        Context.MODE_PRIVATE);
        token = sharedPreferences.getString("deviceToken", "");

        if (Utils.isStringValid(token)) {
            // The copy exists because token is reassigned above and the lambda can only capture an
            // effectively final variable.
            String finalToken = token;
            new Handler(Looper.getMainLooper()).post(
                    () -> new UpdatePushTokenAsyncTask().execute(finalToken));
        }
    }

    /**
     * Removes the device token from the server with a DELETE to the same URL and body shape used
     * for upload. It does nothing when no valid token is stored, and every error is only logged,
     * so the logout task always goes on.
     */
    private void deletePushTokenSynchronously() {
        try {
            Context context = GBApplication.getAppContext();

            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(
                            GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
                            Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("deviceToken", "");

            if (!Utils.isStringValid(token)) {
                return;
            }

            HttpResultAuth result = AuthJWTRequests.delete(
                    GBapiUserCommerceRequestUtils.getUpdatePushTokenUrl(),
                    GBapiUserCommerceRequestUtils.getJsonParamsForUpdatePushToken(token));

            if (!result.is2XX()) {
                GBLog.e(TAG, "error while removing communication");
            } else {
                GBLog.i(TAG, "Communication mode removed successfully");
            }

        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to do request for removing token", e);
        }
    }

    @Override
    public void doFacebookSocialLogin(Context context, GBApiUserListener listener, FacebookManager.GBUserFacebookProfile user) {

    }

    @Override
    public void doTwitterSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener gbSocialLoginApiUserListener) {

    }

    @Override
    public void doIsAvailable(Context context, String username, GBApiUserListener listener) {

    }

    @Override
    public void doTwitterLogin(Context context, GBApiUserListener listenerArg) {

    }

    @Override
    public void doFacebookSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener gbSocialLoginApiUserListener, FacebookManager.GBUserFacebookProfile user) {

    }

    @Override
    public void doSaveProfileSettings(Context context, String socialName, String socialId, GBApiUserListener listener) {

    }

    /**
     * Returns the base singleton cast to this class. It throws IllegalStateException, naming the
     * current class and whether isCommerceAPI() is true, when the base instance is some other
     * subclass.
     */
    public static synchronized GBApiCommerceUserManager instance() {
        if(!(GBApiUserManager.instance() instanceof GBApiCommerceUserManager)){
            throw new IllegalStateException("The instance of the current api is not GBApiCommerceUserManager, current instance:"
            + GBApiUserManager.instance().getClass().getSimpleName() + "\n" + "API " +
                    (isCommerceAPI() ? "is" : "isn't ") +  " commerce");
        }
        return (GBApiCommerceUserManager) GBApiUserManager.mInstance;
    }

    /**
     * Drops the session in three steps: the base local logout, then the stored JWT, then the
     * commerce cache. Logout, password reset and a password change without a new token all come
     * through here.
     */
    @Override
    public void doLocalLogout(){
        super.doLocalLogout();
        JWTokenManager.instance().cleanToken();
        CommerceCacheManager.getInstance().clearCommerceCache();
    }

    /**
     * Shows the forgot-password dialog only when the commerce module is active; otherwise the call
     * does nothing.
     */
    @Override
    public void showAndManageForgotPasswordDialog(Context context) {
        if(GBCommerceModuleManager.getInstance().isModuleActivated()){
            ((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation())
                    .getCommerceUserLoginV2().showForgotPasswordDialog(context);
        }
    }
}
