/*
 * Wraps GBNetworkManager GET, POST, PATCH, DELETE and PUT calls so that each request carries the
 * current JWT headers and can recover from token errors. Public overloads fill in defaults (no
 * extra headers and a -1 timeout where these are omitted, attempts 0) and feed one worker per
 * verb. The worker sends the request, wraps the response in HttpResultAuth, and checks non-2XX
 * bodies for an error_code. For the listed codes it flags the result as an authentication issue,
 * asks JWTokenManager to renew the token synchronously and, on success, calls itself again with
 * attempts+1. If renewal fails and the commerce module reports a logged-in user, that user is
 * logged out locally.
 */
package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AuthJWTRequests
{
	public static HttpResultAuth get(String url, Map dataParams)
    {
		return get(url,dataParams,null,-1,0);
	}

	public static HttpResultAuth get(String url, Map dataParams, Map headers, int socketTimeoutInMs)
    {
		return get(url,dataParams,headers,socketTimeoutInMs,0);
	}

	public static HttpResultAuth get(String url, Map dataParams, Map headers, int socketTimeoutInMs, int attempts)
    {
		// Headers are rebuilt on every attempt, so a retry after renewal carries the new token;
		// the retry receives the caller's original headers, not this merged map.
		Map finalHeaders = getFinalHeaders(headers);

		HttpResultAuth result = new HttpResultAuth(GBNetworkManager.instance().get(url, dataParams, finalHeaders, socketTimeoutInMs));
		// attempts counts retries: only attempts 0, 1 and 2 can retry, so at most four requests
		// are sent, and the response at attempts 3 is returned as it stands. A failure with no
		// error_code, or with a code outside the list, is returned at once.
		if (attempts<3 && !result.is2XX()) {
			String errorCode = result.getJsonBody().optString("error_code");
			if (Utils.isStringValid(errorCode)) {
				// Authentication error codes: renew the token and retry
				switch (errorCode) {
					case "1999":
					case "2101":
					case "2103":
					case "3104":
						result.setAuthenticationIssue(true);
						// When renewal succeeds, the retry's result is returned in place of this
						// flagged one.
						if (JWTokenManager.instance().renewTokenSync()) {
							return get(url, dataParams, headers, socketTimeoutInMs, attempts+1);
						}
						else if (GBCommerceModuleManager.getInstance().isModuleActivated() && ((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()) {
							((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
						}
						// After a failed renewal, the flagged result is returned whether or not a
						// logout took place.
						break;
				}
			}
		}
		return result;
	}

	public static HttpResultAuth post(String url, JSONObject bodyData)
    {
		return post(url,bodyData,null,-1,0);
	}

	public static HttpResultAuth post(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs)
    {
		return  post(url,bodyData,headers,socketTimeoutInMs,0);
	}

	public static HttpResultAuth post(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs, int attempts)
    {
		Map finalHeaders = getFinalHeaders(headers);
		// Follows the same retry flow as get, sending the same JSON body again on each attempt.
		HttpResultAuth result = new HttpResultAuth(GBNetworkManager.instance().postWithJson(url, bodyData, finalHeaders, socketTimeoutInMs));
		if (attempts<3 && !result.is2XX()) {
			String errorCode = result.getJsonBody().optString("error_code");
			if (Utils.isStringValid(errorCode)) {
				switch (errorCode) {
					case "1999":
					case "2101":
					case "2103":
					case "3104":
						result.setAuthenticationIssue(true);
						if (JWTokenManager.instance().renewTokenSync()) {
							return post(url, bodyData, headers, socketTimeoutInMs, attempts+1);
						}
						else if (GBCommerceModuleManager.getInstance().isModuleActivated() && ((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()) {
							((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
						}
						break;
				}
			}
		}
		return result;
	}

	public static HttpResultAuth patch(String url, JSONObject bodyData)
    {
		return patch(url,bodyData,null,-1,0);
	}

	public static HttpResultAuth patch(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs)
    {
		return patch(url,bodyData,headers,socketTimeoutInMs,0);
	}

	/**
	 * PATCH worker; it mirrors get and resends bodyData on each retry.
	 */
	public static HttpResultAuth patch(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs, int attempts)
    {
		Map finalHeaders = getFinalHeaders(headers);
		HttpResultAuth result = new HttpResultAuth(GBNetworkManager.instance().patchWithJson(url, bodyData, finalHeaders, socketTimeoutInMs));
		if (attempts<3 && !result.is2XX()) {
			String errorCode = result.getJsonBody().optString("error_code");
			if (Utils.isStringValid(errorCode)) {
				switch (errorCode) {
					case "1999":
					case "2101":
					case "2103":
					case "3104":
						result.setAuthenticationIssue(true);
						if (JWTokenManager.instance().renewTokenSync()) {
							return patch(url, bodyData, headers, socketTimeoutInMs, attempts+1);
						}
						else if (GBCommerceModuleManager.getInstance().isModuleActivated() && ((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()) {
							((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
						}
						break;
				}
			}
		}
		return result;
	}

	public static HttpResultAuth delete(String url, JSONObject bodyData)
    {
		return delete(url,bodyData,null,-1,0);
	}

	public static HttpResultAuth delete(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs)
    {
		return delete(url,bodyData,headers,socketTimeoutInMs,0);
	}

	/**
	 * Private, so callers reach DELETE only through the overloads that start attempts at 0; the
	 * JSON body is sent along with the request.
	 */
	private static HttpResultAuth delete(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs, int attempts)
    {
		Map finalHeaders = getFinalHeaders(headers);

		HttpResultAuth result = new HttpResultAuth(GBNetworkManager.instance().deleteWithJson(url, bodyData, finalHeaders, socketTimeoutInMs));
		if (attempts<3 && !result.is2XX()) {
			String errorCode = result.getJsonBody().optString("error_code");
			if (Utils.isStringValid(errorCode)) {
				switch (errorCode) {
					case "1999":
					case "2101":
					case "2103":
					case "3104":
						result.setAuthenticationIssue(true);
						if (JWTokenManager.instance().renewTokenSync()) {
							return delete(url, bodyData, headers, socketTimeoutInMs, attempts+1);
						}
						else if (GBCommerceModuleManager.getInstance().isModuleActivated() && ((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()) {
							((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
						}
						break;
				}
			}
		}
		return result;
	}

	/**
	 * PUT has only this public entry point, so callers must always supply headers (null is
	 * allowed) and a timeout.
	 */
	public static HttpResultAuth put(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs)
    {
		return put(url,bodyData,headers,socketTimeoutInMs,0);
	}

	private static HttpResultAuth put(String url, JSONObject bodyData, Map headers, int socketTimeoutInMs, int attempts)
    {
		Map finalHeaders = getFinalHeaders(headers);
		HttpResultAuth result = new HttpResultAuth(GBNetworkManager.instance().putWithJson(url, bodyData, finalHeaders, socketTimeoutInMs));
		if (attempts<3 && !result.is2XX()) {
			String errorCode = result.getJsonBody().optString("error_code");
			if (Utils.isStringValid(errorCode)) {
				switch (errorCode) {
					case "1999":
					case "2101":
					case "2103":
					case "3104":
						result.setAuthenticationIssue(true);
						if (JWTokenManager.instance().renewTokenSync()) {
							return put(url, bodyData, headers, socketTimeoutInMs, attempts+1);
						}
						else if (GBCommerceModuleManager.getInstance().isModuleActivated() && ((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().isLoggedIn()) {
							((ICommerceModuleInterface)GBCommerceModuleManager.getInstance().getBridgeImplementation()).getCommerceUserModule().getCommerceApiUserManagerInstance().doLocalLogout();
						}
						break;
				}
			}
		}
		return result;
	}

	/**
	 * Builds a new map on each call: the JWT headers go in first, then the caller's headers, so
	 * for a key present in both the caller's value wins. A null argument gives just the JWT
	 * headers.
	 */
	private static Map getFinalHeaders(Map addingHeaders)
    {
		Map headers = new HashMap<>();
		headers.putAll(JWTokenManager.instance().getJWTHeaders());
		if (addingHeaders != null) {
			headers.putAll(addingHeaders);
		}
		return headers;
	}
}
