/*
 * Gives the Mercado Pago module's name and bridge class name to the shared module-manager base
 * class, through one instance created when the class loads.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago;

import com.obvizo.v2.modules.AbsBaseModuleManager;

/**
 * Utility singleton managing the mercado pago module
 */
public final class GBPaymentMercadoPagoModuleManager extends AbsBaseModuleManager {

    /**
     * Built during class initialization, so it exists before first use and needs no null check.
     */
    public static final GBPaymentMercadoPagoModuleManager INSTANCE = new GBPaymentMercadoPagoModuleManager();

    private GBPaymentMercadoPagoModuleManager() {

    }
    @Override
    protected String getBridgeClassName() {
        return "com.obvizo.v2.payment.mercadopago.module.GBPaymentMercadoPagoModuleBridge";
    }

    @Override
    protected String getModuleName() {
        return "GBPaymentMercadoPagoModule";
    }
}
