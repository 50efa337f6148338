// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.ConfirmPaymentIntentParams. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** What to confirm a payment intent with: a saved payment method id or a new card. */
public class ConfirmPaymentIntentParams {

    public enum SetupFutureUsage {
        OnSession,
        OffSession
    }

    private final String mClientSecret;
    private final String mPaymentMethodId;
    private final PaymentMethodCreateParams mPaymentMethodCreateParams;
    private SetupFutureUsage mSetupFutureUsage;

    private ConfirmPaymentIntentParams(String clientSecret, String paymentMethodId,
                                       PaymentMethodCreateParams paymentMethodCreateParams) {
        mClientSecret = clientSecret;
        mPaymentMethodId = paymentMethodId;
        mPaymentMethodCreateParams = paymentMethodCreateParams;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret, paymentMethodId, null);
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(PaymentMethodCreateParams params,
                                                                                 String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret, null, params);
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public SetupFutureUsage getSetupFutureUsage() {
        return mSetupFutureUsage;
    }

    public void setSetupFutureUsage(SetupFutureUsage setupFutureUsage) {
        mSetupFutureUsage = setupFutureUsage;
    }
}
