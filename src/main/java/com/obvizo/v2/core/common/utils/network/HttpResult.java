package com.obvizo.v2.core.common.utils.network;

import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The outcome of one HTTP request made by GBNetworkManager: the status code, the response
 * headers and the whole body, read before the connection was closed. A request that could not
 * reach the server has the code -1 and no body.
 */
public class HttpResult {

    private static final String TAG = HttpResult.class.getSimpleName();

    private final String mUrl;
    private final int mHttpCode;
    private final Map<String, List<String>> mHeaders;
    private final byte[] mBody;

    public HttpResult(String url, int httpCode, Map<String, List<String>> headers, byte[] body) {
        mUrl = url;
        mHttpCode = httpCode;
        mHeaders = headers != null ? headers : Collections.<String, List<String>>emptyMap();
        mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getHTTPCode() {
        return mHttpCode;
    }

    public boolean is2XX() {
        return mHttpCode >= 200 && mHttpCode < 300;
    }

    /**
     * Response headers, keyed by lower-case name.
     */
    public Map<String, List<String>> getHeaders() {
        return mHeaders;
    }

    /**
     * A new stream over the body on every call, so the body can be read more than once; null when
     * there is no body.
     */
    public InputStream getDownloadStream() {
        return mBody == null ? null : new ByteArrayInputStream(mBody);
    }

    public byte[] getBody() {
        return mBody;
    }

    public String getBodyString() {
        return mBody == null ? null : new String(mBody, StandardCharsets.UTF_8);
    }

    /**
     * The body parsed as a JSON object; a top-level array is given under "results". Never null:
     * an empty or unreadable body gives an empty object.
     */
    public JSONObject getJsonBody() {
        String body = getBodyString();
        if (body != null) {
            String trimmed = body.trim();
            try {
                if (trimmed.startsWith("{")) {
                    return new JSONObject(trimmed);
                } else if (trimmed.startsWith("[")) {
                    return new JSONObject().put("results", new JSONArray(trimmed));
                }
            } catch (Exception e) {
                GBLog.w(TAG, "Body of " + mUrl + " is not JSON: " + e.getMessage());
            }
        }
        return new JSONObject();
    }
}
