/*
 * A list cell for commerce search results. The constructor inflates a card layout into the base
 * cell's content area and looks up its child views. initUI then styles the cell from a parameter
 * holder, setting alignment, thumbnail ratio, fonts and background. The holder's
 * generateParameters reads those values from the COMMERCE_SEARCH design settings of a section.
 * setPrice and setQuickBuy fill the cell with per-item data when it is bound.
 */
package com.obvizo.v2.commerce.core.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

/**
 * The public view fields are assigned in the constructor through initializeLayout, so they can be
 * used as soon as the cell exists.
 */
public class CommerceSearchListItemView extends CommonCell2 {
    /**************************************************
	 * 
	 * PRIVATE CONSTANTS
	 * 
	 **************************************************/
    private static final int LAYOUT_ID = R.layout.catalog_list_card_item_view;

    /**************************************************
	 * 
	 * UI
	 * 
	 **************************************************/
    public PercentageImageView mIVThumbnail;
    public GBTextView mTVTitle;
    public GBTextView mTVSalePrice;
    public GBTextView mTVStrikePrice;
    public LinearLayout mPriceContainer;
    public GBLinearLayout mInfosContainer;
    public QuickBuyContainer mQuickBuyContainer;
    public GBTextView mTVSoldOutLabel;

    /**************************************************
	 * 
	 * CONSTRUCTORS
	 * 
	 **************************************************/
    public CommerceSearchListItemView(Context context) {
        super(context);

        initializeLayout(context);
    }

    /**************************************************
	 * 
	 * PRIVATE METHODS
	 * 
	 **************************************************/
    private void initializeLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The card is inflated into mContent with attachToRoot true, so findViewById on this cell
        // reaches the card's children in the lookups below.
        inflater.inflate(LAYOUT_ID, mContent, true);

