// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): PaymentConfiguration.
package com.stripe.android

import android.content.Context

/** Publishable key and connected account used by Stripe components. */
class PaymentConfiguration private constructor(val publishableKey: String, val stripeAccountId: String?) {

    companion object {
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String, stripeAccountId: String? = null) {
            instance = PaymentConfiguration(publishableKey, stripeAccountId)
        }

        fun getInstance(context: Context): PaymentConfiguration =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}
