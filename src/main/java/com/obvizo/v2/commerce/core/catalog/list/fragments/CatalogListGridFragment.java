/*
 * Grid template of the catalog list. It supplies a grid adapter, a load-more threshold of 3, and
 * the same dimension-resource padding on all four sides. The top also adds the navbar height.
 * newInstance records a select-content stat for the section's collection and puts the section id
 * into the fragment's arguments.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListGridAdapter;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.Settings;

/**
 * The Fragment controller of the commerce list as grid template
 */
public class CatalogListGridFragment extends CatalogBaseListFragment {

    //***************************************************
    // Private Fields
    //***************************************************

    private static final String TAG = CatalogListCardFragment.class.getSimpleName();

    //***************************************************
    // Override Methods
    //***************************************************

    @Override
    protected CatalogListGridAdapter generateAdapter() {
        // The grid adapter is built per section id, like the card adapter.
        return new CatalogListGridAdapter(getContext(), mSectionId);
    }

    @Override
    int getNumberItemsUntilLoad() {
        // One item more than the card template's threshold, so the grid starts loading the next
        // page slightly earlier.
        return 3;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs first so that mRecyclerView exists before setTemplateMargins pads it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // sets paddings
        final int topPadding = this.getResources().getDimensionPixelSize(R.dimen.commerce_list_padding) + mNavbar.getNavBarHeight();
        // The same dimension is used for bottom, left and right, so the grid has even spacing on
        // those sides.
        final int bottomPadding = this.getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
        final int leftPadding = this.getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
        final int rightPadding = this.getResources().getDimensionPixelSize(R.dimen.commerce_list_padding);
        // The bottom value is stored so that screen insets are later added on top of it.
        setTemplateMargins(leftPadding, topPadding, rightPadding, bottomPadding);

        return view;
    }

    //***************************************************
    // Public methods
    //***************************************************

    /**
     * Creates a new instance of {@link CatalogListGridFragment}
     *
     * @param sectionId The id to identify the calling section.
     * @return A new instance of {@link CatalogBaseListFragment}
     */
    public static CatalogBaseListFragment newInstance(String sectionId) {
        // The stat is recorded at creation time, only when a commerce stats manager exists.
        if (StatsManager.getInstance().getCommerceStatsManager() != null)
            StatsManager.getInstance().getCommerceStatsManager().trackSelectContent(StatsManager.ContentType.COLLECTION.name(), Settings.getGbsettingsSectionsCommercesource(sectionId).getCollectionId());

        // The section id is not set on the instance directly and travels only through the
        // arguments below.
        CatalogListGridFragment fragment = new CatalogListGridFragment();

        Bundle args = new Bundle();
        // The arguments survive the system recreating the fragment, so the section id stays
        // available.
        args.putString("sectionId", sectionId);
        fragment.setArguments(args);

        return fragment;
    }

}
