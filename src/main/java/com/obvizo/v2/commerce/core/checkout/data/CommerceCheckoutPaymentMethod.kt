/*
 * Holds the payment choice made during checkout: the selected payment type, an optional card or
 * saved customer source, and whether to save the card. For STRIPE, getSourceId and the one-click
 * check prefer the customer source's id over the card's, while the validity check accepts any
 * card, or a customer source that reports itself valid; other types are valid whenever they are
 * not UNKNOWN.
 */
package com.obvizo.v2.commerce.core.checkout.data

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.users.data.GBCustomerSource

class CommerceCheckoutPaymentMethod {
    var selectedPaymentMethod: GBPaymentServicesInfo.PaymentType =
        GBPaymentServicesInfo.PaymentType.UNKNOWN

    var saveCreditCard: Boolean = false

    var card: GBCard? = null

    var customerSource: GBCustomerSource? = null

    /**
     * Returns null for every type other than STRIPE, even when a card or source is set.
     */
    fun getSourceId(): String? {
        return if (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) {
            when {
                customerSource != null -> {
                    customerSource!!.getId()
                }
                card != null -> {
                    card!!.id
                }
                else -> null
            }
        } else {
            null
        }
    }

    // If a payment method is set with oneclick like STRIPE
    fun isOneClickEnabled(): Boolean {
        // Needs a valid id from the saved customer source, or else from the card.
        return (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE ||
                selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.ONECLICK)
                && Utils.isStringValid(if (customerSource != null) customerSource?.getId() else card?.id)
    }

    fun isPaymentMethodValid(): Boolean {
        return if (selectedPaymentMethod == GBPaymentServicesInfo.PaymentType.STRIPE) {
            card != null ||
                    (customerSource != null && customerSource?.isSourceValid()!!)
        } else {
            // Example: ONECLICK is valid here with no card or source, though isOneClickEnabled
            // still needs an id from one of them.
            selectedPaymentMethod != GBPaymentServicesInfo.PaymentType.UNKNOWN
        }
    }
}
