/*
 * Exposes GBNetworkManager's request methods as suspend functions. Each one switches to
 * Dispatchers.IO with withContext, then calls the matching method on GBNetworkManager.instance()
 * with its arguments passed through unchanged. The caller's coroutine suspends until the call
 * finishes and gets back whatever the manager returned. The object holds no state of its own.
 */
package com.obvizo.v2.core.common.utils.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object GBNetworkWrapper {

    /**
     * The JSON variants (delete, patch, post, put) take a JSONObject body instead of a string map
     * and forward it as is.
     */
    suspend fun deleteWithJson(url: String?, params: JSONObject?, headers: Map<String, String>?, timeout: Int) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().deleteWithJson(url, params, headers, timeout)
        }

    /**
     * Only get supplies defaults: params and headers default to null and timeout to -1, and the
     * manager receives these values as given.
     */
    suspend fun get(
            url: String?,
            params: Map<String, String>? = null,
            headers: Map<String, String>? = null,
            timeout: Int = -1
    ) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().get(url, params, headers, timeout)
        }

    suspend fun patchWithJson(url: String?, params: JSONObject?, headers: Map<String, String>?, timeout: Int) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().patchWithJson(url, params, headers, timeout)
        }

    /**
     * This overload takes an encodeParams flag but no headers, while the next one takes headers
     * but no flag.
     */
    suspend fun post(url: String?, params: Map<String, String>?, timeout: Int, encodeParams: Boolean) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().post(url, params, timeout, encodeParams)
        }

    suspend fun post(url: String?, params: Map<String, String>?, headers: Map<String, String>?, timeout: Int) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().post(url, params, headers, timeout)
        }

    /**
     * fileParamInRequest and fileToUpload go to the manager unchanged alongside the other
     * arguments, with no null checks here.
     */
    suspend fun postWithGBFileToUpload(
            url: String?,
            params: Map<String, String>?,
            headers: Map<String, String>?,
            timeout: Int,
            fileParamInRequest: String?,
            fileToUpload: GBFileToUpload?,
            encodeParams: Boolean
    ) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().postWithGBFileToUpload(url, params, headers, timeout, fileParamInRequest, fileToUpload, encodeParams)
        }

    suspend fun postWithJson(url: String?, params: JSONObject?, headers: Map<String, String>?, timeout: Int) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().postWithJson(url, params, headers, timeout)
        }

    suspend fun putWithJson(url: String?, params: JSONObject?, headers: Map<String, String>?, timeout: Int) =
        withContext(Dispatchers.IO) {
            GBNetworkManager.instance().putWithJson(url, params, headers, timeout)
        }

}
