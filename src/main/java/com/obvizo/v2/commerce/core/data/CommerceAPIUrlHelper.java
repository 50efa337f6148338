/*
 * Returns the commerce API base URL: a fixed default, unless the caller asks for override checks,
 * the shared helper allows overriding and the engine config setting holds a valid URL, which is
 * then formatted by the shared helper.
 */
package com.obvizo.v2.commerce.core.data;

import android.webkit.URLUtil;

import com.obvizo.v2.core.data.APIUrlHelper;
import com.obvizo.v2.data.Settings;

public abstract class CommerceAPIUrlHelper extends APIUrlHelper {

    public static String getCommerceApiBaseUrl(boolean shouldCheckOverride) {
        String result = "https://shop-api.example";

        if (shouldCheckOverride && APIUrlHelper.shouldOverrideDefaultUrl()) {
            String overrideUrl = getEngineConfigApiBaseUrlCommerceApiBaseUrl();

            // An invalid override leaves the default in place instead of failing.
            if (URLUtil.isValidUrl(overrideUrl)) {
                result = APIUrlHelper.getFormatedUrlString(overrideUrl);
            }
        }
        return result;
    }

    public static String getEngineConfigApiBaseUrlCommerceApiBaseUrl() {
        return Settings.getString(Settings.getEngineConfigApiBaseUrl(), "commerceApiBaseUrl", "https://shop-api.example");
    }

}
