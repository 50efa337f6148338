/*
 * Shows the offline payment confirmation by reusing the base success screen and swapping only its
 * body text for the offline wording with the buyer's email.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.View
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages

class CommerceOfflinePaymentSuccessFragment : CommercePaymentSuccessFragment() {

    companion object {
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * Uses the same key strings as the base class, so the inherited onCreate restores the
         * section id and payment response.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommerceOfflinePaymentSuccessFragment {
            val fragment = CommerceOfflinePaymentSuccessFragment()

            val b = Bundle()
            b.putString(EXTRA_SECTIONID, sectionId)
            b.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = b
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after super, so it overwrites the body text the base screen set.
        textTextView.text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email)
    }


}
