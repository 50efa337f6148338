/*
 * Base checkout address form that loads its country and state choices and guesses the state from a
 * typed zipcode. Geo results arrive through onRequestResponse and are posted to the countries and
 * states LiveData, which the form observes. A zipcode watcher sends each edit to autoDetectState,
 * which waits 500 ms and restarts the wait on every new edit. It then guesses the state, either
 * locally or through a remote lookup, and posts the result to mAutoDetectedStateLiveData. Both
 * state requests and state guessing read the country code from the selected country dropdown. That
 * code can only be resolved once mCountriesLiveData holds the country list.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.data.requests.AddressStateGuesser
import com.obvizo.v2.commerce.core.data.requests.GeoAPIManager
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileDropdown
import com.obvizo.v2.commerce.core.utils.ShippingUtils
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.users.data.GBCustomerAddress
import java.util.Collections

open class CommerceCheckoutBaseUserFormView : RelativeLayout, GeoAPIManager.GeoAPIManagerListener {
    lateinit var mViewModel: CommerceCheckoutViewModel
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress?>
    lateinit var mOrderLiveData: MutableLiveData<GBOrder?>

    var mStatesLiveData: MutableLiveData<List<GBGeoRegion>> = MutableLiveData()
    var mCountriesLiveData: MutableLiveData<List<GBGeoRegion>> = MutableLiveData()

    var mAutoDetectedStateLiveData: MutableLiveData<String> = MutableLiveData()
    val mUpdateDelayHandler = Handler()

    /**
     * Created on first use in autoDetectState and bound to the main looper, so the delayed guesses
     * run on the UI thread.
     */
    private var mHandler: Handler? = null

    companion object {
        /**
         * Debounce delay in milliseconds between the last zipcode edit and the state guess.
         */
        private const val TIME_BETWEEN_STATE_UPDATES: Long = 500
        val TIME_TO_UPDATE_MULTIPLE: Long = 1000
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun requestStatesForSelectedDropdown() {
        // The country code comes from the current dropdown text, so the countries must have loaded
        // first.
        GeoAPIManager.instance().getStates(this, getCountryCodeFromSelectedDropdown())
    }

    fun generateCountriesElements() {
        GeoAPIManager.instance().getShippingCountries(this)
    }

    /**
     * postValue can be called from any thread, so this callback may be run off the main thread.
     */
    override fun onRequestResponse(regions: MutableList<GBGeoRegion>?, isCountryRequest: Boolean) {
        when {
            regions != null -> {
                if (isCountryRequest) {
                    mCountriesLiveData.postValue(regions)
                } else {
                    // States are sorted by name on a copy, so the caller's list is not reordered.
                    // Countries are posted in the order they arrive.
                    val sortedRegion = ArrayList(regions)
                    Collections.sort(sortedRegion, GBGeoRegion.RegionNameComparator())
                    mStatesLiveData.postValue(sortedRegion)
                }
            }
            // A null response still posts an empty list, so observers are always told that the
            // request has finished.
            isCountryRequest -> mCountriesLiveData.postValue(ArrayList())
            else -> mStatesLiveData.postValue(ArrayList())
        }
    }

    fun onTextWatchForAutocompletion(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke starts a guess, and autoDetectState collapses quick edits into
                // one lookup.
                val zipcode = sequence.toString()
                autoDetectState(zipcode)
            }

        }
    }

    fun autoDetectState(zipcode: String) {
        if (mHandler == null) {
            mHandler = Handler(Looper.getMainLooper())
        }
        // Cancels any pending guess first. Typing "1", "12" and "123" within 500 ms causes only
        // one lookup, for "123".
        mHandler!!.removeCallbacksAndMessages(null)
        mHandler!!.postDelayed({
            // The country is read when the delay ends, not when the text changed, so a country
            // changed during the wait is used.
            val countryCode: String = getCountryCodeFromSelectedDropdown()
            if (AddressStateGuesser.isLocallyDetected(countryCode)) {
                val detectedState = AddressStateGuesser.getState(countryCode, zipcode)
                mAutoDetectedStateLiveData.postValue(detectedState)
            } else {
                val region: GBGeoRegion? = ShippingUtils.getGeoRegionFromCountryCode(mCountriesLiveData.value, countryCode)
                // Stops silently if the country is not in the loaded list or has no region count.
                val nbRegions = region?.nbRegions ?: return@postDelayed
                if (nbRegions > 0) {
                    // A remote lookup runs only for countries with at least one region. Its answer
                    // is posted from the callback.
                    AddressStateGuesser.getShippingStateFromCountryZipcode(countryCode, zipcode) { state -> mAutoDetectedStateLiveData.postValue(state) }
                }
            }
        }, TIME_BETWEEN_STATE_UPDATES)

    }

    fun getCountryCodeFromSelectedDropdown(): String {
        // Matches the text shown in the country dropdown against the loaded country list to find
        // its code.
        return ShippingUtils.getCountryCodeByName(mCountriesLiveData.value,
                findViewById<GBProfileDropdown>(R.id.view_dropdown_country_field).fieldData)
    }
}
