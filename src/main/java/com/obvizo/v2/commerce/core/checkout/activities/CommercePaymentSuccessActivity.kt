/*
 * Shows the confirmation screen after a payment. startActivity marks the bag's payment as finished
 * and passes the section id, payment response and method name as extras. onCreate reports a
 * purchase event to the commerce stats manager when a pending order exists, reloads the bag, then
 * picks a success fragment by method and status. Any other combination leaves the container empty.
 * onDestroy clears the payment-finished flag set at launch. onStart and onStop share the same
 * counter and tracking logic as the loading screen.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceMercadoPagoOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceOfflinePaymentSuccessFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommercePaymentSuccessFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse.PaymentStatus
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo.PaymentType
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface

class CommercePaymentSuccessActivity : GBNavbarActivity() {

    private val TAG = CommercePaymentSuccessActivity::class.java.simpleName

    val navbar: CommonNavbar
        get() = mNavBar

    /**
     * MERCADOPAGO shows the MercadoPago offline fragment for OFFLINEPAYMENT and the generic
     * fragment for SUCCESS. OFFLINE shows the offline fragment only for SUCCESS. Any other method
     * shows the generic fragment only for SUCCESS. For example, PAYPAL with SUCCESS from the
     * loading screen gets CommercePaymentSuccessFragment.
     */
    fun displayPaymentSuccessFragment() {
        val extras = intent.extras!!
        // The response extra must be present. A missing extra fails the non-null cast and throws.
        val paymentResponse = extras.getSerializable(PAYMENT_RESPONSE_EXTRA) as GBPaymentResponse
        val paymentMethod = extras.getString(PAYMENT_METHOD_EXTRA)
        val successfragment: Fragment
        if (paymentMethod == PaymentType.MERCADOPAGO.serviceName) {
            if (paymentResponse.status == PaymentStatus.OFFLINEPAYMENT) {
                successfragment = CommerceMercadoPagoOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
            } else if (paymentResponse.status != PaymentStatus.SUCCESS) {
                // Each early return leaves fragment_container empty without showing any message.
                return
            } else {
                successfragment = CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
            }
        } else if (paymentMethod == PaymentType.OFFLINE.serviceName) {
            if (paymentResponse.status == PaymentStatus.SUCCESS) {
                successfragment = CommerceOfflinePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
            } else {
                return
            }
        } else if (paymentResponse.status == PaymentStatus.SUCCESS) {
            successfragment = CommercePaymentSuccessFragment.newInstance(mSectionId, paymentResponse)
        } else {
            return
        }
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, successfragment)
                .commit()

    }

    override fun isNavbarCollapsed(): Boolean = true

    /**
     * After the default back handling, the links manager is asked to navigate to the app root.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        GBLinksManager.instance().navigateToRoot(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)

        // A purchase is tracked only when a pending order and a commerce stats manager both exist.
        val order = CommerceRepository.getInstance().bagRepository?.pendingOrder?.value
        if (order != null && StatsManager.getInstance().commerceStatsManager != null) {
            val commerceStatsManager: ICommerceStatsInterface = StatsManager.getInstance().commerceStatsManager!!
            val infos = CommerceRepository.getInstance().commerceInfos.value
            val statsOrder = order.statsOrder
            val paymentMethod = order.statsPaymentMethod
            val checkoutPath = order.statsCheckoutPath
            // Bag items are read here, before loadCommerceBag below reloads the bag, so the event
            // reports the purchased items.
            val products = CommerceRepository.getInstance().bagRepository.listBagItems
            commerceStatsManager.trackEcommercePurchaseEvent(infos, statsOrder, checkoutPath, paymentMethod, products)
        }
        CommerceRepository.getInstance().loadCommerceBag()
        displayPaymentSuccessFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the flag that startActivity set to true, so it stays true only while this screen
        // exists.
        CommerceRepository.getInstance().bagRepository.setPaymentFinish(false)
    }

    override fun onStart() {
        super.onStart()
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().ifStatManagerIsTracking) StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) StatsManager.getInstance().stopTracking()
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    companion object {

        val PAYMENT_RESPONSE_EXTRA = "PAYMENT_RESPONSE_EXTRA"
        val PAYMENT_METHOD_EXTRA = "PAYMENT_METHOD_EXTRA"

        fun startActivity(context: Context, sectionId: String, paymentResponse: GBPaymentResponse, paymentMethod: String) {
            // The flag is set before launch. Unlike the loading screen, no NEW_TASK flag is added,
            // so the context should be an Activity.
            CommerceRepository.getInstance().bagRepository.setPaymentFinish(true)
            val myIntent = Intent(context, CommercePaymentSuccessActivity::class.java)
            // The section id uses a plain "sectionId" key rather than a companion constant.
            myIntent.putExtra("sectionId", sectionId)
            // The response travels as a Serializable extra, matching the getSerializable read in
            // displayPaymentSuccessFragment.
            myIntent.putExtra(PAYMENT_RESPONSE_EXTRA, paymentResponse)
            myIntent.putExtra(PAYMENT_METHOD_EXTRA, paymentMethod)
            context.startActivity(myIntent)
        }

    }
}
