// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.ConfirmSetupIntentParams. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** What to confirm a setup intent (saving a card) with. */
public class ConfirmSetupIntentParams {

    private final String mClientSecret;
    private final PaymentMethodCreateParams mPaymentMethodCreateParams;

    private ConfirmSetupIntentParams(String clientSecret, PaymentMethodCreateParams params) {
        mClientSecret = clientSecret;
        mPaymentMethodCreateParams = params;
    }

    public static ConfirmSetupIntentParams create(PaymentMethodCreateParams params, String clientSecret) {
        return new ConfirmSetupIntentParams(clientSecret, params);
    }

    public String getClientSecret() {
        return mClientSecret;
    }
}
