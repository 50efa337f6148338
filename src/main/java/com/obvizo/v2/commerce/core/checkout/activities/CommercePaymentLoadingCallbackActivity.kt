/*
 * Handles the return from an external payment page. The callback URL and payment method arrive as
 * intent extras, a loading dialog fragment is shown, and if the repository still holds a pending
 * payment response the payment is executed through the PayPal module bridge. The result is stored
 * back in the repository. On success control passes to the success screen; otherwise an error
 * banner is posted for the checkout screen, and this activity finishes in both cases. onStart and
 * onStop keep the app-wide started-screen counter and stats tracking in step with this screen.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.module.payment.paypal.GBPaymentPaypalModuleManager
import com.obvizo.v2.commerce.module.payment.paypal.interfaces.IPaymentPaypalModuleInterface
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType

class CommercePaymentLoadingCallbackActivity : GBNavbarActivity() {


    companion object {
        private const val TAG = "CommercePaymentLoadingCallbackActivity"
        val EXTRA_CALLBACK_URL = "EXTRA_CALLBACK_URL"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * NEW_TASK lets this start from a non-activity context. callbackUrl must carry sectionId
         * and orderId query parameters, or onCreate throws.
         */
        fun startActivity(context: Context, callbackUrl: String, paymentMethod: String) {
            val myIntent = Intent(context, CommercePaymentLoadingCallbackActivity::class.java).apply {
                putExtra(EXTRA_CALLBACK_URL, callbackUrl)
                putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(myIntent)
        }
    }

    private var getPaymentStatusAttempts = 0
    private val handler = Handler()
    lateinit var paymentMethod: PaymentType

    override fun isNavbarCollapsed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)



        // The extras and both query parameters are required, because each !! throws a
        // NullPointerException when its value is missing.
        val extras = intent.extras!!
        val callbackUrl = Uri.parse(extras.getString(EXTRA_CALLBACK_URL))
        val sectionId = callbackUrl.getQueryParameter("sectionId")!!
        val orderId = callbackUrl.getQueryParameter("orderId")!!

        // The LiveData is set to true before the loading fragment receives it.
        val data = MutableLiveData<Boolean>()
        paymentMethod = PaymentType.getTypeByName(intent.getStringExtra(EXTRA_PAYMENT_METHOD))
        data.postValue(true)

        val fragment = CommerceCheckoutLoadingDialogFragment.newInstance(
                sectionId,
                Languages.getCommerceCheckoutPaymentLoading(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                        sectionId,
                        DesignType.COMMERCE_BAG
                ).color,
                data
        )
        // The fragment is attached before the pending check, so it is committed even when the
        // activity finishes right after.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()

        val paymentResponse = CommerceRepository.getInstance().paymentResponse.value
        // Only a response still in PENDING state is executed. A null response or one already
        // settled ends the screen without calling the payment module.
        if (paymentResponse == null || paymentResponse.status != PaymentStatus.PENDING) {
            finish()
            return
        }

        // PAYPAL is the only method executed here; any other type finishes the screen at once with
        // no message.
        when (paymentMethod) {
            PaymentType.PAYPAL -> executePaypalPayment(sectionId, orderId, callbackUrl.getQueryParameter("PayerID"), callbackUrl.getQueryParameter("token"))
            else -> finish()
        }
    }

    /**
     * payerId and token come from the PayerID and token query parameters and may be null; they are
     * passed to the bridge unchanged.
     */
    fun executePaypalPayment(sectionId: String, orderId: String, payerId: String?, token: String?) {
        if (GBPaymentPaypalModuleManager.getInstance().isModuleActivated) {
            val bridge = GBPaymentPaypalModuleManager.getInstance().bridgeImplementation as IPaymentPaypalModuleInterface
            // The repository takes the returned response even on failure, through a nullable cast.
            // Success needs both isSuccess and a SUCCESS status; the non-null cast on the next
            // check assumes dataResponse is set whenever isSuccess is true.
            bridge.postExecutePayment(orderId, payerId, token) { responseApi ->
                CommerceRepository.getInstance().setPaymentResponse(responseApi.dataResponse as GBPaymentResponse?)
                if (responseApi.isSuccess && (responseApi.dataResponse as GBPaymentResponse).status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                    CommercePaymentSuccessActivity.startActivity(this, sectionId, responseApi.dataResponse as GBPaymentResponse, GBPaymentServicesInfo.PaymentType.PAYPAL.serviceName)
                } else {
                    // If the error carries a valid language variable, that key is looked up with
                    // the generic payment-failed text as fallback; otherwise the generic text is
                    // used directly.
                    val errorMessage =
                        if (responseApi.hasErrorData() && Utils.isStringValid(responseApi.errorResponse!!.errorLanguageVar))
                            Languages.getLanguageString(responseApi.errorResponse!!.errorLanguageVar, Languages.getShopErrorPaymentFailed())
                        else
                            Languages.getShopErrorPaymentFailed()
                    displayErrorMessage(errorMessage)
                }
                // Runs after either branch, so this screen never stays under the success screen or
                // behind the error banner.
                finish()
            }
        } else {
            // Without an activated PayPal module, the payment fails at once with the generic
            // message.
            displayErrorMessage(Languages.getShopErrorPaymentFailed())
            finish()
        }
    }

    fun displayErrorMessage(message: String) {
        // The banner targets the id owned by CommerceCheckoutActivity, not one belonging to this
        // screen.
        BannerMessageManager.getInstance().displayMessage(CommerceCheckoutActivity.checkoutBannerId, BannerMessageManager.BannerMessageData(message, BannerMessageManager.InfoBannerType.ERROR))
    }

    /**
     * Back does nothing, so this screen is left only through the finish calls above.
     */
    override fun onBackPressed() {
        // Nothing
    }

    override fun onStart() {
        super.onStart()
        // Each start raises the shared counter that onStop lowers; app-wide tracking starts if it
        // was off.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        // Tracking stops only when the counter reaches 0, that is, when no counted screen remains
        // started.
        if (GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

}
