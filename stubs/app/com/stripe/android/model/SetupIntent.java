// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.SetupIntent. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** A setup intent (saving a card) as the stand-in reports it. */
public class SetupIntent implements StripeIntent {

    private final String mClientSecret;
    private final Status mStatus;

    public SetupIntent(String clientSecret, Status status) {
        mClientSecret = clientSecret;
        mStatus = status;
    }

    @Override
    public String getClientSecret() {
        return mClientSecret;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
