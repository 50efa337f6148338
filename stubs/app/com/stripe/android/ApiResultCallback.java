// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): ApiResultCallback. Answers UNPAID unless Stripe.paidForTests is set by a test.
package com.stripe.android;

/** Result of an asynchronous Stripe call. */
public interface ApiResultCallback<R> {

    void onSuccess(R result);

    void onError(Exception e);
}
