/*
 * Mutable holder that pairs an error message with a commerce API response for a Mercado Pago
 * payment; both fields start null and change only through the setters.
 */
package com.obvizo.v2.commerce.module.payment.mercadopago.data;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;

public final class MercadoPagoPaymentResponse {

    private String errorMessage;
    private CommerceAPIResponse paymentResponse;

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final CommerceAPIResponse getPaymentResponse() {
        return paymentResponse;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final void setPaymentResponse(CommerceAPIResponse paymentResponse) {
        this.paymentResponse = paymentResponse;
    }
}
