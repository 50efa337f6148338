package com.obvizo.v2.core.data.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * UTM campaign parameters sent as headers with the shop requests (bag, checkout, payments), so
 * the shop can tell where an order comes from. A "buy again" from the order history marks the
 * next requests with utm_source=app, utm_medium=buy_again.
 */
public class UTMParamsManager {

    private static UTMParamsManager mInstance;

    private final Map<String, String> mUtmParams = new HashMap<>();

    private UTMParamsManager() {
    }

    public static synchronized UTMParamsManager getInstance() {
        if (mInstance == null) {
            mInstance = new UTMParamsManager();
        }
        return mInstance;
    }

    /**
     * A copy of the current parameters (header name to value); empty when there are none.
     */
    public synchronized Map<String, String> getUTMParams() {
        return new HashMap<>(mUtmParams);
    }

    public synchronized void setBuyAgainUtm() {
        mUtmParams.clear();
        mUtmParams.put("utm_source", "app");
        mUtmParams.put("utm_medium", "buy_again");
        mUtmParams.put("utm_campaign", "order_history");
    }
}
