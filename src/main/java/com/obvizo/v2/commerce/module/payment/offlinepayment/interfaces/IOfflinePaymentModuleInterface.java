/*
 * Declares one offline payment call that takes an order id and a result listener.
 */
package com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

public interface IOfflinePaymentModuleInterface {

    void executePayment(String orderId, CommerceAPIManagerListener listener);

}
