// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): GBBaseAdapterConfigs.
package com.obvizo.recyclerindicator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout options of a GBBaseRecyclerAdapter, read by GBRecyclerView when it builds the layout
 * manager. Built with {@link Builder}.
 */
public class GBBaseAdapterConfigs {

    private final int mLayoutManagerOrientation;

    private GBBaseAdapterConfigs(Builder builder) {
        mLayoutManagerOrientation = builder.mLayoutManagerOrientation;
    }

    /**
     * @return RecyclerView.HORIZONTAL (0) or RecyclerView.VERTICAL (1)
     */
    public int getLayoutManagerOrientation() {
        return mLayoutManagerOrientation;
    }

    public static class Builder {

        private int mLayoutManagerOrientation = RecyclerView.VERTICAL;

        public Builder() {
        }

        public Builder setLayoutManagerOrientation(int orientation) {
            mLayoutManagerOrientation = orientation;
            return this;
        }

        public GBBaseAdapterConfigs build() {
            return new GBBaseAdapterConfigs(this);
        }
    }
}
