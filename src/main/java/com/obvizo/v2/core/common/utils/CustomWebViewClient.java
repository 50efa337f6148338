package com.obvizo.v2.core.common.utils;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client of the app pages. Once a page is loaded, the JavaScript bridges the page may
 * use (getJavascriptInterfaceNames) are announced to it by a "gbBridgesReady" event listing
 * them.
 */
public class CustomWebViewClient extends WebViewClient {

    /**
     * Names of the JavaScript interfaces added to the web view; none by default.
     */
    protected String[] getJavascriptInterfaceNames() {
        return new String[0];
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String[] names = getJavascriptInterfaceNames();
        if (view == null || names == null || names.length == 0) {
            return;
        }
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                list.append(',');
            }
            list.append('\'').append(names[i]).append('\'');
        }
        list.append(']');
        view.evaluateJavascript("(function(){try{document.dispatchEvent(new CustomEvent('gbBridgesReady',{detail:" + list
                + "}));}catch(e){}})();", null);
    }

    /** Forgets the session cookies of the pages (on a logout page). */
    protected void removeSessionCookies(WebView view) {
        CookieManager.getInstance().removeSessionCookies(null);
    }
}
