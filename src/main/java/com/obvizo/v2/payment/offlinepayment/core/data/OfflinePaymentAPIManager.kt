/*
 * Sends the offline payment request for an order in the background and hands the parsed reply to a
 * listener. The order URL is built from the webzine id in Settings and the order id, then POSTed
 * with an empty JSON body through AuthJWTRequests on the shared GBThreadPoolExecutor.
 * payOrderOfflinePayment returns at once, and the listener is called later from the pool thread
 * that ran the request.
 */
package com.obvizo.v2.payment.offlinepayment.core.data

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

/**
 * This Class perform in ThreadPool the request to execute order payment
 */
object OfflinePaymentAPIManager {

    private val TAG = OfflinePaymentAPIManager::class.java.simpleName
    private val COMMERCE_API_PAYMENT_ENDPOINT = "https://shop-backend.example/commerceapi/v1.4/front/payment/"


    private val COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT =
        "$COMMERCE_API_PAYMENT_ENDPOINT%s/order/%s/offline/pay/"


    /**
     * String.format fills the two %s slots in order, webzine id first and then order id; a null
     * orderId is written as the text "null".
     */
    private fun getOfflinePaymentURL(orderId: String?): String {
        return String.format(COMMERCE_GET_OFFLINEPAYMENT_EXECUTEPAYMENT, Settings.getWebzineid(), orderId)
    }

    fun payOrderOfflinePayment(orderId: String?, listener: CommerceAPIManagerListener) {
        val offlinePaymentURL = getOfflinePaymentURL(orderId)
        val paramsJSON = JSONObject()

        // 1 is the request method id
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, offlinePaymentURL) {
            override fun run() { //get response
                // paramsJSON is never filled, so the order id in the path is all the server gets
                // about the order; the reply is parsed with GBPaymentResponse as the expected data
                // type.
                val apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, paramsJSON,
                        UTMParamsManager.getInstance().utmParams, 30000, 2), GBPaymentResponse::class.java, false, CommerceAPIResponse())
                // This runs on the pool thread, so a listener that touches views must switch
                // threads itself.
                listener.onRequestResponse(apiResponse)
            }
        })
    }
}
