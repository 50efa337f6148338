package com.obvizo.v2.core.common.utils.network;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * An HttpResult of a request sent with the JWT headers (AuthJWTRequests). It adds whether the
 * server refused the token; the body is parsed once.
 */
public class HttpResultAuth {

    private final HttpResult mHttpResult;
    private final JSONObject mJsonBody;
    private boolean mAuthenticationIssue = false;

    public HttpResultAuth(HttpResult httpResult) {
        mHttpResult = httpResult;
        mJsonBody = httpResult.getJsonBody();
    }

    public int getHTTPCode() {
        return mHttpResult.getHTTPCode();
    }

    public boolean is2XX() {
        return mHttpResult.is2XX();
    }

    /**
     * Never null: an empty or unreadable body gives an empty object.
     */
    public JSONObject getJsonBody() {
        return mJsonBody;
    }

    public InputStream getDownloadStream() {
        return mHttpResult.getDownloadStream();
    }

    public Map<String, List<String>> getHeaders() {
        return mHttpResult.getHeaders();
    }

    public void setAuthenticationIssue(boolean authenticationIssue) {
        mAuthenticationIssue = authenticationIssue;
    }

    public boolean hasAuthenticationIssue() {
        return mAuthenticationIssue;
    }
}
