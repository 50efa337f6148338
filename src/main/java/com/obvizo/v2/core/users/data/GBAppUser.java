package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user of the app, as the user API last sent it ({"id", "email", "phone", "customer":
 * {customer}}), kept in the app preferences between launches.
 */
public class GBAppUser {

    private static final String TAG = GBAppUser.class.getSimpleName();
    private static final String PREFERENCES_NAME = "gb_app_user";
    private static final String KEY_USER = "user";

    private static GBAppUser sInstance;

    private JSONObject mUserJson = new JSONObject();
    private GBCustomer mCustomer;

    public static synchronized GBAppUser instance() {
        if (sInstance == null) {
            sInstance = new GBAppUser();
            sInstance.loadFromCache();
        }
        return sInstance;
    }

    private GBAppUser() {
    }

    /** A user id is known. */
    public synchronized boolean isValid() {
        String userId = getUserId();
        return userId != null && !userId.isEmpty();
    }

    /** A user with a shop customer. */
    public synchronized boolean isValidCustomer() {
        return isValid() && mUserJson.optJSONObject("customer") != null;
    }

    public synchronized String getUserId() {
        return mUserJson.isNull("id") ? null : mUserJson.optString("id", null);
    }

    public synchronized String getEmail() {
        return mUserJson.optString("email", "");
    }

    /** The customer of the user (an empty one before any login). */
    public synchronized GBCustomer getCustomer() {
        if (mCustomer == null) {
            mCustomer = new GBCustomer(mUserJson.optJSONObject("customer"), getEmail(), mUserJson.optString("phone", ""));
        }
        return mCustomer;
    }

    /** Adds a saved address (the address JSON the API returned) to the customer. */
    public synchronized void addAddress(JSONObject addressJson) {
        if (addressJson == null) {
            return;
        }
        try {
            JSONObject customer = getOrCreateCustomerJson();
            JSONArray addresses = customer.optJSONArray("addresses");
            if (addresses == null) {
                addresses = new JSONArray();
                customer.put("addresses", addresses);
            }
            addresses.put(addressJson);
            if ((customer.isNull("default_shipping_address") || customer.optString("default_shipping_address", "").isEmpty()) && addressJson.has("id")) {
                customer.put("default_shipping_address", addressJson.opt("id"));
            }
        } catch (Exception e) {
            GBLog.e(TAG, "impossible to add the address", e);
        }
        rebuildCustomer();
    }

    /**
     * Removes a saved address. With updateDefault, a removed default address gives way to the
     * first one left (or none).
     */
    public synchronized void removeAddress(String addressId, boolean updateDefault) {
        JSONObject customer = mUserJson.optJSONObject("customer");
        if (customer == null || addressId == null) {
            return;
        }
        try {
            JSONArray addresses = customer.optJSONArray("addresses");
            JSONArray kept = new JSONArray();
            if (addresses != null) {
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject address = addresses.optJSONObject(i);
                    if (address != null && !addressId.equalsIgnoreCase(address.optString("id"))) {
                        kept.put(address);
                    }
                }
            }
            customer.put("addresses", kept);
            if (updateDefault && addressId.equalsIgnoreCase(customer.optString("default_shipping_address", ""))) {
                customer.put("default_shipping_address", kept.length() > 0 ? kept.optJSONObject(0).opt("id") : "");
            }
        } catch (Exception e) {
            GBLog.e(TAG, "impossible to remove the address", e);
        }
        rebuildCustomer();
    }

    /** Forgets the user, here and in the preferences. */
    public synchronized void resetUser() {
        mUserJson = new JSONObject();
        mCustomer = null;
        saveToCache();
    }

    // region used by the user manager
    /** Replaces the user by the user JSON of the API. */
    synchronized void setUserWithJson(JSONObject userJson) {
        mUserJson = userJson != null ? copy(userJson) : new JSONObject();
        mUserJson.remove("token");
        rebuildCustomer();
    }

    /** Replaces the customer by the customer JSON of the API. */
    synchronized void setCustomerWithJson(JSONObject customerJson) {
        if (customerJson == null) {
            return;
        }
        try {
            JSONObject customer = copy(customerJson);
            customer.remove("token");
            mUserJson.put("customer", customer);
        } catch (Exception e) {
            GBLog.e(TAG, "impossible to update the customer", e);
        }
        rebuildCustomer();
    }

    synchronized void saveToCache() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(KEY_USER, mUserJson.toString()).apply();
        }
    }
    // endregion

    private void loadFromCache() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            try {
                mUserJson = new JSONObject(preferences.getString(KEY_USER, "{}"));
            } catch (Exception e) {
                mUserJson = new JSONObject();
            }
        }
        mCustomer = null;
    }

    private JSONObject getOrCreateCustomerJson() throws Exception {
        JSONObject customer = mUserJson.optJSONObject("customer");
        if (customer == null) {
            customer = new JSONObject();
            mUserJson.put("customer", customer);
        }
        return customer;
    }

    /** A new customer object, so that screens comparing snapshots see the change. */
    private void rebuildCustomer() {
        GBCustomerStripeData stripeData = mCustomer != null ? mCustomer.getStripeData() : null;
        mCustomer = new GBCustomer(mUserJson.optJSONObject("customer"), getEmail(), mUserJson.optString("phone", ""));
        mCustomer.setStripeData(stripeData);
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (Exception e) {
            return new JSONObject();
        }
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
