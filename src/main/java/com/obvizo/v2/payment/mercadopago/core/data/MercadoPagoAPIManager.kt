/*
 * Sends the two MercadoPago requests for an order to the commerce payment API. Each method formats
 * an endpoint from the webzine id and the order id, fills a JSON body, and queues a
 * DownloadRunnable on GBThreadPoolExecutor. That runnable posts with AuthJWTRequests, parses the
 * reply into a GBPaymentResponse and passes the CommerceAPIResponse to the caller's listener. Both
 * methods return at once, so results arrive only through the listener.
 */
package com.obvizo.v2.payment.mercadopago.core.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

object MercadoPagoAPIManager {

    private val TAG = MercadoPagoAPIManager::class.java.simpleName

    private const val COMMERCE_API_PAYMENT_ENDPOINT = "https://commerce.backend.example/commerceapi/v1.4/front/payment/"

    /**
     * Each template takes the webzine id first and the order id second; for webzine "12" and order
     * "345" the path ends in "12/order/345/mercado/createPayment/".
     */
    private val COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT: String =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/createPayment/"
    private val COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT: String =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/mercado/executePayment/"

    private fun getMercadoPagoCreatePaymentURL(orderId: String?): String {
        // String.format renders a null orderId as the text "null" rather than failing.
        return String.format(COMMERCE_GET_MERCADOPAGO_CREATEPAYMENT, Settings.getWebzineid(), orderId)
    }

    private fun getMercadoPagoExecutePaymentURL(orderId: String): String {
        return String.format(COMMERCE_GET_MERCADOPAGO_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }

    fun payOrderMercadoPago(orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener) {
        val paramsJSON = JSONObject()
        val mercadoPagoPaymentUrl = getMercadoPagoCreatePaymentURL(orderId)
        try {
            // Kotlin string templates turn null ids into "null", so orderId "345" with a null
            // sectionId gives "?orderId=345&sectionId=null". A failure here is only logged, and
            // the request still goes out without return_url.
            paramsJSON.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId=$orderId&sectionId=$sectionId")
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(
            1,
            mercadoPagoPaymentUrl
        ) {
            override fun run() {
                val response = CommerceAPIResponse.handleAPIResponse(
                    AuthJWTRequests.post(
                        mUrl, paramsJSON,
                        UTMParamsManager.getInstance().utmParams,
                        -1
                    ),
                    GBPaymentResponse::class.java, false, CommerceAPIResponse()
                )

                // The listener runs inside run(), so it is called on the executor's thread rather
                // than the caller's, and callers must not assume the main thread.
                listener.onRequestResponse(response)
            }
        })
    }

    fun postMercadoPagoExecutePayment(
        orderId: String,
        collectionId: String,
        collectionSatus: String,
        paymentType: String,
        preferenceId: String,
        listener: CommerceAPIManagerListener
    ) {
        val mercadoPagoPaymentUrl = getMercadoPagoExecutePaymentURL(orderId)
        val paramsJSON = JSONObject()
        try {
            paramsJSON.put("collection_id", collectionId)
            paramsJSON.put("collection_status", collectionSatus)
            // The order id that builds the URL is also sent back as external_reference.
            paramsJSON.put("external_reference", orderId)
            paramsJSON.put("payment_type", paymentType)
            paramsJSON.put("preference_id", preferenceId)
        } catch (e: java.lang.Exception) {
            GBLog.e(
                TAG, e.message,
                e
            )
        }
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(
            1,
            mercadoPagoPaymentUrl
        ) {
            override fun run() {
                val response = CommerceAPIResponse.handleAPIResponse(
                    AuthJWTRequests.post(
                        mUrl, paramsJSON,
                        UTMParamsManager.getInstance().utmParams, 30000, 2
                    ),
                    GBPaymentResponse::class.java, false, CommerceAPIResponse()
                )
                listener.onRequestResponse(response)
            }
        })
    }
}
