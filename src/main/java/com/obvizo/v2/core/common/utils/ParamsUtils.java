/*
 * Helpers for query parameters: copying a collection of values and URL-encoding one value as
 * UTF-8.
 */
package com.obvizo.v2.core.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Query parameter helpers.
 */
public final class ParamsUtils {

    private ParamsUtils() {
    }

    /**
     * A parameter value that GBNetworkManager sends as one key=value pair per element
     * (?collection=a&amp;collection=b).
     */
    public static List<String> getArrayParamsAsMultipleValues(Collection<String> values) {
        // Returns a new list: null elements are dropped, and a null collection gives an empty
        // list.
        List<String> list = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
