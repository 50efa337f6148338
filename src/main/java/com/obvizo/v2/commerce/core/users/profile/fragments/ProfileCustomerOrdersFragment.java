/*
 * Shows a paged list of orders for one section, with pull-to-refresh, load-more and an empty
 * state. The adapter is built in onCreate. onCreateView then gets an OrderViewModel shared at
 * activity level and keyed by section id, and observes its LiveData for base infos, the order
 * list, the loading flag and screen insets, each tied to the view lifecycle. Swipe callbacks ask
 * the view model to reload or load more, using a page size of 10. Each list emission goes through
 * onOrdersLoaded into the adapter, and the empty container is shown only while the adapter holds
 * no items.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.viewmodels.OrderViewModel;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerOrdersListAdapter;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.data.DesignSettings;

import java.util.List;

public class ProfileCustomerOrdersFragment extends ProfileCustomerDetailBaseFragment{

    private static final int ID = R.layout.shop_orders_list;

    protected OrderViewModel mViewModel;
    private ProfileCustomerOrdersListAdapter mAdapter;
    private GBRecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View emptyContainerView;
    /**
     * Used by the empty-state button to send the user back to the root of the app through the
     * links manager.
     */
    private View.OnClickListener continueShopping = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GBLinksManager.instance().navigateToRoot(getContext());
        }
    };
    /**
     * Needs emptyContainerView to be found first, so it runs only after findViewById in
     * onCreateView. It styles the text, the icon and the button from the section's
     * commerce-profile design settings.
     */
    private void initEmptyViewUI() {
        GBTextView emptyText = emptyContainerView.findViewById(R.id.empty_textview);
        emptyText.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignOrderNoordertitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        emptyText.setText(Languages.getShopProfileNoOrders());
        ImageView icon = emptyContainerView.findViewById(R.id.empty_icon_imageview);
        icon.setImageDrawable(DataManager.getVectorDrawableFromResource(R.drawable.ic_profile_shop_order_icon));
        icon.setColorFilter(DesignSettings.getGbsettingsSectionsDesignOrderNoordericoncolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        GBButtonIcon emptyCartButton = emptyContainerView.findViewById(R.id.empty_action_button);
        emptyCartButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignOrderShopbutton(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE));
        emptyCartButton.setText(Languages.getProfileContinueShopping());
        // Only horizontal padding is set. Top and bottom padding are forced to 0.
        emptyCartButton.setPadding(getResources().getDimensionPixelOffset(R.dimen.profile_shop_address_padding), 0,getResources().getDimensionPixelOffset(R.dimen.profile_shop_address_padding), 0);
        emptyCartButton.setOnClickListener(continueShopping);
    }

    public static ProfileCustomerOrdersFragment newInstance(String sectionId) {
        ProfileCustomerOrdersFragment fragment = new ProfileCustomerOrdersFragment();
        // The section id goes under the "sectionId" key of the bundle that createOrGetBundle
        // returns.
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId",sectionId);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onCreateView, so it exists when the observers and
        // setAdapter use it.
        mAdapter = new ProfileCustomerOrdersListAdapter(getActivity(),mSectionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ID, container, false);

        view.setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(mSectionId,DesignSettings.DesignType.COMMERCE_PROFILE)));

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        recyclerView = view.findViewById(R.id.orders_recycler);
        emptyContainerView = view.findViewById(R.id.empty_container);
        // The spinner shows at once, before the view model has sent anything.
        mSwipeRefreshLayout.setRefreshing(true);

        // Scoping to the activity and keying by section id gives each section its own
        // OrderViewModel, which outlives view recreation. The value 10 here matches the page size
        // in loadMore and reloadList.
        mViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, OrderViewModel.class);
        mViewModel.initialize(mSectionId,10);

        mViewModel.getCommerceBaseInfos().observe(getViewLifecycleOwner(), new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos carts) {
                mAdapter.setCommerceBaseInfos(carts);
            }
        });

        // The raw List is passed on as it is. Load-more stays enabled only while the view model
        // reports more pages.
        mViewModel.getOrdersList().observe(getViewLifecycleOwner(), new Observer<List>() {
            @Override
            public void onChanged(List list) {
                    onOrdersLoaded(list);
                    mSwipeRefreshLayout.setLoadMoreEnabled(mViewModel.hasMorePages());
            }
        });

        mViewModel.getCatalogListRepository().getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // When loading ends, both indicators stop. When loading starts, the refresh
                // spinner appears only while the adapter has no items.
                if(!aBoolean)
                {
                    mSwipeRefreshLayout.setLoadingMore(false);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // If orders are already displayed we won't show the refresh again
                else if (mAdapter.getGBItemsCount() == 0)
                    mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        UiUtils.reinitRecyclerView(recyclerView);
        // The collapsed navbar height is added to the top padding so the first order starts below
        // the navbar.
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom()
        );
        recyclerView.setAdapter(mAdapter);
        // The navbar scroll behaviour is attached only when the host activity is a
        // GBNavbarActivity. A threshold of 0 makes it react to any scroll.
        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            GBNavbarActivity navbaractivity = (GBNavbarActivity) getActivity();
            new NavbarScrollHelper.Builder(navbaractivity.getNavbarView())
                    .setAnimThreshold(0)
                    .setRecycler(recyclerView).build();
        }

        mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
            @Override
            public void onLoadMore() {
                mViewModel.loadMore(10);
            }

            @Override
            public void onRefresh() {
                mViewModel.reloadList(10);
            }
        });

        /* Empty container UI initalisation */
        initEmptyViewUI();

        // Runs on every screen-state change and rebuilds only the bottom padding, so the navbar
        // offset at the top is kept. For example, a cell padding of 16 px plus an inset of 48 px
        // gives 64 px at the bottom.
        InsetsManager.INSTANCE.getScreenState(mSectionId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                int inset = getResources().getDimensionPixelSize(R.dimen.profile_order_cell_padding) + InsetsManager.INSTANCE.getInsetValue(mSectionId);
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), inset);
            }
        });
        return view;
    }

    /**
     * Each emitted list goes to addListData with true, then item visibility is decided. An empty
     * result with no other items gives a count of 0, so the empty container becomes VISIBLE. Any
     * item hides it.
     */
    protected void onOrdersLoaded(List list) {
        if (mAdapter != null)
        {
            mAdapter.addListData(list,true);
            emptyContainerView.setVisibility(mAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
        }
    }
}
