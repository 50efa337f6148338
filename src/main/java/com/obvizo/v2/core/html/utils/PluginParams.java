package com.obvizo.v2.core.html.utils;

/**
 * What the JavaScript bridge of a PluginWebView may do for its page.
 */
public class PluginParams {

    private boolean mAllMethodsAccess = false;

    /**
     * When true, the page may call every method of the bridge.
     */
    public void setAllMethodsAccess(boolean allMethodsAccess) {
        mAllMethodsAccess = allMethodsAccess;
    }

    public boolean isAllMethodsAccess() {
        return mAllMethodsAccess;
    }
}
