/*
 * Loads loyalty data for the current webzine from two remote APIs and backs each call with a file
 * cache from CommerceCacheManager. The three flow functions first emit a cached value when one
 * exists, then the network value, saving good responses under fixed cache filenames. The
 * program-info and points flows emit defaults only when no cached value was emitted. The rewards
 * list always ends by emitting a response, which is empty on failure. getRewardForId is a single
 * request with no cache, returning one response.
 */
package com.obvizo.v2.commerce.core.data.repository

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse
import com.obvizo.v2.commerce.core.data.requests.data.LoyaltyProgramInfo
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.commerce.core.data.requests.data.rewardFromJson
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequestsWrapper
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.network.GBNetworkWrapper
import com.obvizo.v2.data.Settings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

object LoyaltyRepository {

    /**
     * Get the loyalty program information :
     *  - points name
     *  - minimum amount of points needed to purchase a reward
     */
    suspend fun getLoyaltyInfo() : Flow<LoyaltyProgramInfo> = flow {
        // Records whether a cached value was already emitted, so that a later network or parse
        // failure does not replace it with an empty default.
        var hasCache = false
        val cachedResult = CommerceCacheManager.getInstance().getJsonWithFilename("loyalty_infos_cache")
        if (cachedResult != null && cachedResult.length() > 0) {
            hasCache = true
            val name = cachedResult.optString("points_label")
            val minimumNumberOfPointsNeeded = cachedResult.optInt("required_loyalty_points")
            emit(LoyaltyProgramInfo(name, minimumNumberOfPointsNeeded))
        }

        // Unauthenticated request. The cache is written only after the body parses as JSON, so a
        // malformed body never overwrites a good cached copy.
        val call = GBNetworkWrapper.get(String.format("https://store.example/commerceapi/v1.4/front/loyalty/%s/program/", Settings.getWebzineid()))
        if (call.is2XX) {
            val info = try {
                val jsonResult = JSONObject(Utils.getTextFromStream(call.downloadStream))
                CommerceCacheManager.getInstance().saveJsonWithFilename("loyalty_infos_cache", jsonResult)

                val name = jsonResult.optString("points_label")
                val minimumNumberOfPointsNeeded = jsonResult.optInt("required_loyalty_points")
                LoyaltyProgramInfo(name, minimumNumberOfPointsNeeded)
            } catch (e: Exception) {
                // Null means emit nothing, so a collector that already has the cached info keeps
                // it. Without a cache, the default LoyaltyProgramInfo is emitted instead.
                if (hasCache) null else LoyaltyProgramInfo()
            }
            if (info != null) {
                emit(info)
            }
        } else if (!hasCache) {
            emit(LoyaltyProgramInfo())
        }
    }

    /**
     * Get the current number of points the user has
     */
    suspend fun getLoyaltyPointsForUser(userId: String) : Flow<Int> = flow {
        var hasCache = false
        val cachedResult = CommerceCacheManager.getInstance().getJsonWithFilename("loyalty_points_cache")
        if (cachedResult != null && cachedResult.length() > 0) {
            hasCache = true
            emit(cachedResult.optInt("points_count"))
        }

        // Unlike the program info, this request goes through AuthJWTRequestsWrapper and includes
        // userId in the path.
        val call = AuthJWTRequestsWrapper.get(String.format("https://accounts.example/userapi/v2/front/loyalty/%s/user/%s/", Settings.getWebzineid(), userId))
        if (call.is2XX) {
            val pointsCount = try {
                val points = call.jsonBody
                CommerceCacheManager.getInstance().saveJsonWithFilename("loyalty_points_cache", points)

                points.optInt("points_count")
            } catch (e : Exception) {
                // Same rule as the program info: with a cache, a failure emits nothing. Without
                // one, the points fall back to 0.
                if (hasCache) null else 0
            }
            if (pointsCount != null) {
                emit(pointsCount)
            }
        } else if (!hasCache) {
            emit(0)
        }
    }

    /**
     * Get list of rewards of a user
     */
    suspend fun getRewardsList(userId: String, page : Int = 1, perPage : Int = 10) : Flow<CommerceAPIResponse> = flow {
        // Only page 1 is read from or written to the cache, so later pages always come straight
        // from the network.
        if (page == 1) {
            val cachedResult = CommerceCacheManager.getInstance().getJsonWithFilename("my_rewards_cache")
            if (cachedResult != null && cachedResult.length() > 0) {
                val dataHandler = CacheCommerceAPIResponse()
                dataHandler.initDataWithJson(cachedResult, true, Reward::class.java)
                emit(dataHandler)
            }
        }

        val call = AuthJWTRequestsWrapper.get(String.format("https://store.example/commerceapi/v1.4/front/loyalty/%s/user/%s/rewards/?page=%s&per_page=%s", Settings.getWebzineid(), userId, page, perPage))
        if (call.is2XX) {
            val response = try {
                val dataHandler = CommerceAPIResponse().handleAPIResponse(call, Reward::class.java, true)
                // An empty or missing first page is not saved, so an earlier non-empty cached list
                // is kept.
                if (page == 1 && dataHandler.listDataResponse?.isNotEmpty() == true) {
                    CommerceCacheManager.getInstance().saveJsonWithFilename("my_rewards_cache", dataHandler.getJsonResponse())
                }
                dataHandler
            } catch (e : Exception) {
                CommerceAPIResponse()
            }
            emit(response)
        } else {
            // Unlike the other flows, a failure here emits an empty response even after a cached
            // page was emitted. The collector's last value is then the empty one.
            emit(CommerceAPIResponse())
        }
    }

    /**
     * Get information about a specific reward
     */
    suspend fun getRewardForId(userId : String, rewardId : String) : CommerceAPIResponse {
        // No cache here: a non-2XX status and a parse failure both return a fresh default
        // CommerceAPIResponse.
        val call = AuthJWTRequestsWrapper.get(String.format("https://store.example/commerceapi/v1.4/front/loyalty/%s/user/%s/rewards/%s/", Settings.getWebzineid(), userId, rewardId))
        if (call.is2XX) {
            try {
                val dataHandler = CommerceAPIResponse()
                dataHandler.dataResponse = rewardFromJson(call.jsonBody)
                // Success is marked only after rewardFromJson returns, so a parse exception goes
                // to the catch and success is never set on this object.
                dataHandler.setSuccess(true)
                return dataHandler
            } catch (e : Exception) {
                return CommerceAPIResponse()
            }
        } else {
            return CommerceAPIResponse()
        }
    }
}
