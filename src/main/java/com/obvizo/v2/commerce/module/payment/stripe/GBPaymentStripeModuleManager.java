/*
 * Supplies the Stripe module's name and bridge class name to the shared module-manager base class,
 * and hands out one lazily created instance through getInstance.
 */
package com.obvizo.v2.commerce.module.payment.stripe;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Utility singleton managing the Stripe module
 */
public class GBPaymentStripeModuleManager extends AbsBaseModuleManager {
    
    // Singleton instance //
    private static GBPaymentStripeModuleManager instance;
    
    // Methods //
    public static final GBPaymentStripeModuleManager getInstance() {
        // The object is made on the first call, and later calls reuse the stored one.
        if (instance == null) {
            instance = new GBPaymentStripeModuleManager();
        }
        return instance;
    }

    /**
     * Return the module name
     * @return name
     */
    @Override
    protected String getModuleName() {
        return "GBPaymentStripeModule";
    }
    
    @Override
    protected String getBridgeClassName() {
        // A string literal, so the compiler does not check that this class name still matches the
        // bridge class.
        return "com.obvizo.v2.payment.stripe.module.GBPaymentStripeModuleBridge";
    }
    
}
