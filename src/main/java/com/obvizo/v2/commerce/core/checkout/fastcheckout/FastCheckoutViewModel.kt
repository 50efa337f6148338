package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel.Companion.ReadyToPayState
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress

import org.json.JSONObject

/**
 * View model for the single-form Fast Checkout screen. The shipping type selection decides which
 * validation, signup and address-update paths run.
 */
class FastCheckoutViewModel(application: Application): CommerceCheckoutViewModel(application) {

    /** The shipping type currently selected in the Fast Checkout screen */
    val mShippingTypeSelected = MutableLiveData<GBShippingMethod.ShippingType>()

    /**
     * This is a copy of the LiveData order from CommerceCheckoutViewModel, saved by [saveCurrentOrderInformation].
     * We use it in [resetShippingMethodSelection] in order to obtain the last saved order information, including the addresses
     */
    private val mLocalOrderLiveData = MutableLiveData<GBOrder>()

    init {
        // Runs at construction so both forms hold a value before any observer attaches. setValue
        // is used, so the view model must be created on the main thread.
        generateDefaultCustomerAddress()
    }

    /**
     * Below some overrides for the Fast Checkout screen
     */
    override fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress?> = mShippingUserForm

    /** This method generates a new empty customer address model, which will be assigned as the data source
     * for both shipping & billing user forms
     */
    fun generateDefaultCustomerAddress(): GBCustomerAddress {
        val emptyCustomerAddressModel: GBCustomerAddress = GBCustomerAddress()
        emptyCustomerAddressModel.country = CommerceUtils.getDefaultCountryString()
        emptyCustomerAddressModel.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST

        /** Set the default form data (the form in Fast Checkout screen has only one form) */
        mBillingUserForm.value = emptyCustomerAddressModel
        // Both forms hold the same instance, so an edit made through either form is seen by the
        // other. This lasts until setBillingUserForm or setShippingUserForm posts a separate
        // object.
        mShippingUserForm.value = emptyCustomerAddressModel

        return emptyCustomerAddressModel
    }

    /**
     * && binds tighter than ||, so a name fails only when it is missing from both the form and the
     * order. The phone is checked on the order alone.
     */
    override fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        /** 1.1.1. Verify that "firstname/lastname/phone" are valid */
        if (!Utils.isStringNonNull(getDefaultUserFormData().value?.firstName) && !Utils.isStringNonNull(order.firstName)
            || !Utils.isStringNonNull(getDefaultUserFormData().value?.lastName) && !Utils.isStringNonNull(order.lastName)
            || !CommerceFormValidator.isPhoneNumberValid(order.phone)) {
            return ReadyToPayState.INVALID_USER_DETAILS_FORM
        }


        // Pickup skips every address check. A null result means nothing blocks payment here.
        if(mShippingTypeSelected.value != null && (mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP)) {
            return null
        } else {
            /** 1.1.2. Verify that order shipping address is valid */
            if (!CommerceFormValidator.isCheckoutAddressFastValid(mShippingUserForm.value)) {
                return ReadyToPayState.INVALID_SHIPPING_ADDRESS
            }

            /** 1.1.3. Verify that order billing address is valid */
            if (!CommerceFormValidator.isCheckoutAddressFastValid(mBillingUserForm.value)) {
                return ReadyToPayState.INVALID_BILLING_ADDRESS
            }

            /** 1.1.3. Verify that order billing address is valid,
             * as we're dealing with a separate shipping address */
            if (mShippingFormDiffersFromBilling.value!! &&
                !CommerceFormValidator.isCheckoutDifferentBillingAddressFastValid(mBillingUserForm.value!!)) {
                return ReadyToPayState.INVALID_BILLING_ADDRESS
            }
        }

