/*
 * Confirms Stripe payments for checkout, shows the Stripe payment sheet, and polls the backend
 * until an order's payment succeeds, fails or runs out of retries. initPaymentSheetManager must
 * run before displayPaymentSheet, or the sheet call does nothing. executePayment turns the
 * checkout payment method into confirmation params and starts confirmation from the checkout
 * fragment; the outcome arrives later, not from this call. getPaymentStatus then asks the backend,
 * and it shares a retry counter, a success flag and one Handler across its delayed retries. A
 * non-retry call cancels any pending retries and resets that state.
 */
package com.obvizo.v2.payment.stripe.module

import android.app.Activity
import android.os.Handler
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.stripe.core.data.StripeElementsManager
import com.obvizo.v2.payment.stripe.core.data.StripePaymentAPIManager
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams
import com.stripe.android.model.PaymentMethodCreateParams

/**
 * Internal class to interact with the Stripe payment.
 * This class is an intermediate layer to manage the different Stripe API calls
 * related to the  payment process.
 */
class GBPaymentStripeModuleBridge: IPaymentStripeModuleInterface
{
    // Counts the retries already scheduled. executePayment and non-retry status checks reset it.
    // With MAX_ATTEMPTS at 4, one status check makes at most five API calls: the first call and
    // four retries.
    private var getPaymentStatusAttempts = 0
    // Set once a success has been handled, so a retry that was already posted returns early and
    // the success screen is not started twice.
    private var hasHandledSuccess = false
    private var stripeElementsManager: StripeElementsManager? = null
    // Bound to the looper of the thread that creates the bridge. Every status retry is posted
    // here, so removeCallbacksAndMessages(null) cancels all pending retries.
    private val retryHandler = Handler()

