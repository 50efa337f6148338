/*
 * Card template of the catalog list. It supplies a card adapter, a load-more threshold of 2, and
 * list paddings taken from the section's commerce design margins. newInstance records a
 * select-content stat for the section's collection and puts the section id into the fragment's
 * arguments.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListCardAdapter;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

/**
 *  The Fragment controller of the commerce list as card template
 */
public class CatalogListCardFragment extends CatalogBaseListFragment {

    @Override
    protected CatalogListCardAdapter generateAdapter() {
        // Built for the section id so that the cards follow that section's settings.
        return new CatalogListCardAdapter(getContext(), mSectionId);
    }

    //***************************************************
    // Override Methods
    //***************************************************

    @Override
    int getNumberItemsUntilLoad() {
        // With 20 items, a load fires once the last visible index reaches 18.
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because setTemplateMargins pads mRecyclerView, which only exists after
        // the base class builds the views.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // sets paddings
        final GBMargin margins = DesignSettings.getGbsettingsSectionsDesignMargin(mSectionId, DesignSettings.DesignType.COMMERCE, true);
        // Adds the navbar height so the first card starts below the navbar, for example a margin
        // of 8 plus a navbar of 56 gives 64.
        final int topPadding = margins.getMarginTop() + mNavbar.getNavBarHeight();
        final int bottomPadding = margins.getMarginBottom();
        final int leftPadding = margins.getMarginLeft();
        final int rightPadding = margins.getMarginRight();
        // The bottom value is also stored by the base class as the base for later inset padding.
        setTemplateMargins(leftPadding, topPadding, rightPadding, bottomPadding);

        return view;
    }

    /**
     * Creates a new instance of {@link CatalogListCardFragment}
     *
     * @param sectionId The id to identify the calling section.
     * @return A new instance of {@link CatalogBaseListFragment}
     */
    public static CatalogBaseListFragment newInstance(String sectionId) {
        // The stat is recorded when the instance is created, before the fragment is attached or
        // shown.
        if (StatsManager.getInstance().getCommerceStatsManager() != null)
            StatsManager.getInstance().getCommerceStatsManager().trackSelectContent(StatsManager.ContentType.COLLECTION.name(), Settings.getGbsettingsSectionsCommercesource(sectionId).getCollectionId());

        CatalogListCardFragment fragment = new CatalogListCardFragment();

        Bundle args = new Bundle();
        // Passing the id through arguments means it is restored when the system recreates the
        // fragment.
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }
}
