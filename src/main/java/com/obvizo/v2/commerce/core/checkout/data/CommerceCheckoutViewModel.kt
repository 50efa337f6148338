/*
 * Holds the checkout screen state for one commerce order and drives it from creating the order to
 * paying for it. On construction it binds LiveData to shared repository state (bag, commerce
 * infos, payment response) and posts an order built from the bag. It then patches that order on
 * the server whenever the user changes addresses, shipping method, delivery slot, terms, coupon or
 * login. getReadyToPayState reduces the order, the forms and the payment selection to one
 * ReadyToPayState. startPaymentFlow uses that state to register the user first or to dispatch by
 * payment type to a module. Most writes go through postValue or a main-looper Handler, so values
 * land later on the main thread, in posting order.
 */
package com.obvizo.v2.commerce.core.checkout.data

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.data.CommerceFormValidator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.commerce.module.payment.googlepay.GBPaymentGPayModuleManager
import com.obvizo.v2.commerce.module.payment.googlepay.interfaces.IPaymentGPayModuleInterface
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.mercadopago.data.MercadoPagoPaymentResponse
import com.obvizo.v2.commerce.module.payment.mercadopago.interfaces.IPaymentMercadoPagoModuleInterface
import com.obvizo.v2.commerce.module.payment.offlinepayment.GBOfflinePaymentModuleManager
import com.obvizo.v2.commerce.module.payment.offlinepayment.interfaces.IOfflinePaymentModuleInterface
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.commerce.module.payment.sandbox.GBPaymentSandboxModuleManager
import com.obvizo.v2.commerce.module.payment.sandbox.interfaces.IPaymentSandboxModuleInterface
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse
import com.obvizo.v2.core.common.utils.ConsumableData
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.commerce.models.GBStripePaymentIntent
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomer
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.data.GBCustomerSource
import com.obvizo.v2.core.users.data.GBCustomerStripeData
import com.obvizo.v2.data.SettingsConstants.ModuleType
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.StripeIntent
import java.lang.ref.WeakReference
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Declared open. getReadyToPayState, getNotLoggedUserFormPayState, refreshFormAddresses, the
 * address updates and the shipping checks are open too, so a subclass can change these form rules.
 */
