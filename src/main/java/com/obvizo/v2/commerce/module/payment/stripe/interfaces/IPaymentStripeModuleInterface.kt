package com.obvizo.v2.commerce.module.payment.stripe.interfaces

import android.app.Activity
import androidx.activity.ComponentActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.stripe.android.PaymentIntentResult

interface IPaymentStripeModuleInterface {
    /**
     * Handles the payment programatically.
     */
    fun executePayment(paymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod)

    /**
     * isRetry has a default, so callers may pass only the first five arguments.
     */
    fun getPaymentStatus(activity: Activity, model: CommerceCheckoutViewModel, sectionId: String, orderId: String, showErrorMessage: Boolean, isRetry: Boolean = false)

    fun displayPaymentSheet(paramsIntent: GBStripePaymentIntent, action: (GBPaymentResponse.PaymentStatus) -> Unit)

    /**
     * The action gets the API response holding the GBStripePaymentIntent of the order.
     */
    fun generateAutomaticPaymentIntent(orderId: String, sectionId: String, userId: String?, action: (CommerceAPIResponse) -> Unit)

    /**
     * Returns null for a succeeded outcome, otherwise a user-facing message.
     */
    fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String?

    /**
     * Initializes the payment sheet manager for the given activity
     */
    fun initPaymentSheetManager(activity: ComponentActivity)
}
