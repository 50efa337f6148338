/*
 * Shows a titled, horizontally scrolling list of similar products inside this RelativeLayout.
 * initUI reads the settings string to decide whether the section appears, sets the title's
 * direction and font, and creates the list adapter only when display is on. refreshContent then
 * shows the section only when the settings, the product's own flag and a non-empty list of similar
 * products all allow it. The adapter turns each GBVariantSimilar into a
 * CatalogProductSimilarItemIndicator.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.OrientationHelper;

import com.obvizo.recyclerindicator.GBBaseAdapterConfigs;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.indicators.CatalogProductSimilarItemIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariantSimilar;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

import java.util.ArrayList;
import java.util.List;

public class CatalogProductSimilarContainerView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.catalog_details_similar_container;

    /**
     * Public, so other code reads these views and the adapter directly.
     */
    public GBRecyclerView mList;
    public GBLinearLayout mTitleContainer;
    public GBTextView mTVTitle;

    public CatalogProductSimilarAdapter mAdapter;

    public CatalogProductSimilarContainerView(Context context) {
        super(context);
        initializeLayout();
    }

    public CatalogProductSimilarContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductSimilarContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout();
    }

    private void initializeLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
        mList = (GBRecyclerView) findViewById(R.id.list);
        mTitleContainer = (GBLinearLayout) findViewById(R.id.details_similar_title_container);
        mTVTitle = (GBTextView) findViewById(R.id.tv_title);

        // The title container starts left-to-right; initUI replaces this with the value from the
        // settings.
        boolean languageIsRTL = false;
        mTitleContainer.setIsRtl(languageIsRTL);
    }

    ////////////
    // UI
    ////////////
    public UIParams uiParams;

    /**
     * Each call parses the settings again and replaces uiParams.
     */
    public void initUI(String gbSettings) {
        uiParams = new UIParams().generateParameters(gbSettings);

        mTitleContainer.setIsRtl(uiParams.mIsRtl);
        this.setVisibility(uiParams.display ? VISIBLE : GONE);
        // When display is off, no new adapter is made and mAdapter keeps its earlier value, which
        // is null if no earlier call created one.
        if (uiParams.display) {
            mList.setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.NONE);
            mAdapter = new CatalogProductSimilarAdapter(getContext(), uiParams.mSectionId);
            mList.setAdapter(mAdapter);

            mTVTitle.setGBSettingsFont(uiParams.titleFont);
            mTVTitle.setText(Languages.getCommerceSimilarProducts());
        }
    }

    public static class UIParams extends CommonListCellBaseUIParameters {
        public boolean display;
        public GBSettingsFont titleFont;

        @Override
        public UIParams generateParameters(String gbsettings) {
            super.generateParameters(gbsettings);
            titleFont = DesignSettings.getGbsettingsSectionsDesignSimilarTitlefont(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            display = DesignSettings.getGbsettingsSectionsDesignSimilarDisplay(gbsettings, DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
            return this;
        }
    }

    ////////////
    // DATA
    ////////////
    public void refreshContent(GBProduct product) {
        // Before initUI, uiParams is null and the section stays hidden.
        if (uiParams != null) {
            // display being true means the last initUI created mAdapter, so the adapter call below
            // has one.
            if (uiParams.display && product.show_similar_products && product.similar_products != null && product.similar_products.size() > 0) {
                this.setVisibility(VISIBLE);
                // clearData is true, so this list replaces any earlier items.
                mAdapter.addListData(product.similar_products, true);
            } else {
                this.setVisibility(GONE);
            }
        } else {
            this.setVisibility(GONE);
        }
    }

    public void setCommerceInfos(GBCommerceBaseInfos commerceBaseInfos) {
        // A call made before an adapter exists is dropped and not kept for later.
        if(mAdapter != null) {
            mAdapter.setCommerceBaseInfos(commerceBaseInfos);
        }
    }


    ////////////
    // ADAPTER
    ////////////
    public static class CatalogProductSimilarAdapter extends GBBaseRecyclerAdapter {
        private GBCommerceBaseInfos mCommerceBaseInfos;
        private List listVariants;

        public CatalogProductSimilarAdapter(Context context, String sectionId) {
            // A horizontal linear layout with one column, as getLayoutManagerType and
            // getGBColumnsCount also return.
            super(context, new GBBaseAdapterConfigs.Builder().setLayoutManagerOrientation(OrientationHelper.HORIZONTAL).build(), sectionId);
        }

        @Override
        public GBRecyclerLayoutManagerType getLayoutManagerType() {
            return GBRecyclerLayoutManagerType.LINEAR_LAYOUT;
        }

        public void setCommerceBaseInfos(GBCommerceBaseInfos commerceBaseInfos) {
            this.mCommerceBaseInfos = commerceBaseInfos;
        }

        @Override
        public int getGBColumnsCount() {
            return 1;
        }

        @Override
        public void addListData(List datalist, boolean clearData) {
            // Keeps the raw list for getListVariants. Each element is cast to GBVariantSimilar and
            // wrapped in an indicator, then clearData is passed on to the base class.
            listVariants = datalist;
            List indicators = new ArrayList<>();
            for(GBVariantSimilar variant : (List<GBVariantSimilar>) datalist) {
                indicators.add(new CatalogProductSimilarItemIndicator(variant));
            }
            addGBListIndicators(indicators, clearData);
        }

        public List getListVariants() {
            return listVariants;
        }
    }
}
