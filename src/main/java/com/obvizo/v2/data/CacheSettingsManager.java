package com.obvizo.v2.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the design nodes DesignSettings resolved, by key (section id + "_" + design key), so
 * each is looked up once. Settings.load empties it when a new settings tree is read.
 */
public class CacheSettingsManager {

    private static final CacheSettingsManager sInstance = new CacheSettingsManager();

    private final Map<String, JsonNode> mCache = new ConcurrentHashMap<>();

    private CacheSettingsManager() {
    }

    public static CacheSettingsManager getInstance() {
        return sInstance;
    }

    /** The cached node, or null. */
    public JsonNode getCacheKeyNode(String key) {
        return key == null ? null : mCache.get(key);
    }

    /** Null keys or nodes are not stored. */
    public void putJsonNodeOnCache(String key, JsonNode node) {
        if (key != null && node != null)
            mCache.put(key, node);
    }

    void clear() {
        mCache.clear();
    }
}
