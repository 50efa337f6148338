/*
 * Exposes each AuthJWTRequests call as a suspend function that passes its arguments through
 * unchanged and returns that call's result. The caller's coroutine suspends while the request runs
 * on Dispatchers.IO and then resumes in its own context.
 */
package com.obvizo.v2.commerce.core.users.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Runs the blocking [AuthJWTRequests] calls on the IO dispatcher so they can be called from coroutines
 */
object AuthJWTRequestsWrapper {
    /**
     * Unlike patch and post, delete and put pass no nbTries argument through.
     */
    suspend fun delete(url:String?, params:JSONObject?, headers:Map<String, String>?, timeout:Int) = withContext(Dispatchers.IO) { AuthJWTRequests.delete(url, params, headers, timeout) }
    /**
     * Only get has defaults: no params or headers, a timeout of -1 and nbTries 0. So get(url)
     * alone is a valid call.
     */
    suspend fun get(url:String?, params: Map<String, String>? = null, headers: Map<String, String>? = null, timeout:Int = -1, nbTries: Int = 0) = withContext(Dispatchers.IO) { AuthJWTRequests.get(url, params, headers, timeout, nbTries) }
    suspend fun patch(url:String?, params:JSONObject?, headers:Map<String, String>?, timeout:Int, nbTries:Int) = withContext(Dispatchers.IO) { AuthJWTRequests.patch(url, params, headers, timeout, nbTries) }
    suspend fun post(url:String?, params:JSONObject?, headers:Map<String, String>?, timeout:Int, nbTries:Int) = withContext(Dispatchers.IO) { AuthJWTRequests.post(url, params, headers, timeout, nbTries) }
    suspend fun put(url:String?, params:JSONObject?, headers:Map<String, String>?, timeout:Int) = withContext(Dispatchers.IO) { AuthJWTRequests.put(url, params, headers, timeout) }
}
