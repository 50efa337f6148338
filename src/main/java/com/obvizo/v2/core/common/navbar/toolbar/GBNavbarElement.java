/*
 * Parses one navbar element's settings, given either as a JSON object or as a bare string, into an
 * id and a NavbarElementType. It also keeps the section and placement the element was built for.
 */
package com.obvizo.v2.core.common.navbar.toolbar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a section's navbar, read from its settings JSON
 * ({"id": "bag", "type": "bag"}; a plain string is taken as both id and type).
 */
public class GBNavbarElement {

    /** Where the element is shown. */
    public enum ElementType {
        NAVBAR,
        ACTION_SHEET
    }

    /** What the element does. */
    public enum NavbarElementType {
        NAVBAR_ELEMENT_BAG("bag"),
        NAVBAR_ELEMENT_SEARCH("search"),
        NAVBAR_ELEMENT_SHARE("share"),
        NAVBAR_ELEMENT_UNKNOWN("");

        private final String mValue;

        NavbarElementType(String value) {
            mValue = value;
        }

        static NavbarElementType fromValue(String value) {
            for (NavbarElementType type : values()) {
                // UNKNOWN is skipped here, so it is only ever the fallback; equalsIgnoreCase is
                // false for a null value, so a missing type also ends on UNKNOWN.
                if (type != NAVBAR_ELEMENT_UNKNOWN && type.mValue.equalsIgnoreCase(value)) return type;
            }
            return NAVBAR_ELEMENT_UNKNOWN;
        }
    }

    private final String mId;
    private final String mSectionId;
    private final ElementType mElementType;
    private final NavbarElementType mType;

    public GBNavbarElement(String settings, String sectionId, ElementType elementType) {
        String id = null;
        String type = null;
        // Only text whose first non-blank character is a brace is parsed as JSON; null settings
        // leave both id and type null, giving a null id and the UNKNOWN type.
        if (settings != null && settings.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(settings);
                type = json.optString("type", null);
                // The id defaults to the type, so {"type": "bag"} gives the id "bag".
                id = json.optString("id", type);
            } catch (JSONException ignored) {
                // unreadable element: unknown type
            }
        } else {
            // A bare string such as "BAG" serves as both id and type, and it matches
            // NAVBAR_ELEMENT_BAG because the match ignores case.
            id = settings;
            type = settings;
        }
        mId = id;
        mSectionId = sectionId;
        mElementType = elementType;
        mType = NavbarElementType.fromValue(type);
    }

    public String getId() {
        return mId;
    }

    public NavbarElementType getType() {
        return mType;
    }

    public String getSectionId() {
        return mSectionId;
    }
}
