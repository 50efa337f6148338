/*
 * Runs PayPal payments against the commerce API's v2 transaction endpoints in two steps.
 * payOrderPaypal POSTs a return URL to create a transaction for an order. postPaypalExecutePayment
 * PATCHes a payer id to that order's transaction, named by payment id, to complete it. Both build
 * their URL from the commerce API base URL plus a path template, run the request on the shared
 * GBThreadPoolExecutor, and pass a GBPaymentResponse-typed CommerceAPIResponse to the listener
 * from the pool thread.
 */
package com.obvizo.v2.payment.paypal.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings

import org.json.JSONObject

/**
 * This Class perform in ThreadPool the request to execute order payment
 */
object PaypalPaymentAPIManager {

    private val TAG = PaypalPaymentAPIManager::class.java.simpleName
    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.4/front/payment/"


    /**
     * The execute template adds the payment id as one more path segment, so the execute step
     * points below the create step's transaction path for the same order.
     */
    private val COMMERCE_GET_PAYPAL_CREATEPAYMENT =
        "$COMMERCE_API_PAYMENT_ENDPOINT%s/order/%s/paypal/v2/transaction/"

    private val COMMERCE_GET_PAYPAL_EXECUTEPAYMENT =
        "$COMMERCE_API_PAYMENT_ENDPOINT%s/order/%s/paypal/v2/transaction/%s/"



    /**
     * Example: with webzine id w and order id 42, the result is the base URL followed by the
     * payment path, then w/order/42/paypal/v2/transaction/.
     */
    private fun getPaypalCreatePaymentURL(orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(COMMERCE_GET_PAYPAL_CREATEPAYMENT, Settings.getWebzineid(), orderId)
    }



    private fun getPaypalExecutePaymentURL(orderId: String?, paymentId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +
                String.format(COMMERCE_GET_PAYPAL_EXECUTEPAYMENT, Settings.getWebzineid(), orderId, paymentId)
    }



    fun payOrderPaypal(orderId: String?, sectionId:String?, listener: CommerceAPIManagerListener) {
        val paramsJSON = JSONObject()
        val paypalCreatePaymentURL = getPaypalCreatePaymentURL(orderId)

        try {
            // The order and section ids are joined into the query string as they are, with no
            // encoding; a null id appears as the text "null".
            paramsJSON.put("return_url", CommerceAPIUtils.getCommercePaymentBaseUrl() + "?orderId="+ orderId + "&sectionId=" + sectionId)
        } catch (e: Exception) {
            // A failure here is only logged; the request is still sent, without the return_url
            // field.
            GBLog.e(TAG, e.message, e)
        }


        // 1 is the request method id
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, paypalCreatePaymentURL) {
            override fun run() {
                //get response
                val apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, paramsJSON,
                        UTMParamsManager.getInstance().utmParams, -1), GBPaymentResponse::class.java, false, CommerceAPIResponse())

                // Called on the pool thread for every outcome, since handleAPIResponse always
                // receives a fresh CommerceAPIResponse to fill.
                listener.onRequestResponse(apiResponse)
            }
        })
    }

    /**
     * Unlike the create step, this uses PATCH, and the payment id goes into the URL path rather
     * than the body.
     */
    fun postPaypalExecutePayment(orderId: String?, payerId: String?, paymentId: String?, listener: CommerceAPIManagerListener) {
        val paypalExecutePaymentURL = getPaypalExecutePaymentURL(orderId, paymentId)
        val paramsJSON = JSONObject()

        try {
            // payer_id is the only field in the body; a null payerId is passed straight to put.
            paramsJSON.put("payer_id", payerId)
        } catch (e: Exception) {
            GBLog.e(TAG, e.message, e)
        }

        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, paypalExecutePaymentURL) {
            override fun run() { //get response
                val apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON,
                        UTMParamsManager.getInstance().utmParams, 30000, 2), GBPaymentResponse::class.java, false, CommerceAPIResponse())
                listener.onRequestResponse(apiResponse)
            }
        })
    }
}
