// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): paymentsheet.PaymentSheet.
// It presents nothing and reports Failed (declined) unless a test sets Stripe.paidForTests.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import com.stripe.android.Stripe

class PaymentSheet(private val activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {

    class Configuration(val merchantDisplayName: String)

    /** Reports the outcome to the callback on the main thread; no sheet is shown. */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        Handler(Looper.getMainLooper()).post {
            val result = if (Stripe.paidForTests) PaymentSheetResult.Completed
                else PaymentSheetResult.Failed(IllegalStateException("Your card was declined."))
            callback.onPaymentSheetResult(result)
        }
    }
}
