/*
 * Shows a section's catalog of commerce variants in a recycler list, using a CatalogViewModel that
 * is scoped to the hosting activity and keyed by section id. onCreate gets the view model,
 * registers its observers and builds the template adapter. onCreateView builds the views once and
 * wires the adapter, the swipe-refresh callbacks and the navbar title. Loaded pages flow from the
 * view model's live data into the adapter. Pull-to-refresh and load-more requests, from the swipe
 * layout or from the scroll listener, flow back to the view model. Subclasses supply the adapter
 * and the load-more threshold, and set paddings through setTemplateMargins after calling
 * super.onCreateView.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter;
import com.obvizo.v2.commerce.core.catalog.list.filters.views.CatalogFilterFloatingButtonContainer;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogFilterCircleBandContainer;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.viewmodels.CatalogViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.views.cells.GoneFishingCell;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.roots.BrowsingUtils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

import java.util.List;

/**
 * The ListFragment(s) of Commerce list are base view having a {@link GBRecyclerView} (RecyclerView).
 * The adaptation to each template is done by configuring the adapter used.
 * The scroll behavior is the same for all templates. It is an infinite scroll triggering a call
 * to load more items when the user reach the items close to bottom.
 */
public abstract class CatalogBaseListFragment extends SimpleNavbarFragment implements GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    //***************************************************
    // Private Fields
    //***************************************************

    private static final String                             TAG                                     = CatalogListCardFragment.class.getSimpleName();
    /**
     * Inflated into the navbar fragment's content view on the first onCreateView only.
     */
    private static final int                                LAYOUT_ID                               = R.layout.catalog_list_products;

    /**
     * Shared with subclasses; assigned in initializeData before any observer can fire.
     */
    protected CatalogViewModel                              mViewModel;
    protected CatalogListBaseAdapter                        mRecyclerAdapter;
    protected GBRecyclerView                                mRecyclerView;
    private ViewGroup                                       mListContainer;
    private CatalogFilterFloatingButtonContainer            mFilterButton;
    private CatalogFilterCircleBandContainer                mFilterCircleBandContainer;
    private GoneFishingCell                                 mGoneFishingCell;
    private ViewGroup                                       viewMainContainer;
    private ViewGroup                                       viewParentView;
    private SwipeRefreshLayout                              mSwipeRefreshLayout;
    private BannerMessageView                               mBannerMessageView;
    /**
     * Keeps the template's bottom padding so that onScreenStateChanged can add the screen inset to
     * it instead of replacing it.
     */
    private int                                             bottomMargin = 0;

    //***************************************************
    // Override Methods
    //***************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers reference mRecyclerAdapter and mSwipeRefreshLayout, which do not exist
        // yet. LiveData only delivers values once the fragment is started, and by then the next
        // line and onCreateView have run.
        initializeData();
        mRecyclerAdapter = generateAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view hierarchy and adapter are kept across onCreateView calls. Returning to the
        // fragment reuses the same views and already loaded items instead of rebuilding them.
        if (viewMainContainer == null) {
            mLocalCategoryEnabled = false;
            viewParentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
            // Inflating with attachToRoot true returns the root passed in, so viewMainContainer is
            // the content view itself, now holding the list layout.
            viewMainContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, getContentView(), true);

            mSwipeRefreshLayout = (SwipeRefreshLayout) viewMainContainer.findViewById(R.id.swipe_layout);
            mRecyclerView = viewMainContainer.findViewById(R.id.list);
            mGoneFishingCell = viewMainContainer.findViewById(R.id.viewGoneFishingCell);
            mFilterButton = viewMainContainer.findViewById(R.id.filter_button_container);
            mListContainer = viewMainContainer.findViewById(R.id.list_container);
            mFilterCircleBandContainer = viewMainContainer.findViewById(R.id.filter_circle_band_container);

            mBannerMessageView = viewMainContainer.findViewById(R.id.view_top_banner);
            mBannerMessageView.attachNavbar(mNavbar);

            initFilterLayout();

            // Fallback in case onCreate did not leave an adapter in place.
            if (mRecyclerAdapter == null) {
                mRecyclerAdapter = generateAdapter();
            }
            // Routes row clicks to onItemClick, which opens the product detail screen.
            mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
            mRecyclerView.setGBAdapter(mRecyclerAdapter);
            attachNavbarToScroll(mRecyclerView);

            mSwipeRefreshLayout.initUI(mSectionId,
                    mCategoryTemplate,
                    NavbarSettings.getGbsettingsNavbarPulltorefresh(),
                    Settings.getGbsettingsLoadmoreTextcolor());
            // A pull refresh reloads the list with false, whereas a filter change reloads it with
            // true. Load-more from the swipe layout takes the same path as the scroll listener.
            mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onRefresh() {
                    mViewModel.reloadList(false);
                }

                @Override
                public void onLoadMore() {
                    mViewModel.loadMore();
                }
            });

            // The title is only set here when the section is not shown among the navigation
            // elements.
            if (!BrowsingUtils.hasSectionOnNavigationElements(mSectionId)) {
                boolean isCenteredTitle = NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == HorizontalAlign.CENTER;
                mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId), isCenteredTitle);
            }
        }

        // Runs on every onCreateView, including when the cached views are reused, so each display
        // of the list is tracked.
        if (StatsManager.getInstance().getCommerceStatsManager() != null)
            StatsManager.getInstance().getCommerceStatsManager().trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId));

        // Removing before adding keeps exactly one registration, even though onCreateView can run
        // several times on the same recycler view.
        mRecyclerView.removeOnScrollListener(mRecyclerListener);
        mRecyclerView.addOnScrollListener(mRecyclerListener);
        return viewParentView;
    }

    /**
     * Initialize data
     * {@link CatalogViewModel}
     */
    private void initializeData() {
        // Keying by section id in the activity scope gives each section its own view model, which
        // outlives this fragment's recreation.
        mViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CatalogViewModel.class);
        mViewModel.initialize(mSectionId);

        // Pushes the shared commerce info to the adapter whenever it changes.
        mViewModel.getCommerceBaseInfos().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(@Nullable GBCommerceBaseInfos gbCommerceBaseInfos) {
                mRecyclerAdapter.setCommerceBaseInfos(gbCommerceBaseInfos);
            }
        });

        //Monitor results
        mViewModel.getVariantsList().observe(this, new Observer<List>() {
            @Override
            public void onChanged(@Nullable List list) {
                onVariantsLoaded(list);
                // Re-evaluated after each page, so the load-more footer turns off once the last
                // page has arrived.
                mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
            }
        });

        mViewModel.getCatalogListRepository().getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isLoading) {
                // When loading ends, both spinners are cleared. When loading starts with an empty
                // list, the full refresh spinner is shown. When loading starts with items already
                // present, no spinner is forced from here.
                if (!isLoading) {
                    mSwipeRefreshLayout.setLoadingMore(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                } else if (mRecyclerAdapter.getGBItemsCount() == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                }
            }
        });

        //Monitor Filters
        mViewModel.getCatalogFilters().observe(this, new Observer<CommerceFilters>() {
            @Override
            public void onChanged(@Nullable CommerceFilters commerceFilters) {
                // Filter updates are ignored while the view model's disabled flag is true.
                if (!mViewModel.getmIsFiltersDisabled().getValue()) {
                    setFiltersCounter(commerceFilters.getFiltersCount());
                    // Jumps to the top before reloading so the new filtered results are seen from
                    // their start.
                    mRecyclerView.scrollToPosition(0);
                    mViewModel.reloadList(true);
                }
            }
        });

        GBNetworkManager.instance().mHasNetworkConnectionLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isOnline) {
                // After the connection returns, every row is rebound so that content that failed
                // while offline can redraw.
                if (isOnline && mRecyclerAdapter != null) {
                    mRecyclerAdapter.notifyDataSetChanged();
                }
            }
        });

        // Called after the observers are registered. Because the view model outlives the fragment,
        // filters left from an earlier visit to the section are reset here.
        mViewModel.cleanFilters();
    }

    private final RecyclerView.OnScrollListener mRecyclerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls can trigger a load; upward scrolls or dy of 0 do nothing.
            if (dy > 0) {
                // The cast accepts any LinearLayoutManager subclass; a null manager passes the
                // cast and is skipped below.
                final LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                if (layoutManager != null) {
                    // Holds the total item count, not a position, and is compared against the last
                    // visible index.
                    final int position = layoutManager.getItemCount();
                    final int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // The load triggers when the last visible index plus the threshold reaches
                    // the item count. With 20 items and a threshold of 3, it fires from
                    // index 17 onward. An empty
                    // list never triggers a load.
                    if (!mViewModel.getIsLoading().getValue()
                            && mViewModel.hasMorePages()
                            && position > 0
                            && lastPosition + getNumberItemsUntilLoad() >= position) {
                        mViewModel.loadMore();
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the banner on each resume so that messages posted while the fragment was
        // paused are shown.
        mBannerMessageView.setBannerLiveData(BannerMessageManager.getInstance().attachBannerView(""));
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // Bottom padding is the template margin plus the section's inset, for example 16 + 48 =
        // 64. The other three paddings are kept as they are.
        int paddingBottom = bottomMargin + InsetsManager.INSTANCE.getInsetValue(mSectionId);
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(),
                mRecyclerView.getPaddingTop(),
                mRecyclerView.getPaddingRight(),
                paddingBottom);
    }

    /**
     * Both filter views start hidden. setFiltersCounter can still update their counters later.
     */
    private void initFilterLayout() {
        Settings.getGbsettingsSectionsFiltersEnabled(mSectionId);
        mFilterCircleBandContainer.setVisibility(View.GONE);
        mFilterButton.setVisibility(View.GONE);
    }

    /**
     * Sets the filter counter. The counter number shows how many filters that has been selected
     *
     * @param filtersCounter the number of filters
     */
    private void setFiltersCounter(int filtersCounter) {
        // With filters enabled, the counter goes only to the view of the configured template. Any
        // template other than FLOATING or CIRCLEBAND shows no counter.
        if (Settings.getGbsettingsSectionsFiltersEnabled(mSectionId)) {
            switch (Settings.getGbsettingsSectionsFiltersTemplate(mSectionId)) {
                case FLOATING:
                    mFilterButton.setFiltersCounter(filtersCounter);
                    break;
                case CIRCLEBAND:
                    mFilterCircleBandContainer.setFilterCounter(filtersCounter);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Open CatalogProductDetailActivity with the variant clicked.
     *
     * @param variantId variant to show.
     * @param productId product of variant.
     */
    public void displayProductDetailsScreen(final String variantId, final String productId) {
        // Passes the adapter's whole loaded variant list along with the clicked ids, so the detail
        // screen receives the current list and knows which entry was chosen.
        final CatalogProductDetailActivity.ProductDetailsDataExtra dataExtra =
                new CatalogProductDetailActivity
                        .ProductDetailsDataExtra(variantId, productId, mSectionId)
                        .setVariants(mRecyclerAdapter.getListVariants());
        CatalogProductDetailActivity.startActivity(getContext(), dataExtra);
    }


    /**
     * Used to build the corresponding adapter.
     *
     * @return Concrete adapter according to template.
     */
    abstract protected CatalogListBaseAdapter generateAdapter();

    /**
     * Returns the number of items from the end of the list to trigger the load more. Thus, to get
     * the current ItemCount you should use:
     * {@link LinearLayoutManager#findLastVisibleItemPosition()}
     * {@link LinearLayoutManager#getItemCount()}
     *
     * @return the number of items until load.
     */
    abstract int getNumberItemsUntilLoad();

    @Override
    public void onItemClick(View view, GBRecyclerViewIndicator gbRecyclerViewHolder, int position) {
        // Each row's data must be a GBVariant whose product is an AbsCommerceBaseModel, otherwise
        // the casts throw.
        GBVariant variant = (GBVariant) gbRecyclerViewHolder.getObjectData();
        displayProductDetailsScreen(variant.id, ((AbsCommerceBaseModel) variant.product).id);
    }

    /**
     * On list of variants loaded
     */
    protected void onVariantsLoaded(List list) {
        // Pages that arrive before an adapter exists are dropped.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.addListData(list, true);
        }
    }

    protected void setTemplateMargins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // Stored before applying so that later inset changes keep this value as their base.
        this.bottomMargin = bottomMargin;
        mRecyclerView.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
    }
}
