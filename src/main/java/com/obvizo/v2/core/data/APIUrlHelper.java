package com.obvizo.v2.core.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

/**
 * Base of the API URL helpers. The API hosts are written in the helpers; the settings
 * "engineConfig.apiBaseUrl" block may override them (shouldOverrideDefaultUrl).
 */
public abstract class APIUrlHelper {

    /**
     * True when the settings carry an API base URL override block.
     */
    public static boolean shouldOverrideDefaultUrl() {
        JsonNode overrides = Settings.getEngineConfigApiBaseUrl();
        return overrides != null && !overrides.isNull() && overrides.size() > 0;
    }

    /**
     * The URL without surrounding blanks and without trailing slashes, so paths can be appended.
     */
    public static String getFormatedUrlString(String url) {
        if (!Utils.isStringValid(url)) {
            return url;
        }
        String formatted = url.trim();
        while (formatted.endsWith("/")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        return formatted;
    }
}