    /**
     * Display error message in the checkout banner
     * @param message
     */
    private fun displayErrorMessage(message: String)
    {
        // Uses the checkout activity's banner id, so the error appears in the checkout banner
        // whatever activity started the status check.
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.getCheckoutBannerId(), BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR))
    }

    /**
     * Display Payment Sheet with a special design and logic in order to collect user's
     * payment information and payment method.
     *
     * @property stripeIntent the stripe intent to generate the payment
     * @property paymentResult the callback to get the payment information after displaying the payment sheet
     */
    override fun displayPaymentSheet(stripeIntent: GBStripePaymentIntent, paymentResult: (GBPaymentResponse.PaymentStatus) -> Unit)
    {
        val paymentServicesInfo = CommerceRepository.getInstance().paymentServices.value
        // If payment service info is not loaded yet, or initPaymentSheetManager has not run,
        // nothing is shown and paymentResult is never called.
        if (paymentServicesInfo != null && stripeElementsManager != null)
        {
            stripeElementsManager?.displayPaymentSheet(stripeIntent.clientSecret, paymentServicesInfo.platformPublicKey, paymentServicesInfo.stripeAccountId, paymentResult)
        }
    }

    override fun executePayment(paymentIntent: GBStripePaymentIntent, paymentMethod: CommerceCheckoutPaymentMethod)
    {
        GBLog.d(TAG, "[STRIPE] executePayment")

        getPaymentStatusAttempts = 0
        val sourceId = paymentMethod.getSourceId()
        val confirmPaymentIntentParams: ConfirmPaymentIntentParams?

        if (Utils.isStringValid(sourceId))
        {
            // A saved payment method id takes priority over raw card details. Both branches
            // confirm against the intent's client secret.
            confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodId(sourceId!!, paymentIntent.clientSecret)
        }
        else if (paymentMethod.card != null)
        {
            val paymentMethodCard: GBCard = paymentMethod.card!!
            // With no saved method, the card fields build a new payment method that Stripe creates
            // during confirmation.
            val cardPaymentMethod = PaymentMethodCreateParams.Card.Builder().setNumber(paymentMethodCard.number)
                .setCvc(paymentMethodCard.cvc)
                .setExpiryMonth(paymentMethodCard.exp_month)
                .setExpiryYear(paymentMethodCard.exp_year)
                .build()

            val paymentMethodCreateParams: PaymentMethodCreateParams = PaymentMethodCreateParams.create(cardPaymentMethod)
            confirmPaymentIntentParams = ConfirmPaymentIntentParams.createWithPaymentMethodCreateParams(paymentMethodCreateParams, paymentIntent.clientSecret)

        }
        else
        {
            // With neither a source id nor a card there is nothing to confirm, so every later step
            // is skipped and no request is sent.
            confirmPaymentIntentParams = null
        }

        if (paymentMethod.saveCreditCard && confirmPaymentIntentParams != null)
        {
            // OnSession asks Stripe to keep the payment method for future use while the customer
            // is present. It is set only when the user chose to save the card.
            confirmPaymentIntentParams.setupFutureUsage = ConfirmPaymentIntentParams.SetupFutureUsage.OnSession
        }

        if(confirmPaymentIntentParams != null)
        {
            GBLog.d(TAG, "[STRIPE] executePayment - confirmPaymentIntentParams not null")

            (GBApplication.getForegroundActivity() as? CommerceCheckoutActivity)?.let {
                // Confirmation is launched from this fragment. If the foreground activity is not
                // the checkout, or it has no fragment, the payment is silently not confirmed.
                val fragment: Fragment? = it.checkoutFragment

                if (fragment != null)
                {
                    CommerceRepository.getInstance().paymentServices.value?.let { info ->
                        GBLog.d(TAG, "[STRIPE] executePayment - init strip obj")
                        // Built with the platform key and the account id, so the confirmation
                        // targets that account.
                        val stripe = Stripe(GBApplication.getAppContext(), info.platformPublicKey, info.stripeAccountId)

                        // Sets the SDK's global configuration to the same key and account as the
                        // Stripe instance above.
                        PaymentConfiguration.init(GBApplication.getAppContext(), info.platformPublicKey, info.stripeAccountId)

                        GBLog.d(TAG, "[STRIPE] executePayment - stripe.confirmPayment")
                        stripe.confirmPayment(fragment, confirmPaymentIntentParams)
                        GBLog.d(TAG, "[STRIPE] executePayment - after stripe.confirmPayment")

                        // confirmPayment returns at once, and the result is delivered later
                        // through the fragment.
                        GBLog.i(TAG, "[STRIPE] Payment intent created, waiting for Stripe API response")
                    }
                }
            }
        }
    }

    /**
     * Generate automatically the payment intent, placing the neccessary request
     */
    override fun generateAutomaticPaymentIntent(orderId: String, sectionId: String, override: String?, apiResponse: (CommerceAPIResponse) -> Unit)
    {
        // Delegates the request. apiResponse is invoked by StripePaymentAPIManager, not by this
        // bridge.
        StripePaymentAPIManager.getAutomaticPaymentIntent(orderId, sectionId, override, apiResponse)
    }

    // Returns null only when the outcome is SUCCEEDED. Otherwise a known error code picks a
    // specific text: "card_declined" gives the card-declined message and "authentication_required"
    // the auth-required one. No error, a blank code or an unlisted code falls back to the generic
    // payment-failed text.
    override fun getPaymentPaymentIntentResultFailureMessage(paymentIntentResult: PaymentIntentResult): String?
    {
        val status = paymentIntentResult.outcome

        if (status != StripeIntentResult.Outcome.SUCCEEDED) {
            paymentIntentResult.intent.lastPaymentError?.let {
                if(Utils.isStringValid(paymentIntentResult.intent.lastPaymentError?.code))
                {
                    when(paymentIntentResult.intent.lastPaymentError?.code)
                    {
                        "card_decline_rate_limit_exceeded" -> return Languages.getShopErrorPaymentCardDeclined()
                        "authentication_required" -> return Languages.getShopErrorPaymentAuthRequired()
                        "card_declined" -> return Languages.getShopErrorPaymentCardDeclined()
                        "payment_method_provider_decline" -> return Languages.getShopErrorPaymentCardDeclined()
                        "payment_method_provider_timeout" -> return Languages.getShopErrorPaymentCardDeclined()
                        "payment_intent_authentication_failure" -> return Languages.getShopErrorPaymentAuthFailed()
                    }
                }
            }

            return Languages.getShopErrorPaymentFailed()
        }

        return null
    }

    /**
     * Get Payment Status Call
     * Call the Stripe API to check if the payment is successfully executed
     */
    override fun getPaymentStatus(currentActivity: Activity, viewModel: CommerceCheckoutViewModel, sectionId: String, orderId: String, showErrorMessage: Boolean, isRetry: Boolean)
    {
        if (!isRetry)
        {
            // A fresh check drops retries still queued from an earlier check, so two polling loops
            // never run for the same bridge.
            retryHandler.removeCallbacksAndMessages(null)
            getPaymentStatusAttempts = 0
            hasHandledSuccess = false
        }

        // Stops a queued retry from querying again once success has been handled.
        if (hasHandledSuccess)
        {
            return
        }

        StripePaymentAPIManager.getPaymentStatus(orderId)
        { response ->
            if(response != null && response.isSuccess && (response.getDataResponse() as GBPaymentResponse).status == GBPaymentResponse.PaymentStatus.SUCCESS)
            {
                // The add-payment-info stat is tracked only when the user chose to save the card.
                if (viewModel.mPaymentMethodLiveData.value?.saveCreditCard!!)
                {
                    StatsManager.getInstance().getCommerceStatsManager().trackAddPaymentInfo()
                }

                viewModel.setIsPayingLoading(false)

                // Passes the confirmed payment response to the success screen, then finishes the
                // current activity so the user cannot go back to the paid checkout.
                CommercePaymentSuccessActivity.startActivity(currentActivity, sectionId, response.getDataResponse() as GBPaymentResponse, GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
                currentActivity.finish()

                // Set after navigating, which blocks any retry that was posted earlier.
                hasHandledSuccess = true
            }
            else if (response != null && response.getDataResponse() != null && (response.getDataResponse() as GBPaymentResponse?)!!.status == GBPaymentResponse.PaymentStatus.FAILED)
            {
                // A backend-supplied language key takes precedence and is shown even when
                // showErrorMessage is false. If the key does not resolve, the generic failure text
                // is used.
                if (response.hasErrorData() && Utils.isStringValid(response.errorResponse.errorLanguageVar))
                {
                    displayErrorMessage(Languages.getLanguageString(response.errorResponse.errorLanguageVar, Languages.getShopErrorPaymentFailed()))
                }
                else if (showErrorMessage)
                {
                    displayErrorMessage(Languages.getShopErrorPaymentFailed())
                }

                // A FAILED status ends the loop at once, and no retry is scheduled.
                viewModel.setIsPayingLoading(false)
            }
            else if (getPaymentStatusAttempts < MAX_ATTEMPTS)
            {
                // Any other case is retried after DELAY_PER_ATTEMPT. That covers a null response,
                // a pending status or a failed request without FAILED data. Retries are 2000 ms
                // apart, so the last of four retries starts about 8 s after the first reply, plus
                // network time.
                getPaymentStatusAttempts++

                retryHandler.postDelayed( {
                    getPaymentStatus(currentActivity, viewModel, sectionId, orderId, showErrorMessage, true)
                }, DELAY_PER_ATTEMPT)
            }
            else
            {
                // Once retries are exhausted, the loading state is cleared. The generic error is
                // shown only if the caller asked for it.
                viewModel.setIsPayingLoading(false)
                if (showErrorMessage)
                {
                    displayErrorMessage(Languages.getShopErrorPaymentFailed())
                }
            }
        }
    }

    override fun initPaymentSheetManager(activity: ComponentActivity)
    {
        // Replaces any earlier manager. The activity passed here hosts the sheet that
        // displayPaymentSheet opens.
        stripeElementsManager = StripeElementsManager(activity)
    }

    companion object {
        private val TAG = GBPaymentStripeModuleBridge::class.java.simpleName

        /**
         * Number of delayed retries allowed after the first status request.
         */
        private val MAX_ATTEMPTS = 4
        /**
         * Delay in milliseconds before each status retry.
         */
        private val DELAY_PER_ATTEMPT = 2000L
    }
}
