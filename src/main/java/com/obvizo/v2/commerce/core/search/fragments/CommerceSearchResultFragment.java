/*
 * Shows commerce search results for one section. onCreate reads the section id and keyword from
 * the arguments and builds the grid adapter. onCreateView styles the layout once and starts the
 * pending keyword search, whose answer arrives through onAPIResponse and is applied by
 * setSearchResult. Refresh and load-more from the swipe layout re-issue requests for
 * mPendingKeywordSearch, and load-more is enabled only while the last response names a next page.
 * mLastSearchResponseData and isFirstRequest carry state between responses, deciding whether a
 * non-final empty response is held back and how search stats are reported.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchManagerAPI;
import com.obvizo.v2.commerce.core.search.adapters.CommerceSearchResultRecyclerAdapter;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.searchv4.UtilsSearch;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager;
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface;

import java.util.List;

/** A fragment which displays search results styled from the design settings */
public class CommerceSearchResultFragment extends Fragment implements CommerceSearchManagerAPI.OnSearchAPIResponse, SwipeRefreshLayout.Callbacks, GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {
    private static final int LAYOUT_ID = R.layout.search_results_fragment;

    /**
     * Search type sent with every search request this fragment issues.
     */
    private String mSearchType = "GBModuleTypeCommercesearch";
    /**
     * Keyword of the current search; refresh, load-more and the no-results text all use it.
     */
    private String mPendingKeywordSearch = null;
    protected String mSectionId;
    /**
     * True until the first response has been applied; it changes how empty responses and stats are
     * handled.
     */
    private boolean isFirstRequest;
    protected CommerceSearchResultRecyclerAdapter mRecyclerAdapter;
    /**
     * Previous response, used to continue paging and as the comparison point for later empty
     * responses.
     */
    protected GBCommerceSearchResponseData mLastSearchResponseData;
    private GBRecyclerView mRecyclerView;
    private ViewGroup mFragmentLayout;
    private ViewGroup mEmptyContainer;
    private ImageView mEmptyImageView;
    private GBTextView mEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Null means the default prompt is shown; once set, it holds the no-results text so a later
     * inflation reuses it.
     */
    private String emptyTextToDisplay = null;
    private int backgroundColorSearchNotEmpty;
    private int backgroundColorSearchEmpty;
    private int navbarBackgroundColor;

    /**
     * Instantiates a new search result fragment.
     *
     * @param sectionId the section id of the search
     * @param idKeyword the keyword to search
     * @return new instance of this fragment
     */
    public static CommerceSearchResultFragment newInstance(String sectionId, String idKeyword) {
        // The bundle keys must match the ones onCreate reads back.
        CommerceSearchResultFragment fragment = new CommerceSearchResultFragment();

        Bundle argsBundle = new Bundle();
        argsBundle.putString("sectionId", sectionId);
        argsBundle.putString("keyword", idKeyword);
        fragment.setArguments(argsBundle);
        return fragment;
    }

    /**
     * Update the visibility of the empty screen
     */
    private void refreshEmptyContainerVisibility() {
        // Either may be null before onCreate or before the view is built, so the call is then
        // skipped.
        if (mRecyclerAdapter == null || mEmptyContainer == null) {
            return;
        }
        // With items the background turns transparent over the list; when empty, the design's list
        // colour backs the empty screen.
        if (mRecyclerAdapter.getGBItemsCount() > 0) {
            mEmptyContainer.setVisibility(View.GONE);
            mFragmentLayout.setBackgroundColor(backgroundColorSearchNotEmpty);
        } else {
            mEmptyContainer.setVisibility(View.VISIBLE);
            mFragmentLayout.setBackgroundColor(backgroundColorSearchEmpty);
        }
    }

    /**
     * Starts a search for the given keyword.
     *
     * @param keyword the keyword
     */
    public void doSearchKeyword(String keyword) {
        // The keyword is stored even if the view is not built yet, so onCreateView can start the
        // search later.
        mPendingKeywordSearch = keyword;

        if (this.mSwipeRefreshLayout != null) {
            this.mSwipeRefreshLayout.setRefreshEnabled(true);
            this.mSwipeRefreshLayout.setRefreshing(true);
            // The request runs only once the swipe layout exists; the spinner is turned on first
            // so it shows until a finished response arrives.
            CommerceSearchManagerAPI.getInstance().executeSearchRequest(mSectionId, mSearchType, keyword, this, false);
        }
    }

    public boolean hasLoadMore() {
        // Paging is possible only when the last response reports a next page.
        return (mLastSearchResponseData != null && Utils.isStringNonNull(mLastSearchResponseData.getNextPage()));
    }

