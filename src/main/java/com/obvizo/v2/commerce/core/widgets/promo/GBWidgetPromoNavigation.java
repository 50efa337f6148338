/*
 * Widget item for the promo banner, carrying its link navigation element. The nested Builder
 * gathers the shared item settings and the element, and build() passes them to the protected
 * constructor, which stores the element in a final field.
 */
package com.obvizo.v2.commerce.core.widgets.promo;

import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * Widget item of the promo banner, holding the banner's link navigation element.
 */
public class GBWidgetPromoNavigation extends GBWidgetItem {

    private final GBLinkNavigationElement mGbLinkNavigation;

    protected GBWidgetPromoNavigation(Builder builder) {
        super(builder);
        // Stays null when setGBLinkNavigation was never called on the builder.
        mGbLinkNavigation = builder.mGbLinkNavigation;
    }

    public GBLinkNavigationElement getGbLinkNavigation() {
        return mGbLinkNavigation;
    }

    public static class Builder extends GBWidgetItem.Builder {

        private GBLinkNavigationElement mGbLinkNavigation;

        public Builder(String widgetId, int type) {
            super(widgetId, type);
        }

        /**
         * Returns this builder so it can be chained with the inherited setters.
         */
        public Builder setGBLinkNavigation(GBLinkNavigationElement gbLinkNavigation) {
            mGbLinkNavigation = gbLinkNavigation;
            return this;
        }

        @Override
        public GBWidgetPromoNavigation build() {
            return new GBWidgetPromoNavigation(this);
        }
    }
}
