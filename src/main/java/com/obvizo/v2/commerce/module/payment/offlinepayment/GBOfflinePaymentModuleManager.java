/*
 * Gives the offline payment module's name and bridge class name to the shared module-manager base
 * class, through one instance created when the class loads.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Utility singleton managing the offline payment module
 */
public final class GBOfflinePaymentModuleManager extends AbsBaseModuleManager{

    public static final GBOfflinePaymentModuleManager INSTANCE = new GBOfflinePaymentModuleManager();

    /**
     * Private, so no other code can construct a second instance directly.
     */
    private GBOfflinePaymentModuleManager(){

    }

    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.offlinepayment.module.GBOfflinePaymentModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBOfflinePaymentModule";
    }
}
