// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.StripeIntent. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** A payment or setup intent. */
public interface StripeIntent {

    enum Status {
        Canceled,
        Processing,
        RequiresAction,
        RequiresConfirmation,
        RequiresPaymentMethod,
        Succeeded,
        RequiresCapture
    }

    String getClientSecret();

    Status getStatus();
}
