package com.obvizo.v2.core.common.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import com.obvizo.v2.core.common.utils.IntentUtils
import com.obvizo.v2.core.html.utils.PluginParams
import org.json.JSONObject

/**
 * WebView for the app's HTML pages (product descriptions, policies). It exposes a JavaScript
 * bridge named [GBPOST_JAVASCRIPT_INTERFACE_NAME] giving the page its section, its share URL
 * ("href") and the query parameters of the link that opened it; once a page is loaded those are
 * also set as `window.gbHref` / `window.gbPageParams`. Links the page opens are handed to
 * [interpretUrl].
 */
open class PluginWebView : ObservableWebView {

    /** What the page may use: its section, subsection index and bridge rights. */
    class PluginSettings(val sectionId: String, val subsectionIndex: Int, val params: PluginParams)

    private var mPluginSettings: PluginSettings? = null
    private var gbHref: String? = null
    private var pageParams: Map<String, String> = emptyMap()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun init(pluginSettings: PluginSettings) {
        mPluginSettings = pluginSettings
        settings.javaScriptEnabled = true
        removeJavascriptInterface(GBPOST_JAVASCRIPT_INTERFACE_NAME)
        addJavascriptInterface(Bridge(), GBPOST_JAVASCRIPT_INTERFACE_NAME)
    }

    fun setGbHref(href: String?) {
        gbHref = href
    }

    fun setPageParams(params: Map<String, String>?) {
        pageParams = params ?: emptyMap()
    }

    /** Gives the loaded page its href and parameters. */
    @JvmOverloads
    fun onPageFinish(fragment: Fragment? = null) {
        if (fragment != null && !fragment.isAdded) return
        val href = JSONObject.quote(gbHref ?: "")
        val params =
            if (mPluginSettings?.params?.isAllMethodsAccess == true) JSONObject(pageParams as Map<*, *>).toString() else "{}"
        evaluateJavascript("window.gbHref=$href;window.gbPageParams=$params;", null)
    }

    /**
     * Opens a link of the page outside the web view: web pages, mail, phone and other schemes go
     * to the app that handles them. Returns true when the web view must not load it itself.
     */
    fun interpretUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return true
        if (url.startsWith("javascript:") || url.startsWith("about:")) return false
        IntentUtils.doActionView(context, url)
        return true
    }

    private inner class Bridge {
        @JavascriptInterface
        fun getSectionId(): String = mPluginSettings?.sectionId ?: ""

        @JavascriptInterface
        fun getHref(): String = gbHref ?: ""

        /** The link's query parameters; only for pages given all the bridge methods. */
        @JavascriptInterface
        fun getPageParams(): String =
            if (mPluginSettings?.params?.isAllMethodsAccess == true) JSONObject(pageParams as Map<*, *>).toString() else "{}"
    }

    companion object {
        val GBPOST_JAVASCRIPT_INTERFACE_NAME = "gbpost"
    }
}
