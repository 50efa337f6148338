package com.obvizo.v2.commerce.module.payment.paypal.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

/**
 * Interface of the PayPal payment module bridge, reached through GBPaymentPaypalModuleManager.
 */
public interface IPaymentPaypalModuleInterface {

    /**
     * Creates the PayPal payment of the order; the response holds the authorization URL.
     */
    void executePayment(String orderId, String sectionId, CommerceAPIManagerListener listener);

    /**
     * Confirms the payment once the buyer is back from the PayPal authorization page.
     */
    void postExecutePayment(String orderId, String payerId, String token, CommerceAPIManagerListener listener);
}
