/*
 * Decides whether to show a popup reminding the user about their bag, and shows it as a
 * BagReminderFragment. initializeReminder first asks shouldDisplayBagReminder, which requires a
 * bag that is not empty, the feature enabled in design settings and the configured delay elapsed.
 * If it passes, the current time goes into private preferences and the fragment is added if the
 * activity allows it. checkBagReminderDelay measures the delay from that stored timestamp.
 */
package com.obvizo.v2.commerce.core.common.bagreminder

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

import java.util.concurrent.TimeUnit

object BagReminderManager {

    private val TAG = BagReminderManager::class.java.simpleName
    private const val PREF_KEY_LAST_REMINDER_DISPLAY_DATE = "lastReminderDisplayDate"

    fun checkBagReminderDelay(): Boolean {
        val prefs = GBApplication.getAppContext()
            .getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Activity.MODE_PRIVATE)
        // With no stored date the reminder has never been shown, so the delay counts as met.
        if (!prefs!!.contains(PREF_KEY_LAST_REMINDER_DISPLAY_DATE))
            return true

        val lastReminderDisplayDate = prefs.getLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, 0)
        val bagReminderDelay = DesignSettings.getGbsettingsSectionsDesignShowBagPopupDelay(
            Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG), DesignSettings.DesignType.COMMERCE_BAG)
        // The configured delay is in hours: with a delay of 24 and a last display 25 hours ago,
        // 90,000,000 ms exceeds 86,400,000 ms and the check passes.
        return System.currentTimeMillis() - lastReminderDisplayDate > TimeUnit.HOURS.toMillis(bagReminderDelay.toLong())
    }

    fun initializeReminder(activity: Activity) {
        if (shouldDisplayBagReminder()) {
            saveReminderDate()
            if (isActivityValid(activity)) {
                val transaction = (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                transaction.add(BagReminderFragment.newInstance(), BagReminderFragment.TAG)
                // commitAllowingStateLoss lets the add proceed even after the activity has saved
                // its state, accepting that the popup may not survive a restore.
                transaction.commitAllowingStateLoss()
            }
        }
    }

    fun isActivityValid(activity: Activity): Boolean {
        // Only a FragmentActivity can host the popup. It is refused while the bag list or another
        // reminder fragment is attached, and on the checkout screen.
        if (activity is FragmentActivity) {
            for (fragment in activity.supportFragmentManager.fragments) {
                if (fragment is CommerceBagListFragment ||
                    fragment is BagReminderFragment) {
                    return false
                }
            }
            return activity !is CommerceCheckoutActivity
        }
        return false
    }

    fun saveReminderDate() {
        val prefs = GBApplication.getAppContext()
            .getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", Activity.MODE_PRIVATE)
        val editor = prefs!!.edit()
        editor?.putLong(PREF_KEY_LAST_REMINDER_DISPLAY_DATE, System.currentTimeMillis())
        // commit writes synchronously, so the timestamp is stored before the fragment transaction
        // starts.
        editor?.commit()
    }
    
    fun shouldDisplayBagReminder(): Boolean {
        val listBagVariant = CommerceRepository.getInstance().bagRepository.listBagVariants.value

        //List excluded in case of bag empty
        listBagVariant?.let {
            if (listBagVariant.isEmpty()) {
                return false
            }
        }

        val reminderFeatureEnabled = DesignSettings.getGbsettingsSectionsDesignPopupReminderEnabled(
            Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG), DesignSettings.DesignType.COMMERCE_BAG)
        if (!reminderFeatureEnabled) {
            return false
        }

        //Timer condition met
        if (!checkBagReminderDelay()) {
            return false
        }
        
        return true
    }
}
