/*
 * A widget item that carries one navigation element, built through the nested builder. The
 * builder's setter records the element, and build() passes the builder to the protected
 * constructor, which copies the element and leaves the shared fields to GBWidgetItem. An element
 * that was never set stays null.
 */
package com.obvizo.v2.core.widgets.navigation.data;

import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/** A widget item showing one navigation element (a link with a title, a description, a button). */
public class GBWidgetListNavigation extends GBWidgetItem {

    private final GBLinkNavigationElement mGbLinkNavigation;

    protected GBWidgetListNavigation(Builder builder) {
        super(builder);
        mGbLinkNavigation = builder.mGbLinkNavigation;
    }

    public GBLinkNavigationElement getGbLinkNavigation() {
        return mGbLinkNavigation;
    }

    public static class Builder extends GBWidgetItem.Builder<Builder> {

        private GBLinkNavigationElement mGbLinkNavigation;

        /**
         * The widget id and item type go straight to the GBWidgetItem builder.
         */
        public Builder(String widgetId, int widgetItemType) {
            super(widgetId, widgetItemType);
        }

        public Builder setGBLinkNavigation(GBLinkNavigationElement linkNavigation) {
            mGbLinkNavigation = linkNavigation;
            return this;
        }

        @Override
        public GBWidgetListNavigation build() {
            return new GBWidgetListNavigation(this);
        }
    }
}
