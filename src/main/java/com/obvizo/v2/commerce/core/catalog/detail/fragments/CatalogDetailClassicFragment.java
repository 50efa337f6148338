/*
 * Shows the detail screen for one product variant. It binds a layout holding a slideshow, a
 * header, a description, similar products and two add-to-cart containers to a
 * ProductDetailsViewModel. onCreate reads the ids from the arguments and registers LiveData
 * observers. onCreateView inflates the views once and wires the scroll, layout and pull-to-refresh
 * listeners. The first non-null variant runs the one-time initUI of the child views; later changes
 * to base info, availability and the bag call refreshContent. A floating add-to-cart bar is shown
 * or hidden by comparing the window positions of the in-content and bottom containers.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.gbuikit.styles.GBUIShape;
import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductAddtoCartContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSlideshowView;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.AccessibilityUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.ContentCornerBackgroundView;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.List;

/**
 * Classic-layout product detail page; isSelectedFragment and the base setSelectedFragment come
 * from CatalogDetailBaseFragment.
 */
public class CatalogDetailClassicFragment extends CatalogDetailBaseFragment {

    //region CONSTANTS
    private static final String TAG = "CatalogDetailClassicFragment";
    /**
     * Inflated at most once per fragment instance, in onCreateView, and then reused.
     */
    private static final int LAYOUT_ID = R.layout.catalog_product_detail;
    //endregion

    // region UI COMPONENTS
    private ContentCornerBackgroundView viewTopContentCornerBackgroundView;
    /**
     * Strip that takes the banner colour and is clipped to the design shape; it is hidden when the
     * shape is SHARP or the colour is 0.
     */
    private View viewTopContentCornerView;
    private ViewGroup viewMainContainer;
    private ViewGroup viewDetailsContainer;
    private CatalogProductSlideshowView viewSlideshow;
    private CatalogProductSimilarContainerView viewSimilarProducts;
    /**
     * Floating copy pinned at the bottom of the screen; it is shown only while the in-content
     * container sits at or below it.
     */
    private CatalogProductAddtoCartContainerView viewAddToCartContainerBottom;
    /**
     * Add-to-cart container laid out inside the scrolling content.
     */
    private CatalogProductAddtoCartContainerView viewAddToCartContainerList;
    private CatalogProductHeaderDescriptionView viewHeaderDescription;
    private CatalogProductDescriptionView viewProductDescription;
    private NestedScrollView viewScrollViewContainer;
    private SwipeRefreshLayout viewSwipeRefresh;
    /**
     * Holder whose bottom margin follows the bottom inset, so the floating bar stays above it.
     */
    private GBRelativeLayout viewFloatingAddToCartContainer;
    // endregion

    //region CONST FIELDS
    private String variantId;
    /**
     * Set by the constructor and then overwritten from the arguments in onCreate, so a fragment
     * rebuilt through the no-arg constructor gets the same ids back.
     */
    private String productId;
    private String mSectionId;
    private CommonNavbar mNavbar;
    //endregion

    //region VIEWMODEL
    private ProductDetailsViewModel mViewModel;
    /**
     * Reset in onCreate and set after the first initUI. Observers check the view model's copy of
     * this flag instead of this field.
     */
    private boolean isUIInitialized;
    //endregion

    //region methods
    public CatalogDetailClassicFragment(String sectionId, String variantId, String productId) {
        // Values stored here are only defaults; onCreate prefers the bundle written by
        // newInstance.
        this.mSectionId = sectionId;
        this.variantId = variantId;
        this.productId = productId;
    }
    /**
     * Used when the framework recreates the fragment; the ids then come only from the arguments.
     */
    public CatalogDetailClassicFragment() {
    }

