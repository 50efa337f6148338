package com.obvizo.v2.commerce.module.payment.stripe.interfaces

import android.app.Activity
import androidx.activity.ComponentActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.stripe.android.PaymentIntentResult

interface IPaymentStripeModuleInterface {
    /**
     * Handles the payment programatically.
     */
    fun executePayment(paymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod?)

    /**
     * isCheckoutStatus has a default, so callers may pass only the first five arguments.
     */
    fun getPaymentStatus(activity: Activity, model: CommerceCheckoutViewModel, paymentIntent: String?, cardId: String?, isAddCard: Boolean, isCheckoutStatus: Boolean = false)

    fun displayPaymentSheet(paramsIntent: GBStripePaymentIntent, action: ((String?) -> Unit)?)

    /**
     * The cart amount is passed as a String, not a number; the action gets a Boolean and may be
     * null.
     */
    fun generateAutomaticPaymentIntent(paymentCurrency: String, amountCart: String, shippingId: String?, action: ((Boolean) -> Unit)?)

    /**
     * Returns a non-null String, so callers need no null check.
     */
    fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String

    /**
     * Initializes the payment sheet manager for the given activity
     */
    fun initPaymentSheetManager(activity: ComponentActivity)
}
