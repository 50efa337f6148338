/*
 * Caches GBVariant objects by id, together with a timestamp in milliseconds, and round-trips them
 * through JSON. getItemJsonString writes a timestamp key plus one variant_<id> key per variant,
 * and setJsonObject reads that same layout back, so its output can rebuild the cache through the
 * String constructor. addVariant refreshes the timestamp, and addVariants does so only when asked;
 * getTimestampDifferenceBetweenNow turns the timestamp into the cache's age.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommerceVariantsStoreCache extends AbsCommerceBaseModel {

    private final static String TAG = "CommerceVariantsStoreCache";

    private String timestamp;
    private JSONObject jsonObject;
    private Map<String, GBVariant> mapVariants = new HashMap<String, GBVariant>();

    public CommerceVariantsStoreCache() {
        setJsonObject(new JSONObject());
    }

    public CommerceVariantsStoreCache(JSONObject content) {
        setJsonObject(content);
    }

    /**
     * If Utils.isStringValid rejects the string or parsing fails, the cache keeps its empty
     * initial map and no JSON object; parse errors are logged, not thrown.
     */
    public CommerceVariantsStoreCache(String content) {
        if (Utils.isStringValid(content)) {
            try {
                final JSONObject jsonContent = new JSONObject(content);
                setJsonObject(jsonContent);
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    public void addVariant(GBVariant variant) {
        if (variant != null) {
            mapVariants.put(variant.id, variant);
            updateTimeStamp();
        }
    }

    /**
     * A variant whose id is already present replaces the earlier entry. The timestamp is refreshed
     * whenever shouldUpdate is set, even for a null or empty list.
     */
    public void addVariants(List<GBVariant> variants, boolean shouldUpdate) {
        if (variants != null && !(variants.isEmpty())) {
            for (GBVariant item : variants) {
                mapVariants.put(item.id, item);
            }
        }
        if (shouldUpdate) {
            updateTimeStamp();
        }
    }

    @Override
    public String getItemJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("timestamp", timestamp);
            for (GBVariant item : mapVariants.values()) {
                // Each variant is stored as a nested JSON string rather than an object, which is
                // why setJsonObject parses the value with new JSONObject.
                json.put("variant_" + item.id, item.getItemJsonString());
            }
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
        return json.toString();
    }

    public long getTimestamp() {
        // Returns -1 when Utils.isStringValid rejects the stored string.
        return Utils.isStringValid(this.timestamp) ? Long.valueOf(this.timestamp) : -1;
    }

    public long getTimestampDifferenceBetweenNow() {
        long timeStamp = getTimestamp();
        // Age in milliseconds, or -1 when the timestamp is -1 or zero; a timestamp stamped 5000 ms
        // ago yields 5000.
        return timeStamp > 0 ? Calendar.getInstance().getTimeInMillis() - timeStamp : -1;
    }

    public GBVariant getVariant(String id) {
        return Utils.isStringValid(id) ? this.mapVariants.get(id) : null;
    }

    /**
     * Stamps the current time instead of clearing the timestamp, so the emptied cache reports its
     * age from the moment of the reset.
     */
    public void resetData() {
        this.mapVariants.clear();
        this.jsonObject = new JSONObject();
        this.timestamp = String.valueOf(Calendar.getInstance().getTime().getTime());
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        //Read JSON
        if (this.jsonObject != null) {
            this.timestamp = jsonObject.optString("timestamp");
            // The map is replaced rather than merged, so variants added before this call are
            // dropped.
            this.mapVariants = new HashMap();
            Iterator<String> iterator = this.jsonObject.keys();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (Utils.isStringValid(key)) {
                        if (key.startsWith("variant_")) {
                            try {
                                // A variant that fails to parse is logged and skipped, and the
                                // rest still load.
                                final JSONObject subObject = new JSONObject(this.jsonObject.optString(key));
                                final GBVariant variant = new GBVariant(subObject);
                                this.mapVariants.put(variant.id, variant);
                            } catch (Exception e) {
                                GBLog.e(TAG, e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }
    }

    public void updateTimeStamp() {
        this.timestamp = String.valueOf(Calendar.getInstance().getTime().getTime());
    }
}
