package com.obvizo.v2.payment.mercadopago.module

import android.content.Context

import androidx.lifecycle.LiveData

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoAPIManager
import com.obvizo.v2.payment.mercadopago.core.data.MercadoPagoRepositoryData

/**
 * A Class which implement the interface IPaymentMercadoPagoModuleInterface to manage everything
 * related to Mercado Pago Payment
 * @property executePayment will perform the API request to pay an order thanks to the API. The
 * payment view is opened from the module and can be opened here.
 * @property initModule Will initiate the data of the Mercado Pago repository
 * @property getGetLiveMercadoPagoResponse a getter of the MercadoPagoRepositoryData LiveData.
 */
class GBPaymentMercadoPagoModuleBridge : IPaymentMercadoPagoModuleInterface {
    override fun executePayment(context: Context, orderId: String?, sectionId: String?, listener: CommerceAPIManagerListener) {
        // The module is initialized before the request is sent, so the repository is ready by the
        // time the callback stores the response.
        initModule()
        MercadoPagoAPIManager.payOrderMercadoPago(orderId, sectionId, object : CommerceAPIManagerListener {
                    override fun onRequestResponse(response: CommerceAPIResponse?) {

                        // Commerce analytics for starting payment
                        CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                                StatsManager.PaymentMethod.MERCADOPAGO, StatsManager.CheckoutPath.REGULAR)
                        // Every response is wrapped and published, including a null or failed one,
                        // before deciding where the flow goes next.
                        val mercadoPagoPaymentResponse = MercadoPagoPaymentResponse()
                        mercadoPagoPaymentResponse.paymentResponse = response
                        MercadoPagoRepositoryData.setLiveMercadoPagoResponse(mercadoPagoPaymentResponse)
                        // A pending payment with a redirect URL is authorized in the external authorization screen
                        val gbPaymentResponse = response?.dataResponse as GBPaymentResponse?
                        val externalAuthorizationUrl = gbPaymentResponse?.finalRedirectUrl
                        // Both a redirect URL and a PENDING status are needed to open the
                        // authorization screen. In that branch the caller's listener is never
                        // called, so the outcome only reaches the caller through the published
                        // LiveData.
                        if (externalAuthorizationUrl != null && gbPaymentResponse?.status == GBPaymentResponse.PaymentStatus.PENDING) {
                            MercadoPagoPaymentExternalAuthorizationActivity.startActivity(
                                    context, externalAuthorizationUrl, sectionId)
                        } else {
                            listener.onRequestResponse(response)
                        }
                    }
                })
    }

    override fun initModule() {
        MercadoPagoRepositoryData.initData()
    }

    /**
     * This returns the repository's LiveData, which is updated on every payment response above.
     */
    override fun getGetLiveMercadoPagoResponse(): LiveData<MercadoPagoPaymentResponse?> {
        return MercadoPagoRepositoryData.getLiveMercadoPagoResponse
    }
}
