/*
 * Search section fragment that builds its view tree once and reuses it. It wires a search field, a
 * recent-searches list and a child results fragment. Field callbacks decide when the recent list
 * is visible and pass searches to the results fragment. The result fragment is found again by tag
 * after re-creation, or added synchronously, so mResultFragment is set before any callback can use
 * it.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.commerce.core.search.views.CommerceNavbarSearchView;
import com.obvizo.v2.commerce.core.search.views.CommerceRecentSearchContainerView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.DesignSettings;

/**
 * Commerce search section: the search field, the recent searches (shown while the field has the
 * focus) and the results list (CommerceSearchResultFragment). A "keyword" argument, set by
 * CommerceSearchActivity, is searched at once.
 */
public class CommerceSearchSectionFragment extends SimpleNavbarFragment
        implements CommerceNavbarSearchView.OnSearchListener, CommerceRecentSearchContainerView.OnRecentSearchSelectedListener {

    private static final int LAYOUT_ID = R.layout.commerce_search_section_fragment;
    private static final String RESULT_FRAGMENT_TAG = "CommerceSearchResultFragment";
    /**
     * Must equal the extra name CommerceSearchActivity writes into this fragment's arguments.
     */
    static final String ARG_KEYWORD = "keyword";

    private ViewGroup mViewRootContainer;
    private CommerceNavbarSearchView mSearchView;
    private CommerceRecentSearchContainerView mRecentSearchView;
    /**
     * Set only in onCreateView; the search callbacks rely on it being assigned.
     */
    private CommerceSearchResultFragment mResultFragment;

    public static SimpleNavbarFragment newInstance(String sectionId, int instanceIndex) {
        CommerceSearchSectionFragment fragment = new CommerceSearchSectionFragment();
        // CommerceSearchActivity later adds the keyword to this same argument bundle.
        fragment.createBundle(sectionId, instanceIndex);
        return fragment;
    }

    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built once and reused when the fragment's view is created again.
        if (mViewRootContainer == null) {
            // The superclass supplies the root with the navbar. The section layout is then
            // inflated into its content view.
            mViewRootContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            ViewGroup sectionContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, getContentView(), true);
            View content = sectionContainer.findViewById(R.id.search_section_container);
            // The search field starts below the navbar.
            content.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
            // The background color and the title both come from the COMMERCE_SEARCH design
            // settings of this section.
            content.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));

            String title = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            if (Utils.isStringValid(title)) {
                mNavbar.setTitle(title, true);
            }
            // A back button is added only when the fragment is hosted by the standalone search
            // activity.
            if (getActivity() instanceof CommerceSearchActivity) {
                mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getContext(), mSectionId), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }

            mSearchView = sectionContainer.findViewById(R.id.search_section_searchview);
            mRecentSearchView = sectionContainer.findViewById(R.id.search_section_recent_searches);
            mRecentSearchView.initUI(mSectionId, null);
            mRecentSearchView.setOnRecentSearchSelectedListener(this);

            String keyword = getArguments() != null ? getArguments().getString(ARG_KEYWORD) : null;
            // After re-creation the child fragment manager already holds the results fragment.
            // Reusing it avoids adding a second results list.
            Fragment existing = getChildFragmentManager().findFragmentByTag(RESULT_FRAGMENT_TAG);
            if (existing instanceof CommerceSearchResultFragment) {
                mResultFragment = (CommerceSearchResultFragment) existing;
            } else {
                // An empty or invalid keyword is passed as null.
                mResultFragment = CommerceSearchResultFragment.newInstance(mSectionId, Utils.isStringValid(keyword) ? keyword : null);
                // commitNow attaches the results fragment synchronously, before the search field
                // is set up and can call back.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.search_section_results_container, mResultFragment, RESULT_FRAGMENT_TAG)
                        .commitNow();
            }

            // initUI gives the focus to the field, which shows the recent searches.
            mSearchView.initUI(mSectionId, this);
            // With a starting keyword the field shows it, loses focus and hides the recent list,
            // so the results are visible at once.
            if (Utils.isStringValid(keyword)) {
                mSearchView.setSearchKeyword(keyword);
                mSearchView.getEditText().clearFocus();
                mRecentSearchView.setVisibility(View.GONE);
            }
        }
        return mViewRootContainer;
    }

    @Override
    public void onSearchPressed(String searchedText) {
        mSearchView.getEditText().clearFocus();
        mRecentSearchView.setVisibility(View.GONE);
        // The results fragment runs the search; this fragment only changes the visibility of the
        // field and the list.
        mResultFragment.doSearchKeyword(searchedText);
    }

    @Override
    public void onSearchFocusChanged(boolean isEditTextInFocus) {
        // The recent searches are shown only while the field has the focus.
        mRecentSearchView.setVisibility(isEditTextInFocus ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRecentSearchClick(String searchedString) {
        mSearchView.setSearchKeyword(searchedString);
        // The chosen text is put in the field first, so the search runs on it through the search
        // view.
        mSearchView.executeSearch();
    }
}
