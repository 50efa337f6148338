/*
 * Widget item carrying one catalog variant, built through its nested Builder. The builder collects
 * the shared item settings and the variant, and build() hands it to the protected constructor,
 * which stores the variant in a final field.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.data;

import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.widgets.GBWidgetItem;

/**
 * Widget item showing one catalog variant (card, grid, grid banner and slideshow cells).
 */
public class GBWidgetVariant extends GBWidgetItem {

    private final GBVariant mVariant;

    protected GBWidgetVariant(Builder builder) {
        super(builder);
        // Stays null when the builder's setVariant was never called.
        mVariant = builder.mVariant;
    }

    public GBVariant getVariant() {
        return mVariant;
    }

    public static class Builder extends GBWidgetItem.Builder {

        private GBVariant mVariant;

        public Builder(String widgetId, int type) {
            super(widgetId, type);
        }

        /**
         * Returns this builder so calls can be chained.
         */
        public Builder setVariant(GBVariant variant) {
            mVariant = variant;
            return this;
        }

        @Override
        public GBWidgetVariant build() {
            return new GBWidgetVariant(this);
        }
    }
}
