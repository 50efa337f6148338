package com.obvizo.v2.commerce.module.payment.sandbox.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

/**
 * Interface of the sandbox ("fake") payment module bridge, reached through GBPaymentSandboxModuleManager.
 */
public interface IPaymentSandboxModuleInterface {

    void executePayment(String orderId, CommerceAPIManagerListener listener);
}
