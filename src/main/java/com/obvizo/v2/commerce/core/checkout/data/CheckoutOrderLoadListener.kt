/*
 * Handles the response of a checkout order request: on success with data, the returned bag variant
 * is removed from the local bag by its id, and in every case the view model's loading state is
 * turned off and null is posted to its order LiveData.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.core.data.commerce.models.GBBagVariant

class CheckoutOrderLoadListener(private val mViewModel: CommerceCheckoutViewModel) :
    CommerceAPIManagerListener {

    override fun onRequestResponse(commerceApiResponse: CommerceAPIResponse) {
        if(commerceApiResponse.isSuccess && commerceApiResponse.dataResponse != null) {
            CommerceRepository.getInstance().bagRepository
                .removeVariantFromLocalBag((commerceApiResponse.dataResponse as GBBagVariant).id)
        }

        mViewModel.changeIsLoadingState(false)
        mViewModel.mOrderLiveData.postValue(null)
    }
}
