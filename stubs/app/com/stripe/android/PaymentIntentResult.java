// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): PaymentIntentResult. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android;

import com.stripe.android.model.PaymentIntent;

public class PaymentIntentResult extends StripeIntentResult<PaymentIntent> {

    public PaymentIntentResult(PaymentIntent intent, int outcome, String failureMessage) {
        super(intent, outcome, failureMessage);
    }
}
