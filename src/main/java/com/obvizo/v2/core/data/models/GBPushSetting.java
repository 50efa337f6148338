package com.obvizo.v2.core.data.models;

import org.json.JSONObject;

/**
 * A push subscription of the device: {"id", "section" (group key), "sub_section_id" (null for
 * the group's own switch), "enabled"}.
 */
public class GBPushSetting {

    private final String mId;
    private final String mSubSectionId;
    private final boolean mEnabled;

    public GBPushSetting(JSONObject json) {
        mId = json.isNull("id") ? null : json.optString("id", null);
        String subSectionId = json.isNull("sub_section_id") ? null : json.optString("sub_section_id", null);
        mSubSectionId = subSectionId != null && !subSectionId.isEmpty() ? subSectionId : null;
        mEnabled = json.optBoolean("enabled", false);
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
