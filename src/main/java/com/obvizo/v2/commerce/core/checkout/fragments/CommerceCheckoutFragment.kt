/*
 * Drives the checkout screen. It links a view model, shared with the host activity and keyed by
 * section id, to a recycler adapter that draws the order, and reacts to the view model's LiveData
 * and flows. onCreate reads the section id and builds the adapter. onViewCreated then binds the
 * views and the navbar, registers every observer in initViewModel, and only after that runs
 * initUI. Order updates pick a shipping method, run a pending payment and refresh the list.
 * Payment results from the view model, Stripe, Mercado Pago or the Stripe element flow end in a
 * success screen, an external authorization screen or an error banner. onActivityResult feeds
 * address, card and scan results back into the view model and passes each result on to Stripe.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutPaymentMethod
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.mercadopago.GBPaymentMercadoPagoModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.banner_message.BannerMessageView
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.PermissionsUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * Open so that subclasses can replace the adapter, the view model, the default shipping method and
 * the shipping-availability check through the open hooks. It also receives the modify-card and
 * scan-card clicks as the view model's view callback.
 */
open class CommerceCheckoutFragment : CommerceCheckoutBaseFragment(), CommerceCheckoutViewModel.CheckoutViewCallback {

    companion object {
        private val TAG = "CommerceCheckoutFragment"

        /**
         * Inflated in onCreateView without a parent view group.
         */
        private val LAYOUT_ID = R.layout.commerce_checkout_fragment_container

        /**
         * The only path by which the section id reaches the fragment. onCreate reads it back with
         * !!, so a fragment created without these arguments fails in onCreate.
         */
        fun newInstance(sectionId: String): CommerceCheckoutFragment {
            val fragment = CommerceCheckoutFragment()
            val args = Bundle()
            args.putString(EXTRA_SECTIONID, sectionId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned by generateViewModel inside initViewModel, which runs from onViewCreated. onResume
     * and onDestroy read it, so they assume onViewCreated has already run.
     */
    protected lateinit var mViewModel: CommerceCheckoutViewModel
    /**
     * Built in onCreate through generateAdapter, before any view exists, so the view model
     * observers can use it.
     */
    protected lateinit var mAdapter: CommerceCheckoutOrderAdapter

    /**
     * Taken from the host CommerceCheckoutActivity in onViewCreated. While it is null, initUI and
     * attachNavbarToScroll skip their navbar work.
     */
    private var mNavbar: CommonNavbar? = null

    /**
     * Keys the shared view model, the navbar back button, the settings colour lookups and every
     * screen started from here.
     */
    lateinit var mSectionId: String

    /**
     * These three views are bound by findViewById in onViewCreated, before initViewModel and
     * initUI use them.
     */
    lateinit var viewContainer: GBRecyclerView
    lateinit var bannerMessageView: BannerMessageView

    lateinit var overlayContainer: RelativeLayout

    /**
     * Called after initViewModel, so all observers are already registered when the adapter is
     * attached.
     */
    private fun initUI() {
        viewContainer.setGBAdapter(mAdapter)
        viewContainer.setBackgroundColor(Color.TRANSPARENT)

        (viewContainer.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false  //Avoid the flashing of changed items.

        // An empty click listener makes the overlay clickable, so it takes taps while the
        // mIsLoading observer shows it. The list underneath can't be touched during loading.
        overlayContainer.setOnClickListener { }

        // The back button finishes the whole host activity, not just this fragment.
        mNavbar?.addLeftButton(CommonNavbarButton.createBackButton(context, mSectionId)) {
            activity?.finish()
        }
        mNavbar?.setTitle(Languages.getCommerceCheckoutCheckout(), true)
    }

    /**
     * Without camera permission this only asks for it. onRequestPermissionsResult calls back here
     * for request code 0 once the permission is granted.
     */
    private fun startScanning() {
        if (PermissionsUtils.isCameraPermissionGranted()) {
            activity?.let {
                UiUtils.hideSoftKeyboard(requireActivity())
                val scanIntent = Intent(activity, CardIOActivity::class.java)

                // The scanner is set up to need only the card number: expiry, CVV and cardholder
                // name are all optional, and its logo is hidden.
                scanIntent.putExtra("io.card.payment.requireExpiry", false)
                scanIntent.putExtra("io.card.payment.requireCVV", false)
                scanIntent.putExtra("io.card.payment.requireCardholderName", false)
                scanIntent.putExtra("io.card.payment.hideLogo", true)

                // onActivityResult matches request code 4003 to read the scan result from this
                // intent.
                startActivityForResult(scanIntent, 4003)
            }
        } else {
            PermissionsUtils.requestCameraPermissionFromFragment(this)
        }
    }

    /**
     * The list is hidden while the view model holds no order. Otherwise the adapter receives the
     * LiveData itself, not a snapshot of the order.
     */
    private fun updateCheckoutView() {
        if (mViewModel.mOrderLiveData.value != null) {
            viewContainer.visibility = View.VISIBLE
            mAdapter.updateOrder(mViewModel.mOrderLiveData)
        } else {
            viewContainer.visibility = View.GONE
        }
    }

    private fun updateOneClickPayButtonState() {
        // postValue delivers on the main thread later. Observers see the new one-click state after
        // the current call returns, and several posts before delivery collapse into the last one.
        mViewModel.mIsOneClickEnabledLiveData.postValue(mViewModel.isOneClickPayEnabled())
    }

    /**
     * Attach the navbar with an auto show/hide scroll animation.
     * @param aRecycler the recycler view on which the navbar should animate to
     */
    protected fun attachNavbarToScroll(aRecycler: RecyclerView?) {
        // Builds the scroll helper from the navbar and the recycler. Nothing happens if either of
        // them is null.
        mNavbar?.let {
            if (aRecycler != null) {
                NavbarScrollHelper.Builder(it)
                        .setRecycler(aRecycler)
                        .setAnimThreshold(0)
                        .build()
            }
        }
    }

    /**
     * Chooses the order's shipping or billing address id from the flag. With no order loaded, the
     * customer screen is opened with a null address id.
     */
    protected fun displayModifyAddress(isShipping: Boolean) {
        val sectionID = mSectionId
        var addressId: String? = null
        val order: GBOrder? = mViewModel.mOrderLiveData.value
        if (isShipping) {
            if (order != null) {
                addressId = order.shippingAddressId
            }
        } else {
            if (order != null) {
                addressId = order.billingAddressId
            }
        }
        CommerceCheckoutCustomerActivity.startActivityForAddress(this, sectionID, addressId, isShipping)
    }

    open fun generateAdapter() {
        mAdapter = CommerceCheckoutOrderAdapter(requireContext(), mSectionId, childFragmentManager)
    }

    open fun generateViewModel() {
        // Scoped to the activity and keyed by section id. Anything else in the activity that uses
        // the same key gets this same instance, and it outlives a recreated fragment view.
        mViewModel = ViewModelProviders.of((activity as FragmentActivity)).get(mSectionId, CommerceCheckoutViewModel::class.java)
    }

    open fun getDefaultShippingMethodFromOrder(gbOrder: GBOrder): String {
        // Takes the first available method, so it fails on an empty list. The observer calls it
        // only after hasShippingMethodsAvailable returns true.
        return gbOrder.availableShippingMethods[0].id
    }

    /**
     * A subclass hook. By default the order decides for itself.
     */
    open fun hasShippingMethodsAvailable(order: GBOrder): Boolean {
        return order.hasShippingMethods()
    }

    open fun initViewModel() {
        // Must come first, because every statement below reads mViewModel.
        generateViewModel()

        mViewModel.setViewListContainer(viewContainer)
        mViewModel.setOnCheckoutViewCallback(this)

        // The view model takes the Google Pay manager's readiness LiveData as its own, so the
        // manager's readiness updates reach the mIsGooglePayReadyToPay observer below.
        val previousGooglePayReadyState = GBGooglePayManager.getInstance().isReadyToPayLiveData
        mViewModel.mIsGooglePayReadyToPay = previousGooglePayReadyState

        // The link in the other direction: the Google Pay manager reads the checkout order through
        // the view model's LiveData.
        GBGooglePayManager.getInstance().checkoutOrderLiveData = mViewModel.mOrderLiveData

        mViewModel.mSectionId = mSectionId
        /**
         * Manage the display of the new order information
         */
        mViewModel.mOrderLiveData.observe(viewLifecycleOwner, Observer { order ->
            if (order != null) {
                // An order flagged toUpdateOnServer is skipped entirely here. Only a later
                // emission without the flag refreshes the forms and the list.
                if (!order.toUpdateOnServer) {
                    // The forms are filled before updateCheckoutView so that the refreshed rows
                    // show the order's addresses.
                    mViewModel.setBillingUserForm(order.billingAddress)
                    mViewModel.setShippingUserForm(order.shippingAddress)
                    updateCheckoutView()

                    //Execute the pending payment once the order is ready to pay.
                    if (mViewModel.isReadyToPay() && mViewModel.mIsPendingPayment.value!!) {
                        mViewModel.executePayment()
                    }

                    updateOneClickPayButtonState()

                    // First case: the order has no shipping method id, but either the user picked
                    // one earlier or the order offers methods. A still-valid earlier pick wins;
                    // otherwise the first available method is used. Each change returns early, so
                    // updateIsInitialOrderFinished waits for a later emission.
                    if (!Utils.isStringNonNull(order.shippingMethodId) && (Utils.isStringValid(mViewModel.mShippingMethodSelected.value) || order.hasShippingMethods())) {
                        if (order.isShippingMethodValid(mViewModel.mShippingMethodSelected.value)) {
                            mViewModel.changeShippingMethodSelection(mViewModel.mShippingMethodSelected.value!!)
                            return@Observer
                        }
                        if (hasShippingMethodsAvailable(order)) {
                            mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(order))
                            return@Observer
                        }
                    } else if (!order.hasShippingMethodSelected() && hasShippingMethodsAvailable(order)) {
                        // Second case: the order has a method id, but no method counts as selected
                        // while methods are available, so the first one is applied.
                        mViewModel.changeShippingMethodSelection(getDefaultShippingMethodFromOrder(order))
                        return@Observer
                    }
                    // Reached only when no shipping change was requested during this emission.
                    mViewModel.updateIsInitialOrderFinished(mViewModel.hasCheckoutInitialized())
                }
            } else {
                // A null order closes the checkout activity.
                activity?.finish()
            }
        })

        /**
         * Manage loading state and enabled/disable payment button
         */
        mViewModel.mIsLoading.observe(viewLifecycleOwner, Observer { aBoolean -> if(!mViewModel.isPayingLoading()) overlayContainer.visibility = if (aBoolean!!) View.VISIBLE else View.GONE })

        // Each true emission opens a new loading dialog, which receives the same LiveData. A false
        // emission does nothing here.
        mViewModel.mIsPayingLoadingLiveData.observe(viewLifecycleOwner, Observer { aBoolean ->
            if (aBoolean!!) {
                val loadingDialog: CommerceCheckoutLoadingDialogFragment = CommerceCheckoutLoadingDialogFragment.newInstance(mSectionId, Languages.getCommerceCheckoutPaymentLoading(), -1, mViewModel.mIsPayingLoadingLiveData)
                loadingDialog.show(childFragmentManager.beginTransaction(), "CommerceCheckoutLoadingDialogFragment")
            }
        })

        /**
         * Fetch user's cards after a login new user
         */
        var lastUserState = GBApiUserManager.instance().userEventLiveData.value
        // lastUserState starts from the current value, so the value LiveData replays on observe is
        // ignored. Only a real change to LOGGEDIN, outside user registration, resets the adapter's
        // indicators, marks the user as logged in and reloads the cards.
        GBApiUserManager.instance().userEventLiveData.observe(viewLifecycleOwner, Observer { userEvent ->
            if (lastUserState != userEvent) {
                if(userEvent == GBApiUserHelper.UserEventType.LOGGEDIN && !mViewModel.mIsUserRegistering.value!!){
                    mAdapter.isIndicatorsInitialized = false
                    mViewModel.updateUserLoggedin()
                    mViewModel.loadPaymentCards()
                }
            }
            lastUserState = userEvent
        })

        mViewModel.mPaymentResponseLiveData.observe(viewLifecycleOwner, Observer { aPaymentResponse ->
            if (aPaymentResponse != null) {
                // The same handler also gets Mercado Pago's non-pending responses from the
                // observer further down.
                managePaymentResponse(aPaymentResponse)
            }
        })

        // Returns early when the result has a payment intent and is either not a Success or
        // carries a valid client secret. A null result, a missing intent, or a Success without a
        // valid secret all reach onPaymentResponse(null).
        mViewModel.mStripeConfirmPaymentIntentResponseLiveData?.observe(viewLifecycleOwner, Observer {
            if(it?.paymentIntent != null) {
                if (it !is CommerceCheckoutViewModel.StripePaymentIntentResult.Success || Utils.isStringValid(it.paymentIntent?.clientSecret)) {
                    return@Observer
                }
            }
            mViewModel.onPaymentResponse(null)
        })

        // onActivityResult fills this LiveData. Success asks the Stripe module for the order's
        // payment status; any other outcome stops the paying state and shows the module's failure
        // message if it has one. A null value, set by the Stripe error callback, shows the generic
        // authorization-failed banner.
        mViewModel.mStripePaymentResponseLiveData?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // 1 is the succeeded outcome
                if (it.outcome == 1) {
                    GBLog.d(TAG,"Stripe.outcome.SUCCEEDED")
                    (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).getPaymentStatus(requireActivity(), mViewModel, mSectionId, mViewModel.mOrderLiveData.value!!.id, true)
                }  else {
                    mViewModel.setIsPayingLoading(false)
                    var sErrorMessage: String? = null
                    if (GBPaymentStripeModuleManager.getInstance().isModuleActivated) {
                        sErrorMessage = (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).getPaymentPaymentIntentResultFailureMessage(it)
                    }
                    if (Utils.isStringValid(sErrorMessage)) {
                        (BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(sErrorMessage, BannerMessageManager.InfoBannerType.ERROR),) )
                    }
                }
            } else {
                mViewModel.setIsPayingLoading(false)
                (BannerMessageManager.getInstance()).displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(Languages.getShopErrorPaymentAuthFailed(), BannerMessageManager.InfoBannerType.ERROR), )
            }
        })

        // This observer exists only if the Mercado Pago module is active when the view is created.
        if(GBPaymentMercadoPagoModuleManager.INSTANCE.isModuleActivated) {
            mViewModel.mMercadoPagoPaymentResponseLiveData?.observe(viewLifecycleOwner, Observer { mercadoPagoResponse ->
                if(mercadoPagoResponse != null) {
                    if(mercadoPagoResponse.errorMessage != null) {
                        (BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(mercadoPagoResponse.errorMessage, BannerMessageManager.InfoBannerType.ERROR)))
                        return@Observer
                    }

                    // An error message takes precedence and stops here. PENDING payment responses
                    // are left alone; every other status goes to managePaymentResponse.
                    if(mercadoPagoResponse.paymentResponse!!.dataResponse != null && (mercadoPagoResponse.paymentResponse!!.dataResponse as GBPaymentResponse).status != GBPaymentResponse.PaymentStatus.PENDING) {
                        managePaymentResponse(mercadoPagoResponse.paymentResponse!!.dataResponse!! as GBPaymentResponse)
                    }
                }
            })
        }

        // Captured once at registration. The list refreshes only when readiness differs from this
        // first value, not from the previous emission. For example, true then false then true
        // refreshes once, on the false.
        val previousGooglePayState = mViewModel.mIsGooglePayReadyToPay.value
        mViewModel.mIsGooglePayReadyToPay.observe(viewLifecycleOwner, Observer {
            updateOneClickPayButtonState()
            if(previousGooglePayState != it) updateCheckoutView()
            //Set activity for GooglePay Task
            GBGooglePayManager.getInstance().setActivity(activity)
        })

        mViewModel.mPaymentMethodLiveData.observe(viewLifecycleOwner, Observer {
            updateOneClickPayButtonState()
            updateCheckoutView() //Refresh payment method view
        })

        //Observer for Stripe Data
        mViewModel.mStripeData.observe(viewLifecycleOwner, Observer {
            // Any non-null Stripe data redraws every row, because the exact changed rows aren't
            // known.
            if(it != null){
                mAdapter.notifyDataSetChanged()
            }
        })

        // Cards load here only when no Stripe data exists yet. If the shared view model already
        // holds them, no request is sent.
        if(mViewModel.mStripeData.value == null){
            mViewModel.loadPaymentCards()
        }

        //Observer for ShippingFormDiffersFromBilling
        mViewModel.mShippingFormDiffersFromBilling.observe(viewLifecycleOwner, Observer {
            // The first emission, which is the value replayed at registration, only sets the flag.
            // Later changes send both current forms to the address API.
            if(mViewModel.mShippingFormDiffersFromBillingInitialized) mViewModel.updateCustomerAddressAPI(mViewModel.mShippingUserForm.value, mViewModel.mBillingUserForm.value)
            mViewModel.mShippingFormDiffersFromBillingInitialized = true
        })

        mViewModel.mIsInitialOrderLoadFinished.observe(viewLifecycleOwner, Observer {
            // Once the initial load has finished and payment isn't ready, one-click is hidden if
            // it was displayed. The !! operators assume both LiveData values are set.
            if(it!! && !mViewModel.isReadyToPay()) if(mViewModel.mIsOneClickAbleToDisplay?.value!!) mViewModel.mIsOneClickAbleToDisplay.postValue(false)
        })

        // Every state is logged, but only TOS_NOT_ACCEPTED produces a banner.
        mViewModel.mReadyToPayStateLive.observe(viewLifecycleOwner, Observer {
            GBLog.e(TAG, "ReadyToPayState: ${it?.name}")
            when (it) {
                CommerceCheckoutViewModel.Companion.ReadyToPayState.TOS_NOT_ACCEPTED -> {
                    BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId,
                            BannerMessageManager.BannerMessageData(Languages.getShopErrorTosRequired(), BannerMessageManager.InfoBannerType.ERROR))
                }
                else -> {}
            }
        })

        // repeatOnLifecycle starts collecting each time the view reaches STARTED and cancels it on
        // stop. collectLatest cancels an unfinished handler when a newer result arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mViewModel.mStripeElementPaymentResultFlow.collectLatest {
                    // The paying state is cleared for every result, even one whose null status
                    // then ends the handler.
                    mViewModel.setIsPayingLoading(false)
                    when(it.status ?: return@collectLatest) {
                        GBPaymentResponse.PaymentStatus.FAILED -> {
                            BannerMessageManager.getInstance().displayMessage(
                                CommerceCheckoutActivity.checkoutBannerId,
                                BannerMessageManager.BannerMessageData(
                                    Languages.getShopErrorPaymentFailed(), BannerMessageManager.InfoBannerType.ERROR
                                )
                            )
                        }

                        GBPaymentResponse.PaymentStatus.SUCCESS -> {
                            // A success opens the success screen with the selected service's name
                            // and closes the checkout. The !! operators assume a selected payment
                            // method.
                            CommercePaymentSuccessActivity.startActivity(
                                requireContext(),
                                mSectionId,
                                it,
                                (mViewModel.mPaymentMethodLiveData.value!!).selectedPaymentMethod.serviceName!!
                            )
                            activity?.finish()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Also called from the view model and Mercado Pago observers. SUCCESS and OFFLINEPAYMENT both
     * open the success screen. PENDING keeps the paying state and opens external authorization
     * only when a redirect URL is valid; without one it does nothing. Every other status just
     * clears the paying state.
     */
    fun managePaymentResponse(paymentResponse: GBPaymentResponse) {
        when (paymentResponse.status) {
            GBPaymentResponse.PaymentStatus.SUCCESS,
            GBPaymentResponse.PaymentStatus.OFFLINEPAYMENT -> {
                mViewModel.setIsPayingLoading(false)
                CommercePaymentSuccessActivity.startActivity(requireContext(),
                        mSectionId,
                        paymentResponse,
                        (mViewModel.mPaymentMethodLiveData.value as CommerceCheckoutPaymentMethod).selectedPaymentMethod.serviceName!!)
                activity?.finish()
            }
            GBPaymentResponse.PaymentStatus.PENDING -> {
                if (Utils.isStringValid(paymentResponse.finalRedirectUrl)) {
                    CommercePaymentExternalAuthorizationActivity.startActivity(requireContext(),
                            paymentResponse.finalRedirectUrl!!,
                            mSectionId,
                            (mViewModel.mPaymentMethodLiveData.value as CommerceCheckoutPaymentMethod).selectedPaymentMethod.serviceName!!)
                }
            }
            else -> mViewModel.setIsPayingLoading(false)
        }
    }

    //Edit user information (Billing & Shipping address) when pressing modify button
    //Edit payment card when pressing modify button
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Logs the request and result codes, and the intent only when it carries extras.
        GBLog.d(TAG, "[STRIPE] onActivityResult - $requestCode resultCode: $resultCode data: ${if(data != null && data.extras != null) data.toString() else "no data received"}")

        when (requestCode) {
            4001 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // IS_SHIPPING defaults to true when missing. ADDRESS_ID is required and fails
                    // on null.
                    val isShipping = data.getBooleanExtra("IS_SHIPPING", true)
                    mViewModel.changeOrderAddress(isShipping, data.getStringExtra("ADDRESS_ID")!!)
                }
            }

            4002 -> {
                val newSourceId: String?
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A RESULT_OK without SOURCE_ID fails here.
                    newSourceId = data.getStringExtra("SOURCE_ID")!!
                    mViewModel.changePaymentCard(newSourceId)
                }
            }

            4003 -> {
                if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                    // The scan result is read regardless of resultCode, whenever the scanner's
                    // result extra is present.
                    val scanResult = data.getParcelableExtra<CreditCard>("io.card.payment.scanResult")

                    // Posted so that scanned-card observers get it asynchronously on the main
                    // thread.
                    mViewModel.mScannedCreditCard.postValue(scanResult)
                }
            }
        }

        // Runs after the request-code switch for every result, including codes 4001 to 4003, and
        // hands each one to Stripe's payment-result handling.
        val paymentServices = CommerceRepository.getInstance().paymentServices.value
        if(paymentServices != null) {
            // Stripe is built only when both the platform public key and the account id are valid.
            // Otherwise results never reach the Stripe observer.
            if (Utils.areStringValid(paymentServices.platformPublicKey, paymentServices.stripeAccountId)) {
                Stripe(GBApplication.getAppContext(), paymentServices.platformPublicKey!!, paymentServices.stripeAccountId).onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
                    override fun onSuccess(result: PaymentIntentResult) {
                        // Triggers the Stripe observer registered in initViewModel, which checks
                        // the outcome.
                        mViewModel.mStripePaymentResponseLiveData?.value = result
                    }

                    override fun onError(e: Exception) {
                        // A null value makes that observer show the generic authorization-failed
                        // banner.
                        mViewModel.mStripePaymentResponseLiveData?.value = null
                        GBLog.e(TAG, e.message)
                    }
                })
            }
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing section id fail here, before the adapter is built.
        mSectionId = arguments!!.getString(EXTRA_SECTIONID)!!

        generateAdapter()
        // Must be set before the adapter is attached to a RecyclerView, which happens in initUI.
        mAdapter.setHasStableIds(true)
        mAdapter.onModifyClickListener = (object : CommerceCheckoutUserAddressView.OnModifyClickListener {
            override fun onClickListener(aIsBillingAddress: Boolean) {
                // The adapter's modify click forwards its flag unchanged as displayModifyAddress's
                // isShipping argument.
                displayModifyAddress(aIsBillingAddress)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared view model's current order is deleted each time this fragment is destroyed.
        mViewModel.deleteCurrentOrder()
    }

    override fun onDisplayModifyCardClick() {
        // The card screen gets the current source id, or null when no payment method is set.
        CommerceCheckoutCustomerActivity.startActivityForCard(this, mSectionId, (mViewModel.mPaymentMethodLiveData.value as CommerceCheckoutPaymentMethod?)?.getSourceId())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Request code 0 is handled as the camera permission answer: scan again if granted,
            // otherwise show a toast.
            0 -> {
                if (PermissionsUtils.isCameraPermissionGranted()) {
                    startScanning()
                } else {
                    PermissionsUtils.showToastForCameraPermission()
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // If a payment is pending when the fragment resumes, the checkout closes.
        if (mViewModel.isPaymentPending()) {
            activity?.finish()
        }
    }

    override fun onScanCardClick() {
        startScanning()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        bannerMessageView = view.findViewById(R.id.view_top_banner)
        overlayContainer = view.findViewById(R.id.view_overlay_container)

        // Assumes the host is a CommerceCheckoutActivity; any other host fails the cast. The
        // navbar height is added to the top padding so the first rows start below it.
        mNavbar = (activity as CommerceCheckoutActivity).navbar
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar!!.navBarHeight, viewContainer.paddingRight, viewContainer.paddingBottom)

        // Banner colours come from the section's checkout settings. The banner id lets
        // BannerMessageManager route messages to this view.
        bannerMessageView.setErrorBgColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(mSectionId)).setTextColor(Settings.getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(mSectionId))
        bannerMessageView.setBannerId(CommerceCheckoutActivity.checkoutBannerId)
        bannerMessageView.attachNavbar(mNavbar)

        // Observers are registered before initUI attaches the adapter, and the navbar scroll
        // helper comes after both.
        initViewModel()
        initUI()
        attachNavbarToScroll(viewContainer)
        // Runs after initUI, so this settings colour with its opacity replaces the transparent
        // background set there.
        viewContainer.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_BAG), DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG)))
    }
}
