/*
 * Supplies the GPay module's name and bridge class name to the shared module-manager base class,
 * and hands out one lazily created instance through getInstance.
 */
package com.obvizo.v2.commerce.module.payment.googlepay;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Utility singleton managing the GPay module
 */
public class GBPaymentGPayModuleManager extends AbsBaseModuleManager {
    
    // Singleton instance //
    private static GBPaymentGPayModuleManager instance;
    
    // Methods //
    public static final GBPaymentGPayModuleManager getInstance() {
        // The instance is built on the first call, and later calls return that stored object.
        if (instance == null) {
            instance = new GBPaymentGPayModuleManager();
        }
        return instance;
    }

    /**
     * Return the module name
     * @return name
     */
    @Override
    protected String getModuleName() {
        return "GBPaymentGPayModule";
    }
    
    @Override
    protected String getBridgeClassName() {
        // The fully qualified class name is plain text, so the compiler will not catch a rename of
        // that class.
        return "com.obvizo.v2.payment.gpay.module.GBPaymentGPayModuleBridge";
    }
    
}
