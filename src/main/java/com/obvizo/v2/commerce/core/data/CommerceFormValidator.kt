package com.obvizo.v2.commerce.core.data

import androidx.lifecycle.LiveData

import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.users.data.GBCustomerAddress

object CommerceFormValidator {

    /**
     * Captured when the object is first loaded; resetData swaps in the repository's current
     * instance. Every check below reads its value, and while that value is null no field counts as
     * mandatory or hidden.
     */
    var mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos> = CommerceRepository.getInstance().commerceInfos
        private set

    /**
     * Reset the live data variables when open new screen.
     */
    fun resetData() {
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos
    }

    /**
     * Validate the address (a fast checkout address is always considered valid)
     * @param address the address in parameter
     */
    fun isAddressValid(address: GBCustomerAddress?): Boolean {
        if (address == null)
            return false

        // A fast checkout address passes without any field checks; isCheckoutAddressFastValid
        // holds the field rules for that type.
        return if (address.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
            true
        } else {
            isCheckoutAddressNormalValid(address)
        }
    }

    /**
     * Validate the Fast Checkout Address
     * @param address the address in parameter
     */
    fun isCheckoutAddressFastValid(address: GBCustomerAddress?) : Boolean {
        if (address == null)
            return false

        return isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country)
    }

    /**
     * Validate the Normal Checkout Address
     * @param address the address in parameter
     */
    fun isCheckoutAddressNormalValid(address: GBCustomerAddress) : Boolean {
        return Utils.isStringValid(address.firstName)
                && Utils.isStringValid(address.lastName)
                && isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country)
                && Utils.isStringValid(address.firstName)
    }

    /**
     * Validate the Billing Address
     * @param address the address in parameter
     */
    fun isCheckoutDifferentBillingAddressFastValid(address: GBCustomerAddress?) : Boolean {
        if (address == null)
            return false

        return Utils.isStringValid(address.firstName)
                && Utils.isStringValid(address.lastName)
                && isCompanyValid(address.company)
                && isVatNumberValid(address.vatNumber)
                && Utils.isStringValid(address.street)
                && Utils.isStringValid(address.zipcode)
                && Utils.isStringValid(address.city)
                && Utils.isStringValid(address.country)

    }

    /**
     * Validate the company name
     */
    fun isCompanyValid(value: String?) : Boolean {
        // Only MANDATORY visibility enforces a value; optional, hidden or unloaded settings accept
        // anything, including null.
        if (mCommerceBaseInfosLiveData.value?.company_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            return Utils.isStringValid(value)

        return true
    }

    /**
     * Validate the customer note
     */
    fun isCustomerNoteValid(value: String?) : Boolean {
        if (mCommerceBaseInfosLiveData.value?.customer_note_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            return Utils.isStringValid(value)

        return true
    }

    /**
     * Validate the phone number
     */
    fun isPhoneNumberValid(value: String?) : Boolean {
        // An optional phone number may be left empty, but once filled it needs at least 4
        // characters, so "123" fails.
        if (mCommerceBaseInfosLiveData.value?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.OPTIONAL
                && Utils.isStringValid(value)) {
            return value!!.length >= 4
        }

        // Mandatory means a valid string of at least 4 characters; hidden or unloaded visibility
        // always passes.
        if (mCommerceBaseInfosLiveData.value?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY) {
            if (!Utils.isStringValid(value))
                return false
            if (value!!.length < 4)
                return false
        }

        return true
    }

    /**
     * Validate the vat number
     */
    fun isVatNumberValid(value: String?) : Boolean {
        if (mCommerceBaseInfosLiveData.value?.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY)
            return Utils.isStringValid(value)

        return true
    }

    /**
     * Return true if the company field should be shown
     */
    fun shouldDisplayCompanyField(companyValue: String?): Boolean {
        if (mCommerceBaseInfosLiveData.value?.company_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
            return false

        // The field is shown only while no valid company is set; a filled value hides it.
        return !Utils.isStringValid(companyValue)
    }

    /**
     * Return true if the phone number field should be shown
     */
    fun shouldDisplayPhoneNumberField(phoneNumberValue: String?): Boolean {
        if (mCommerceBaseInfosLiveData.value?.phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
            return false

        // This uses isStringNonNull rather than isStringValid, and the field stays shown until the
        // value reaches 4 characters.
        return if (Utils.isStringNonNull(phoneNumberValue) && phoneNumberValue!!.length >= 4)
            false
        else true
    }

    /**
     * Return true if the VAT number field should be shown
     */
    fun shouldDisplayVATnumberField(vatNumberValue: String?, shouldHideValue: String?): Boolean {
        return if (mCommerceBaseInfosLiveData.value?.vat_number_visibility == GBCommerceBaseInfos.FieldVisibility.HIDDEN)
            false
        else !Utils.isStringValid(vatNumberValue) || vatNumberValue != shouldHideValue
    }

}
