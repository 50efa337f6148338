package com.obvizo.v2.commerce.module.payment.googlepay.interfaces;

import android.content.Context;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;

/**
 * Interface of the Google Pay payment module bridge, reached through GBPaymentGPayModuleManager.
 */
public interface IPaymentGPayModuleInterface {

    void executePayment(Context context, String orderId, CommerceAPIManagerListener listener, boolean isOneClick);
}
