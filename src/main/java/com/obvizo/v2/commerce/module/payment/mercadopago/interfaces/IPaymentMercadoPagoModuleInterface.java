/*
 * Declares the calls a Mercado Pago module exposes: a setup call, a payment request that reports
 * through a commerce API listener, and a LiveData of payment responses to observe.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.interfaces;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

public interface IPaymentMercadoPagoModuleInterface {

    void initModule();

    void executePayment(Context context, String orderId, String paymentToken, CommerceAPIManagerListener listener);

    /**
     * Returns the LiveData of the MercadoPago payment responses.
     */
    LiveData<com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse> getGetLiveMercadoPagoResponse();
}
