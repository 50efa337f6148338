// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): model.PaymentIntent. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android.model;

/** A payment intent as the stand-in reports it. */
public class PaymentIntent implements StripeIntent {

    /** Error of the last payment attempt (code such as "card_declined", and a message). */
    public static class Error {
        private final String mCode;
        private final String mMessage;

        public Error(String code, String message) {
            mCode = code;
            mMessage = message;
        }

        public String getCode() {
            return mCode;
        }

        public String getMessage() {
            return mMessage;
        }
    }

    private final String mClientSecret;
    private final Status mStatus;
    private final Error mLastPaymentError;

    public PaymentIntent(String clientSecret, Status status, Error lastPaymentError) {
        mClientSecret = clientSecret;
        mStatus = status;
        mLastPaymentError = lastPaymentError;
    }

    @Override
    public String getClientSecret() {
        return mClientSecret;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public Error getLastPaymentError() {
        return mLastPaymentError;
    }
}
