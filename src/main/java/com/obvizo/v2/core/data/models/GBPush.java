package com.obvizo.v2.core.data.models;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * A notification of the push history: {"message", "section_id", "item_id", "url",
 * "date" (ISO 8601 date-time, or seconds since 1970)}.
 */
public class GBPush {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private final String mMessage;
    private final String mSectionId;
    private final String mItemId;
    private final String mUrl;
    private final Date mDate;

    public GBPush(JSONObject json) {
        mMessage = text(json, "message");
        mSectionId = text(json, "section_id");
        mItemId = text(json, "item_id");
        mUrl = text(json, "url");
        mDate = parseDate(json.opt("date"));
    }

    public String getMessage() {
        return mMessage;
    }

    /** The section the notification opens, or null. */
    public String getSectionId() {
        return mSectionId;
    }

    /** The item of the section the notification opens, or null. */
    public String getItemId() {
        return mItemId;
    }

    /** The address the notification opens, or null. */
    public String getUrl() {
        return mUrl;
    }

    /** The date in the device's format ("12/17/2026 09:30"), or "" without a date. */
    public String getFormattedDate(Context context) {
        if (mDate == null || context == null) {
            return "";
        }
        return DateFormat.getDateFormat(context).format(mDate) + " " + DateFormat.getTimeFormat(context).format(mDate);
    }

    private static String text(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        String value = json.optString(key, "");
        return value.isEmpty() ? null : value;
    }

    private static Date parseDate(Object value) {
        if (value instanceof Number) {
            return new Date(((Number) value).longValue() * 1000L);
        }
        if (!(value instanceof String) || ((String) value).isEmpty()) {
            return null;
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (!pattern.endsWith("XXX")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse((String) value);
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }
}