        // Each cast assumes the layout gives that id to a view of the matching type; a mismatch
        // throws ClassCastException during construction.
        mIVThumbnail = (PercentageImageView) findViewById(R.id.cell_thumbnail);
        mTVTitle = (GBTextView) findViewById(R.id.cell_title);
        mTVSalePrice = (GBTextView) findViewById(R.id.cell_salePrice);
        mTVStrikePrice = (GBTextView) findViewById(R.id.cell_strikePrice);
        mPriceContainer = (LinearLayout) findViewById(R.id.cell_pricecontainer);
        mInfosContainer = (GBLinearLayout) findViewById(R.id.cell_infos_container);
        mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.cell_quick_buy_container);
        mTVSoldOutLabel = (GBTextView) findViewById(R.id.cell_sold_out_label);
    }

    /**
     * Base styling (border, divider, section, background) runs first, then the card-specific
     * settings that follow.
     */
    public void initUI(CommerceSearchListCardItemUIParameters params) {
        super.initUI(params.mBorderColor, params.mDividerType, params.mDividerColor, params.mSectionId,
                params.mCellBackgroundColor);
        mInfosContainer.setIsRtl(params.mIsRtl);
        // One gravity value is computed here and reused for the title, the price row, the infos
        // container and the sold-out label, so they all line up.
        int gravity = params.horizontalAlign.getGravityRTL();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInfosContainer.getLayoutParams();
        // The container's relative position and the title's text alignment follow the same
        // alignment value, and any other value leaves both unchanged.
        switch (params.horizontalAlign) {
        case LEFT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            break;
        case CENTER:
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            break;
        case RIGHT:
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            break;
        default:
            break;
        }
        mInfosContainer.setLayoutParams(layoutParams);
        mTVTitle.setGravity(gravity);
        // The price row keeps the horizontal gravity and is also pinned to the bottom of its row.
        mPriceContainer.setGravity(gravity | Gravity.BOTTOM);
        mInfosContainer.setGravity(gravity);
        ViewGroup.LayoutParams layoutParamsImg = mIVThumbnail.getLayoutParams();
        mIVThumbnail.setPercentageEnabled(true);
        // SQUARE and RATIO_43 both use a ratio of 1; a format not listed here keeps whatever ratio
        // the thumbnail already had.
        switch (params.mThumbFormat) {
        case SQUARE:
        case RATIO_43:
            mIVThumbnail.setVerticalPercentageRatio(1f);
            break;
        case WIDE:
            mIVThumbnail.setVerticalPercentageRatio(0.7f);
            break;
        case PORTRAIT:
            mIVThumbnail.setVerticalPercentageRatio(1.45f);
            break;
        }
        // Reapplying the thumbnail's own layout params requests a new layout, so the ratio set
        // above takes effect.
        mIVThumbnail.setLayoutParams(layoutParamsImg);
        mTVTitle.setGBSettingsFont(params.mTitleFont);
        mTVSalePrice.setGBSettingsFont(params.mSalePriceFont);
        mTVStrikePrice.setGBSettingsFont(params.mStrikePriceFont);

        // Only the content area carries the cell color, so the outer view, including the
        // horizontal margins the holder asks for, stays see-through.
        setBackgroundColor(Color.TRANSPARENT);
        mContent.setBackgroundColor(params.mCellBackgroundColor);

        mTVSoldOutLabel.setText(Languages.getCommerceProductNoStock());
        mTVSoldOutLabel.setGBSettingsFont(params.mNoStockFont);
        // This copies the title's alignment, so it must run after the alignment switch has set it.
        mTVSoldOutLabel.setTextAlignment(mTVTitle.getTextAlignment());
        mTVSoldOutLabel.setGravity(gravity);
        // The sold-out label starts hidden and is never shown by this class.
        mTVSoldOutLabel.setVisibility(View.GONE);
    }

    /**************************************************
	 * 
	 * PUBLIC API
	 * 
	 **************************************************/

    public void setPrice(double salePrice, double strikePrice) {
        mPriceContainer.setVisibility(VISIBLE);
        mTVSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));
        if (strikePrice > 0) {
            mTVStrikePrice.setVisibility(VISIBLE);
            mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            // OR-ing the flag keeps the view's existing paint flags, and repeated binds leave the
            // flag set only once.
            mTVStrikePrice.setPaintFlags(mTVStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mTVStrikePrice.setVisibility(GONE);
        }
    }

    /**
     * The section's own quick-buy button settings are used, and when that JSON is null the
     * COMMERCE design's quick-buy button for the section is used instead.
     */
    public void setQuickBuy(String sectionID, GBVariant variant) {
        GBSettingsButton quickBuyBouton = Settings.getGbsettingsSectionsQuickBuyButton(sectionID);
        if (quickBuyBouton.isJsonNull()) {
            quickBuyBouton = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionID, DesignType.COMMERCE);
        }
        mQuickBuyContainer.initUI(new UIParams(sectionID, quickBuyBouton), variant);
    }

    /**************************************************
	 * 
	 * HOLDER
	 * 
	 **************************************************/
    public static class CommerceSearchListCardItemUIParameters extends CommonListCellBaseUIParameters {
        /**
         * These fields are filled only by generateParameters, which must run before the holder is
         * passed to initUI.
         */
        public GBSettingsFont mSalePriceFont;
        public GBSettingsFont mStrikePriceFont;
        public HorizontalAlign horizontalAlign;
        public GBSettingsFont mNoStockFont;

        @Override
        public CommerceSearchListCardItemUIParameters generateParameters(String sectionID) {
            super.generateParameters(sectionID);

            final DesignType DESIGN_TYPE = DesignType.COMMERCE_SEARCH;
            mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionID,
                    DESIGN_TYPE);
            mTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionID, DESIGN_TYPE);
            mSalePriceFont = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionID, DESIGN_TYPE);
            mStrikePriceFont = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionID, DESIGN_TYPE);
            horizontalAlign = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionID, DESIGN_TYPE);
            mThumbFormat = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionID, DESIGN_TYPE);
            // No default bitmap is supplied for these cells.
            mDefaultBitmap = null;
            mNoStockFont = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionID, DESIGN_TYPE);
            return this;
        }

        /**
         * Always true for search list cards.
         */
        @Override
        public boolean hasHorizontalMargins() {
            return true;
        }
    }
}
