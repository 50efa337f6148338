/*
 * Calls the commerce API for the Stripe payments of an order. Each URL is the commerce base URL
 * plus a payment path whose two %s slots take the webzine id and the order id.
 * getAutomaticPaymentIntent posts a JSON body and passes the response, parsed as a
 * GBStripePaymentIntent, to a lambda. getPaymentStatus sends a GET and passes the response, parsed
 * as a GBPaymentResponse, to a listener. Both run on the GBThreadPoolExecutor and report from
 * inside the runnable, and the object keeps no mutable state between calls.
 */
package com.obvizo.v2.payment.stripe.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object StripePaymentAPIManager {

    private val TAG = StripePaymentAPIManager::class.java.simpleName

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.4/front/payment/"

    private val COMMERCE_PAY_CREDITCARD_ORDER =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/pay/"
    private val COMMERCE_GET_PAYMENT_STATUS =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/cb/getPaymentStatus/"
    private val COMMERCE_PAY_CREDITCARD_ORDER_3D_SECURE =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sca/cb/pay/"

    private val COMMERCE_AUTOMATIC_PAYMENT_INTENT =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/automatic/pay/"

    /**
     * With webzine id W and order "42", this returns the base URL plus
     * "/commerceapi/v1.4/front/payment/W/order/42/automatic/pay/". String.format writes a null id
     * as "null".
     */
    private fun getAutomaticPaymentUrl(orderID: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(
                    COMMERCE_AUTOMATIC_PAYMENT_INTENT,
                    Settings.getWebzineid(),
                    orderID
                )
    }

    /**
     * Builds the same kind of URL as the automatic one, but the path ends in
     * "/cb/getPaymentStatus/".
     */
    private fun getPaymentStatusURL(orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(
            COMMERCE_GET_PAYMENT_STATUS,
            Settings.getWebzineid(),
            orderId
        )
    }

    /**
     * apiResponse is invoked once with whatever handleAPIResponse returns. No branch here
     * separates success from failure, so the caller must inspect the response.
     */
    fun getAutomaticPaymentIntent(
        orderID: String?,
        sectionId: String?,
        userId: String?,
        apiResponse: (CommerceAPIResponse) -> Unit
    ) {
        val downloadURL = getAutomaticPaymentUrl(orderID)

        val paramsJSON = JSONObject()
        // With orderID "42" and sectionId "7", the value is the payment base URL followed by
        // "?orderId=42&sectionId=7". The ids are concatenated as given, without encoding, and null
        // becomes "null".
        paramsJSON.put(
            "return_url",
            CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=" + orderID + "&sectionId=" + sectionId
        )
        // The label is a constant, so every request from this method carries "stripe_elements".
        paramsJSON.put("payment_label", "stripe_elements")
        // user_id is sent only when userId is non-null and non-empty. Otherwise the key is left
        // out rather than sent blank.
        userId?.takeIf { it.isNotEmpty() }?.let { paramsJSON.put("user_id", it) }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, downloadURL) {
            override fun run() {
                val response = AuthJWTRequests.post(
                    mUrl,
                    paramsJSON,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )
                // The data response of a success is a GBStripePaymentIntent.
                val commerceAPIResponse =
                    CommerceAPIResponse.handleAPIResponse(
                        response,
                        GBStripePaymentIntent::class.java,
                        false,
                        CommerceAPIResponse()
                    )

                apiResponse(commerceAPIResponse)
            }
        })
    }

    /**
     * Reads the payment status of the order. Unlike the intent call, it reports through a listener
     * and sends no body.
     */
    fun getPaymentStatus(orderId: String?, listener: CommerceAPIManagerListener) {
        val downloadURL = getPaymentStatusURL(orderId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, downloadURL) {
            override fun run() {
                // The GET passes null params, so the URL and the UTM params are all that this
                // request carries.
                val response = AuthJWTRequests.get(
                    mUrl,
                    null,
                    UTMParamsManager.getInstance().getUTMParams(),
                    30000,
                    2
                )
                val commerceAPIResponse =
                    CommerceAPIResponse.handleAPIResponse(
                        response,
                        GBPaymentResponse::class.java,
                        false,
                        CommerceAPIResponse()
                    )
                listener.onRequestResponse(commerceAPIResponse)
            }
        })
    }
}
