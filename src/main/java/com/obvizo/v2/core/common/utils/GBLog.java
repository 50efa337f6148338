package com.obvizo.v2.core.common.utils;

import android.util.Log;

/**
 * Log helper of the app: writes through android.util.Log. A null tag or message is written as
 * "null" instead of failing.
 */
public final class GBLog {

    private GBLog() {
    }

    public static void v(String tag, String message) {
        Log.v(String.valueOf(tag), String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(String.valueOf(tag), String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(String.valueOf(tag), String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(String.valueOf(tag), String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(String.valueOf(tag), String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(String.valueOf(tag), String.valueOf(message), throwable);
    }
}
