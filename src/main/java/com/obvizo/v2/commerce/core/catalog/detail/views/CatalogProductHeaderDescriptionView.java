/*
 * Product header view that shows title, prices, a no-stock message, summary, share button, a grid
 * of variant options and an embedded add-to-cart container. initUI applies section design settings
 * once, through CatalogProductDescriptionUIParams, and passes the view model on to the add-to-cart
 * container. refreshView and refreshVariantOptions then read the view model's current LiveData
 * values to update text, visibility and the share action. Both end in checkSeparatorVisibility, so
 * the separator follows whatever the options list and description currently show. Children are
 * found in the constructor, so every later call relies on that layout having been inflated.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductOptionSelectorIndicator;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.NativeShareManager;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductHeaderDescriptionView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_product_header_description;

    /**
     * Children are public fields so outside code can reach them directly after inflation.
     */
    public GBLinearLayout mViewContainer;

    public GBButtonIcon mBtnShare;

    public GBTextView mTVTitle;
    public GBTextView mTVStrikePrice;
    public GBTextView mTVPrice;
    public GBTextView mTVNoStock;
    public GBTextView mTVDescription;

    public ViewGroup mPriceContainer;
    public ImageView mSeparator;

    public GBRecyclerView mOptionsList;

    public CatalogVariantOptionsAdapter mOptionsAdapter;

    public CatalogProductAddtoCartContainerView mAddToCartContainerView;


    public CatalogProductHeaderDescriptionView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductHeaderDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    /**
     * The separator shows when either the options list or the description is visible and hides
     * only when both are gone; callers must set those visibilities first.
     */
    private void checkSeparatorVisibility() {
        boolean optionsVisibility = mOptionsList.getVisibility() == View.VISIBLE;
        boolean description = mTVDescription.getVisibility() == View.VISIBLE;
        mSeparator.setVisibility(optionsVisibility || description ? View.VISIBLE : View.GONE);
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        this.mViewContainer     = (GBLinearLayout) this.findViewById(R.id.container_layout);

        mBtnShare               = (GBButtonIcon) this.findViewById(R.id.btn_share_button);

        mTVTitle                = (GBTextView) this.findViewById(R.id.tv_title);
        mPriceContainer         = (ViewGroup) this.findViewById(R.id.price_container);
        mTVStrikePrice          = (GBTextView) this.findViewById(R.id.tv_strike_price);
        mTVPrice                = (GBTextView) this.findViewById(R.id.tv_price);
        mTVNoStock              = (GBTextView) this.findViewById(R.id.tv_nostock);

        mSeparator              = (ImageView) this.findViewById(R.id.separator);

        mTVDescription          = (GBTextView) this.findViewById(R.id.tv_description);

        mOptionsList            = (GBRecyclerView) this.findViewById(R.id.options_list);
        mAddToCartContainerView = (CatalogProductAddtoCartContainerView) this.findViewById(R.id.add_product_fixed_container);

        // Starts left-to-right until initUI applies the section's RTL setting.
        mViewContainer.setIsRtl(false);
    }

    public void initUI(String sectionId, ProductDetailsViewModel viewModel) {
        CatalogProductDescriptionUIParams mUiParams = new CatalogProductDescriptionUIParams().generateParameters(sectionId);
        mViewContainer.setIsRtl(mUiParams.mIsRtl);

        mTVTitle.setGBSettingsFont(mUiParams.titleFont);

        //Config share button
        int h = GBApplication.getAppResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.gbbutton_icon_h);
        // The share icon uses the shared button-icon height dimension for both width and height,
        // so it is drawn square.
        mBtnShare.styleButtonWithLevelAndIcon(3, mUiParams.shareSettingsButton, com.obvizo.v2.R.drawable.ic_share_navbar, h, true);
        mBtnShare.setIconSize(h, h);
        mBtnShare.setText(Languages.getShare());

        // When sharing is disabled the button is removed from layout, but refreshView still
        // attaches a click listener to it.
        mBtnShare.setVisibility(mUiParams.isShareEnabled ? View.VISIBLE : View.GONE);

        mTVStrikePrice.setGBSettingsFont(mUiParams.strikePriceFont);

        mTVPrice.setGBSettingsFont(mUiParams.salePriceFont);
        mTVDescription.setGBSettingsFont(mUiParams.subtitleFont);
        mTVNoStock.setGBSettingsFont(mUiParams.noStockFont);

        mTVNoStock.setText(Languages.getCommerceProductNoStock());

        mSeparator.setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The separator drawable is built from the configured separator type and colour, and the
        // same colour is used as its background.
        mSeparator.setImageDrawable(UiUtils.getListSeparator(getContext(), mUiParams.separatorType, mUiParams.separatorColor));
        mSeparator.setBackgroundColor(mUiParams.separatorColor);
        // We set the separator width to 50% of the screen.
        ViewGroup.LayoutParams lp = mSeparator.getLayoutParams();
        // Width comes from the whole screen, not the parent; a 1080 px screen gives 540 px, with
        // any fraction truncated by the int cast.
        lp.width = (int) ((UiUtils.getScreenWidth(getContext())) * 0.50);
        mSeparator.setLayoutParams(lp);

        // Only LEFT maps to start alignment; every other alignment value centres the text.
        mTVTitle.setGravity(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER);
        mTVTitle.setTextAlignment(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? TEXT_ALIGNMENT_VIEW_START : TEXT_ALIGNMENT_CENTER);

        mTVNoStock.setGravity(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER);
        mTVNoStock.setTextAlignment(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? TEXT_ALIGNMENT_VIEW_START : TEXT_ALIGNMENT_CENTER);

        mTVDescription.setGravity(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER);
        mTVDescription.setTextAlignment(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? TEXT_ALIGNMENT_VIEW_START : TEXT_ALIGNMENT_CENTER);

        mViewContainer.setGravity(mUiParams.horizontalAlign == SettingsConstants.HorizontalAlign.LEFT ? Gravity.START : Gravity.CENTER);

        // Prices are forced left-to-right so formatted amounts read the same inside an RTL
        // container.
        mTVStrikePrice.setTextDirection(TEXT_DIRECTION_LTR);
        mTVPrice.setTextDirection(TEXT_DIRECTION_LTR);

        setBackgroundColor(mUiParams.bannerBackgroundColor);

        mOptionsList.setNestedScrollingEnabled(false); //Disable internal scroll

        // The container is always initialized, even when it will be hidden.
        mAddToCartContainerView.initUI(sectionId, viewModel);

        // When the floating buy button is enabled, this inline container is hidden.
        mAddToCartContainerView.setVisibility(!mUiParams.isFloatingEnabled ? View.VISIBLE : View.GONE);
    }

    public void refreshVariantOptions(String sectionId, final ProductDetailsViewModel viewModel) {
        // The adapter is created once on the first call, so the sectionId and view model passed
        // then are the ones it keeps for later refreshes.
        if (mOptionsAdapter == null) {
            mOptionsAdapter = new CatalogVariantOptionsAdapter(getContext(), sectionId, viewModel);
            mOptionsAdapter.enableFullLine();
            mOptionsList.setAdapter(mOptionsAdapter);
        }

        List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> dropdownOptionDisplays = viewModel.getDisplayedOptions().getValue();

        // A null or empty option list hides the grid but leaves the adapter's earlier data in
        // place.
        if (dropdownOptionDisplays != null && dropdownOptionDisplays.size() > 0) {
            mOptionsList.setVisibility(View.VISIBLE);
            mOptionsAdapter.addListData(dropdownOptionDisplays, true);
        } else {
            mOptionsList.setVisibility(View.GONE);
        }

        checkSeparatorVisibility();
    }

    public void refreshView(String sectionId, ProductDetailsViewModel viewModel) {
        final GBVariant gbVariant = viewModel.getVariantDetailsLiveData().getValue();
        final GBProduct gbProduct = viewModel.getProductDetailsLiveData().getValue();
        // The availability LiveData must already hold a value, because it is unboxed to a
        // primitive boolean here.
        boolean isAvailable = viewModel.getIsAvailable().getValue();

        double price = 0;
        double strikePrice = 0;

        // The variant is preferred over the product for sharing; title and summary are only set
        // from a variant, and if neither is present the earlier text and share listener stay.
        if (gbVariant != null) {
            mTVTitle.setText(gbVariant.product.title);
            mTVDescription.setText(gbVariant.product.summary);
            mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsManager.SharedStatsItem sharedStatsItem = new StatsManager.SharedStatsItem();
                    sharedStatsItem.itemName = gbVariant.product.title;
                    sharedStatsItem.contentType = StatsManager.ContentType.PRODUCT.name();
                    sharedStatsItem.itemId = gbVariant.product.id;
                    sharedStatsItem.sectionId = sectionId;
                    // The variant's own share URL is used, and a stats item describing the product
                    // is passed along with the share.
                    NativeShareManager.doNativeShareURL(v.getContext(), Languages.getShare(), gbVariant.getVariantShareUrl(sectionId), gbVariant.product.title, sharedStatsItem);
                }
            });
        } else if (gbProduct != null) {
            mBtnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsManager.SharedStatsItem sharedStatsItem = new StatsManager.SharedStatsItem();
                    sharedStatsItem.itemName = gbProduct.title;
                    sharedStatsItem.contentType = StatsManager.ContentType.PRODUCT.name();
                    sharedStatsItem.itemId = gbProduct.id;
                    sharedStatsItem.sectionId = sectionId;
                    NativeShareManager.doNativeShareURL(v.getContext(), Languages.getShare(), gbProduct.getShareUrl(sectionId), gbProduct.title, sharedStatsItem);
                }
            });
        }

        // When the product is available with stock but no variant is loaded yet, the price and
        // no-stock visibilities keep their previous state.
        if (isAvailable && viewModel.hasMoreStock()) {
            if (gbVariant != null) {
                price = gbVariant.price;
                strikePrice = gbVariant.compareAt;
                setPrice(price, strikePrice);
                mPriceContainer.setVisibility(View.VISIBLE);
                mTVNoStock.setVisibility(GONE);
            }
        } else {
            // Any unavailable or out-of-stock state replaces the price block with the no-stock
            // message.
            mPriceContainer.setVisibility(View.GONE);
            mTVNoStock.setVisibility(View.VISIBLE);
        }

        // Visibility is derived from the text currently shown, which may still be left over from
        // an earlier refresh when no variant is present.
        mTVDescription.setVisibility(!Utils.isStringValid(mTVDescription.getText().toString()) ? View.GONE : View.VISIBLE);

        checkSeparatorVisibility();
    }

    public void setPrice(double price, double strikePrice) {
        mPriceContainer.setVisibility(View.VISIBLE);
        mTVPrice.setText(CommerceUtils.getFormattedPrice(price));
        // Only a positive compare-at price is shown; zero or a negative value hides the strike
        // price.
        if (strikePrice > 0) {
            mTVStrikePrice.setVisibility(View.VISIBLE);
            mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            // The strike-through flag is ORed into the existing paint flags, so repeated calls
            // keep the other flags and the strike stays set.
            mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mTVStrikePrice.setVisibility(View.GONE);
        }
    }

    //Options recycler view adapter
    public static class CatalogVariantOptionsAdapter extends GBBaseRecyclerAdapter {

        /**
         * Handed to each option indicator so a selection can reach the view model.
         */
        private ProductDetailsViewModel mViewModel;
        /**
         * Off by default; refreshVariantOptions turns it on right after it creates the adapter.
         */
        private boolean mEnableFullLine = false;

        public CatalogVariantOptionsAdapter(Context context, String sectionId, ProductDetailsViewModel viewModel) {
            super(context, sectionId);
            mViewModel = viewModel;
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBRecyclerLayoutManagerType.GRID_LAYOUT;
        }

        @Override
        public int getGBColumnsCount() {
            // Options are laid out two per row in a grid.
            return 2;
        }

        /**
         * Returns this so the call can be chained onto the constructor.
         */
        public CatalogVariantOptionsAdapter enableFullLine() {
            mEnableFullLine = true;
            return this;
        }

        @Override
        public void addListData(List data, boolean refreshAdapterData) {

            // A fresh indicator list is built on every call; each item must be a
            // DropdownOptionDisplay or the cast fails.
            List indicators = new ArrayList<>();

            for (int i = 0; i < data.size(); i++) {
                CatalogProductDetailsRepositoryData.DropdownOptionDisplay dropdownOptionDisplay = (CatalogProductDetailsRepositoryData.DropdownOptionDisplay) data.get(i);
                CatalogProductOptionSelectorIndicator indicator = new CatalogProductOptionSelectorIndicator(dropdownOptionDisplay, mViewModel);
                indicators.add(indicator);
                // A last option alone on its row may span the full line
                if (i + 1 == data.size() && i % 2 == 0) {
                    // With 5 options the last index is 4, which is even, so it sits alone and
                    // spans the row; with 4 options the last index is 3 and stays half width.
                    indicator.setFullLine(mEnableFullLine);
                }
            }

            // The refresh flag is passed unchanged to the base adapter.
            addGBListIndicators(indicators, refreshAdapterData);
        }
    }

    //Reuse of base list cell UI parameters
    public static class CatalogProductDescriptionUIParams extends CommonListCellBaseUIParameters {

        /**
         * Each field is filled by generateParameters from the section's commerce product-details
         * design settings.
         */
        public GBSettingsButton     shareSettingsButton;
        public GBSettingsFont       titleFont;
        public GBSettingsFont       subtitleFont;
        public GBSettingsFont       salePriceFont;
        public GBSettingsFont       strikePriceFont;
        public GBSettingsFont       noStockFont;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public int separatorColor;
        public SettingsConstants.SeparatorType separatorType;
        public int bannerBackgroundColor;

        public boolean              isShareEnabled;
        public boolean              isFloatingEnabled;

        @Override
        public CatalogProductDescriptionUIParams generateParameters(String sectionUid) {
            // Base list-cell parameters, including the mIsRtl value that initUI reads, come from
            // this superclass call and must be set before the fields below.
            super.generateParameters(sectionUid);

            //Get design value from settings
            shareSettingsButton = DesignSettings.getGbsettingsSectionsDesignSharebutton(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            titleFont           = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            subtitleFont        = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            salePriceFont       = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            strikePriceFont     = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            noStockFont         = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            horizontalAlign     = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            separatorColor      = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            separatorType       = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            bannerBackgroundColor   = DesignSettings.getGbsettingsSectionsDesignBannerBackgroundColor(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            isShareEnabled      = DesignSettings.getGbsettingsSectionsDesignSharingenabled(sectionUid, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            isFloatingEnabled      = DesignSettings.getGbsettingsSectionsDesignBuyButtonFloatingEnabled(mSectionId, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);

            // Returning this lets initUI chain the call directly onto the constructor.
            return this;
        }
    }
}
