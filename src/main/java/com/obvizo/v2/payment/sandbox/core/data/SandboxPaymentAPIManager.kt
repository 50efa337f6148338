/*
 * Asks the commerce API to pay an order in sandbox mode. payOrderSandbox builds the order's
 * sandbox-pay URL. On the GBThreadPoolExecutor it posts an empty JSON body through AuthJWTRequests
 * and parses the reply as a GBPaymentResponse with CommerceAPIResponse.handleAPIResponse. The
 * listener gets the result from inside that runnable, not on the calling thread.
 */
package com.obvizo.v2.payment.sandbox.core.data

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests
import com.obvizo.v2.core.common.utils.DownloadRunnable
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.UTMParamsManager
import com.obvizo.v2.data.Settings
import org.json.JSONObject

object SandboxPaymentAPIManager {

    private val TAG = SandboxPaymentAPIManager::class.java.simpleName

    private val COMMERCE_API_PAYMENT_ENDPOINT = "/commerceapi/v1.4/front/payment/"

    /**
     * The two %s slots take the webzine id and then the order id, in that order.
     */
    private val COMMERCE_PAY_SANDBOX_ORDER =
        COMMERCE_API_PAYMENT_ENDPOINT + "%s/order/%s/sandbox/pay/"

    /**
     * With webzine id W and order "42", this returns the commerce base URL plus
     * "/commerceapi/v1.4/front/payment/W/order/42/sandbox/pay/". String.format writes a null
     * orderId as "null".
     */
    private fun getPaymentSandboxURL(orderId: String?): String {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format(
            COMMERCE_PAY_SANDBOX_ORDER,
            Settings.getWebzineid(),
            orderId
        )
    }

    fun payOrderSandbox(orderId: String?, listener: CommerceAPIManagerListener) {
        // No parameters are sent, so the request body is an empty JSON object.
        val paramsJSON = JSONObject()

        val downloadURL = getPaymentSandboxURL(orderId)
        GBThreadPoolExecutor.instance().execute(object : DownloadRunnable(1, downloadURL) {
            override fun run() {
                val response = AuthJWTRequests.post(
                    mUrl,
                    paramsJSON,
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

                // The listener is called once with whatever handleAPIResponse returns. Nothing
                // here separates success from failure, so the listener must check the response
                // itself.
                listener.onRequestResponse(commerceAPIResponse)
            }
        })
    }
}
