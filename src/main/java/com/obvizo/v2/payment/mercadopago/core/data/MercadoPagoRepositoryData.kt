package com.obvizo.v2.payment.mercadopago.core.data

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse

/**
 * Holds one app-wide LiveData with the latest MercadoPago payment result.
 */
object MercadoPagoRepositoryData {

    private var mMercadoPagoResponseLiveData: MutableLiveData<MercadoPagoPaymentResponse?> =
        MutableLiveData<MercadoPagoPaymentResponse?>()

    val getLiveMercadoPagoResponse: MutableLiveData<MercadoPagoPaymentResponse?>
        get() = mMercadoPagoResponseLiveData

    fun initData() {
        // setValue applies at once but must run on the main thread; the postValue below accepts
        // any thread and delivers later.
        mMercadoPagoResponseLiveData.value = null
    }

    fun setLiveMercadoPagoResponse(mercadoPagoPaymentResponse: MercadoPagoPaymentResponse) {
        mMercadoPagoResponseLiveData.postValue(mercadoPagoPaymentResponse)
    }
}
