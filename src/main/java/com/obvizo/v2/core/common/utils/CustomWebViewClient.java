package com.obvizo.v2.core.common.utils;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Web view client of the app pages. */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Names of the JavaScript interfaces the screen adds to its web view; none by default.
     */
    protected String[] getJavascriptInterfaceNames() {
        return new String[0];
    }

    /** Forgets the session cookies of the pages (on a logout page). */
    protected void removeSessionCookies(WebView view) {
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
