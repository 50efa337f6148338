package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * Where a link of the settings leads: {"sectionId": "shop", "type": "section"}. The type tells a
 * section apart from a screen of a section ("GBLinkTypeScreenMyOrders", ...).
 */
public class GBLinkNavigation {

    /** The type of a link, as the settings write it. */
    public static class LinkType {
        private final String mTypeValue;

        LinkType(String typeValue) {
            mTypeValue = typeValue;
        }

        public String getTypeValue() {
            return mTypeValue;
        }
    }

    private final String mSectionid;
    private final LinkType mType;

    public GBLinkNavigation(JsonNode node) {
        String sectionId = Settings.getString(node, "sectionId", "");
        mSectionid = sectionId.isEmpty() ? null : sectionId;
        mType = new LinkType(Settings.getString(node, "type", "section"));
    }

    /** The section the link opens, or null. */
    public String getSectionid() {
        return mSectionid;
    }

    public LinkType getType() {
        return mType;
    }
}
