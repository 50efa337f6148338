package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;

/**
 * Callback that receives the payment services available for the shop.
 */
public interface PaymentServicesInfosListener {
    public void onPaymentServicesInfos(GBPaymentServicesInfo paymentServicesInfo);
}
