/*
 * Connects the sandbox payment module interface to the sandbox payment API manager. executePayment
 * asks the manager to pay an order. When the response arrives, it records a payment flow start
 * under the TEST payment method and the regular checkout path, then hands the response to the
 * caller's listener.
 */
package com.obvizo.v2.payment.sandbox.module;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager;
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.payment.sandbox.core.data.SandboxPaymentAPIManager;

public class GBPaymentSandboxModuleBridge implements IPaymentSandboxModuleInterface {

    private final static String TAG = GBPaymentSandboxModuleManager.class.getSimpleName();

    @Override
    public void executePayment(String orderId, final CommerceAPIManagerListener listener) {
        SandboxPaymentAPIManager.INSTANCE.payOrderSandbox(orderId, new CommerceAPIManagerListener() {
            @Override
            public void onRequestResponse(CommerceAPIResponse response) {
                // This runs for any response, because nothing about the response is checked first.
                CommerceRepository
                        .getInstance()
                        .getBagRepository()
                        .registStartPaymentFlow(
                                StatsManager.PaymentMethod.TEST,
                                StatsManager.CheckoutPath.REGULAR
                        );
                // The caller sees the response only after the stats call has returned.
                listener.onRequestResponse(response);
            }
        });
    }
}