    @Override
    public void onAPIResponse(GBCommerceSearchResponseData searchResponseData, boolean isLoadMore) {

        // A non-final empty response after the first one is stored but not shown, so results
        // already on screen stay until the request finishes.
        if (searchResponseData != null && !searchResponseData.isRequestFinished() && searchResponseData.isEmptyResult() && !isFirstRequest) {
            mLastSearchResponseData = searchResponseData;
            return;
        }

        // Stats are reported only for finished responses and only when the external stats module
        // is active.
        if (searchResponseData != null && searchResponseData.isRequestFinished()) {
            if (ExternalStatsModuleManager.INSTANCE.isModuleActivated()) {
                StatsManager.SearchStatsItem item = new StatsManager.SearchStatsItem();

                item.searchTerms = searchResponseData.getSearchKeywords();
                // Falls back to the previous response's type when this one lacks a valid type,
                // except on the first request.
                item.contentType = (Utils.isStringValid(searchResponseData.getSearchType()) || isFirstRequest) ? searchResponseData.getSearchType() : this.mLastSearchResponseData.getSearchType();
                // After the first request, success also counts when the previous response had
                // items; a final empty response following a filled one is therefore tracked as a
                // success.
                item.success = isFirstRequest ? !searchResponseData.isEmptyResult() : (!searchResponseData.isEmptyResult() || !this.mLastSearchResponseData.isEmptyResult());

                ((IExternalStatsModuleInterface) ExternalStatsModuleManager.INSTANCE.getBridgeImplementation()).trackSearch(item);
            }
        }

        // The load-more spinner stops on every response, and load-more stays disabled unless it is
        // re-enabled below.
        this.mSwipeRefreshLayout.setLoadingMore(false);
        this.mSwipeRefreshLayout.setLoadMoreEnabled(false);

        // The refresh spinner keeps running through partial responses and stops only on a finished
        // one.
        if (searchResponseData.isRequestFinished()) {
            this.mSwipeRefreshLayout.setRefreshing(false);
            this.mSwipeRefreshLayout.setRefreshEnabled(false);
        }

        // Both branches store and display the response. This one, a final empty result for the
        // same keyword after a non-empty one, leaves load-more disabled and isFirstRequest
        // unchanged.
        if (searchResponseData.isRequestFinished() && searchResponseData.isEmptyResult()
                && !isFirstRequest
                && mPendingKeywordSearch.contentEquals(searchResponseData.getSearchKeywords())
                && !mLastSearchResponseData.isEmptyResult()) {
            mLastSearchResponseData = searchResponseData;
            setSearchResult(searchResponseData, mPendingKeywordSearch, searchResponseData.getListItems(), isLoadMore);
        } else {
            mLastSearchResponseData = searchResponseData;
            setSearchResult(searchResponseData, mPendingKeywordSearch, searchResponseData.getListItems(), isLoadMore);
            this.mSwipeRefreshLayout.setLoadMoreEnabled(hasLoadMore());
            // Only this branch ends the first-request phase.
            isFirstRequest = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new fragment instance starts in the first-request phase.
        isFirstRequest = true;
        Bundle args = getArguments();
        // Requires arguments built by newInstance; a fragment created without them fails on the
        // null bundle here.
        this.mSectionId = args.getString("sectionId");
        this.mPendingKeywordSearch = args.getString("keyword");

        // The adapter is created here rather than with the view, so its items outlast a rebuilt
        // view.
        this.mRecyclerAdapter = new CommerceSearchResultRecyclerAdapter(getActivity(), mSectionId);
        this.mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Colours are read again on every view creation, so design changes apply when the view is
        // rebuilt.
        navbarBackgroundColor = NavbarSettings.getGbsettingsNavbarBackgroundcolor();
        backgroundColorSearchNotEmpty = Color.TRANSPARENT;
        backgroundColorSearchEmpty = UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH),
                DesignSettings.getGbsettingsSectionsDesignListbackgroundopacity(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH)
        );

