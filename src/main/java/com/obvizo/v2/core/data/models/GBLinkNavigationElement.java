package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.data.Settings;

/**
 * A link shown by a widget (legal links, navigation slides, promo banner):
 * {"title", "description", "link": {"sectionId", "type"}}. Its button is the widget's
 * "actionButton" {"display", "title"}.
 */
public class GBLinkNavigationElement {

    private final String mTitle;
    private final String mDescription;
    private final String mButtonTitle;
    private final boolean mButtonEnabled;
    private final GBLinkNavigation mLink;

    /** A link with no widget button. */
    public GBLinkNavigationElement(JsonNode node) {
        this(node, null);
    }

    /** An element of the widget's "elements", with the widget's button. */
    public GBLinkNavigationElement(JsonNode node, String widgetId) {
        mTitle = Settings.getString(node, "title", "");
        mDescription = Settings.getString(node, "description", "");
        mButtonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId);
        mButtonEnabled = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId);
        JsonNode link = Settings.getObject(node, "link");
        mLink = link != null ? new GBLinkNavigation(link) : null;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getButtonTitle() {
        return mButtonTitle;
    }

    public boolean isButtonEnabled() {
        return mButtonEnabled;
    }

    /** Where the element leads, or null. */
    public GBLinkNavigation getLink() {
        return mLink;
    }
}
