// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): SetupIntentResult. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android;

import com.stripe.android.model.SetupIntent;

public class SetupIntentResult extends StripeIntentResult<SetupIntent> {

    public SetupIntentResult(SetupIntent intent, int outcome, String failureMessage) {
        super(intent, outcome, failureMessage);
    }
}
