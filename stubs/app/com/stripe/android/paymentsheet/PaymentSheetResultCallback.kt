// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): paymentsheet.PaymentSheetResultCallback.
package com.stripe.android.paymentsheet

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