    // Initialize UI components (work only once)
    private void initUIComponents() {
        // The flag lives in the fragment, so the initUI calls run once per fragment instance
        // and its views. refreshContent runs on every call.
        if (!isUIInitialized) {
            viewSlideshow.initUI(mSectionId);
            viewHeaderDescription.initUI(mSectionId, mViewModel);
            // Gets the product details value current at first initialisation; later product
            // updates are not passed to the description through this call.
            viewProductDescription.initUI(getActivity(), this, mSectionId, mViewModel.getProductDetailsLiveData().getValue());
            viewSimilarProducts.initUI(mSectionId);
            // The details container is revealed only once a non-null variant has arrived.
            viewDetailsContainer.setVisibility(View.VISIBLE);
            viewAddToCartContainerList.initUI(mSectionId, mViewModel);
            viewAddToCartContainerBottom.initUI(mSectionId, mViewModel);
            isUIInitialized = true;
            // Lets the base-info, availability and bag observers start refreshing; before this
            // they skip refreshContent because the child views are not yet initialised.
            mViewModel.setIsUIInitialized(true);
        }
       // Runs on every variant change, including the first one right after initialisation.
       refreshContent();
    }

    private void initializeViewModel() {
        // Scoped to the host activity and keyed by productId, so fragments for the same product in
        // one activity share a view model and different products get separate ones.
        mViewModel = ViewModelProviders.of(getActivity()).get(productId, ProductDetailsViewModel.class);
        mViewModel.initializeViewModel(productId, variantId);

        // Observer on variant Details
        mViewModel.getVariantDetailsLiveData().observe(this, new Observer<GBVariant>() {
            @Override
            public void onChanged(@Nullable GBVariant gbVariant) {
                if (gbVariant != null)
                {
                    // initUIComponents builds the child views on the first variant only; on later
                    // variants it just refreshes the content.
                    initUIComponents();
                    // Re-apply the selection once the variant is loaded
                    if(isSelectedFragment()){
                        // Calls it again so that view tracking and the accessibility announcement
                        // run now; earlier calls made while the variant was still null did
                        // nothing.
                        setSelectedFragment(true);
                    }

                    // Each new variant resets the quantity to 1, then asks for the stock again.
                    mViewModel.setProductQuantity(1);
                    mViewModel.getAvailableStock();
                }
            }
        });

        // Observer on Is Loading
        mViewModel.getIsLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                viewSwipeRefresh.setRefreshing(aBoolean);
            }
        });

        /// Observer on option change
        mViewModel.getDisplayedOptions().observe(this, new Observer<List>() {
            @Override
            public void onChanged(@Nullable List gbProductOptions) {
                // Rebuilds the option selectors in the header whenever the displayed option list
                // changes.
                viewHeaderDescription.refreshVariantOptions(mSectionId, mViewModel);
            }
        });

        // Observer on base info
        mViewModel.getCommerceBaseInfosLiveData().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(@Nullable GBCommerceBaseInfos gbCommerceBaseInfos) {
                // Base info feeds the similar-products section; it is ignored until the UI has
                // been initialised.
                if (mViewModel.isUIInitialized())
                    refreshContent();
            }
        });

        // Observer on product error
        mViewModel.getFailedLoadingProduct().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String productTitle) {
                // Redirects only when the title is usable and no variant has ever loaded. The
                // isFinishing check stops the redirect from running again while the activity
                // closes.
                if (Utils.isStringValid(productTitle)
                        && mViewModel.getVariantDetailsLiveData().getValue() == null
                        && !getActivity().isFinishing()) {
                    // Puts the product title into the "[PRODUCT_TITLE]" placeholder of the
                    // localised message.
                    Toast.makeText(getContext(), Languages.getShopErrorProductNotFound().replace("[PRODUCT_TITLE]", productTitle), Toast.LENGTH_SHORT).show();
                    NotFoundActivity.startActivity(getActivity(), mSectionId);
                    getActivity().finish();
                }
            }
        });

        // Observer on Availability
        mViewModel.getIsAvailable().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // A change in availability can change the header and the buttons, so the content
                // is refreshed once initialised.
                if (mViewModel.isUIInitialized())
                    refreshContent();
            }
        });

        // Observer on options pending requests
        mViewModel.getOptionsChangePending().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showAddToCartButton) {
                // The value is true while an option change is pending; a null value leaves the
                // buttons as they are.
                if (showAddToCartButton!= null) {
                    GBBag bag = CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue();
                    GBVariant variant = mViewModel.getVariantDetailsLiveData().getValue();
                    // In stock only when both the bag and the variant are known and the bag
                    // reports that more of this variant can be added. A variant without stock
                    // forces false even if the bag says otherwise.
                    boolean isInStock = ((bag != null && variant != null) && bag.hasVariantMoreStock(variant.id));

                    if (variant != null && variant.hasStock() == false)
                    {
                        isInStock = false;
                    }


                    // Enabled only when nothing is pending and the item is in stock: pending=false
                    // and inStock=true enables it, while any pending change disables it.
                    viewAddToCartContainerBottom.mViewAddToCart.setEnabled(!showAddToCartButton && isInStock);
                    viewAddToCartContainerList.mViewAddToCart.setEnabled(!showAddToCartButton && isInStock);
                    // The same condition written the other way: !(pending || !inStock) equals
                    // !pending && inStock.
                    viewHeaderDescription.mAddToCartContainerView.mViewAddToCart.setEnabled(!(showAddToCartButton || !isInStock));
                }

            }
        });

        // Bag contents change how much more stock can be added, so content and stock are refreshed
        // when the bag changes after initialisation.
        CommerceRepository.getInstance().getBagRepository().getGbBagLive().observe(this, new Observer<GBBag>() {
            @Override
            public void onChanged(@Nullable GBBag gbBag) {
                if (mViewModel.isUIInitialized())
                {
                    refreshContent();
                    mViewModel.getAvailableStock();
                }
            }
        });
    }

    /**
     * The ids go both to the constructor and into the bundle. The keys must match the ones
     * onCreate reads, including "EXTRA_SECTIOND_ID" as spelled here.
     */
    public static CatalogDetailClassicFragment newInstance(String mSectionId, String lVariantId, String productId) {
        CatalogDetailClassicFragment fragment = new CatalogDetailClassicFragment(mSectionId, lVariantId, productId);
        Bundle args = new Bundle();
        args.putString("EXTRA_SECTIOND_ID", mSectionId);
        args.putString("EXTRA_VARIANTID_KEY", lVariantId);
        args.putString("EXTRA_PRODUCT_ID", productId);
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshAddtoCartContainerDesign(){
        int paddingDetails = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.commerce_details_padding);
        // When neither the description nor similar products is visible, the in-content container
        // ends the page. It then drops its top padding and takes the banner background colour;
        // otherwise it keeps full padding on a transparent background.
        if(viewProductDescription.getVisibility() != View.VISIBLE && viewSimilarProducts.getVisibility() != View.VISIBLE ){
            viewAddToCartContainerList.setPadding(paddingDetails, 0, paddingDetails, paddingDetails);
            viewAddToCartContainerList.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS));
        }
        else{
            viewAddToCartContainerList.setPadding(paddingDetails, paddingDetails, paddingDetails, paddingDetails);
            viewAddToCartContainerList.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void refreshContent() {

        // Each refresh redraws the slideshow, header and similar products from the current view
        // model values, then recomputes the floating bar and the container styling.
        viewSlideshow.refreshSlideShowContent(mViewModel);
        viewHeaderDescription.refreshView(mSectionId, mViewModel);
        viewSimilarProducts.setCommerceInfos(mViewModel.getCommerceBaseInfosLiveData().getValue());
        viewSimilarProducts.refreshContent(mViewModel.getProductDetailsLiveData().getValue());
        refreshFloatingAddtoCartContainerVisibility();
        refreshAddtoCartContainerDesign();

        // Display the top corner background only when there is no slideshow
        if (viewSlideshow.getVisibility() == View.GONE){
            // The corner background is shown only when the slideshow is GONE, presumably to fill
            // the top area the slideshow would otherwise cover.
            viewTopContentCornerBackgroundView.displayBackground();
        } else {
            viewTopContentCornerBackgroundView.hideBackground();
        }
    }

    private void refreshFloatingAddtoCartContainerVisibility() {
        // With floating disabled, the bottom bar is removed. The inner button becomes INVISIBLE
        // instead of GONE, so it keeps its space in the layout.
        if (DesignSettings.getGbsettingsSectionsDesignBuyButtonFloatingEnabled(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS) == false) {
            viewAddToCartContainerBottom.setVisibility(View.GONE);
            viewAddToCartContainerList.mViewAddProductContainer.setVisibility(View.INVISIBLE);
        } else {
            int[] coordViewBottom = new int[2];
            int[] coordViewInside = new int[2];
            // Compares the y positions in the window. For example, inner y=1800 and bottom y=1700
            // shows the bottom bar and hides the inner button; inner y=1200 swaps them.
            viewAddToCartContainerList.getLocationInWindow(coordViewInside);
            viewAddToCartContainerBottom.getLocationInWindow(coordViewBottom);

            viewAddToCartContainerBottom.setVisibility((coordViewInside[1] >= coordViewBottom[1]) ? View.VISIBLE : View.GONE);
            viewAddToCartContainerList.mViewAddProductContainer.setVisibility((coordViewInside[1] < coordViewBottom[1]) ? View.VISIBLE : View.INVISIBLE);

            // Keeps the inner button drawn above its siblings after its visibility changes.
            viewAddToCartContainerList.mViewAddProductContainer.bringToFront();
            GBLog.d(TAG, "refreshFloatingAddtoCartContainerVisibility: addToCartBottomLocation=" + coordViewBottom[0] + ","+coordViewBottom[1]+" addToCartInsideLocation=" +coordViewInside[0]+","+coordViewInside[1]);
        }
    }

    // endregion

    //region central lifecycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new fragment instance must run initUI again on its own views.
        isUIInitialized = false;
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to the values passed to the constructor when a key is missing.
            mSectionId = args.getString("EXTRA_SECTIOND_ID", mSectionId);
            variantId = args.getString("EXTRA_VARIANTID_KEY", variantId);
            productId = args.getString("EXTRA_PRODUCT_ID", productId);
        }
        // Observers are registered before the views exist. LiveData delivers only once the
        // fragment is started, which comes after onCreateView has built the views.
        initializeViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built and listeners attached once per fragment instance; later onCreateView
        // calls return the same view tree.
        if (viewMainContainer == null) {
            viewMainContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, null, false);
            viewDetailsContainer = viewMainContainer.findViewById(R.id.container);
            viewSlideshow = viewMainContainer.findViewById(R.id.slideshow_image);
            viewHeaderDescription = viewMainContainer.findViewById(R.id.header_container);
            viewProductDescription = viewMainContainer.findViewById(R.id.product_description);
            viewSimilarProducts = viewMainContainer.findViewById(R.id.similar_container);
            viewAddToCartContainerBottom = viewMainContainer.findViewById(R.id.addtocart_container_bottom);
            viewAddToCartContainerList = viewMainContainer.findViewById(R.id.addtocart_container_inside);
            viewScrollViewContainer = viewMainContainer.findViewById(R.id.scrollview_container);
            viewSwipeRefresh = viewMainContainer.findViewById(R.id.swipe_layout);
            viewFloatingAddToCartContainer = viewMainContainer.findViewById(R.id.floating_addtocart_container);
            viewTopContentCornerView = viewMainContainer.findViewById(R.id.content_corner_view);
            viewTopContentCornerBackgroundView = viewMainContainer.findViewById(R.id.content_corner_background_view);
            // Tells the floating container whether this section reads right to left.
            viewFloatingAddToCartContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));

            viewSwipeRefresh.setLoadMoreEnabled(false);
            viewSwipeRefresh.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                                              @Override
                                              public void onRefresh() {
                                                  // Pull to refresh reloads the variant that matches
                                                  // the current option selection.
                                                  mViewModel.updateVariantDetailsByOptionSelection();
                                              }

                                              @Override
                                              public void onLoadMore() {

                                              }
                                          }
            );

            // The host must be a CatalogProductDetailActivity or this cast fails. The top padding
            // equal to the navbar height keeps the content from starting under the navbar.
            mNavbar = ((CatalogProductDetailActivity) getActivity()).getNavbar();
            int topPadding = mNavbar.getNavBarHeight();
            viewDetailsContainer.setPadding(0, topPadding, 0, 0);
            refreshFloatingAddtoCartContainerVisibility();

            //Refresh float container on scroll changed
            viewScrollViewContainer.setClipToPadding(false);
            // Each scroll rechecks the floating bar and forwards the scroll offsets to the navbar.
            viewScrollViewContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    refreshFloatingAddtoCartContainerVisibility();
                    mNavbar.notifyScrollChanged(scrollY, oldScrollY, 0);
                }
            });

            // Layout changes such as content loading can move the in-content container without any
            // scroll, so the floating bar is rechecked then too.
            viewDetailsContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    refreshFloatingAddtoCartContainerVisibility();
                }
            });

        }

        // Insets
        final String insetsId = mSectionId + "details";
        // Bound to the view lifecycle and registered on every onCreateView, because it sits
        // outside the one-time block.
        InsetsManager.INSTANCE.getScreenState(insetsId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                // bot inset
                int bottomInset = InsetsManager.INSTANCE.getInsetValue(insetsId);
                // The bottom inset becomes scroll padding; with clipToPadding off, the content can
                // still scroll under the inset area.
                viewScrollViewContainer.setPadding(viewScrollViewContainer.getPaddingLeft(), viewScrollViewContainer.getPaddingTop(), viewScrollViewContainer.getPaddingRight(), bottomInset);

                // Float add to cart margin.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewFloatingAddToCartContainer.getLayoutParams();
                // Lifts the floating add-to-cart container by the same inset.
                layoutParams.bottomMargin = bottomInset;
                viewFloatingAddToCartContainer.setLayoutParams(layoutParams);
            }
        });

        GBSettingsShape shape = DesignSettings.getGbsettingsSectionsDesignShape(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        int backgroundColor = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        // A colour of 0 is fully transparent, so the strip is only worth showing for a visible
        // colour on a shape that is not SHARP.
        if (shape.getType() != GBUIShape.ShapeType.SHARP && backgroundColor != 0) {
            viewTopContentCornerView.setBackgroundColor(backgroundColor);
            viewTopContentCornerView.setClipToOutline(true);
            viewTopContentCornerView.setOutlineProvider(GBUiUtils.INSTANCE.createShapeOutlineProvider(viewTopContentCornerView.getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(shape), true, true, true, false));
            viewTopContentCornerView.setVisibility(View.VISIBLE);
        } else {
            viewTopContentCornerView.setVisibility(View.GONE);
        }

        // Runs on every view creation; displayBackground or hideBackground later chooses the
        // state.
        viewTopContentCornerBackgroundView.initUI(mSectionId);

        return viewMainContainer;
    }

    @Override
    public void onResume() {
        // The description's WebView is resumed together with the fragment.
        viewProductDescription.mWebView.onResume();
        super.onResume();
    }
    //endregion

    @Override
    public void setSelectedFragment(boolean isSelectedFragment) {
        super.setSelectedFragment(isSelectedFragment);

        // Before onCreate there is no view model, so selection only updates the base state.
        if (mViewModel != null) {
            if (isSelectedFragment) {
                GBVariant variant = mViewModel.getVariantDetailsLiveData().getValue();

                if (variant != null)
                {
                    // The list name is the title of the section that holds the product's first
                    // collection; a null title is sent as an empty string.
                    String listName = Settings.getGbsettingsSectionsTitle(Settings.getCommerceSectionId(variant.product.getCollectionIdFromIndex(0) + ""));
                    // Sends the view-item stat only when a commerce stats manager exists, with the
                    // product, its options, the price and the shop currency.
                    if (StatsManager.getInstance().getCommerceStatsManager() != null)
                        StatsManager.getInstance().getCommerceStatsManager().trackViewItem(variant.product.id, variant.product.title, (listName == null ? "" : listName), variant.getOptionsTextStats(), variant.price, CommerceRepository.getInstance().getCommerceInfos().getValue().currency);

                    // Screen readers announce the product title when this page becomes the
                    // selected one.
                    AccessibilityUtils.Companion.announceAccessibilityEvent(getContext(), variant.product.title);
                }
            }
        }
    }
}
