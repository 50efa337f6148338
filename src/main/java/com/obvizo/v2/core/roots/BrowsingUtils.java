package com.obvizo.v2.core.roots;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

import java.util.Iterator;

/** What the root browsing needs from the settings. */
public final class BrowsingUtils {

    private BrowsingUtils() {
    }

    /**
     * The app's first section: the first one of the root menu ("gbsettings.root"), else the first
     * section of the settings; null when there is none.
     */
    public static String getFirstSectionId() {
        JsonNode root = Settings.getObject(Settings.getGbsettings(), "root");
        if (root != null && root.isArray() && root.size() > 0) {
            return root.get(0).asText();
        }
        JsonNode sections = Settings.getObject(Settings.getGbsettings(), "sections");
        if (sections != null) {
            Iterator<String> ids = sections.fieldNames();
            if (ids.hasNext()) {
                return ids.next();
            }
        }
        return null;
    }

    /**
     * Whether the section's title is already shown by a navigation element (an entry of a
     * browsing menu drawn over its screen). The root screens of this app show one section at a
     * time with no menu over it, so the section's own screen always shows its title.
     */
    public static boolean hasSectionOnNavigationElements(String sectionId) {
        return false;
    }
}