        // The layout is built only once; later calls reuse the same views and their listeners.
        if (mFragmentLayout == null) {
            // Inflate the layout
            mFragmentLayout = (ViewGroup) inflater.inflate(LAYOUT_ID, null, true);

            // Starts with the same colour as the empty background, matching the empty state before
            // any results.
            int bgcolor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH), DesignSettings
                    .getGbsettingsSectionsDesignListbackgroundopacity(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));

            mFragmentLayout.setBackgroundColor(bgcolor);

            // Update recyclerview properties
            mRecyclerView = (GBRecyclerView) mFragmentLayout.findViewById(R.id.list_recyclerview);
            UiUtils.reinitRecyclerView(mRecyclerView);

            int padding = getResources().getDimensionPixelSize(com.obvizo.v2.commerce.R.dimen.commerce_search_list_padding);

            mRecyclerView.setPadding(
                    padding,
                    padding,
                    padding,
                    padding
            );

            // Touching the list hides the keyboard; returning false lets scrolling and clicks go
            // on as usual.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    UtilsSearch.hideKeyboard(view);
                    return false;
                }
            });

            mEmptyContainer = (ViewGroup) mFragmentLayout.findViewById(R.id.empty_container);
            mEmptyContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    UtilsSearch.hideKeyboard(view);
                    return false;
                }

            });
            mEmptyImageView = (ImageView) mFragmentLayout.findViewById(R.id.iv_empty_icon);
            mEmptyTextView = (GBTextView) mFragmentLayout.findViewById(R.id.tv_empty_text);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentLayout.findViewById(R.id.swipe_layout);

            mRecyclerView.setGBAdapter(mRecyclerAdapter);

            mEmptyTextView.setTextColor(DesignSettings.getGbsettingsSectionsDesignEmptyscreenTextcolor(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));

            // Keeps the no-results text from an earlier search if one was set before inflation.
            if (this.emptyTextToDisplay == null) {
                mEmptyTextView.setText(Languages.getSearchSomething());
            } else {
                mEmptyTextView.setText(this.emptyTextToDisplay);
            }

            GBSettingsImage settingsImage = DesignSettings.getGbsettingsSectionsDesignPlaceholderImage(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH);
            // A configured placeholder image is tinted into a bitmap; otherwise the generic search
            // icon is tinted with the same icon colour.
            if (settingsImage.isValid()) {
                Bitmap backgroundBitmap = UiUtils.generateSettingsImageBitmap(settingsImage, DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH));
                mEmptyImageView.setImageBitmap(backgroundBitmap);
            } else {
                mEmptyImageView.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.gbicongeneric_search));
                mEmptyImageView.setColorFilter(DesignSettings.getGbsettingsSectionsDesignEmptyscreenIconcolor(this.mSectionId, DesignSettings.DesignType.COMMERCE_SEARCH),
                        PorterDuff.Mode.SRC_IN);
            }
            refreshEmptyContainerVisibility();

            // Refresh and load-more stay off until a search enables them.
            mSwipeRefreshLayout.setLoadMoreEnabled(false);
            mSwipeRefreshLayout.setRefreshEnabled(false);
            mSwipeRefreshLayout.setCallbacks(this);
        }

        // If we want to do a search and the text was set by the parent, do the doSearch().
        if (mPendingKeywordSearch != null) {
            doSearchKeyword(mPendingKeywordSearch);
        }

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                // Only outside CommerceSearchActivity is the bottom inset added to the padding; a
                // padding of 16 px and an inset of 56 px give a bottom padding of 72 px.
                if (!(getActivity() instanceof CommerceSearchActivity)) {
                    int paddingBottom = getResources().getDimensionPixelSize(com.obvizo.v2.commerce.R.dimen.commerce_search_list_padding) + InsetsManager.INSTANCE.getInsetValue(mSectionId);
                    mRecyclerView.setPadding(
                            mRecyclerView.getPaddingLeft(),
                            mRecyclerView.getPaddingTop(),
                            mRecyclerView.getPaddingRight(),
                            paddingBottom
                    );

                }
            }
        });


        return mFragmentLayout;
    }

    @Override
    public void onItemClick(View view, GBRecyclerViewIndicator recyclerViewIndicator, int position) {
        // The clicked position is used directly as an index into the variant list.
        List<GBVariant> variants = mRecyclerAdapter.getListResultItems();

        CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(
                variants.get(position).id,
                ((AbsCommerceBaseModel) variants.get(position).product).id,
                Settings.getCommerceSectionId(String.valueOf(variants.get(position).getProduct().getCollectionIdFromIndex(0)))
        ).setVariants(variants);
        CatalogProductDetailActivity.startActivity(view.getContext(), extra);
        UtilsSearch.hideKeyboard(mRecyclerView);
    }

    @Override
    public void onLoadMore() {
        // Nothing is loaded without a current keyword; the last response is passed on so the
        // manager can continue from it.
        if (Utils.isStringNonNull(mPendingKeywordSearch)) {
            CommerceSearchManagerAPI.getInstance().executeLoadMoreRequest(mLastSearchResponseData, this);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh repeats the current keyword as a fresh search, which resets the list.
        if (Utils.isStringNonNull(mPendingKeywordSearch)) {
            CommerceSearchManagerAPI.getInstance().executeSearchRequest(mSectionId, mSearchType, mPendingKeywordSearch, this, false);
        }
    }

    /**
     * Sets the search result and the keyword to reflect this search.
     *
     * @param searchResponseData : the search response data
     * @param keywords           : the keyword
     * @param resultList         : the result list
     */
    public void setSearchResult(final GBCommerceSearchResponseData searchResponseData, final String keywords, final List resultList, boolean isLoadMore) {

        if (this.mRecyclerAdapter != null && resultList != null) {
            // A new search replaces the list, while load-more appends to it.
            this.mRecyclerAdapter.addListData(resultList, !isLoadMore);

            if (!resultList.isEmpty()) {
                // Result views are tracked only for non-empty pages and only when a commerce stats
                // manager exists.
                if (StatsManager.getInstance().getCommerceStatsManager() != null) {
                    StatsManager.getInstance().getCommerceStatsManager().trackViewSearchResults(keywords);
                }
            }
        }
        // A finished empty search swaps the prompt for a no-results message naming the keywords,
        // kept in a field so a rebuilt view shows it too.
        if (searchResponseData.isRequestFinished() && searchResponseData.isEmptyResult()) {
            this.emptyTextToDisplay = Languages.getSearchNoResults(keywords);
            this.mEmptyTextView.setText(this.emptyTextToDisplay);
        }
        refreshEmptyContainerVisibility();
    }

}
