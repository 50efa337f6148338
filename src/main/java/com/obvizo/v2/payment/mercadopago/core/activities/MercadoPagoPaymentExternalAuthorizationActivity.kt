/*
 * Hosts a WebView that loads the payment URL passed in the intent extras, keeping it hidden while
 * each page loads and showing a loading dialog that shares the isLoadingLiveData flag. When a
 * navigation reaches a redirection callback URL, refractCallbackUrl rewrites it,
 * MercadoPagoPaymentLoadingCallbackActivity is started with the result, and this activity
 * finishes. Links outside the urlDomains list open in the internal browser instead. onCreate must
 * read the extras before initUI runs. onStart and onStop keep the application counter and stats
 * tracking in step with this screen.
 */
package com.obvizo.v2.payment.mercadopago.core.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.payment.mercadopago.R

import java.util.StringTokenizer

class MercadoPagoPaymentExternalAuthorizationActivity : GBNavbarActivity() {

    /**
     * Assigned only in initUI, which onCreate calls, so onBackPressed and onDestroy depend on
     * onCreate having completed.
     */
    private lateinit var paymentWebView: ObservableWebView

    /**
     * Read from EXTRA_URL in onCreate; initUI loads it with !!, so starting the activity without
     * that extra throws.
     */
    private var url: String? = null

    var sectionId: String? = null
        private set

    lateinit var loadingFragment: CommerceCheckoutLoadingDialogFragment

    /**
     * Shared with the loading fragment; true while the dialog is meant to be shown, and used to
     * avoid showing or dismissing it twice.
     */
    val isLoadingLiveData = MutableLiveData<Boolean>()

    init {
        // Starts the flag as false so onPageStarted can read it before any page has loaded.
        isLoadingLiveData.postValue(false)
    }

