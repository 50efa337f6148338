/*
 * Shows an external payment authorization page in a WebView and hands off to
 * CommercePaymentLoadingCallbackActivity once navigation reaches a URL that
 * CommerceAPIUtils.isRedirectionUrlCallback accepts. Callers launch it through the companion
 * startActivity, onCreate reads the three extras back, and initUI then builds the loading dialog
 * and the WebView client before loading the URL. The client hides the WebView during each load and
 * shows a loading dialog, with isLoadingLiveData recording whether a load is under way. onStart
 * and onStop keep an app-wide visibility counter and stats tracking in step with this screen.
 */
package com.obvizo.v2.commerce.core.checkout.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fragments.CommerceCheckoutLoadingDialogFragment
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils
import com.obvizo.v2.core.common.activities.GBNavbarActivity
import com.obvizo.v2.core.common.utils.CustomWebChromeClient
import com.obvizo.v2.core.common.utils.CustomWebViewClient
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.ObservableWebView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.stats.StatsManager

class CommercePaymentExternalAuthorizationActivity : GBNavbarActivity() {

    companion object {
        val TAG = "CommercePaymentExternalAuthorizationActivity"

        val EXTRA_URL = "EXTRA_URL"
        val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        val EXTRA_PAYMENT_METHOD = "EXTRA_PAYMENT_METHOD"

        /**
         * Each argument becomes an extra that onCreate reads back with !!, so an Intent built
         * without all three extras would throw on creation.
         */
        fun startActivity(context: Context, url: String, sectionId: String, paymentMethod: String) {

            val intent = Intent(context, CommercePaymentExternalAuthorizationActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_SECTIONID, sectionId)
            intent.putExtra(EXTRA_PAYMENT_METHOD, paymentMethod)
            context.startActivity(intent)
        }
    }

    lateinit var url: String
    lateinit var sectionId: String
    lateinit var paymentMethod: String
    lateinit var loadingFragment:CommerceCheckoutLoadingDialogFragment

    private lateinit var webView: ObservableWebView

    /**
     * Tracks whether a page load is in progress; onPageStarted reads it to avoid re-showing the
     * dialog, and the same instance is handed to the loading dialog fragment.
     */
    private val isLoadingLiveData = MutableLiveData<Boolean>()

    init {
        // postValue delivers the value on the main thread later rather than assigning it on the
        // spot.
        isLoadingLiveData.postValue(false)
    }

    private fun initUI(){
        // Uses sectionId, so initUI must run only after onCreate has read the extras.
        loadingFragment = CommerceCheckoutLoadingDialogFragment.newInstance(sectionId, Languages.getCommerceCheckoutPaymentLoading(), -1, isLoadingLiveData)

        webView = findViewById(R.id.view_webview)

        // Setup Webview in order to get callback back url
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.javaScriptEnabled = true
        webView.settings.allowContentAccess = true
        webView.webChromeClient = CustomWebChromeClient()
        webView.webViewClient = object : CustomWebViewClient() {
            // Dismisses with state loss allowed so the dismissal does not throw after the activity
            // state is saved. The WebView is made visible again only for non-callback URLs, so a
            // callback page hidden in onPageStarted is never shown.
            override fun onPageFinished(view: WebView?, s: String?) {
                isLoadingLiveData().postValue(false)
                if(loadingFragment!=null) {
                    loadingFragment.dismissAllowingStateLoss()
                }
                if(s == null || !CommerceAPIUtils.isRedirectionUrlCallback(s)) {
                    webView.visibility = View.VISIBLE
                }

                super.onPageFinished(view, s)
            }

            // Every navigation start hides the WebView. A callback URL hands off and finishes this
            // screen. Otherwise the dialog is shown only when no load is flagged, it is not
            // already added and state is not saved, since show would throw after a state save. For
            // example, on the first load the flag is false, so the dialog appears and the flag is
            // then posted as true.
            override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
                super.onPageStarted(view, s, bitmap)
                webView.visibility = View.GONE
                if(s != null && CommerceAPIUtils.isRedirectionUrlCallback(s)) {
                    CommercePaymentLoadingCallbackActivity.startActivity(baseContext, s, paymentMethod)
                    this@CommercePaymentExternalAuthorizationActivity.finish()
                }else if(!isLoadingLiveData().value!!) {
                    if(!loadingFragment.isAdded && !supportFragmentManager.isStateSaved) {
                        loadingFragment.show(supportFragmentManager, TAG)
                    }
                }
                // Runs on the callback branch too, after finish has been requested.
                isLoadingLiveData().postValue(true)
            }

            // Older overload keyed by the failing URL string; like the request-based overload
            // below, it only logs.
            override fun onReceivedError(view: WebView?, i: Int, s: String?, s1: String?) {
                super.onReceivedError(view, i, s, s1)
                GBLog.e(TAG, "Resource load error on url : $s1")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                e: WebResourceError?
            ) {
                super.onReceivedError(view, request, e)
                GBLog.e(TAG, "Resource load error on url : ${request?.url}")
            }

            // Returning true stops the WebView from loading the callback URL itself. The URL goes
            // to the next activity instead, and this screen finishes.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                request?.let {
                    if(it.url!=null) {
                        val url = it.url
                        if (CommerceAPIUtils.isRedirectionUrlCallback(url.toString())) {
                            CommercePaymentLoadingCallbackActivity.startActivity(
                                baseContext,
                                it.url.toString(),
                                paymentMethod
                            )
                            this@CommercePaymentExternalAuthorizationActivity.finish()
                            return true
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request)
            }


            // String overload used on older WebView versions; isStringValid is checked before s is
            // force-unwrapped.
            override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
                if(Utils.isStringValid(s)) {
                    if (CommerceAPIUtils.isRedirectionUrlCallback(s!!)) {
                        CommercePaymentLoadingCallbackActivity.startActivity(
                            baseContext,
                            s,
                            paymentMethod
                        )
                        this@CommercePaymentExternalAuthorizationActivity.finish()
                        return true
                    }
                }
                return super.shouldOverrideUrlLoading(view, s)
            }

            override fun getJavascriptInterfaceNames(): Array<String> {
                return arrayOf()
            }
        }


        webView.loadUrl(url)
    }

    /**
     * The client calls this accessor to reach the same LiveData held in the field.
     */
    fun isLoadingLiveData(): MutableLiveData<Boolean> {
        return isLoadingLiveData
    }

    override fun isNavbarCollapsed(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras throw a NullPointerException here before any UI is set up.
        url = intent.getStringExtra(EXTRA_URL)!!
        sectionId = intent.getStringExtra(EXTRA_SECTIONID)!!
        paymentMethod = intent.getStringExtra(EXTRA_PAYMENT_METHOD)!!

        setContentView(R.layout.commerce_stripeauthorization_layout)

        initUI()
    }

    override fun onDestroy() {
        // Releases the WebView before the activity is torn down.
        webView.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the decrement in onStop. Stats tracking starts only if it is not already
        // running, and it stops once the counter falls back to zero.
        GBApplication.incrementCounter()

        if (!StatsManager.getInstance().ifStatManagerIsTracking) {
            StatsManager.getInstance().startTracking()
        }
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

}