        return null
    }

    /**
     * @return the parent [ReadyToPayState], or [ReadyToPayState.MANDATORY_FORM_NOT_VALID] when the API isn't ready and
     * the order names (or, for pickup, the vat number / company) are not valid
     */
    override fun getReadyToPayState(): ReadyToPayState {
        val readyToPayState = super.getReadyToPayState()
        // Extra checks apply only to this state. Every other parent state is returned unchanged.
        if(readyToPayState == ReadyToPayState.NOT_READY_FROM_API) {
            val hasValidNames: Boolean = Utils.isStringValid(mOrderLiveData.value?.firstName) &&
                    Utils.isStringValid(mOrderLiveData.value?.lastName)
            if (!hasValidNames) {
                return ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }
            val isPickupSelected: Boolean = mOrderLiveData.value?.shippingType == GBShippingMethod.ShippingType.PICKUP
            // Pickup orders also need a valid vat number and company. Delivery orders are not
            // checked for these.
            if (isPickupSelected && (!CommerceFormValidator.isVatNumberValid(mOrderLiveData.value?.vatNumber) || !CommerceFormValidator.isCompanyValid(mOrderLiveData.value?.company))) {
                return ReadyToPayState.MANDATORY_FORM_NOT_VALID
            }
        }
        return readyToPayState
    }

    /**
     * Overridden in order to also require a selected shipping type
     * @return true if the parent checkout is initialized and a shipping type is selected
     */
    override fun hasCheckoutInitialized() = super.hasCheckoutInitialized() && this.mShippingTypeSelected.value != null

    override fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        /**
         * No shipping methods
         */
        if (!order.hasShippingMethods()) {
            return false
        } else {
            return order.hasShippingMethodsWithShippingType(mShippingTypeSelected.value)
        }
    }

    /** Updates the shipping and billing address that we have recorded in our viewmodel (as data source) */
    override fun refreshFormAddresses() {
        if(this.mShippingFormDiffersFromBilling.value!!) {
            /** We have two different shipping & billing addresses */
            val billingAddress: GBCustomerAddress? = this.mBillingUserForm.value

            /** Set this address as being different from shipping & update it on server (if necessary) */
            billingAddress?.isShipping = false
            // The forms are sent as they are, and only the billing one is marked as not shipping.
            updateCustomerAddressAPI(shippingAddressToUpdate = this.mShippingUserForm.value, billingAddressToUpdate = billingAddress)
        } else {
            val shippingAddress: GBCustomerAddress? = this.mShippingUserForm.value
            shippingAddress?.isShipping = true

            /** The billing address is a copy of the shipping address */
            val billingAddress: GBCustomerAddress? = GBCustomerAddress.getCopyOf(shippingAddress)
            billingAddress?.isShipping = false

            updateCustomerAddressAPI(shippingAddressToUpdate = shippingAddress, billingAddressToUpdate = billingAddress)
        }
    }

    override fun updateBillingAddress(billingAddressToUpdate: GBCustomerAddress?) {
        this.updateCustomerAddressAPI(shippingAddressToUpdate = null, billingAddressToUpdate = billingAddressToUpdate)
    }

    override fun updateShippingAddress(shippingAddressToUpdate: GBCustomerAddress?) {
        if(this.mShippingFormDiffersFromBilling.value!!) {
            /** We are trying to update the shipping address from Fast Checkout form, while the user took care to check the "use diff address as shipping" checkbox */
            this.updateCustomerAddressAPI(shippingAddressToUpdate = shippingAddressToUpdate, billingAddressToUpdate = this.mBillingUserForm.value)
        } else {
            // The same instance is sent as both addresses, flagged as not shipping.
            shippingAddressToUpdate?.isShipping = false
            this.updateCustomerAddressAPI(shippingAddressToUpdate = shippingAddressToUpdate, billingAddressToUpdate = shippingAddressToUpdate)
        }
    }

    override fun registerUser() {
        if(this.mShippingTypeSelected.value != null && (this.mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP)) {
            /** If the shipping type selected is PICKUP -> We call a function that signups the user without linking an address to him */
            this.registerUserNoAddress()
        } else {
            /** Otherwise, we keep the default behaviour */
            super.registerUser()
        }
    }

    fun registerUserNoAddress() {
        // Loading is switched on before the readiness check. Both branches switch it off again.
        this.changeIsLoadingState(true)

        if(isReadyToPay()) {
            // Relies on the order and signup data being non-null once isReadyToPay() passes.
            // Otherwise !! throws.
            val order: GBOrder = mOrderLiveData.value!!
            val signupData: CommerceCheckoutSignupData = signupLiveData.value!!

            CheckoutAPIManager.registerUserNoAddress(signupData.email, signupData.password, order.phone, order.firstName, order.lastName) { response ->
                this.changeIsLoadingState(false)

                if(response != null && response.isSuccess()) {
                    /**
                     * Signup succeeded
                     */
                    this.updateUserRegisteredToPay()
                } else {
                    /** Try to display the error if any exists */
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response?.errorResponse)
                }
            }
        } else {
            // No request is made. Only a generic error banner is shown.
            BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorGeneric("-1000"), BannerMessageManager.InfoBannerType.ERROR))
            this.changeIsLoadingState(false)
        }
    }

    override fun setBillingUserForm(userForm: GBCustomerAddress?) {
        userForm?.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        // postValue delivers on the main thread later. The type is set first so the posted form
        // already carries it.
        mBillingUserForm.postValue(userForm)
    }

    override fun setShippingUserForm(userForm: GBCustomerAddress?) {
        userForm?.checkoutAddressType = GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST
        mShippingUserForm.postValue(userForm)
    }

    /**
     * Call this method to reset the shipping method selection
     */
    fun resetShippingMethodSelection() {
        /** We reset the shipping method */
        this.mShippingMethodSelected.value = ""

        /**
         * We make a call to proceed to the forced reset of the order shipping method
         */
        changeIsLoadingState(true)
        // Uses the id saved by saveCurrentOrderInformation. It is null if that was never called.
        // An empty shippingOptionId asks the server to clear the method.
        CheckoutAPIManager.patchOrderShippingMethod(mLocalOrderLiveData.value?.id, "", mSelectedDeliverySlot.value) { responseAPI ->
            if(responseAPI.isSuccess()) {
                /** When patch succeeded -> we update the order model and send again the saved shipping & billing addresses */
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                // Addresses are re-sent from the saved order, not from the order just posted.
                this.updateCustomerAddressAPI(shippingAddressToUpdate = mLocalOrderLiveData.value?.shippingAddress, billingAddressToUpdate = mLocalOrderLiveData.value?.billingAddress)
            } else {
                // Loading is cleared here only on failure. On success it is left on for the
                // address update that follows.
                changeIsLoadingState(false)
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, responseAPI.errorResponse)
            }

            // Posted after both outcomes.
            mIsInitialOrderLoadFinished.postValue(hasCheckoutInitialized())
        }
    }

    /**
     * Saves the current order, including the addresses, in a local LiveData
     */
    fun saveCurrentOrderInformation() {
        // Stores the same GBOrder reference. Mutations of that object show in both, but a new
        // value posted to mOrderLiveData does not replace this one.
        this.mLocalOrderLiveData.value = this.mOrderLiveData.value
    }

    override fun updateOrder() {
        /** Make sure the LiveData holding the order isn't null */
        if(this.mOrderLiveData.value != null) {
            /** Don't update address to server */
            this.mOrderLiveData.value!!.toUpdateOnServer = false

            val json = JSONObject()
            // org.json removes a key whose value is null. Null fields are therefore left out of
            // the patch, not sent as null.
            json.put("company", this.mOrderLiveData.value?.company)
            json.put("vat_number", this.mOrderLiveData.value?.vatNumber)
            json.put("customer_note", this.mOrderLiveData.value?.customerNote)
            json.put("phone", this.mOrderLiveData.value?.phone)
            json.put("first_name", this.mOrderLiveData.value?.firstName)
            json.put("last_name", this.mOrderLiveData.value?.lastName)

            // Loading state is not touched by this request.
            CheckoutAPIManager.patchOrderParams(this.mOrderLiveData.value?.id, json) { response ->
                if(response.isSuccess()) {
                    this.mOrderLiveData.postValue(response.dataResponse as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
                }
            }
        }
    }

    /**
     * For PICKUP, only the order contact fields are patched from the shipping address; otherwise the parent update is used.
     * Nothing is done while no shipping type is selected
     */
    override fun updateCustomerAddressAPI(shippingAddressToUpdate: GBCustomerAddress?, billingAddressToUpdate: GBCustomerAddress?) {
        /** Avoid to trigger the updateOrderAPI during an updateCustomerAddressAPI */
        this.mOrderLiveData.value?.toUpdateOnServer = false

        // Without a selected shipping type, no address is sent at all.
        if (this.mShippingTypeSelected.value == null) {
            return
        }

        if (this.mShippingTypeSelected.value == GBShippingMethod.ShippingType.PICKUP) {
            // For pickup only the shipping address is used. billingAddressToUpdate is ignored.
            this.updateCustomerOrderAddress(shippingAddressToUpdate)
        } else {
            super.updateCustomerAddressAPI(shippingAddressToUpdate, billingAddressToUpdate)
        }
    }

    fun updateCustomerOrderAddress(newBillingAddressToUpdate: GBCustomerAddress?) {
        if (newBillingAddressToUpdate != null) {
            /** Don't update the infos again on server */
            newBillingAddressToUpdate.toUpdateOnServer = false

            /** Post the new address on the billing LiveData */
            mBillingUserForm.postValue(newBillingAddressToUpdate)
        }

        /** Patch the order contact fields with this address */
        val json = JSONObject()
        // Invalid or null values are sent as "", so all four keys are always present. This differs
        // from updateOrder, where null values drop their keys.
        json.put("first_name", if(Utils.isStringValid(newBillingAddressToUpdate?.firstName)) newBillingAddressToUpdate?.firstName else "")
        json.put("last_name", if(Utils.isStringValid(newBillingAddressToUpdate?.lastName)) newBillingAddressToUpdate?.lastName else "")
        json.put("phone", if(Utils.isStringValid(mOrderLiveData.value?.phone)) mOrderLiveData.value?.phone else "")
        json.put("email", if(Utils.isStringValid(signupLiveData.value?.email)) signupLiveData.value?.email else "")

        // Loading is cleared after both outcomes, which also ends the loading started in
        // resetShippingMethodSelection for pickup.
        CheckoutAPIManager.patchOrderParams(mOrderLiveData.value?.id, json) { response ->
            changeIsLoadingState(false)

            if (response.isSuccess()) {
                this.mOrderLiveData.postValue(response.dataResponse as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(CommerceCheckoutActivity.checkoutBannerId, response.errorResponse)
            }
        }
    }
}
