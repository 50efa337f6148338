/*
 * Shows the shopping bag as a pull-to-refresh list with checkout and Google Pay buttons, driven by
 * a CommerceBagSectionViewModel that is scoped to the activity and keyed by section id. onCreate
 * runs initializeData, which loads payment cards, then either recovers an order from a deep-link
 * order_id or reloads the bag, and registers the LiveData observers; the adapter is created
 * afterwards. The view hierarchy is built once in onCreateView and reused. Bag updates switch
 * between the list and the empty view, and a single removed position posted by the repository is
 * animated as one row removal. Payment results, modify mode, Google Pay readiness and the error
 * handler's bag state drive the buttons and labels.
 */
package com.obvizo.v2.commerce.core.bag.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.bag.adapters.BagListAdapter;
import com.obvizo.v2.commerce.core.bag.utils.CommerceBagErrorHandler;
import com.obvizo.v2.commerce.core.bag.views.BagEmptyListView;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.data.GBGooglePayManager;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.CommerceBagSectionViewModel;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageView;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.swiperefresh.SwipeRefreshLayout;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CommerceBagListFragment extends SimpleNavbarFragment {

    private static final int LAYOUT_ID = R.layout.commerce_bag_list_layout;

    private BagListAdapter mBagListAdapter;
    private CommerceBagSectionViewModel mBagSectionViewModel;

    private ViewGroup mViewRootContainer;

    private ViewGroup mViewSectionContainer;

    private ViewGroup mViewListContainer;
    private GBRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private BagEmptyListView mEmptyListView;

    private GBButtonIcon mBtnCheckout;
    private ViewGroup mViewButtonsContainer;

    private GBButtonIcon mBtnGPay;

    private CommonNavbarButton mNavbarModifyButton;

    private BannerMessageView mBannerView;

    private CommerceBagErrorHandler bagErrorHandler;


    /**
     * Each case states whether checkout stays enabled; ALL_OUT_OF_STOCK is the only case that
     * disables it.
     */
    public enum BagStockCase {

        CERTAINS_OUT_OF_STOCK(true),
        ALL_OUT_OF_STOCK(false),
        NOT_ENOUGH_QUANTITY(true),
        NOT_ENOUGH_QUANTITY_AND_OUT_OF_STOCK(true),
        ALL_IN_STOCK(true);

        public final boolean isCheckoutEnabled;

        BagStockCase(boolean isEnabled){
            isCheckoutEnabled = isEnabled;
        }
    }

    public static CommerceBagListFragment newInstance(String sectionId) {
        CommerceBagListFragment commerceBagListFragment = new CommerceBagListFragment();
        commerceBagListFragment.createBundle(sectionId,-1);

        return commerceBagListFragment;
    }

    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeData();
        // Built after initializeData because it needs the view model's LiveData. The observers
        // registered there deliver values only once the fragment is started, and by then this
        // adapter and the views from onCreateView exist.
        mBagListAdapter = new BagListAdapter(getContext(), mSectionId, mBagSectionViewModel.getCommerceBagRepositoryData().getGbBagLive(), mBagSectionViewModel.getIsModifyActivatedLive());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls the cached root is returned as is, so views are not re-inflated and
        // listeners and observers here are not registered again.
        if (mViewRootContainer == null) {
            mViewRootContainer = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

            // With attachToRoot true, inflate returns the content view itself, and the lookups
            // below search inside it.
            mViewSectionContainer = (ViewGroup) inflater.inflate(LAYOUT_ID, getContentView(), true);

            mRecyclerView = mViewSectionContainer.findViewById(R.id.list);
            mSwipeRefreshLayout = mViewSectionContainer.findViewById(R.id.swipe_layout);
            mViewListContainer = mViewSectionContainer.findViewById(R.id.list_container);
            mEmptyListView = mViewSectionContainer.findViewById(R.id.view_emptylist);
            mBtnCheckout = mViewSectionContainer.findViewById(R.id.btn_checkout);
            mViewButtonsContainer = mViewSectionContainer.findViewById(R.id.view_bag_buttons_container);
            mBtnGPay = mViewSectionContainer.findViewById(R.id.btn_gpay);

            mEmptyListView.initUI(mSectionId);

            int navbarHeight = mNavbar.getNavBarHeight();

            // Top padding equal to the navbar height; the banner observer below switches it
            // between zero and this value.
            mRecyclerView.setPadding(0,navbarHeight, 0,0);

            mBannerView = mViewSectionContainer.findViewById(R.id.view_top_banner);
            mBannerView.setOnClickListener(null);
            mBannerView.attachNavbar(mNavbar);
            mBannerView.setBannerId(ModuleType.COMMERCE_BAG.name(), true);
            // While a banner message is present the recycler's top padding is zero, and when the
            // banner is cleared the navbar-height padding returns. Each change is animated with a
            // delayed transition on a different container.
            mBannerView.getBannerLiveData().observe(this, new Observer<BannerMessageManager.BannerMessageData>() {
                @Override
                public void onChanged(BannerMessageManager.BannerMessageData bannerMessageData) {
                    if (mRecyclerView != null) {
                        if (bannerMessageData != null) {
                            TransitionManager.beginDelayedTransition(mSwipeRefreshLayout);
                            mRecyclerView.setPadding(0, 0, 0, 0);
                        } else {
                            TransitionManager.beginDelayedTransition(mViewListContainer);
                            mRecyclerView.setPadding(0, mNavbar.getNavBarHeight(), 0, 0);
                        }
                    }
                }
            });


            // Backgrounds
            mViewListContainer.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_BAG));

            mRecyclerView.setGBAdapter(mBagListAdapter);

            attachNavbarToScroll(mRecyclerView);

            // Pull to refresh reloads the bag
            mSwipeRefreshLayout.setLoadMoreEnabled(false);
            // Only pull-to-refresh is active. A refresh reloads through the view model, and the
            // spinner is stopped by the bag-list observer when a full, non-removal update arrives.
            mSwipeRefreshLayout.setRefreshEnabled(true);
            mSwipeRefreshLayout.setCallbacks(new SwipeRefreshLayout.Callbacks() {
                @Override
                public void onLoadMore() {
                }

                @Override
                public void onRefresh() {
                    mBagSectionViewModel.reloadList();
                }
            });

            // Clears the toolbar before adding the modify button.
            mNavbar.getNavigationToolbar().removeAllViews();

            String modify = Languages.getModify();
            GBSettingsFont subtitleFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            // Font type and URL are cleared on the subtitle font before it styles the modify text
            // button.
            subtitleFont.setFontType(null);
            subtitleFont.setUrlFont(null);

            mNavbarModifyButton = CommonNavbarButton.createTextButton(getContext(), mSectionId, modify, subtitleFont);

            mNavbarModifyButton.setPadding(0,0,UiUtils.convertDpToPixel(5.0F),0);
            // Toggling flips the view model's modify flag. Its observer swaps the label between OK
            // and Modify and rebinds rows so each swipe lock follows the new state.
            mNavbar.addRightButton(mNavbarModifyButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBagSectionViewModel.toggleModifyActivation();
                }
            });

            String title = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);
            if (Utils.isStringValid(title)) {
                mNavbar.setTitle(title,true);
            }


            GBSettingsButton btnApplyDesignSettings = DesignSettings.getGbsettingsSectionsDesignBuybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            mBtnCheckout.styleButtonWithLevel(1, btnApplyDesignSettings);
            mBtnCheckout.setText(Languages.getCommerceBagCheckout());
            mBtnCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After one tap the button stays disabled. In this code it is re-enabled only
                    // when the error handler posts BAG_CHECKOUT_ENABLED, so further taps cannot
                    // start more checkout screens until then.
                    v.setEnabled(false);
                    CommerceCheckoutActivity.Companion.startActivity(getContext(), mSectionId);
                }
            });

            btnApplyDesignSettings = DesignSettings.getGbsettingsSectionsDesignPaynowbutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG);

            mBtnGPay.styleButtonWithLevel(1, btnApplyDesignSettings);
            mBtnGPay.setButtonIcon(R.drawable.ic_payment_gpay, -1, false, false);
            mBtnGPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Payment runs in the view model; its outcome arrives through the payment
                    // response observer in initializeData.
                    mBagSectionViewModel.payGooglePay();
                }
            });
        }


        return mViewRootContainer;
    }

    @Override
    public void onResume() {
        super.onResume();

        bagErrorHandler.onResume();
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState screenState) {
        // The screenState argument is not read; on each change the content view's bottom margin is
        // reset to the inset value for this section.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getContentView().getLayoutParams();
        layoutParams.bottomMargin = InsetsManager.INSTANCE.getInsetValue(mSectionId);
        getContentView().setLayoutParams(layoutParams);
    }

    private void initializeData() {

        bagErrorHandler = new CommerceBagErrorHandler();
        bagErrorHandler.initializeHandler(getContext());

        // Scoped to the activity and keyed by section id, so fragments of the same section within
        // one activity share this view model.
        mBagSectionViewModel = ViewModelProviders.of(getActivity()).get(mSectionId, CommerceBagSectionViewModel.class);
        mBagSectionViewModel.loadPaymentCards();

        String orderId = getRecoverOrderId();
        // A deep-link order id takes precedence: the order is recovered and reloadList is not
        // called here.
        if(Utils.isStringValid(orderId)) {
            mBagSectionViewModel.recoverOrder(orderId);
        } else {
            mBagSectionViewModel.reloadList();
        }

        mBagSectionViewModel.getCommerceBagRepositoryData().getListBagVariants().observe(this, new Observer<List>() {
            @Override
            public void onChanged(List bagItems) {

                // Example: quantities [0, 2] give not empty. [0, 0], an empty list or a null list
                // give empty, and a null list also skips adjustBagQuantities.
                boolean isBagEmpty = true;
                if (bagItems != null) {
                    for (GBBagVariant bagItem : (List<GBBagVariant>) bagItems) {
                        if (bagItem.getQuantity() > 0 ) {
                            isBagEmpty = false;
                        }
                    }

                    // Emptiness was already decided from the quantities before this call.
                    CommerceBagRepositoryData.adjustBagQuantities(bagItems);
                }

                // A removed position posted by the repository selects the animated path. The
                // adapter drops only that row, and the position is cleared so the next update
                // takes the full path. This path neither rebuilds from bagItems nor stops the
                // refresh spinner. Example: three items plus the subtotal give 4 rows, so position
                // 1 removes the second item, and position 4 or more falls through to the full
                // rebuild.
                Integer itemRemovedPosition = (Integer) mBagSectionViewModel.getCommerceBagRepositoryData().getNotifyItemPositionRemoved().getValue();

                // Animate removal of bag item
                if (itemRemovedPosition != null && itemRemovedPosition < mBagListAdapter.getItemCount()) {

                    mBagListAdapter.removeListIndicatorsAtIndex(itemRemovedPosition, true);
                    mBagSectionViewModel.getCommerceBagRepositoryData().getNotifyItemPositionRemoved().postValue(null);

                    // If that removal emptied the bag, the empty view is shown, the adapter is
                    // cleared (which also drops the subtotal row), and the modify button and
                    // bottom buttons are hidden.
                    if (isBagEmpty) {
                        mEmptyListView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mBagListAdapter.addListData(new ArrayList(), true);
                        mNavbarModifyButton.setVisibility(View.GONE);
                        mViewButtonsContainer.setVisibility(View.GONE);
                    }
                } else {

                    // Full rebuild: bagItems is passed whole, because addListData filters out
                    // zero-quantity variants itself.
                    if(!isBagEmpty) {
                        mEmptyListView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mBagListAdapter.addListData(bagItems, true);
                        mNavbarModifyButton.setVisibility(View.VISIBLE);
                        mViewButtonsContainer.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyListView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mBagListAdapter.addListData(new ArrayList(), true);
                        mNavbarModifyButton.setVisibility(View.GONE);
                        mViewButtonsContainer.setVisibility(View.GONE);
                    }

                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        mBagSectionViewModel.getPaymentResponseLiveData().observe(this, new Observer<GBPaymentResponse>() {
            @Override
            public void onChanged(GBPaymentResponse paymentResponse) {

                if(paymentResponse != null) {
                    // Success opens the success screen with the Google Pay service name and
                    // finishes the host activity. Any other status shows a pending warning banner,
                    // and a null response does nothing.
                    if(paymentResponse.status == GBPaymentResponse.PaymentStatus.SUCCESS) {
                        CommercePaymentSuccessActivity.Companion.startActivity(getContext(), mSectionId, paymentResponse, GBPaymentServicesInfo.PaymentType.GPAY.serviceName);
                        getActivity().finish();
                    } else {
                        BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.WARNING, Languages.getCommerceOrderStatusPending());
                    }
                }

            }
        });

        mBagSectionViewModel.getCommerceBaseInfosLiveData().observe(this, new Observer<GBCommerceBaseInfos>() {
            @Override
            public void onChanged(GBCommerceBaseInfos gbCommerceBaseInfos) {

                if (mBagListAdapter != null) {
                    // The emitted value is not used; every visible row is simply rebound.
                    mBagListAdapter.notifyDataSetChanged();
                }
            }
        });

        mBagSectionViewModel.getIsModifyActivatedLive().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isModifyActivated) {
                mBagListAdapter.notifyDataSetChanged();
                if (mNavbarModifyButton != null) {
                    // The label reads OK while modify mode is on and Modify otherwise;
                    // notifyDataSetChanged above makes each row's swipe lock follow the new value.
                    String text = isModifyActivated ? Languages.getOk() : Languages.getModify();
                    mNavbarModifyButton.getTitleTextView().setText(text);
                }


            }
        });

        GBGooglePayManager.getInstance().getIsReadyToPayLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadyToPay) {
                // The emitted value is not read. The manager gets the current activity first, and
                // visibility then comes from the view model's isGPayReadyToPay.
                GBGooglePayManager.getInstance().setActivity(getActivity());
                refreshGPayButtonVisibility();
            }
        });

        bagErrorHandler.getMBagState().observe(this, new Observer<CommerceBagErrorHandler.BagState>() {
            @Override
            public void onChanged(CommerceBagErrorHandler.BagState bagState) {
                // Only these two states change the checkout button; any other state leaves its
                // enabled flag as it was.
                switch (bagState) {
                    case BAG_CHECKOUT_ENABLED:
                        mBtnCheckout.setEnabled(true);
                        break;
                    case BAG_CHECKOUT_DISABLED:
                        mBtnCheckout.setEnabled(false);
                        break;
                }
            }
        });
    }

    /**
     * Try to retrieve order id to display status if page has been called from deeplink
     */
    private String getRecoverOrderId(){
        // Reads the host activity's intent extras. A missing bundle, link scheme, query params or
        // order_id all lead to null.
        Bundle bundle = getActivity().getIntent().getExtras();
        if(bundle != null) {
            GBLinkScheme gbLinkScheme = ((GBLinkScheme) bundle.getSerializable("EXTRA_LINK_SCHEME"));
            if (gbLinkScheme != null && gbLinkScheme.getQparams() != null && gbLinkScheme.getQparams().get("order_id") != null) {
                return (String) gbLinkScheme.getQparams().get("order_id");
            }
        }
        return null;
    }

    private void refreshGPayButtonVisibility() {
        boolean isGPayReadyToPay = mBagSectionViewModel.isGPayReadyToPay();
        mBtnGPay.setVisibility(isGPayReadyToPay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to the Google Pay manager, whatever its request code.
        GBGooglePayManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
