package com.obvizo.v2;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fixed values of the app: its web domains (payment return pages), its deep-link scheme, the
 * name of its stats preferences, the sizes images are requested in and a date formatter.
 */
public final class CommonConstants {

    private CommonConstants() {
    }

    /** Domain of the app's web pages; payment providers return to APP_DOMAIN + "/payment". */
    public static final String APP_DOMAIN = "store.example";

    public static final String SECONDARY_APP_DOMAIN = "www.store.example";

    /** Prefix of the app's internal links, followed by "section=<id>[&item=<id>]". */
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "obvizo://open?";

    /** SharedPreferences file of the stats and push values (after the sandbox prefix). */
    public static final String STAT_SHARED_PREFERENCES = "gb_stats";

    /** The width an image is requested for, as a part of the screen width. */
    public enum ImageSize {
        QUARTERSCREEN_WIDTH,
        HALFSCREEN_WIDTH,
        FULLSCREEN_WIDTH,
        ORIGINAL
    }

    /** A date formatter for a java.text.SimpleDateFormat pattern, in the device's locale. */
    public static class CommonFormater extends SimpleDateFormat {

        public CommonFormater(String pattern) {
            super(pattern, Locale.getDefault());
        }
    }
}
