package com.obvizo.v2.core.data.models;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A push subscription of the device: {"id", "section" (group key), "sub_section_id" (null for
 * the group's own switch), "enabled", "title"}.
 */
public class GBPushSetting {

    /** The titles of the settings read so far, by id: a settings row finds its title by its push id. */
    private static final Map<String, String> TITLES = new ConcurrentHashMap<>();

    private final String mId;
    private final String mSubSectionId;
    private final boolean mEnabled;

    public GBPushSetting(JSONObject json) {
        mId = json.isNull("id") ? null : json.optString("id", null);
        String subSectionId = json.isNull("sub_section_id") ? null : json.optString("sub_section_id", null);
        mSubSectionId = subSectionId != null && !subSectionId.isEmpty() ? subSectionId : null;
        mEnabled = json.optBoolean("enabled", false);
        String title = json.isNull("title") ? null : json.optString("title", null);
        if (mId != null && title != null && !title.isEmpty()) {
            TITLES.put(mId, title);
        }
    }

    /** The title of the setting with that id, or null when none was read. */
    public static String getTitle(String id) {
        return id != null ? TITLES.get(id) : null;
    }

    public String getId() {
        return mId;
    }

    public String getSubSectionId() {
        return mSubSectionId;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
