package com.obvizo.v2.core.users.v1.profile.utils;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** Helpers of the profile screens. */
public final class GBProfileUtils {

    private GBProfileUtils() {
    }

    /**
     * The push settings groups sorted by group name, ignoring case (a null name first); the
     * values are kept as they are.
     */
    public static Map orderPushSettingsAlphabetically(Map settings) {
        TreeMap<Object, Object> sorted = new TreeMap<>(new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                String first = a == null ? "" : a.toString();
                String second = b == null ? "" : b.toString();
                int result = first.compareToIgnoreCase(second);
                return result != 0 ? result : first.compareTo(second);
            }
        });
        if (settings != null) {
            sorted.putAll(settings);
        }
        return new LinkedHashMap<>(sorted);
    }
}
