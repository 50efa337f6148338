/*
 * Shows a transparent loading screen while it completes a MercadoPago payment described by a
 * callback URL. onCreate reads the URL's query parameters and displays a checkout loading
 * fragment. For an approved or pending collection it calls executeMercadoPagoPayment, whose
 * callback publishes a MercadoPagoPaymentResponse through MercadoPagoRepositoryData and then
 * closes the activity. onStart and onStop keep the shared activity counter and stats tracking in
 * step.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.payment.mercadopago.R
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

class MercadoPagoPaymentLoadingCallbackActivity : GBNavbarActivity() {

    companion object {
        private val TAG = MercadoPagoPaymentLoadingCallbackActivity::class.java.simpleName

        private const val COLLECTION_STATUS_APPROVED = "approved"
        private const val COLLECTION_STATUS_PENDING = "pending"

        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"

        /**
         * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
         * is not an Activity, so the flag lets any context launch this screen.
         */
        fun startActivity(context: Context, callbackUrl: String) {
            val intent = Intent(context, MercadoPagoPaymentLoadingCallbackActivity::class.java)
            intent.putExtra(EXTRA_CALLBACK_URL, callbackUrl)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    fun executeMercadoPagoPayment(
        orderId: String, collectionId: String, collectionSatus: String,
        paymentType: String, preferenceId: String
    ) {
        MercadoPagoAPIManager.postMercadoPagoExecutePayment(
            orderId,
            collectionId,
            collectionSatus,
            paymentType,
            preferenceId
        ) { responseApi ->
            val response: MercadoPagoPaymentResponse = MercadoPagoPaymentResponse()
            // Short-circuit evaluation means the cast to GBPaymentResponse runs only when
            // isSuccess is true; both SUCCESS and OFFLINEPAYMENT count as a paid order, and every
            // other status becomes an error.
            if (responseApi.isSuccess && ((responseApi.dataResponse as GBPaymentResponse).status
                        === GBPaymentResponse.PaymentStatus.SUCCESS || (responseApi
                    .dataResponse as GBPaymentResponse).status
                        === GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT)
            ) {
                response.setPaymentResponse(responseApi)
            } else {
                // Uses the server's language key when the error data carries a valid one and the
                // generic payment-failed text otherwise; that generic text is also passed as the
                // lookup's second argument.
                response.setErrorMessage(if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse.errorLanguageVar)) Languages.getLanguageString(
                    responseApi.errorResponse.errorLanguageVar,
                    Languages.getShopErrorPaymentFailed()
                ) else Languages.getShopErrorPaymentFailed())
            }
            // The result is posted before finish() so it is already queued for observers when the
            // screen closes; postValue is needed because this callback runs inside the executor's
            // runnable, not necessarily on the main thread.
            MercadoPagoRepositoryData.setLiveMercadoPagoResponse(response)
            finish()
        }
    }

    /**
     * Back presses are swallowed so the user cannot leave while the execute request is in flight.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutInflater.from(baseContext)
            .inflate(R.layout.mercadopago_payment_loading_callback_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)

        // Every value read below is required: the !! operators throw if the intent has no extras
        // or the callback URL lacks any of the six query parameters.
        val bundle: Bundle = intent.getExtras()!!

        val uri = Uri.parse(bundle.getString(EXTRA_CALLBACK_URL))

        // This id only goes to the loading fragment and its title colour lookup; the payment
        // itself is executed under external_reference.
        val orderId = uri.getQueryParameter("sectionId")!!

        val externalReference = uri.getQueryParameter("external_reference")!!
        val collectionId = uri.getQueryParameter("collection_id")!!
        val collectionStatus = uri.getQueryParameter("collection_status")!!
        val paymentType = uri.getQueryParameter("payment_type")!!
        val preferenceId = uri.getQueryParameter("preference_id")!!

        val isLoading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
        // Nothing in this activity sets the flag back to false.
        isLoading.postValue(true)

        val loadingTitle: String =
            Languages.getCommerceCheckoutPaymentLoading()
        val checkoutLoadingFragment: CommerceCheckoutLoadingDialogFragment = CommerceCheckoutLoadingDialogFragment.newInstance(
            orderId,
            loadingTitle,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                orderId,
                DesignSettings.DesignType.COMMERCE_BAG
            ).getColor(), isLoading
        )
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, checkoutLoadingFragment).commit()

        //When we're back on this activity, we perform the final request to execute the payment and get the response
        if (collectionStatus == COLLECTION_STATUS_APPROVED || collectionStatus == COLLECTION_STATUS_PENDING) {
            executeMercadoPagoPayment(
                externalReference,
                collectionId,
                collectionStatus,
                paymentType,
                preferenceId
            )
        } else {
            // Any other status, for example "rejected", closes the screen with no request and no
            // posted response, so the repository keeps its previous value.
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // The counter rises on every start and falls on every stop; tracking starts only if it is
        // not already running and stops in onStop once the counter reads 0.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }
}
