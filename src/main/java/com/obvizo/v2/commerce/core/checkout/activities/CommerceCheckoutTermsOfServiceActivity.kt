/*
 * Shows the terms of service in a standalone activity, using TermsOfServiceFragment for the
 * profile section with only a back button and no right buttons. onStart and onStop share the same
 * app-wide counter and stats tracking logic as the checkout activity, stopping tracking once the
 * counter reaches 0.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings

class CommerceCheckoutTermsOfServiceActivity : FragmentActivity() {

    private lateinit var termsOfServiceFragment: TermsOfServiceFragment

    companion object {
        /**
         * Start the CommerceCheckoutTermsOfServiceActivity.
         * @param context the context from which the Activity is called.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, CommerceCheckoutTermsOfServiceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.commerce_checkout_tos_activity)

        // The fragment is built for the profile section id, not for a commerce section.
        termsOfServiceFragment = TermsOfServiceFragment.newInstance(Settings.getProfileSectionId())

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.view_fragment_container, termsOfServiceFragment).commit()

        // These calls run on the instance right after commit() schedules the transaction, so the
        // fragment may not be attached yet when they execute.
        termsOfServiceFragment.showMenuButton(false)
        termsOfServiceFragment.showBackButton(true)
        termsOfServiceFragment.removeRightButtons()
    }

    override fun onStart() {
        super.onStart()
        // The counter rises for each started activity; stats tracking starts only when it is not
        // already running.
        GBApplication.incrementCounter()
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking()
        }
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        // The decrement comes first, so 0 means no counted activity is still started.
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }
}
