// Stand-in for Stripe's Android SDK (com.stripe.android, not served; billing): paymentsheet.PaymentSheetResult.
package com.stripe.android.paymentsheet

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}
