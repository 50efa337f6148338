// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): StripeIntentResult. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android;

import com.stripe.android.model.StripeIntent;

/** Result of confirming a payment or setup intent. */
public abstract class StripeIntentResult<T extends StripeIntent> {

    /** Outcome codes of a confirmation. */
    public static final class Outcome {
        public static final int UNKNOWN = 0;
        public static final int SUCCEEDED = 1;
        public static final int FAILED = 2;
        public static final int CANCELED = 3;
        public static final int TIMEDOUT = 4;

        private Outcome() {
        }
    }

    private final T mIntent;
    private final int mOutcome;
    private final String mFailureMessage;

    protected StripeIntentResult(T intent, int outcome, String failureMessage) {
        mIntent = intent;
        mOutcome = outcome;
        mFailureMessage = failureMessage;
    }

    public T getIntent() {
        return mIntent;
    }

    public int getOutcome() {
        return mOutcome;
    }

    /** Message of a failed confirmation, null when it succeeded. */
    public String getFailureMessage() {
        return mFailureMessage;
    }
}