open class CommerceCheckoutViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * getReadyToPayState returns these in a fixed priority order. Only READY_TO_PAY carries
         * isReadyToPay true, and that flag is what isReadyToPay and startPaymentFlow test.
         */
        enum class ReadyToPayState(val isReadyToPay: Boolean) {
            NOT_READY_PROCESSING_PENDING(false),
            INVALID_USER_DETAILS_FORM(false),
            INVALID_BILLING_ADDRESS(false),
            INVALID_SHIPPING_ADDRESS(false),
            NO_SHIPPING_METHOD(false),
            NO_PAYMENT_VALID(false),
            SIGNUP_FORM_NOT_VALID(false),
            TOS_NOT_ACCEPTED(false),
            NOT_READY_FROM_API(false),
            MANDATORY_FORM_NOT_VALID(false),
            CUSTOMER_NOTE_NOT_VALID(false),
            NO_DELIVERY_SLOTS_AVAILABLE(false),
            NO_DELIVERY_SLOT_SELECTED(false),
            READY_TO_PAY(true)
        }
    }

    private val TAG = "CommerceCheckoutViewModel"

    /**
     * Must be set before payPaypal, payMercadoPago or either Stripe intent request reads it.
     * Reading an unset lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var mSectionId: String

    lateinit var mIsGooglePayReadyToPay: LiveData<Boolean>

    /**
     * A successful loadCheckoutOrder assigns a new instance each time, so observers must attach
     * after the load. updateUserLoggedin writes into it and so needs a prior successful load.
     */
    lateinit var mOrderFieldsState: MutableLiveData<OrderFieldsState>

    var mShippingFormDiffersFromBillingInitialized: Boolean = false

    /**
     * Send To Activity Callbacks
     */
    interface CheckoutViewCallback {
        fun onDisplayModifyCardClick()
        fun onScanCardClick()
    }

    /**
     * Held weakly so the view model does not keep the callback's owner alive.
     * getOnCheckoutViewCallback returns null once that owner has been collected.
     */
    private var onCheckoutViewCallback: WeakReference<CheckoutViewCallback>? = null

    /**
     * While true, getReadyToPayState reports NOT_READY_PROCESSING_PENDING. It is read with !!, so
     * init must set it before the first state computation.
     */
    val mIsFormEditing = MutableLiveData<Boolean>()

    /**
     * Init sets it and displayPaymentFailingReason updates it. Order or form changes do not
     * recompute it on their own.
     */
    val mReadyToPayStateLive = MutableLiveData<ReadyToPayState>()

    /**
     * Written through setIsPayingLoading after init. isPayingLoading reads it with !! and relies
     * on the false set in init.
     */
    val mIsPayingLoadingLiveData = MutableLiveData<Boolean>()

    /**
     * executePayment and the failure paths reset it to false. isPaymentPending checks it first.
     */
    val mIsPendingPayment = MutableLiveData<Boolean>()

    /**
     * The repository's bag. loadCheckoutOrder sends its current value to the server as the new
     * order.
     */
    private val mBagLiveData: LiveData<GBBag>

    /**
     * The server-side order. Each successful patch replaces it with the order the API returns, and
     * the bag repository holds this same instance as pendingOrder.
     */
    val mOrderLiveData = MutableLiveData<GBOrder?>()

    /**
     * Starts true for logged-in users, who are treated as having accepted the terms. Updates go
     * through a main-thread post.
     */
    private val mIsAcceptedToS = MutableLiveData<Boolean>()

    val mErrorMessageLiveData = MutableLiveData<String?>()

    val mIsLoading = MutableLiveData<Boolean>()

    /**
     * The local shipping form. refreshFormAddresses and updateCustomerAddressAPI read and write
     * it.
     */
    val mShippingUserForm = MutableLiveData<GBCustomerAddress?>()

    /**
     * The local billing form. It is also the default user form returned by getDefaultUserFormData.
     */
    val mBillingUserForm = MutableLiveData<GBCustomerAddress?>()
    /**
     * Init fills it with an empty CommerceCheckoutSignupData. registerUser reads it with !!, and
     * isSignupFormValid treats null as invalid.
     */
    private val mSignupDataLiveData = MutableLiveData<CommerceCheckoutSignupData?>()
    val signupLiveData : MutableLiveData<CommerceCheckoutSignupData?> get() = mSignupDataLiveData

    /**
     * When false, refreshFormAddresses and updateBillingAddress reuse the billing address as the
     * shipping address.
     */
    val mShippingFormDiffersFromBilling = MutableLiveData<Boolean>()

    /**
     * The repository's commerce infos. Its guest_order_enabled and delivery_slots_enabled flags
     * steer the signup and delivery-slot checks.
     */
    val mCommerceBaseInfosLiveData: LiveData<GBCommerceBaseInfos?>

    val mDisplayFormErrors = MutableLiveData<Boolean>()

    /**
     * The customer's saved card data. loadPaymentCards refreshes it, and changePaymentCard changes
     * its default source.
     */
    val mStripeData = MutableLiveData<GBCustomerStripeData?>()

    /**
     * Holds the selected payment type plus any card, customer source and save-card flag. The
     * update methods change this one object in place and then post it again.
     */
    val mPaymentMethodLiveData = MutableLiveData<CommerceCheckoutPaymentMethod?>()

    /**
     * Set after a successful shipping-method patch. Once it is non-null, later shipping changes
     * show the loading state.
     */
    val mShippingMethodSelected = MutableLiveData<String?>()

    /**
     * Selected delivery slot, may be null
     */
    val mSelectedDeliverySlot = MutableLiveData<GBDeliverySlots?>()

    val mIsOneClickEnabledLiveData = MutableLiveData<Boolean>()

    val mIsOneClickAbleToDisplay = MutableLiveData<Boolean>()

    /**
     * Posted false when an order load starts. After each shipping-method patch it takes the value
     * of hasCheckoutInitialized, and updateIsInitialOrderFinished can also set it.
     */
    val mIsInitialOrderLoadFinished = MutableLiveData<Boolean>()

    /**
     * Shared with the repository, so other screens see the same payment result.
     * isPaymentSuccessful and isPaymentPending read its status.
     */
    val mPaymentResponseLiveData: MutableLiveData<GBPaymentResponse?>

    /**
     * Error from the last failed payment. A successful onPaymentResponse clears it.
     */
    val mPaymentErrorResponseLiveData = MutableLiveData<ErrorAPIResponse?>()

    /**
     * Channel() with no capacity is a rendezvous channel, so each send suspends until a collector
     * receives the value. receiveAsFlow hands each value to only one collector.
     */
    private val mStripeElementPaymentResultChannel = Channel<GBPaymentResponse>()
    val mStripeElementPaymentResultFlow = mStripeElementPaymentResultChannel.receiveAsFlow()

    //Stripe
    var mStripeConfirmPaymentIntentResponseLiveData: MutableLiveData<StripePaymentIntentResult?>?
    val mStripePaymentResponseLiveData: MutableLiveData<PaymentIntentResult?>?
    val mMercadoPagoPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse?>?

    /**
     * Checkout Signup user
     */
    val mIsCreateAccountActive = MutableLiveData<Boolean>()
    /**
     * Set true when registerUser sends its registration request.
     */
    val mIsUserRegistering = MutableLiveData<Boolean>()

    /**
     * Scanned Credit Card
     */
    val mScannedCreditCard = MutableLiveData<io.card.payment.CreditCard?>()

    /**
     * True only when a response is present and its status is SUCCESS. A null response or any other
     * status gives false.
     */
    fun isPaymentSuccessful(): Boolean {
        return (mPaymentResponseLiveData.value != null
                && mPaymentResponseLiveData.value?.status == GBPaymentResponse.PaymentStatus.SUCCESS)
    }

    /**
     * Checks three sources in turn: the pending flag, then a PENDING status in the shared payment
     * response, then a PENDING status inside the module's response when that module is active.
     * Anything else returns false.
     */
    fun isPaymentPending(): Boolean {
        if (mIsPendingPayment.value!!) return true
        if (mPaymentResponseLiveData.value != null) {
            if (mPaymentResponseLiveData.value?.status === GBPaymentResponse.PaymentStatus.PENDING) {
                return true
            }
        }
        val mercadoPagPaymentResponseLiveData: LiveData<MercadoPagoPaymentResponse?>? =
            mMercadoPagoPaymentResponseLiveData
        if (mercadoPagPaymentResponseLiveData != null) {
            val mercadoPaymentValue: MercadoPagoPaymentResponse? =
                mercadoPagPaymentResponseLiveData.getValue()
            // The module response wraps a CommerceAPIResponse, and its data response is cast to
            // GBPaymentResponse to read the status.
            val gbPaymentResponse: GBPaymentResponse? = mercadoPaymentValue?.paymentResponse
                ?.getDataResponse() as GBPaymentResponse?

            val status: GBPaymentResponse.PaymentStatus? = gbPaymentResponse?.status
            if (status === GBPaymentResponse.PaymentStatus.PENDING) {
                return true
            }
        }
        return false
    }

    /**
     * A logged-in user never registers first. If guest orders are explicitly disabled,
     * registration is required. If the flag is null or true, the user's create-account toggle
     * decides.
     */
    fun shouldCreateAccountFirst(): Boolean {
        if (GBApiUserManager.instance().isLoggedIn) {
            return false
        }
        if (mCommerceBaseInfosLiveData.getValue()?.guest_order_enabled != null
            && !mCommerceBaseInfosLiveData.getValue()?.guest_order_enabled!!) {
            return true
        }
        return mIsCreateAccountActive.value!!
    }

    /**
     * Rechecks readiness and shows a generic error banner when the order is not ready. Otherwise
     * it sends the signup email and password with the order's phone, both addresses and the
     * differs flag. On success it continues in updateUserRegisteredToPay, which attaches the order
     * to the new user and then pays.
     */
    open fun registerUser() {
        changeIsLoadingState(true)
        if (!isReadyToPay()) {
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId,
                BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorGeneric("-1000"),
                    BannerMessageManager.InfoBannerType.ERROR,
                )
            )
            changeIsLoadingState(false)
            return
        }

        val order: GBOrder = mOrderLiveData.value!!
        val signupData: CommerceCheckoutSignupData = mSignupDataLiveData.value!!
        mIsUserRegistering.postValue(true)

        CheckoutAPIManager.registerUser(
            signupData.email,
            signupData.password,
            order.phone,
            order.shippingAddress,
            order.billingAddress,
            mShippingFormDiffersFromBilling.value!!
        ) { responseAPI: CommerceAPIResponse? ->
            changeIsLoadingState(false)
            // A null response is handled like a failure, and the banner then receives a null
            // error.
            if (responseAPI != null && responseAPI.isSuccess) {
                updateUserRegisteredToPay()
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI?.errorResponse
                )
            }
        }
    }

    /**
     * Needs a customer on GBAppUser; without one it only clears loading. It patches the order's
     * user with null addresses. On success it stores the returned order and pays only if that
     * order now carries a userId.
     */
    fun updateUserRegisteredToPay() {
        changeIsLoadingState(true)
        if (GBAppUser.instance().customer != null) {
            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id,
                GBAppUser.instance().userId,
                null,
                null
            ) { responseAPI: CommerceAPIResponse ->
                changeIsLoadingState(false)
                if (!responseAPI.isSuccess) {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                } else Handler(Looper.getMainLooper()).post {
                    mOrderLiveData.setValue(responseAPI.getDataResponse() as GBOrder?)
                    if (mOrderLiveData.getValue() != null && Utils.isStringNonNull(
                            mOrderLiveData.getValue()!!.userId
                        ))
                        executePayment()
                }
            }
        } else {
            changeIsLoadingState(false)
        }
    }

    /**
     * Weak, so the list view is not kept alive. viewListContainer throws if setViewListContainer
     * was never called.
     */
    lateinit var mListContainer: WeakReference<GBRecyclerView>

    /**
     * Init
     */
    init {
        // Init order matters. Later reads of these fields use !!, and several vals are assigned
        // only further down.
        mIsFormEditing.value = false

        // mIsLoading is still null here, because changeIsLoadingState only posts.
        // getReadyToPayState therefore returns NOT_READY_PROCESSING_PENDING at its first check and
        // never reaches the vals that are not assigned yet.
        mReadyToPayStateLive.value = getReadyToPayState()

        mIsPayingLoadingLiveData.value = false
        mIsPendingPayment.value = false

        // Must be assigned before loadCheckoutOrder reads it below. The next step also gives the
        // repository mOrderLiveData as pendingOrder, which deleteCurrentOrder clears.
        mBagLiveData = CommerceRepository.getInstance().bagRepository.gbBagLive

        /**
         * Track pending order through Bag Repository
         */
        CommerceRepository.getInstance().bagRepository.pendingOrder = mOrderLiveData

        mIsAcceptedToS.value = GBApiUserManager.instance().isLoggedIn()
        mErrorMessageLiveData.postValue(null)

        changeIsLoadingState(false)

        /**
         * Shipping form state init
         */
        mShippingFormDiffersFromBilling.postValue(false)

        // Assigned before any code path that reads guest_order_enabled or delivery_slots_enabled
        // can run.
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().commerceInfos

        mDisplayFormErrors.postValue(false)

        // mPaymentMethodLiveData must hold an object before changePaymentMethodSelection and
        // initDefaultPaymentMethod run, because both mutate its current value.
        mStripeData.value = GBAppUser.instance().customer?.stripeData

        mPaymentMethodLiveData.value = CommerceCheckoutPaymentMethod()

        /**
         * Stripe is selected by default
         */
        changePaymentMethodSelection(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)

        // Reads mStripeData, which was set two steps above, to preselect the customer's default
        // card.
        initDefaultPaymentMethod()

        mIsOneClickEnabledLiveData.postValue(false)
        mIsOneClickAbleToDisplay.value = true

        // Set before the order load starts. The load's callback is posted to the main looper and
        // so runs only after init has finished.
        mIsInitialOrderLoadFinished.value = false

        /**
         * Load Order
         */
        loadCheckoutOrder()

        /** Payment response */
        mPaymentResponseLiveData = CommerceRepository.getInstance().paymentResponse
        // Clears any result the shared repository response kept from an earlier checkout, so
        // isPaymentSuccessful starts false.
        mPaymentResponseLiveData.value = null

        /** Stripe Module */
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            // The Stripe LiveData exists only when the module is active. Otherwise it stays null
            // and the ?. reads and writes in the payment paths do nothing.
            mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
            mStripePaymentResponseLiveData = MutableLiveData()
        } else {
            mStripeConfirmPaymentIntentResponseLiveData = null
            mStripePaymentResponseLiveData = null
        }

        /** MercadoPago Module  */
        val mercadoPagoModuleManager = GBPaymentMercadoPagoModuleManager.INSTANCE
        // initModule runs before the module's response LiveData is fetched.
        if (mercadoPagoModuleManager.isModuleActivated()) {
            (mercadoPagoModuleManager.bridgeImplementation as IPaymentMercadoPagoModuleInterface).initModule()
            mMercadoPagoPaymentResponseLiveData = (mercadoPagoModuleManager.bridgeImplementation as IPaymentMercadoPagoModuleInterface).getLiveMercadoPagoResponse
        } else {
            mMercadoPagoPaymentResponseLiveData = null
        }


        // A postValue queued above by changePaymentMethodSelection or updatePaymentCard is applied
        // later on the main thread and replaces this null. Until then isPaymentMethodValid returns
        // false. The next init step prefetches repository paymentServices, whose public key and
        // account id the Stripe reuse paths need.
        mPaymentMethodLiveData.value = null

        /**
         * Pre-fetch these infos that may be used to pay
         */
        CommerceRepository.getInstance().loadPaymentServices()

        /**
         * mSignupDataLiveData init
         */
        mSignupDataLiveData.postValue(CommerceCheckoutSignupData())
        mIsCreateAccountActive.postValue(false)
        mIsUserRegistering.value = false
    }

    /**
     * Functions
     */
    private fun changeIsAcceptedToSLiveData(value: Boolean) {
        //Needs main Thread
        Handler(Looper.getMainLooper()).post {
            // setValue needs the main thread. Callers include API callbacks.
            mIsAcceptedToS.value = value
        }
    }

    /**
     * Posting lets network callbacks call this from any thread. A read of mIsLoading right after
     * the call still sees the old value until the main thread runs the post.
     */
    fun changeIsLoadingState(value: Boolean) {
        Handler(Looper.getMainLooper()).post {
            mIsLoading.value = value
        }
    }

    fun changeEditingFormState(value: Boolean) {
        // Skips equal values, so observers get no repeated emission.
        if (mIsFormEditing.value != value) {
            mIsFormEditing.value = value
        }
    }

    /**
     * For guests only. An invalid phone is reported as INVALID_BILLING_ADDRESS. Null means both
     * forms passed, and getReadyToPayState then goes on with its own checks.
     */
    open fun getNotLoggedUserFormPayState(order: GBOrder): ReadyToPayState? {
        if (!CommerceFormValidator.isAddressValid(mBillingUserForm.value) || !CommerceFormValidator.isPhoneNumberValid(
                order.phone
            )
        ) {
            return ReadyToPayState.INVALID_BILLING_ADDRESS
        }
        if (!CommerceFormValidator.isAddressValid(mShippingUserForm.value)) {
            return ReadyToPayState.INVALID_SHIPPING_ADDRESS
        }
        return null
    }

    /**
     * Returns the first failing reason in priority order: loading or editing, no order, guest
     * forms, then a fast path. For example, suppose a guest has valid forms, a valid signup and
     * phone, a valid payment, a selected shipping method, a valid note and accepted terms, but
     * order.readyToPay is false and slots are off. That order skips the fast path, passes every
     * check below, and ends at NOT_READY_FROM_API.
     */
    open fun getReadyToPayState(): ReadyToPayState {
        // A null value, as during init, counts as still loading.
        if (mIsLoading.value == null || mIsLoading.value!!) {
            return ReadyToPayState.NOT_READY_PROCESSING_PENDING
        }
        if (mIsFormEditing.value!!) {
            return ReadyToPayState.NOT_READY_PROCESSING_PENDING
        }
        // No order has been returned yet.
        val order = mOrderLiveData.value
            ?: return ReadyToPayState.NOT_READY_PROCESSING_PENDING
        if (!GBApiUserManager.instance().isLoggedIn) {
            val userDetailsState: ReadyToPayState? = getNotLoggedUserFormPayState(order)
            userDetailsState?.let {
                return it
            }
        }
        // All five conditions must hold for READY_TO_PAY. When any one fails, the ordered checks
        // below name the first failure.
        if (order.readyToPay && isSignupFormValid()
            && isPaymentMethodValid() && order.isSelectedShippingMethodValid() && CommerceFormValidator.isPhoneNumberValid(
                order.phone
            )
        ) {
            return ReadyToPayState.READY_TO_PAY
        }
        if (!isSignupFormValid()) {
            return ReadyToPayState.SIGNUP_FORM_NOT_VALID
        }
        // The company counts as missing only when the default form's company fails validation and
        // the order has no valid company string either.
        if (getDefaultUserFormData().value != null && !CommerceFormValidator.isCompanyValid(
                getDefaultUserFormData().value!!.company
            ) && !Utils.isStringValid(order.company)
        ) {
            return ReadyToPayState.MANDATORY_FORM_NOT_VALID
        }
        if (!CommerceFormValidator.isPhoneNumberValid(order.phone)) {
            return ReadyToPayState.MANDATORY_FORM_NOT_VALID
        }
        // The VAT rule works like the company rule: both the form value and the order value must
        // be unusable.
        if (getDefaultUserFormData().value != null && !CommerceFormValidator.isVatNumberValid(
                getDefaultUserFormData().value!!.vatNumber
            ) && !Utils.isStringValid(order.vatNumber)
        ) {
            return ReadyToPayState.MANDATORY_FORM_NOT_VALID
        }
        // Only non-transport, known shipping types with delivery slots enabled enter this block.
        // It reports missing slots or a missing selection. Once a slot is selected, the payment,
        // shipping, note and ToS checks below still apply.
        if (mOrderLiveData.value?.getShippingType() != GBShippingMethod.ShippingType.TRANSPORT
            && mOrderLiveData.value?.getShippingType() != GBShippingMethod.ShippingType.UNKNOWN
            && mCommerceBaseInfosLiveData.getValue()?.delivery_slots_enabled == true) {
            // Slots are looked up for the order's current shipping method id. An empty result
            // reports NO_DELIVERY_SLOTS_AVAILABLE before the selection check.
            if (!DeliverySlotsUtils.hasDeliverySlotsAvailable(
                    order.getDeliverySlotsForShippingMethod(getOrderShippingMethodId())
                )
            ) {
                return ReadyToPayState.NO_DELIVERY_SLOTS_AVAILABLE
            }
            if (mOrderLiveData.value?.shippingMethod?.selectedDeliverySlot == null) {
                return ReadyToPayState.NO_DELIVERY_SLOT_SELECTED
            }
        }
        if (!isPaymentMethodValid()) {
            return ReadyToPayState.NO_PAYMENT_VALID
        }
        // The overridable availability check and an actual selection are both required.
        if (!hasShippingMethodsAvailable(order) || !order.hasShippingMethodSelected()) {
            return ReadyToPayState.NO_SHIPPING_METHOD
        }
        if (!CommerceFormValidator.isCustomerNoteValid(order.customerNote)) {
            return ReadyToPayState.CUSTOMER_NOTE_NOT_VALID
        }
        if (!order.acceptTerms) {
            return ReadyToPayState.TOS_NOT_ACCEPTED
        }
        // Every local check passed, so the API's readyToPay flag is what blocks payment.
        return ReadyToPayState.NOT_READY_FROM_API
    }

    fun setViewListContainer(listContainer: GBRecyclerView){
        mListContainer = WeakReference(listContainer)
    }

    /**
     * Returns the referenced view, or null once it has been collected.
     */
    val viewListContainer : GBRecyclerView? get() = when {
        mListContainer.get() != null -> mListContainer.get()
        else -> null
    }

    /**
     * Recomputes the state now and posts it, so the UI can show why payment is blocked.
     */
    fun displayPaymentFailingReason() {
        val state: ReadyToPayState = getReadyToPayState()
        mReadyToPayStateLive.postValue(state)
    }

    /**
     * Prefers the view model's card data and falls back to the app user's customer. With no
     * default source, nothing changes.
     */
    fun initDefaultPaymentMethod() {
        val card = mStripeData.value?.defaultCustomerSource
                ?: GBAppUser.instance().customer?.stripeData?.defaultCustomerSource

        card?.let { updatePaymentCard(it) }
    }

    fun changePaymentMethodSelection(paymentMethod: String) {

        val value = mPaymentMethodLiveData.value
        // Compares by identity after resolving the name. It only mutates and re-posts when the
        // type really changes, so selecting the current type again does nothing.
        if (GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod) !== value?.selectedPaymentMethod) {
            value?.selectedPaymentMethod = GBPaymentServicesInfo.PaymentType.getTypeByName(paymentMethod)
            setCommerceCheckoutPaymentMethod(value)
        }
    }

    /**
     * Does nothing if the order already has this method. Otherwise it clears the slot, so the
     * patch sends no slot. For example, if the returned order has slots for the new method,
     * loading is left on here; updateDeliverySlotSelection's callback releases it. With no slots
     * or no order, loading ends at once.
     */
    fun changeShippingMethodSelection(shippingMethodId: String) {
        // In case user changed the address from his profile
        if (mOrderLiveData.value?.shippingMethod?.id != shippingMethodId) {
            // Loading is shown only if a method was selected before; the first selection runs
            // without it.
            if(mShippingMethodSelected.value != null) changeIsLoadingState(true)
            mSelectedDeliverySlot.value = null
            CheckoutAPIManager.patchOrderShippingMethod(
                mOrderLiveData.value?.id,
                shippingMethodId,
                mSelectedDeliverySlot.value
            ) { responseAPI: CommerceAPIResponse ->
                if (responseAPI.isSuccess()) {
                    val order: GBOrder? = responseAPI.getDataResponse() as GBOrder?
                    if (order == null || !DeliverySlotsUtils.hasDeliverySlotsAvailable(
                            order.getDeliverySlotsForShippingMethod(shippingMethodId)
                        )
                    ) {
                        changeIsLoadingState(false)
                    }
                    mShippingMethodSelected.postValue(shippingMethodId)
                    // The order is set on the main thread ahead of the mIsInitialOrderLoadFinished
                    // computation posted below, so that computation reads the new order.
                    Handler(Looper.getMainLooper()).post { mOrderLiveData.value = order }
                } else {
                    changeIsLoadingState(false)
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
                // Runs on both success and failure, after any order post queued above.
                Handler(Looper.getMainLooper()).post {
                    mIsInitialOrderLoadFinished.value = hasCheckoutInitialized()
                }
            }
        }
    }

    fun getOrderShippingMethodId() = mOrderLiveData.value?.getShippingMethodId()

    /**
     * True when an order exists and either it has no shipping methods or one of them is selected.
     */
    open fun hasCheckoutInitialized(): Boolean {
        return mOrderLiveData.value != null && (!mOrderLiveData.value!!.hasShippingMethods() ||
                mOrderLiveData.value!!.hasShippingMethods() && mOrderLiveData.value!!.hasShippingMethodSelected())
    }

    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    /**
     * Display this button only if you are already ready to pay and one click is enabled
     * or the customer has a default card
     *
     * @return Should display the OneClick Button
     */
    fun isOneClickPayEnabled(): Boolean {
        val payment = mPaymentMethodLiveData.value
        // Needs full readiness plus either one-click support on the payment method or a saved
        // default card.
        return (isReadyToPay()
                && (payment?.isOneClickEnabled() == true || GBAppUser.instance().customer?.stripeData?.defaultCustomerSource != null))
    }


    fun isPaymentMethodValid(): Boolean {
        val value = mPaymentMethodLiveData.value
        // Delegates to the payment method object. A null selection is invalid.
        return value != null && value.isPaymentMethodValid()
    }

    fun isAcceptedTermsOfService(): Boolean {
        // Logged-in users always pass. For guests the flag set in init keeps the !! from failing.
        return GBApiUserManager.instance().isLoggedIn || mIsAcceptedToS.value!!
    }

    /**
     * After a successful payment the order and bag are left as they are. Otherwise an existing
     * order is deleted on the server, then nulled and the bag reloaded. With no order, only the
     * bag is reloaded. pendingOrder is cleared in every case.
     */
    fun deleteCurrentOrder() {
        if (!isPaymentSuccessful() && mOrderLiveData.value != null) {
            CheckoutAPIManager.deleteOrder(mOrderLiveData.value?.id) {
                mOrderLiveData.postValue(null)
                CommerceRepository.getInstance().loadCommerceBag()
            }
        } else if (!isPaymentSuccessful()) {
            CommerceRepository.getInstance().loadCommerceBag()
        }
        CommerceRepository.getInstance().bagRepository.pendingOrder = null
    }

    /**
     * Billing is the form whose company and VAT fields getReadyToPayState validates. A subclass
     * may return another form.
     */
    open fun getDefaultUserFormData(): MutableLiveData<GBCustomerAddress?> {
        return mBillingUserForm
    }

    /**
     * Billing is always flagged as non-shipping. When the forms differ, the shipping form is sent
     * as it is. Otherwise a copy of billing flagged isShipping serves as the shipping address, so
     * billing itself stays non-shipping. The billing object is mutated in place.
     */
    open fun refreshFormAddresses() {
        val billingAddress: GBCustomerAddress?
        val shippingAddress: GBCustomerAddress?
        if (mShippingFormDiffersFromBilling.value!!) {
            billingAddress = mBillingUserForm.value
            if (billingAddress != null) {
                billingAddress.isShipping = false
            }
            shippingAddress = mShippingUserForm.value
        } else {
            billingAddress = mBillingUserForm.value
            if (billingAddress != null) {
                billingAddress.isShipping = false
            }
            shippingAddress = GBCustomerAddress.getCopyOf(billingAddress)
            if (shippingAddress != null) {
                shippingAddress.isShipping = true
            }
        }
        updateCustomerAddressAPI(shippingAddress, billingAddress)
    }

    fun isReadyToPay(): Boolean {
        return getReadyToPayState().isReadyToPay
    }

    /**
     * Logged-in users pass and null data fails. With guest orders enabled, only the email is
     * checked unless create-account is on. For example, guest enabled and toggle off checks
     * isEmailValid alone. When the guest flag is false or null, full validation applies.
     */
    fun isSignupFormValid(): Boolean {
        return if (!GBApiUserManager.instance().isLoggedIn) {
            val value = mSignupDataLiveData.value
            if (value != null) {
                if (mCommerceBaseInfosLiveData.getValue()?.guest_order_enabled != null
                    && mCommerceBaseInfosLiveData.getValue()?.guest_order_enabled!!) {
                    if (mIsCreateAccountActive.value!!) value.isValid() else value.isEmailValid()
                } else {
                    value.isValid()
                }
            } else false
        } else true
    }

    /**
     * Sends the current bag as a new order. On success, on the main thread, it replaces
     * mOrderFieldsState, stores the order, tracks checkout start when a currency is known, and
     * pushes guest form addresses to the order. On failure it may prune missing products and
     * retry, then shows a banner and logs.
     */
    fun loadCheckoutOrder() {
        changeIsLoadingState(true)
        val order = mBagLiveData.value
        // postValue because this can also run from the retry inside the API callback.
        mIsInitialOrderLoadFinished.postValue(false)
        CheckoutAPIManager.postOrder(order) { responseAPI: CommerceAPIResponse? ->
            Handler(Looper.getMainLooper()).post {
                if (responseAPI != null && responseAPI.isSuccess) {
                    changeIsLoadingState(false)
                    // Phone-field visibility comes from the order's phone returned by the server.
                    mOrderFieldsState = MutableLiveData()
                    mOrderFieldsState.value =
                        OrderFieldsState(
                            CommerceFormValidator.shouldDisplayPhoneNumberField(
                                (responseAPI.getDataResponse() as GBOrder).phone
                            )
                        )
                    mOrderLiveData.value = (responseAPI.getDataResponse() as GBOrder?)
                    val responseOrder = mOrderLiveData.value
                    //Track New start order
                    if (responseOrder != null && CommerceRepository.getInstance().commerceInfos.value?.currency != null)
                    {
                        // Tracking needs a stats manager. It reads the bag items with !!, so the
                        // bag must hold a value.
                        if (StatsManager.getInstance().commerceStatsManager != null) { StatsManager.getInstance().commerceStatsManager!!.trackBeginCheckout(responseOrder.subtotal,
                            CommerceRepository.getInstance().commerceInfos.value?.currency!!,
                            responseOrder.orderNumber,
                                CommerceRepository.getInstance().bagRepository.gbBagLive.value!!.items
                            )
                        }
                    }
                    // Guests keep addresses only in local forms, so the new order receives them
                    // here.
                    if (!GBApiUserManager.instance().isLoggedIn) {
                        refreshFormAddresses()
                    }
                } else {
                    if (responseAPI?.hasErrorData() == true) {
                        // The missing products are removed from the bag first, and the whole load
                        // then runs again from the start.
                        if (responseAPI.errorResponse.errorCode == 3001)
                        // 3001: some products of the bag were not found
                        CommerceRepository.getInstance().removeProductsNotFoundBag(responseAPI.errorResponse?.errorIds)
                        {
                            loadCheckoutOrder()
                        }
                        else {
                            changeIsLoadingState(false)
                            mOrderLiveData.postValue(null)
                        }
                        // Stores the error in the bag repository as consumable data, alongside the
                        // banner below.
                        CommerceRepository.getInstance().bagRepository.setCheckoutError(ConsumableData(responseAPI.errorResponse!!, 10000L))
                    }
                    BannerMessageManager.getInstance().onAPIResponse(ModuleType.COMMERCE_BAG.name,
                        responseAPI?.errorResponse,      "3002")
                    GBLog.e(TAG, "Couldn't get the order correctly: ${responseAPI?.getJsonResponse()}")
                }
            }
        }
    }

    /**
     * Does nothing without an order. It clears toUpdateOnServer, then sends the four editable
     * fields. JSONObject.put with a null value removes the key, so null fields are left out of the
     * request.
     */
    open fun updateOrder() {
        if (mOrderLiveData.value == null) {
            return
        }
        val order: GBOrder = mOrderLiveData.value!!
        order.toUpdateOnServer = false
        val orderJsonParams = JSONObject()
        orderJsonParams.put("company", mOrderLiveData.value?.company)
        orderJsonParams.put("vat_number", mOrderLiveData.value?.vatNumber)
        orderJsonParams.put("customer_note", mOrderLiveData.value?.customerNote)
        orderJsonParams.put("phone", mOrderLiveData.value?.phone)
        CheckoutAPIManager.patchOrderParams(
            mOrderLiveData.value?.id,
            orderJsonParams
        ) { responseAPI: CommerceAPIResponse ->
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse
                )
            }
        }
    }

    /**
     *
     * Displays the changes in gui
     */
    open fun setBillingUserForm(billingForm: GBCustomerAddress?) {
        // Only updates the form for display; nothing is sent to the server.
        mBillingUserForm.postValue(billingForm)
    }

    /**
     * When the forms differ, the stored shipping form is sent with the new billing address.
     * Otherwise the same billing object is flagged isShipping and sent as both addresses.
     */
    open fun updateBillingAddress(billingAddress: GBCustomerAddress?) {
        if (mShippingFormDiffersFromBilling.value!!) {
            updateCustomerAddressAPI(mShippingUserForm.value, billingAddress)
        } else {
            billingAddress?.isShipping = true
            updateCustomerAddressAPI(billingAddress, billingAddress)
        }
    }

    open fun setShippingUserForm(shippingAddress: GBCustomerAddress?) {
        mShippingUserForm.postValue(shippingAddress)
    }

    /**
     * Billing is passed as null, so only the shipping form and address are updated and sent.
     */
    open fun updateShippingAddress(shippingAddress: GBCustomerAddress?) {
        updateCustomerAddressAPI(shippingAddress, null)
    }

    /**
     * Clears each address's toUpdateOnServer flag and mirrors it into its form, then patches the
     * order. The patch carries the signup email, the order phone, the terms state and the differs
     * flag. Loading is cleared in the callback whatever the outcome.
     */
    open fun updateCustomerAddressAPI(
        shippingAddress: GBCustomerAddress?,
        billingAddress: GBCustomerAddress?
    ) {
        if (shippingAddress != null) {
            shippingAddress.toUpdateOnServer = false
            mShippingUserForm.postValue(shippingAddress)
        }
        if (billingAddress != null) {
            billingAddress.toUpdateOnServer = false
            mBillingUserForm.postValue(billingAddress)
        }
        CheckoutAPIManager.patchOrderAddressChanged(
            mOrderLiveData.value?.id,
            mSignupDataLiveData.value?.email,
            shippingAddress,
            billingAddress,
            mOrderLiveData.value?.phone,
            isAcceptedTermsOfService(),
            mShippingFormDiffersFromBilling.value!!
        ) { responseAPI: CommerceAPIResponse ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse
                )
            }
        }
    }

    /**
     * Stores the toggle. When it is turned off and the order has a shipping address id,
     * changeOrderAddress is called with isBillingAddress false for that id, passing the now-false
     * flag.
     */
    fun updateLoggedInUserDifferentBillingAddressToggleState(differentBillingAddressActive:Boolean){
        mUserBillingDiffersFromShipping =  differentBillingAddressActive
        if (!mUserBillingDiffersFromShipping) {
            if (Utils.isStringValid(mOrderLiveData.value?.shippingAddressId)) {
                changeOrderAddress(
                    false,
                    mOrderLiveData.value?.shippingAddressId!!
                )
            }
        }
    }

    /**
     * Sent as the last argument of every changeOrderAddress call.
     */
    private var mUserBillingDiffersFromShipping : Boolean = false

    /**
     * Shows loading, patches the address id and stores the returned order. Failures show a banner.
     */
    fun changeOrderAddress(isBillingAddress:Boolean,addressId:String){
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderAddressIdChanged(
            mOrderLiveData.value?.id,
            isBillingAddress,
            addressId,
            { responseAPI: CommerceAPIResponse ->
                changeIsLoadingState(false)
                if (responseAPI.isSuccess) {
                    mOrderLiveData.postValue(responseAPI.getDataResponse() as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
            }, mUserBillingDiffersFromShipping
        )
    }

    /**
     * The local terms flag is posted before the server confirms. Loading stays on until the
     * callback runs.
     */
    fun updateTermsOfService(terms: Boolean) {
        changeIsAcceptedToSLiveData(terms)
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderTermsOfService(
            mOrderLiveData.value?.id,
            terms
        ) { responseAPI: CommerceAPIResponse ->
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse
                )
            }
            changeIsLoadingState(false)
        }
    }

    /**
     * Success counts only if the returned order carries the same promo code. For example, sending
     * "ABC10" and getting back an order with a different code still stores that order but posts
     * the invalid-code message. A failed call also posts it.
     */
    fun applyCoupon(promocode: String) {
        changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderPromoCode(
            mOrderLiveData.value?.id,
            promocode
        ) { responseAPI ->
            changeIsLoadingState(false)
            if (responseAPI.isSuccess) {
                mOrderLiveData.postValue(responseAPI.getDataResponse() as GBOrder?)
                if (promocode == (responseAPI.getDataResponse() as GBOrder).promoCode) {
                    return@patchOrderPromoCode
                }
            }
            mErrorMessageLiveData.postValue(Languages.getShopErrorPromoCodeInvalid())
        }
    }

    fun updateUserLoggedin() {
        changeIsLoadingState(true)
        val customer: GBCustomer? = GBAppUser.instance().customer
        if (customer != null) {
            // Uses the customer's phone to decide whether the phone field is shown. This needs
            // mOrderFieldsState from a prior successful load.
            mOrderFieldsState.value =
                OrderFieldsState(CommerceFormValidator.shouldDisplayPhoneNumberField(customer.phone))
            // The customer's default address is sent as both shipping and billing.
            CheckoutAPIManager.patchOrderUserLoggedinChanged(
                mOrderLiveData.value?.id,
                GBAppUser.instance().userId,
                customer.defaultAddress, customer.defaultAddress
            ) { responseAPI: CommerceAPIResponse ->
                if (responseAPI.isSuccess) {
                    // A logged-in user counts as having accepted the terms.
                    changeIsAcceptedToSLiveData(true)
                    mOrderLiveData.postValue(responseAPI.dataResponse as GBOrder?)
                } else {
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        responseAPI.errorResponse
                    )
                }
                changeIsLoadingState(false)
            }
        } else {
            changeIsLoadingState(false)
        }
    }

    /**
     * Sets the saved source on the current method and re-posts it. With no method, null is posted.
     */
    fun updatePaymentCard(card: GBCustomerSource) {
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.customerSource = card
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    /**
     * Sets a new card on the current method and re-posts it. With no method, null is posted.
     */
    fun updatePaymentCard(card: GBCard) {
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.card = card
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    /**
     * onPaymentResponse turns this off after a failed payment that was saving the card.
     */
    fun updateSaveCreditCard(toSave: Boolean) {
        val paymentMethod = mPaymentMethodLiveData.value
        paymentMethod?.saveCreditCard = toSave
        setCommerceCheckoutPaymentMethod(paymentMethod)
    }

    /**
     * True only with a method present whose saveCreditCard flag is set.
     */
    private fun isRegisterCardActive(): Boolean {
        return mPaymentMethodLiveData.value != null && mPaymentMethodLiveData.value?.saveCreditCard!!
    }

    /**
     * Refreshes sources from the app user and sets the chosen default. The payment method switches
     * to STRIPE with that default only if another type was selected. When STRIPE is already
     * selected, the method object is not re-posted here.
     */
    fun changePaymentCard(sourceId: String) {
        val customerStripeData = mStripeData.value
        customerStripeData?.sources = GBAppUser.instance().customer.stripeData.sources
        customerStripeData?.defaultSource = sourceId
        mStripeData.postValue(customerStripeData)
        val paymentMethodData = mPaymentMethodLiveData.value
        val stripePaymentType =
            GBPaymentServicesInfo.PaymentType.getTypeByName(GBPaymentServicesInfo.PaymentType.STRIPE.serviceName)
        if (stripePaymentType != paymentMethodData?.selectedPaymentMethod) {
            paymentMethodData?.selectedPaymentMethod = stripePaymentType
            paymentMethodData?.customerSource = customerStripeData?.defaultCustomerSource
            setCommerceCheckoutPaymentMethod(paymentMethodData)
        }
    }

    fun removePaymentCard() {
        val paymentMethod = mPaymentMethodLiveData.value
        if (paymentMethod?.card != null) {
            paymentMethod.card = null
            // setValue, unlike the other payment updates, so this must be called on the main
            // thread.
            mPaymentMethodLiveData.value = paymentMethod
        }
    }

    fun setOnCheckoutViewCallback(callback: CheckoutViewCallback) {
        onCheckoutViewCallback = WeakReference(callback)
    }

    fun getOnCheckoutViewCallback(): CheckoutViewCallback? = onCheckoutViewCallback?.get()

    /**
     * Payment Functions
     */
    fun startPaymentFlow() {
        // Ignored while loading. Not ready posts the failing reason; ready either registers first
        // or pays.
        if (!mIsLoading.value!!) {
            if (isReadyToPay()) {
                if (shouldCreateAccountFirst()) {
                    registerUser()
                } else {
                    executePayment()
                }
            } else {
                displayPaymentFailingReason()
            }
        }
    }

    fun executePayment() {
        val paymentMethod = mPaymentMethodLiveData.value
        executePayment(paymentMethod?.selectedPaymentMethod)
    }

    /**
     * Marks paying as loading, clears pending, and dispatches by type. A null or UNKNOWN argument
     * falls back to the selected method. Any unmatched type, including null after the fallback,
     * just ends the loading state.
     */
    fun executePayment(activePayment: GBPaymentServicesInfo.PaymentType?) {
        setIsPayingLoading(true)
        mIsPendingPayment.postValue(false)

        // Fall back on the selected payment method
        var paymentType = activePayment
        if (paymentType == null || paymentType == GBPaymentServicesInfo.PaymentType.UNKNOWN) {
            paymentType = mPaymentMethodLiveData.value?.selectedPaymentMethod
        }

        when (paymentType) {
            GBPaymentServicesInfo.PaymentType.STRIPE_ELEMENTS -> payWithStripeElements()
            GBPaymentServicesInfo.PaymentType.CB_ONECLICK -> payWithCreditCard(true)

            GBPaymentServicesInfo.PaymentType.STRIPE -> payWithCreditCard(false)

            GBPaymentServicesInfo.PaymentType.PAYPAL -> payPaypal()

            GBPaymentServicesInfo.PaymentType.MERCADOPAGO -> payMercadoPago()

            GBPaymentServicesInfo.PaymentType.SANDBOX -> paySandbox()

            GBPaymentServicesInfo.PaymentType.OFFLINE -> payOfflinePayment()

            GBPaymentServicesInfo.PaymentType.GPAY -> payGooglePay(false)

            GBPaymentServicesInfo.PaymentType.ONECLICK -> payGooglePay(true)

            // No payment to process
            else -> setIsPayingLoading(false)
        }
    }

    /**
     * An inactive module goes through onPaymentResponse(null), which shows the failure banner. A
     * null listener response shows the same banner directly.
     */
    private fun payGooglePay(isOneClick: Boolean) {
        if (!GBPaymentGPayModuleManager.getInstance().isModuleActivated()) {
            onPaymentResponse(null)
            return
        }
        val module = GBPaymentGPayModuleManager.getInstance().bridgeImplementation as IPaymentGPayModuleInterface
        val order = mOrderLiveData.value
        val listener =
            CommerceAPIManagerListener { response: CommerceAPIResponse? ->
                if (response == null) {
                    BannerMessageManager.getInstance().displayMessage(
                        CommerceCheckoutActivity.checkoutBannerId,
                        BannerMessageManager.BannerMessageData(
                            Languages.getShopErrorPaymentFailed(),
                            BannerMessageManager.InfoBannerType.ERROR
                        )
                    )
                    setIsPayingLoading(false)
                } else {
                    onPaymentResponse(response)
                }
            }
        module.executePayment(
            GBApplication.getAppContext(),
            order?.id,
            listener, isOneClick
        )
    }

    private fun payMercadoPago() {
        // Replaces any stored card intent result with Canceled around a new GBStripePaymentIntent,
        // so the earlier intent is no longer held. Skipped when it is already Canceled or the
        // Stripe LiveData is null.
        if (mStripeConfirmPaymentIntentResponseLiveData?.value !is StripePaymentIntentResult.Canceled) {
            mStripeConfirmPaymentIntentResponseLiveData?.value =
                StripePaymentIntentResult.Canceled(GBStripePaymentIntent())
        }

        val module = GBPaymentMercadoPagoModuleManager.INSTANCE

        if (module.isModuleActivated) {
            (module.bridgeImplementation as IPaymentMercadoPagoModuleInterface).executePayment(GBApplication.getAppContext(), mOrderLiveData.value?.id, mSectionId) { response ->
                onPaymentResponse(response)
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Inactive module gives the generic failure. Otherwise the module's response goes through
     * onPaymentResponse.
     */
    private fun payOfflinePayment() {
        val offlineModule = GBOfflinePaymentModuleManager.INSTANCE
        if (!offlineModule.isModuleActivated) {
            onPaymentResponse(null)
            return
        }

        (offlineModule.bridgeImplementation as IOfflinePaymentModuleInterface).executePayment(mOrderLiveData.value?.id) { response: CommerceAPIResponse? ->
            onPaymentResponse(response)
        }
    }

    private fun payPaypal() {
        // Same intent reset as payMercadoPago before switching to this module.
        if (mStripeConfirmPaymentIntentResponseLiveData?.value !is StripePaymentIntentResult.Canceled) {
            mStripeConfirmPaymentIntentResponseLiveData?.value =
                StripePaymentIntentResult.Canceled(GBStripePaymentIntent())
        }

        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
            (GBPaymentPaypalModuleManager.getInstance().bridgeImplementation as IPaymentPaypalModuleInterface).executePayment(mOrderLiveData.value?.id, mSectionId) { response ->
                onPaymentResponse(response)
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Module response, or null when the module is inactive, goes through onPaymentResponse.
     */
    private fun paySandbox() {
        if (GBPaymentSandboxModuleManager.getInstance().isModuleActivated) {
            (GBPaymentSandboxModuleManager.getInstance().bridgeImplementation as IPaymentSandboxModuleInterface).executePayment(mOrderLiveData.value?.id) { response ->
                onPaymentResponse(response)
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * With no stored intent that has a valid client secret, a new intent is requested, stored,
     * tracked and handed to the module with the payment method. Otherwise the stored intent is
     * fetched back from the Stripe API and reused, unless it errors or is canceled. Module
     * inactive gives the generic failure.
     */
    private fun payWithCreditCard(isPayOneClick: Boolean) {
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {

            if (mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.clientSecret
                    ?.let { Utils.isStringValid(it) } != true) {
                (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).generateAutomaticPaymentIntent(
                    mOrderLiveData.value?.id!!,
                    mSectionId,
                    GBAppUser.instance().userId
                ) { responseAPI: CommerceAPIResponse ->
                    val paymentIntent = responseAPI.dataResponse as? GBStripePaymentIntent
                    // Needs a parsed intent and either success or no error data. Otherwise all
                    // payment state is reset and the API error is shown.
                    if (paymentIntent != null && (responseAPI.isSuccess || !responseAPI.hasErrorData())) {
                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(
                            StripePaymentIntentResult.Success(responseAPI.dataResponse as GBStripePaymentIntent))

                        // Only the checkout path recorded for stats differs between one-click and
                        // regular.
                        if (isPayOneClick) {
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                                StatsManager.PaymentMethod.CREDIT_CARD,
                                StatsManager.CheckoutPath.ONE_CLICK
                            )
                        } else {
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                                StatsManager.PaymentMethod.CREDIT_CARD,
                                StatsManager.CheckoutPath.REGULAR
                            )
                        }
                        (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).executePayment(
                            (responseAPI.dataResponse as GBStripePaymentIntent),
                            mPaymentMethodLiveData.value!!
                        )
                    } else {
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(responseAPI.errorResponse)
                        mIsPendingPayment.postValue(false)

                        // Display error message on payment intent retrieval failure
                        BannerMessageManager.getInstance().onAPIResponse(
                            CommerceCheckoutActivity.checkoutBannerId,
                            responseAPI.errorResponse
                        )
                    }
                }
            } else {
                // Reuse the existing payment intent unless it was canceled
                CommerceRepository.getInstance().paymentServices.value?.let { paymentServicesInfo ->
                    mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.let { paymentIntent ->
                        val stripe: Stripe = Stripe(
                            GBApplication.getAppContext(),
                            paymentServicesInfo.platformPublicKey,
                            stripeAccountId = paymentServicesInfo.stripeAccountId
                        )
                        stripe.retrievePaymentIntent(
                            paymentIntent.clientSecret,
                            paymentServicesInfo.stripeAccountId,
                            object : ApiResultCallback<PaymentIntent> {
                                override fun onError(e: Exception) {
                                    // A fresh LiveData has a null value, so the rerun of
                                    // executePayment takes the generate-new-intent branch. For
                                    // example, fetch error, then empty LiveData, then a new intent
                                    // request.
                                    mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                    executePayment()
                                }

                                override fun onSuccess(result: PaymentIntent) {
                                    // A canceled intent can't be confirmed, so it is dropped the
                                    // same way as on error.
                                    if (result.status == StripeIntent.Status.Canceled) {
                                        mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                        executePayment()
                                    } else {
                                        (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).executePayment(
                                            paymentIntent,
                                            mPaymentMethodLiveData.value!!
                                        )
                                    }
                                }
                            }
                        )
                    }
                }
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * Like payWithCreditCard, but the intent is shown in the module's payment sheet.
     * executePayment calls it with no argument, so its stats path is REGULAR. The result comes
     * back through initStripePaymentSheet.
     */
    private fun payWithStripeElements(isPayOneClick: Boolean = false) {
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {

            if (mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.clientSecret
                    ?.let { Utils.isStringValid(it) } != true) {
                (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).generateAutomaticPaymentIntent(
                    mOrderLiveData.value?.id!!,
                    mSectionId,
                    GBAppUser.instance().userId
                ) { responseAPI: CommerceAPIResponse ->
                    if (responseAPI.isSuccess || !responseAPI.hasErrorData()) {
                        if (isPayOneClick) {
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                                StatsManager.PaymentMethod.STRIPE_ELEMENTS,
                                StatsManager.CheckoutPath.ONE_CLICK
                            )
                        } else {
                            CommerceRepository.getInstance().bagRepository.registStartPaymentFlow(
                                StatsManager.PaymentMethod.STRIPE_ELEMENTS,
                                StatsManager.CheckoutPath.REGULAR
                            )
                        }
                        mStripeConfirmPaymentIntentResponseLiveData?.postValue(
                            StripePaymentIntentResult.Success(responseAPI.dataResponse as GBStripePaymentIntent))

                        initStripePaymentSheet(responseAPI.dataResponse as GBStripePaymentIntent)
                    } else {
                        setIsPayingLoading(false)
                        mPaymentResponseLiveData.postValue(null)
                        mPaymentErrorResponseLiveData.postValue(responseAPI.errorResponse)
                        mIsPendingPayment.postValue(false)

                        // Display error message on payment intent retrieval failure
                        BannerMessageManager.getInstance().onAPIResponse(
                            CommerceCheckoutActivity.checkoutBannerId,
                            responseAPI.errorResponse
                        )
                    }
                }
            } else {
                // Reuse the existing payment intent unless it was canceled
                CommerceRepository.getInstance().paymentServices.value?.let { paymentServicesInfo ->
                    mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.let { paymentIntent ->
                        val stripe: Stripe = Stripe(
                            GBApplication.getAppContext(),
                            paymentServicesInfo.platformPublicKey,
                            stripeAccountId = paymentServicesInfo.stripeAccountId
                        )
                        stripe.retrievePaymentIntent(
                            paymentIntent.clientSecret,
                            paymentServicesInfo.stripeAccountId,
                            object : ApiResultCallback<PaymentIntent> {
                                override fun onError(e: Exception) {
                                    // The null value makes the rerun request a new intent.
                                    mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                    executePayment()
                                }

                                override fun onSuccess(result: PaymentIntent) {
                                    if (result.status == StripeIntent.Status.Canceled) {
                                        mStripeConfirmPaymentIntentResponseLiveData = MutableLiveData()
                                        executePayment()
                                    } else {
                                        // Opens the sheet with the stored intent, not the fetched
                                        // one.
                                        mStripeConfirmPaymentIntentResponseLiveData?.value?.paymentIntent?.let { initStripePaymentSheet(
                                            it
                                        ) }
                                    }
                                }
                            }
                        )
                    }
                }
            }
        } else {
            onPaymentResponse(null)
        }
    }

    /**
     * The sheet's status becomes a GBPaymentResponse carrying the order number and email. It is
     * sent on the channel rather than posted to mPaymentResponseLiveData.
     */
    private fun initStripePaymentSheet(paymentIntentResponse: GBStripePaymentIntent) {
        (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).displayPaymentSheet(paymentIntentResponse) { paymentResult: GBPaymentResponse.PaymentStatus ->
            setIsPayingLoading(false)
            val paymentResponse = GBPaymentResponse()

            paymentResponse.orderNum = mOrderLiveData.value?.orderNumber
            paymentResponse.email = mOrderLiveData.value?.email
            paymentResponse.status = paymentResult

            // send suspends until a collector receives. The coroutine is cancelled with
            // viewModelScope when the view model is cleared.
            viewModelScope.launch {
                mStripeElementPaymentResultChannel.send(paymentResponse)
            }
        }
    }

    /**
     * Success posts the payment data and clears the error, without ending the paying state here. A
     * failure with error data resets the payment state, shows the API error and ends loading. A
     * failure without error data, or a null response, shows the generic failure banner and ends
     * loading.
     */
    fun onPaymentResponse(response: CommerceAPIResponse?) {
        if (response != null) {
            if (response.isSuccess) {
                mPaymentResponseLiveData.postValue(response.getDataResponse() as GBPaymentResponse?)
                mPaymentErrorResponseLiveData.postValue(null)
            } else {
                if (response.hasErrorData()) {
                    // A failed payment that was saving a card reloads the card list and turns
                    // saving off.
                    if (isRegisterCardActive()) {
                        loadPaymentCards()
                        updateSaveCreditCard(false)
                    }
                    mPaymentResponseLiveData.postValue(null)
                    mPaymentErrorResponseLiveData.postValue(response.errorResponse)
                    mIsPendingPayment.postValue(false)
                    BannerMessageManager.getInstance().onAPIResponse(
                        CommerceCheckoutActivity.checkoutBannerId,
                        response.errorResponse
                    )
                    setIsPayingLoading(false)
                } else {
                    setIsPayingLoading(false)
                    BannerMessageManager.getInstance().displayMessage(
                        CommerceCheckoutActivity.checkoutBannerId,
                        BannerMessageManager.BannerMessageData(
                            Languages.getShopErrorPaymentFailed(),
                            BannerMessageManager.InfoBannerType.ERROR
                        )
                    )
                }
            }
        } else {
            setIsPayingLoading(false)
            BannerMessageManager.getInstance().displayMessage(
                CommerceCheckoutActivity.checkoutBannerId,
                BannerMessageManager.BannerMessageData(
                    Languages.getShopErrorPaymentFailed(),
                    BannerMessageManager.InfoBannerType.ERROR
                )
            )
        }
    }

    fun isPayingLoading(): Boolean {
        // The !! relies on the false set in init.
        return mIsPayingLoadingLiveData.value!!
    }

    fun setIsPayingLoading(isLoading: Boolean) {
        // Applied in order on the main thread. The value is skipped when it already matches the
        // value in place at that point.
        Handler(Looper.getMainLooper()).post {
            if (mIsPayingLoadingLiveData.value != isLoading) {
                mIsPayingLoadingLiveData.value = isLoading
            }
        }
    }

    fun setCommerceCheckoutPaymentMethod(paymentMethod: CommerceCheckoutPaymentMethod?) {
        // Posted, so a read right after this call still returns the previous value.
        mPaymentMethodLiveData.postValue(paymentMethod)
    }

    fun loadPaymentCards() {
        // Runs only for a valid user. On success the refreshed card data is copied in; failures
        // are only logged.
        if (GBAppUser.instance().isValid) {
            val module = GBApiCommerceUserManager.instance()
            module.getCardsList(
                GBApplication.getAppContext(),
                object : GBApiUserManager.GBApiUserListener {
                    override fun onRequestSuccess() {
                        mStripeData.value = GBAppUser.instance().customer?.stripeData
                    }

                    override fun onRequestFailed(error: String) {
                        GBLog.e(TAG, "Loading cards - Failed on getting user cards: $error")
                    }
                },
                false
            )
        }
    }

    /**
     * Patches the current shipping method with this slot. Loading is shown only if a slot was
     * already chosen, but is cleared in every outcome. That also ends the loading left on by
     * changeShippingMethodSelection when slots exist.
     */
    fun updateDeliverySlotSelection(deliverySlot: GBDeliverySlots) {
        if(mSelectedDeliverySlot.value != null) changeIsLoadingState(true)
        CheckoutAPIManager.patchOrderShippingMethod(
            mOrderLiveData.value?.id,
            getOrderShippingMethodId(),
            deliverySlot
        ) { responseAPI: CommerceAPIResponse ->
            changeIsLoadingState(false)
            // The slot is posted before the order, so its observers run first.
            if (responseAPI.isSuccess()) {
                //This postValue will trigger the observers
                mSelectedDeliverySlot.postValue(deliverySlot)
                mOrderLiveData.postValue(responseAPI.getDataResponse() as GBOrder?)
            } else {
                BannerMessageManager.getInstance().onAPIResponse(
                    CommerceCheckoutActivity.checkoutBannerId,
                    responseAPI.errorResponse
                )
            }
        }
    }

    fun updateIsInitialOrderFinished(isFinished: Boolean) {
        // setValue, so this must be called on the main thread.
        mIsInitialOrderLoadFinished.value = isFinished
    }

    fun setIsCreateAccountActive(active: Boolean) {
        // setValue, so this must be called on the main thread. shouldCreateAccountFirst and
        // isSignupFormValid read the value.
        mIsCreateAccountActive.value = active
    }

    fun getIsCreateAccountActive(): LiveData<Boolean> {
        return mIsCreateAccountActive
    }

   /**
    * Each access builds a new mapped LiveData. distinctUntilChanged drops repeats of the same
    * phone.
    */
   val orderPhoneNumberLiveData: LiveData<String?> get() {
           return mOrderLiveData.map { order ->
               order?.phone
           }.distinctUntilChanged()
   }

   /**
    * Not distinct, so each order update emits. A null order, or no slots for the method, gives an
    * empty list.
    */
   val orderDeliverySlotsLiveData: LiveData<List<GBDeliverySlots>> get() {
           return mOrderLiveData.map { order ->
               order?.getDeliverySlotsForShippingMethod(getOrderShippingMethodId())
                   ?: ArrayList<GBDeliverySlots>()
           }
   }


    /**
     * Each access builds a new mapped LiveData that emits only when the shipping method id
     * changes.
     */
    val orderShippingMethodIdLiveData: LiveData<String?> get() {
        return mOrderLiveData.map { order ->
            order?.getShippingMethodId()
        }.distinctUntilChanged()
    }

    /**
     * Success holds an intent from the server. Canceled is written by the other payment modules,
     * and they skip the write when it is already Canceled. The card paths check the intent's
     * client secret, not the subclass.
     */
    sealed class StripePaymentIntentResult(val paymentIntent: GBStripePaymentIntent?) {
        class Success(paymentIntent: GBStripePaymentIntent) : StripePaymentIntentResult(paymentIntent)
        class Canceled(paymentIntent: GBStripePaymentIntent) : StripePaymentIntentResult(paymentIntent)
    }

    /**
     * Built from CommerceFormValidator.shouldDisplayPhoneNumberField on the order's or customer's
     * phone.
     */
    data class OrderFieldsState(
        val isPhoneNumberVisible: Boolean
    )
}
