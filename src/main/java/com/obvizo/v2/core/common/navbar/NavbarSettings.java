package com.obvizo.v2.core.common.navbar;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Static getters over the navigation bar settings: app-wide in "gbsettings.navbar"
 * ({"backgroundColor", "pullToRefresh", "titleFont", "actionButton": {"titleFont"}}) and per
 * section in "gbsettings.sections.&lt;id&gt;.navbar" ({"horizontalAlign", "buttonIconColor",
 * "effect", "elementsOrder": [ids], "elements": {id: {...}}}); a section value falls back to the
 * app-wide one.
 */
public abstract class NavbarSettings {

    private static JsonNode getNavbar() {
        return Settings.getObject(Settings.getGbsettings(), "navbar");
    }

    private static JsonNode getSectionNavbar(String sectionId) {
        return Settings.getObject(Settings.getGbsettingsSections(sectionId), "navbar");
    }

    /** Whether lists can be refreshed by pulling them down. */
    public static boolean getGbsettingsNavbarPulltorefresh() {
        return Settings.getBool(getNavbar(), "pullToRefresh", true);
    }

    public static int getGbsettingsNavbarBackgroundcolor() {
        return Settings.getColor(getNavbar(), "backgroundColor", Color.WHITE);
    }

    /** A new object on each call: callers change its colour. */
    public static GBSettingsFont getGbsettingsNavbarActionbuttonTitlefont() {
        return GBSettingsFont.Builder(Settings.getObject(Settings.getObject(getNavbar(), "actionButton"), "titleFont")).setDefaultSize(16).build();
    }

    public static HorizontalAlign getGbsettingsSectionsNavbarHorizontalalign(String sectionId) {
        return Settings.getHorizontalAlign(getSectionNavbar(sectionId), "horizontalAlign",
                Settings.getHorizontalAlign(getNavbar(), "horizontalAlign", HorizontalAlign.CENTER));
    }

    public static int getGbsettingsSectionsNavbarButtoniconcolor(String sectionId) {
        return Settings.getColor(getSectionNavbar(sectionId), "buttonIconColor",
                Settings.getColor(getNavbar(), "buttonIconColor", Color.BLACK));
    }

    /** 1: the navbar is transparent over the section's first content; 0: plain. */
    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        return Settings.getInt(getSectionNavbar(sectionId), "effect", Settings.getInt(getNavbar(), "effect", 0));
    }

    /** The ids of the navbar's elements in order; null when the section sets none. */
    public static String[] getGbsettingsSectionsNavbarElementsOrder(String sectionId) {
        JsonNode order = Settings.getObject(getSectionNavbar(sectionId), "elementsOrder");
        if (order == null || !order.isArray())
            return null;
        List<String> ids = new ArrayList<>();
        for (JsonNode id : order)
            ids.add(id.asText());
        return ids.toArray(new String[0]);
    }

    /** The element's settings as a JSON string (e.g. {"type": "bag"}); null when unknown. */
    public static String getGbsettingsSectionNavbarElements(String sectionId, String elementId) {
        JsonNode element = Settings.getObject(Settings.getObject(getSectionNavbar(sectionId), "elements"), elementId);
        return element == null ? null : element.toString();
    }
}
