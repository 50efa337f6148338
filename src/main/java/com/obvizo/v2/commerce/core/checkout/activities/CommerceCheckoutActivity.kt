/*
 * Hosts checkout inside a navbar activity and, at creation, picks the fast or the standard
 * checkout fragment from the loaded commerce infos. It also initialises the Stripe payment sheet
 * when that module is activated. Finishing without a completed payment sends the user back to the
 * home root on the bag section. onStart and onStop keep an app-wide counter and stats tracking in
 * step, and Google Pay results are forwarded to their manager.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.GBGooglePayManager
import com.obvizo.v2.commerce.module.payment.stripe.GBPaymentStripeModuleManager
import com.obvizo.v2.commerce.module.payment.stripe.interfaces.IPaymentStripeModuleInterface
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.utils.ui.NavigationAnimationUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.ModuleType

class CommerceCheckoutActivity : GBNavbarActivity() {

    companion object {
        const val checkoutBannerId = "checkoutBanner"

        fun getCheckoutBannerId(): String {
            return checkoutBannerId
        }

        /**
         * The section id travels in the "sectionId" extra.
         */
        fun startActivity(context: Context, sectionId: String) {
            val intent = Intent(context, CommerceCheckoutActivity::class.java)
            intent.putExtra("sectionId", sectionId)
            context.startActivity(intent)
        }
    }

    override fun isNavbarCollapsed(): Boolean = true
    val navbar: CommonNavbar
        get() = mNavBar
    /**
     * Looks up whichever checkout fragment sits in the container; this is null until the
     * transaction from onCreate has run.
     */
    val checkoutFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.fragment_container)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into mContent and attached to it.
        LayoutInflater.from(baseContext).inflate(R.layout.commerce_checkout_activity, mContent, true)
        mContent.setBackgroundColor(Color.TRANSPARENT)
        mContent.isFocusableInTouchMode = true

        val infos: GBCommerceBaseInfos? = CommerceRepository.getInstance().getCommerceInfos().value
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Without loaded commerce infos the standard checkout is shown.
        if (infos?.isFastCheckoutEnabled == true) {
            val fastCheckoutFragment: CommerceFastCheckoutFragment = CommerceFastCheckoutFragment.newInstance(mSectionId)
            fragmentTransaction.replace(R.id.fragment_container, fastCheckoutFragment).commit()
        } else {
            val checkoutFragment: CommerceCheckoutFragment = CommerceCheckoutFragment.newInstance(mSectionId)
            fragmentTransaction.replace(R.id.fragment_container, checkoutFragment).commit()
        }

        // The bridge implementation is cast to IPaymentStripeModuleInterface only when the module
        // reports it is activated.
        if (GBPaymentStripeModuleManager.getInstance().isModuleActivated()) {
            (GBPaymentStripeModuleManager.getInstance().bridgeImplementation as IPaymentStripeModuleInterface).initPaymentSheetManager(this)
        }
    }

    override fun finish() {
        // If the payment is not finished, HomeRootActivity is started with the bag's section id
        // and FLAG_ACTIVITY_CLEAR_TOP. It also replaces this activity's own intent and uses a
        // vertical back animation, all before the normal finish.
        val isPaymentFinished: Boolean = CommerceRepository.getInstance().getBagRepository().isPaymentFinish()
        if (!isPaymentFinished) {
            val homeIntent = Intent(this@CommerceCheckoutActivity, HomeRootActivity::class.java)
            intent = homeIntent
            homeIntent.putExtra("sectionId", Settings.getSectionIdForModule(ModuleType.COMMERCE_BAG))
            homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(homeIntent)
            NavigationAnimationUtils.overrideBackAnimation(this@CommerceCheckoutActivity, NavigationAnimationUtils.NavigationAnimationType.VERTICAL)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Google Pay results are handed on after the default handling.
        GBGooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // The counter goes up for each started activity, and tracking starts only if it is not
        // already running.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        // The counter is decremented before it is tested; at 0, global tracking stops. Extern
        // stats stop for this activity in every case.
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }
}
