/*
 * Connects the PayPal module interface to the PayPal payment API manager. executePayment asks the
 * manager to pay an order. When the response arrives, it records the start of a PayPal payment
 * flow on the regular checkout path and then passes the response on. postExecutePayment forwards
 * its three identifiers and the listener unchanged to the manager.
 */
package com.obvizo.v2.payment.paypal.module;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.paypal.core.data.PaypalPaymentAPIManager;

public class GBPaymentPaypalModuleBridge implements IPaymentPaypalModuleInterface {

    private final static String TAG = GBPaymentPaypalModuleBridge.class.getSimpleName();

    @Override
    public void executePayment(String orderId, String email, final CommerceAPIManagerListener listener) {
        PaypalPaymentAPIManager.INSTANCE.payOrderPaypal(orderId, email, new CommerceAPIManagerListener() {
            @Override
            public void onRequestResponse(CommerceAPIResponse response) {
                // This is recorded for every response, successful or not, because the response is
                // never inspected before the call.
                CommerceRepository
                        .getInstance()
                        .getBagRepository()
                        .registStartPaymentFlow(
                                StatsManager.PaymentMethod.PAYPAL,
                                StatsManager.CheckoutPath.REGULAR
                        );
                // The caller's listener runs only after the stats call has returned.
                listener.onRequestResponse(response);
            }
        });
    }

    @Override
    public void postExecutePayment(String paypalOrderSandboxServerId, String intent, String paypalOrderSandboxPaypalId, CommerceAPIManagerListener listener) {
        PaypalPaymentAPIManager.INSTANCE.postPaypalExecutePayment(paypalOrderSandboxServerId, intent, paypalOrderSandboxPaypalId, listener);
    }
}
