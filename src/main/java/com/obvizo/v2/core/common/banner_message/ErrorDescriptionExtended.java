package com.obvizo.v2.core.common.banner_message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * An API error whose "error_description" is an object: either {"message": "..."} or a map of
 * field name to message(s) ({"email": "is invalid", "phone": ["too short"]}).
 */
public class ErrorDescriptionExtended {

    private final String mErrorMessage;

    public ErrorDescriptionExtended(JSONObject object) {
        String message = object.optString("message", null);
        if (message == null || message.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.opt(key);
                String text;
                if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    StringBuilder parts = new StringBuilder();
                    for (int i = 0; i < array.length(); i++) {
                        if (parts.length() > 0) parts.append(", ");
                        parts.append(array.optString(i));
                    }
                    text = parts.toString();
                } else {
                    text = String.valueOf(value);
                }
                if (builder.length() > 0) builder.append('\n');
                builder.append(key).append(": ").append(text);
            }
            message = builder.length() > 0 ? builder.toString() : null;
        }
        mErrorMessage = message;
    }

    /** The message to show; null when the object held none. */
    public String getErrorMessage() {
        return mErrorMessage;
    }
}
