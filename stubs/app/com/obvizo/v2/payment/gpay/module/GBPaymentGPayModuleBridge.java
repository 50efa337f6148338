// Stand-in for the Google Pay payment module (Google Pay is a billing service, not served): its bridge.
// It answers UNPAID: no payment reaches the listener (it is told null), so the checkout shows the payment failed.
package com.obvizo.v2.payment.gpay.module;

import android.content.Context;

import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface;

public class GBPaymentGPayModuleBridge implements IPaymentGPayModuleInterface {

    @Override
    public void executePayment(Context context, String orderId, CommerceAPIManagerListener listener, boolean isOneClick) {
        listener.onRequestResponse(null);
    }
}
