package com.obvizo.v2.core.geopush;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the push API (https://api.vendor.example/pushapi): the headers that identify the
 * app and the device, and the device push token.
 */
public final class PushAPIUtils {

    public static final String PUSH_API_BASE_URL = "https://api.vendor.example/pushapi";

    private PushAPIUtils() {
    }

    /**
     * X-Webzine-Id (the app id), X-Device-Id (StatsManager.getDeviceUdid) and, when the device
     * has one, X-Device-Token (its push token).
     */
    public static Map<String, String> getAuthHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Webzine-Id", Settings.getWebzineid());
        headers.put("X-Device-Id", StatsManager.getDeviceUdid());
        String token = getDeviceToken();
        if (!token.isEmpty()) {
            headers.put("X-Device-Token", token);
        }
        return headers;
    }

    /**
     * The push token of the device ("deviceToken" of the stats preferences), "" when none.
     */
    public static String getDeviceToken() {
        SharedPreferences preferences = GBApplication.getAppContext().getSharedPreferences(
                GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getString("deviceToken", "");
    }
}