    private fun initUI() {
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), -1, isLoadingLiveData)

        paymentWebView = findViewById(R.id.view_payment_webview) as ObservableWebView
        val webSettings = paymentWebView.settings
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.allowContentAccess = true

        paymentWebView.webChromeClient = CustomWebChromeClient()
        paymentWebView.webViewClient = object : CustomWebViewClient() {
            override fun getJavascriptInterfaceNames(): Array<String> {
                return emptyArray()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                try {
                    // Dismisses only when the flag says the dialog is showing; any failure from
                    // dismiss is logged rather than thrown.
                    if (isLoadingLiveData.value != null && isLoadingLiveData.value!!)
                        loadingFragment.dismiss()
                } catch (e : Exception){
                    GBLog.e(TAG, e.message, e)
                }
                isLoadingLiveData.postValue(false)
                // A finished callback URL leaves the view hidden because onPageStarted has already
                // started the next activity and finished this one.
                if(url == null || !CommerceAPIUtils.isRedirectionUrlCallback(url))
                    paymentWebView.visibility = View.VISIBLE
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Hidden at every page start and made visible again in onPageFinished, so
                // partially loaded pages are not shown.
                paymentWebView.visibility = View.GONE

                if(url != null && CommerceAPIUtils.isRedirectionUrlCallback(url)){
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(url))
                    finish()
                } else if(!isLoadingLiveData.value!! && !loadingFragment.isAdded){
                    isLoadingLiveData.postValue(true)
                    loadingFragment.show(supportFragmentManager, TAG)
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                GBLog.e("MercadoPagoPaymentExternalAuthorizationActivity", "Resource load error on url : $failingUrl")
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                GBLog.e("MercadoPagoPaymentExternalAuthorizationActivity", "Resource load error on url : " + request?.url)
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                // Any request whose URL contains "/logout" clears session cookies before the
                // request proceeds.
                if (request?.url.toString().contains(URL_LOGOUT))
                    removeSessionCookies(view)
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                if (url!!.contains(URL_LOGOUT))
                    removeSessionCookies(view)
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The callback check runs before the domain check, so a callback URL is never sent
                // to the internal browser.
                if (request != null && request.url != null
                        && CommerceAPIUtils.isRedirectionUrlCallback(request.url.toString())) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(request.url.toString()))
                    finish()
                    return true
                }
                if (isExternalUrl(request?.url!!.toString())) {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, request?.url.toString(), sectionId)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Same order as the request-based overload: callback first, then external link,
                // then default handling.
                if (Utils.isStringValid(url) && CommerceAPIUtils.isRedirectionUrlCallback(url)) {
                    MercadoPagoPaymentLoadingCallbackActivity.startActivity(baseContext, refractCallbackUrl(url!!))
                    finish()
                    return true
                }
                if (isExternalUrl(url!!)) {
                    IntentUtils.startInternalBrowser(this@MercadoPagoPaymentExternalAuthorizationActivity, url, sectionId)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

        }
        paymentWebView.loadUrl(url!!)
    }

    /**
     * Navigate back if there are still pages in the WebView's back history
     */
    override fun onBackPressed() {
        if (paymentWebView.canGoBack())
            paymentWebView.goBack()
        else
            super.onBackPressed()
    }

    /**
     * Refract the url returned by PSP containing redirection info
     * @param pspResponseUrl A url ending by "?param1=value1&param2=value2" for example
     * @return The refracted url
     */
    fun refractCallbackUrl(pspResponseUrl: String): String {
        // Splits on "?" and rejoins the tokens so that only the first separator stays "?". For
        // example, "a?x=1?y=2" gives 3 tokens and becomes "a?x=1&y=2".
        var newCallbackUrl = ""
        var i = 0
        // StringTokenizer skips empty tokens, so consecutive or trailing "?" characters add no
        // tokens; "a??x=1" counts as 2 tokens.
        val stringTokenizer = StringTokenizer(pspResponseUrl, "?")
        val countTokens = stringTokenizer.countTokens()
        // With 2 tokens or fewer there is at most one separator to keep, so the URL is returned
        // unchanged, for example "a?x=1".
        if (countTokens in 0..2)
            newCallbackUrl = pspResponseUrl
        else{
            while (stringTokenizer.hasMoreTokens()) {
                newCallbackUrl += stringTokenizer.nextToken()
                // The first token gets "?" after it, middle tokens get "&", and the last token
                // gets nothing. With 3 tokens: i=0 "?", i=1 "&", i=2 "".
                newCallbackUrl += if (i == 0) "?" else if(i != countTokens -1) "&" else ""
                i++
            }
        }
        return newCallbackUrl
    }

    override fun isNavbarCollapsed(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra(EXTRA_URL)
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)
        setContentView(R.layout.mercadopago_payment_authorization_layout)
        initUI()
    }

    override fun onDestroy() {
        paymentWebView.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Each started activity increments the shared counter; onStop decrements it and stops
        // global tracking only when it reaches zero.
        GBApplication.incrementCounter()
        // Starts global tracking only if it is not already running, so returning to this screen
        // does not restart it.
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking()
        StatsManager.getInstance().startTrackingExternStats(this)
    }

    override fun onStop() {
        GBApplication.decrementCounter()
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking()
        }
        StatsManager.getInstance().stopTrackingExternStats(this)
        super.onStop()
    }

    fun isExternalUrl(url: String): Boolean {
        for (domain in urlDomains) {
            if (url.contains(domain))
                return false
        }

        return true
    }

    companion object {
        val TAG = "MercadoPagoPaymentExternalAuthorizationActivity"
        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"

        private val URL_LOGOUT = "/logout"

        private val urlDomains = arrayOf("mercadopago.com", "mercadolibre.com", "mercadolivre.com")

        fun startActivity(context: Context, url: String, sectionId: String?) {
            val intent = Intent(context, MercadoPagoPaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            // FLAG_ACTIVITY_NEW_TASK lets the given context be a non-activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
