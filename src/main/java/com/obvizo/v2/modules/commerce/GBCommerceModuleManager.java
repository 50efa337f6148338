/*
 * Holds the one manager of the commerce module; the base class loads the bridge class named here
 * and makes its instance on first use.
 */
package com.obvizo.v2.modules.commerce;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/** Reaches the commerce module through its bridge. */
public class GBCommerceModuleManager extends AbsBaseModuleManager {

    private static GBCommerceModuleManager sInstance;

    /**
     * Synchronized, so threads calling at once still share one instance, made on the first call.
     */
    public static synchronized GBCommerceModuleManager getInstance() {
        if (sInstance == null) {
            sInstance = new GBCommerceModuleManager();
        }
        return sInstance;
    }

    private GBCommerceModuleManager() {
    }

    @Override
    protected String getModuleName() {
        return "GBCommerceModule";
    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.commerce.module.GBCommerceModuleBridge";
    }
}
