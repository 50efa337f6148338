package com.obvizo.v2.core.data.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * A link shown by a widget (legal links, navigation slides, promo banner):
 * {"title", "description", "buttonTitle", "buttonEnabled", "link": {"sectionId", "type"}}.
 */
public class GBLinkNavigationElement {

    private final String mTitle;
    private final String mDescription;
    private final String mButtonTitle;
    private final boolean mButtonEnabled;
    private final GBLinkNavigation mLink;

    public GBLinkNavigationElement(JsonNode node) {
        mTitle = Settings.getString(node, "title", "");
        mDescription = Settings.getString(node, "description", "");
        mButtonTitle = Settings.getString(node, "buttonTitle", "");
        mButtonEnabled = Settings.getBool(node, "buttonEnabled", false);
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
