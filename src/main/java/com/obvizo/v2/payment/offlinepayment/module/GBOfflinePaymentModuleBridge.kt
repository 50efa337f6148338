/*
 * Connects the offline payment module interface to OfflinePaymentAPIManager. When the request's
 * reply arrives, it records an analytics start-of-payment event for the offline method on the
 * regular checkout path. It then passes the unchanged response to the caller's listener, on the
 * thread that delivered the reply.
 */
package com.obvizo.v2.payment.offlinepayment.module

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.offlinepayment.core.data.OfflinePaymentAPIManager

/**
 * A Class which implement the interface IOfflinePaymentModuleInterface to manage everything
 * related to Offline Payment
 */
class GBOfflinePaymentModuleBridge : IOfflinePaymentModuleInterface {
    override fun executePayment(orderId: String?, listener: CommerceAPIManagerListener) {
        OfflinePaymentAPIManager.payOrderOfflinePayment(orderId, object : CommerceAPIManagerListener {
            override fun onRequestResponse(response: CommerceAPIResponse?) {

                // Commerce analytics for starting payment
                CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                        StatsManager.PaymentMethod.OFFLINE, StatsManager.CheckoutPath.REGULAR)
                // The event is recorded before this call whatever the reply holds, including a
                // null or failed response.
                listener.onRequestResponse(response)
            }
        })
    }
}
