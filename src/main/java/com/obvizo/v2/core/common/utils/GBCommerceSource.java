/*
 * Holds the collection, sort, paging, geolocation flag and extra parameters of a commerce list,
 * and writes them out as a query string. The constructor reads the JSON block once. setPage,
 * setPerpageValue and addAllParams change the values afterwards. getRequestStringWithBaseUrl
 * builds the request from the current state, so call it after those setters.
 */
package com.obvizo.v2.core.common.utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What a catalog section or widget lists, from its settings "commerceSource" block:
 * "collectionId", "sort" (e.g. "LAST_ADDED"), optional "perPage", "geoloc" (the list depends on
 * the user's position) and "params" (extra query parameters). getRequestStringWithBaseUrl gives
 * the items request: base?collection=..&sort=..&page=..&per_page=..&...
 */
public class GBCommerceSource {

    private static final String DEFAULT_SORT = "LAST_ADDED";

    private String mCollectionId;
    private String mSort = DEFAULT_SORT;
    /**
     * -1 means "not set"; only values above zero reach the query.
     */
    private int mPerPage = -1;
    private int mPage = -1;
    private boolean mGeoloc = false;
    /**
     * Extra parameters; values are sent as they are (they may already hold "a&key=b").
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public GBCommerceSource(JsonNode node) {
        // Without a node, the fields keep their defaults: no collection, sort LAST_ADDED, no
        // paging and no geolocation.
        if (node == null || node.isNull()) {
            return;
        }
        mCollectionId = text(node, "collectionId");
        String sort = text(node, "sort");
        // A missing, blank or "null" sort keeps the default.
        if (Utils.isStringValid(sort)) {
            mSort = sort;
        }
        if (node.hasNonNull("perPage")) {
            // asInt gives -1 for a value that is not a number, and -1 leaves per_page out of the
            // query.
            mPerPage = node.get("perPage").asInt(-1);
        }
        mGeoloc = node.path("geoloc").asBoolean(false);
        JsonNode params = node.get("params");
        if (params != null && params.isObject()) {
            Iterator<Map.Entry<String, JsonNode>> fields = params.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                mParams.put(field.getKey(), field.getValue().asText());
            }
        }
    }

    private static String text(JsonNode node, String key) {
        JsonNode value = node.get(key);
        return value == null || value.isNull() ? null : value.asText();
    }

    public String getCollectionId() {
        return mCollectionId;
    }

    public String getSort() {
        return mSort;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setPerpageValue(int perPage) {
        mPerPage = perPage;
    }

    public boolean hasPerpageValue() {
        return mPerPage > 0;
    }

    public boolean useGeoloc() {
        return mGeoloc;
    }

    /**
     * Adds (or replaces) extra parameters, e.g. the catalog filters.
     */
    public void addAllParams(Map params) {
        if (params == null) {
            return;
        }
        for (Object entryObject : params.entrySet()) {
            // Entries with a null key or null value are skipped. A key that is already present
            // takes the new value but keeps its place in the order, as LinkedHashMap does.
            Map.Entry entry = (Map.Entry) entryObject;
            if (entry.getKey() != null && entry.getValue() != null) {
                mParams.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }

    public String getRequestStringWithBaseUrl(String baseUrl) {
        StringBuilder query = new StringBuilder();
        if (Utils.isStringValid(mCollectionId)) {
            append(query, "collection", ParamsUtils.encode(mCollectionId));
        }
        // A "sort" key among the extra parameters wins over mSort, so the sort is never sent
        // twice.
        if (Utils.isStringValid(mSort) && !mParams.containsKey("sort")) {
            append(query, "sort", ParamsUtils.encode(mSort.toLowerCase(Locale.ROOT)));
        }
        if (mPage > 0) {
            append(query, "page", String.valueOf(mPage));
        }
        if (mPerPage > 0) {
            append(query, "per_page", String.valueOf(mPerPage));
        }
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            // Keys are encoded but values are appended as they are, so a value holding "&" adds
            // more pairs.
            append(query, ParamsUtils.encode(entry.getKey()), entry.getValue());
        }
        String base = baseUrl == null ? "" : baseUrl;
        if (query.length() == 0) {
            return base;
        }
        // Example: collection "shoes", the default sort, page 2, 20 per page, params {color: red}
        // and base "items" give
        // "items?collection=shoes&sort=last_added&page=2&per_page=20&color=red". A base that
        // already holds "?" gets "&" instead.
        return base + (base.contains("?") ? "&" : "?") + query;
    }

    private static void append(StringBuilder query, String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(key).append('=').append(value);
    }
}
