/*
 * Supplies the sandbox payment module's name and bridge class name to the shared module-manager
 * base class, and returns one lazily created instance from getInstance.
 */
package com.obvizo.v2.commerce.module.payment.sandbox;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Utility singleton managing the sandbox module
 */
public class GBPaymentSandboxModuleManager extends AbsBaseModuleManager {
    
    // Singleton instance //
    private static GBPaymentSandboxModuleManager instance;
    
    // Methods //
    public static final GBPaymentSandboxModuleManager getInstance() {
        // Creates the instance on first use; later calls skip this and return the stored
        // reference.
        if (instance == null) {
            instance = new GBPaymentSandboxModuleManager();
        }
        return instance;
    }

    /**
     * Return the module name
     * @return name
     */
    @Override
    protected String getModuleName() {
        return "GBPaymentSandboxModule";
    }

    @Override
    protected String getBridgeClassName() {
        // Held only as text, so a change to the bridge class's package or name must be copied here
        // by hand.
        return "com.obvizo.v2.payment.sandbox.module.GBPaymentSandboxModuleBridge";
    }
    
}
