/*
 * Supplies the PayPal module's name and bridge class name to the shared module-manager base class,
 * and hands out one lazily created instance through getInstance.
 */
package com.obvizo.v2.commerce.module.payment.paypal;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Utility singleton managing the paypal module
 */
public class GBPaymentPaypalModuleManager extends AbsBaseModuleManager {
    
    // Singleton instance //
    private static GBPaymentPaypalModuleManager instance;
    
    // Methods //
    public static final GBPaymentPaypalModuleManager getInstance() {
        // The first call creates the object, and each call after that gets the stored one.
        if (instance == null) {
            instance = new GBPaymentPaypalModuleManager();
        }
        return instance;
    }

    /**
     * Return the module name
     * @return name
     */
    @Override
    protected String getModuleName() {
        return "GBPaymentPaypalModule";
    }
    
    @Override
    protected String getBridgeClassName() {
        // Written as a string, so a move or rename of the bridge class is not checked at compile
        // time.
        return "com.obvizo.v2.payment.paypal.module.GBPaymentPaypalModuleBridge";
    }
    
}
