// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): Stripe.
// It answers UNPAID: every confirmation comes back declined ("card_declined") unless a test sets Stripe.paidForTests.
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.SetupIntent
import com.stripe.android.model.StripeIntent

/**
 * Stripe client. No Stripe server is reached: confirmations present nothing and deliver their
 * result to the fragment's onActivityResult, which hands it to onPaymentResult / onSetupResult.
 */
class Stripe(context: Context, private val publishableKey: String?, private val stripeAccountId: String? = null) {

    private val appContext: Context = context.applicationContext ?: context

    /** Confirms a payment intent; the (declined) result reaches fragment.onActivityResult. */
    fun confirmPayment(fragment: Fragment, confirmPaymentIntentParams: ConfirmPaymentIntentParams) {
        deliver(fragment, PAYMENT_REQUEST_CODE, confirmPaymentIntentParams.clientSecret)
    }

    /** Confirms a setup intent (saving a card); the (declined) result reaches fragment.onActivityResult. */
    fun confirmSetupIntent(fragment: Fragment, confirmSetupIntentParams: ConfirmSetupIntentParams) {
        deliver(fragment, SETUP_REQUEST_CODE, confirmSetupIntentParams.clientSecret)
    }

    /** Reads a payment confirmation result; false when the request code is not Stripe's. */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null) {
            return false
        }
        val clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET)
        if (paidForTests) {
            callback.onSuccess(PaymentIntentResult(PaymentIntent(clientSecret, StripeIntent.Status.Succeeded, null),
                StripeIntentResult.Outcome.SUCCEEDED, null))
        } else {
            val error = PaymentIntent.Error(DECLINE_CODE, DECLINE_MESSAGE)
            callback.onSuccess(PaymentIntentResult(PaymentIntent(clientSecret, StripeIntent.Status.RequiresPaymentMethod, error),
                StripeIntentResult.Outcome.FAILED, DECLINE_MESSAGE))
        }
        return true
    }

    /** Reads a setup confirmation result; false when the request code is not Stripe's. */
    fun onSetupResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<SetupIntentResult>): Boolean {
        if (requestCode != SETUP_REQUEST_CODE || data == null) {
            return false
        }
        val clientSecret = data.getStringExtra(EXTRA_CLIENT_SECRET)
        if (paidForTests) {
            callback.onSuccess(SetupIntentResult(SetupIntent(clientSecret, StripeIntent.Status.Succeeded),
                StripeIntentResult.Outcome.SUCCEEDED, null))
        } else {
            callback.onSuccess(SetupIntentResult(SetupIntent(clientSecret, StripeIntent.Status.RequiresPaymentMethod),
                StripeIntentResult.Outcome.FAILED, DECLINE_MESSAGE))
        }
        return true
    }

    /**
     * Retrieves a payment intent. The stand-in knows no intents: it reports the intent as waiting
     * for a payment method (neither canceled nor paid).
     */
    fun retrievePaymentIntent(clientSecret: String, stripeAccountId: String?, callback: ApiResultCallback<PaymentIntent>) {
        mainHandler.post {
            if (publishableKey.isNullOrEmpty()) {
                callback.onError(IllegalStateException("Stripe publishable key missing"))
            } else {
                callback.onSuccess(PaymentIntent(clientSecret, StripeIntent.Status.RequiresPaymentMethod, null))
            }
        }
    }

    private fun deliver(fragment: Fragment, requestCode: Int, clientSecret: String?) {
        val data = Intent().putExtra(EXTRA_CLIENT_SECRET, clientSecret)
        mainHandler.post {
            if (fragment.isAdded) {
                @Suppress("DEPRECATION")
                fragment.onActivityResult(requestCode, Activity.RESULT_OK, data)
            }
        }
    }

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        const val SETUP_REQUEST_CODE = 50001

        private const val EXTRA_CLIENT_SECRET = "stripe_client_secret"
        private const val DECLINE_CODE = "card_declined"
        private const val DECLINE_MESSAGE = "Your card was declined."

        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The single paid switch of the billing stand-in. Set only by tests: while false (always in
         * the app) every payment, setup and payment sheet is declined or fails.
         */
        @JvmField
        @Volatile
        var paidForTests: Boolean = false
    }
}
