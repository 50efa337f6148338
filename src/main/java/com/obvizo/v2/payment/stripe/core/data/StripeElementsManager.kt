/*
 * Shows Stripe's PaymentSheet for a payment intent and turns its outcome into a
 * GBPaymentResponse.PaymentStatus for a caller-supplied callback. displayPaymentSheet stores the
 * callback, configures Stripe with the given keys and presents the sheet. Stripe then calls
 * onPaymentSheetResult, which maps the result and invokes the stored callback.
 */
package com.obvizo.v2.payment.stripe.core.data

import androidx.activity.ComponentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback

class StripeElementsManager(private val paymentSheetLauncher: ComponentActivity) : PaymentSheetResultCallback {

    /**
     * The sheet is built when the manager is built, because Stripe requires a PaymentSheet to
     * exist before its activity is started.
     */
    private val paymentSheet = PaymentSheet(paymentSheetLauncher, this)

    /**
     * Only the latest callback is kept, so a second display before a result arrives replaces the
     * first.
     */
    private var paymentResult: ((result: GBPaymentResponse.PaymentStatus) -> Unit)? = null
    fun displayPaymentSheet(paymentIntentClientSecret: String, publishableKey: String, stripeAccountId: String, paymentResult: (result: GBPaymentResponse.PaymentStatus) -> Unit) {
        this.paymentResult = paymentResult
        PaymentConfiguration.init(paymentSheetLauncher, publishableKey, stripeAccountId)

        paymentSheet.presentWithPaymentIntent(
                paymentIntentClientSecret,
                PaymentSheet.Configuration(GBApplication.getAppName())
        )
    }

    /**
     * If no callback has been set, the result is dropped and nothing is reported.
     */
    override fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        when(paymentSheetResult) {
            is PaymentSheetResult.Canceled -> paymentResult?.invoke(GBPaymentResponse.PaymentStatus.CANCELED) ?: return
            is PaymentSheetResult.Failed -> paymentResult?.invoke(GBPaymentResponse.PaymentStatus.FAILED)  ?: return
            is PaymentSheetResult.Completed -> paymentResult?.invoke(GBPaymentResponse.PaymentStatus.SUCCESS)  ?: return
        }
    }
}
