/*
 * Builds a catalog list cell that shows a product's thumbnail, title, sale and strike prices, a
 * sold-out label and a quick-buy button, inside the content container it inherits from
 * CommonCell2. Callers fill a CatalogListItemUIParameters with generateParameters(sectionId) and
 * pass it to initUI for styling, then call setPrice and setQuickBuy with product data. setPrice
 * registers the cell as a pre-draw listener. Once the views are measured, onPreDraw puts the two
 * prices on one row or stacks them, depending on whether both prices plus a margin fit the
 * container's width. putCorrectMarginsOnSalePrice keeps the sale price's left margin in step with
 * that layout and with whether the strike price is visible.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class CatalogListItemView extends CommonCell2 implements ViewTreeObserver.OnPreDrawListener {

    /**
     * Card layout inflated into the inherited mContent container by initializeLayout.
     */
    private static final int LAYOUT_ID = R.layout.catalog_list_card_item_view;

    /**
     * Public view references, each looked up once by id in initializeLayout after inflation.
     */
    public PercentageImageView mIVThumbnail;
    public GBTextView mTVTitle;
    public GBLinearLayout mInfosContainer;
    public GBTextView mTVSalePrice;
    public GBTextView mTVStrikePrice;
    public LinearLayout mPriceContainer;
    public QuickBuyContainer mQuickBuyContainer;
    public GBTextView mTVSoldOutLabel;
    /**
     * Stays -1 until initUI derives it from the RTL-aware alignment; it is then applied to the
     * title, price row, info block and sold-out label.
     */
    private int mContentGravity = -1;

    /**
     * Construction stuff
     */
    public CatalogListItemView(Context context) {
        super(context);

        // mContent comes from CommonCell2, so the layout can only be inflated after super(context)
        // has run.
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        // attachToRoot is true, so the inflated views join mContent directly and the findViewById
        // calls below can find them from the cell.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);

        mIVThumbnail         = findViewById(R.id.cell_thumbnail);
        mTVTitle             = findViewById(R.id.cell_title);
        mTVSalePrice         = findViewById(R.id.cell_salePrice);
        mTVStrikePrice       = findViewById(R.id.cell_strikePrice);
        mPriceContainer      = findViewById(R.id.cell_pricecontainer);
        mInfosContainer      = findViewById(R.id.cell_infos_container);
        mQuickBuyContainer   = findViewById(R.id.cell_quick_buy_container);
        mTVSoldOutLabel      = findViewById(R.id.cell_sold_out_label);

        // mContent must already have layout params here; its height is forced to MATCH_PARENT so
        // the card fills the whole cell.
        ViewGroup.LayoutParams layoutParams = mContent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mContent.setLayoutParams(layoutParams);
    }


    /**
     * Uses the price margin only when the strike price is visible and the prices sit side by side,
     * otherwise 0. For example, strike price GONE gives 0, and VISIBLE in a HORIZONTAL row gives
     * the dimension. It reads the current orientation, so callers must set the orientation first.
     */
    private void putCorrectMarginsOnSalePrice() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);

        if (mTVStrikePrice.getVisibility() != VISIBLE
                || mPriceContainer.getOrientation() == LinearLayout.VERTICAL) {
            margin = 0;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTVSalePrice.getLayoutParams();
        // setLayoutParams triggers a new layout, so it is skipped when the margin is already
        // correct.
        if (margin!= params.leftMargin) {
            params.leftMargin = margin;
            mTVSalePrice.setLayoutParams(params);
        }
    }

    /**
     * The two helpers only differ in orientation, and both set it before recomputing the margin
     * that depends on it.
     */
    private void putPricesViewsOnTheSameLines() {
        mPriceContainer.setOrientation(LinearLayout.HORIZONTAL);
        putCorrectMarginsOnSalePrice();
    }

    private void putPricesViewsOnTwoLines(){
        mPriceContainer.setOrientation(LinearLayout.VERTICAL);
        putCorrectMarginsOnSalePrice();
    }

    /**
     * Writes only top padding and clears the other three sides.
     */
    public void applyCellBottomSpacing(int orientation, CommonListCellBaseUIParameters uiParams) {
        int minCellSpacing = getResources().getDimensionPixelSize(com.obvizo.v2.R.dimen.general_cell_spacing_min);

        // Le haut de la cell depend de la marge gauche (avec un minimum)
        int paddingTop = orientation != 0 ? (uiParams.mMarginLeft > 0 && uiParams.mMarginLeft < minCellSpacing ? minCellSpacing : uiParams.mMarginLeft)
                : 0;
        // For example, with a minimum spacing of 8 px: orientation 0 gives 0, a left margin of 0
        // stays 0, 4 becomes 8 and 12 stays 12.
        setPadding(0, paddingTop, 0, 0);
    }

    /**
     * UI
     */
    public void initUI(CatalogListItemUIParameters uiParams) {
        // The border, divider and background go to CommonCell2 first; the cell-specific styling
        // follows.
        super.initUI(uiParams.mBorderColor, uiParams.mDividerType, uiParams.mDividerColor, uiParams.mSectionId, uiParams.mCellBackgroundColor);

        mInfosContainer.setIsRtl(uiParams.mIsRtl);

        // On veut que le texte se positionne en fonction du RTL
        mContentGravity = uiParams.horizontalAlign.getGravityRTL();

        final RelativeLayout.LayoutParams infosParams = (RelativeLayout.LayoutParams) mInfosContainer.getLayoutParams();

        // The rule places the whole info block inside its RelativeLayout parent, while the text
        // alignment aligns the title inside that block. A value outside these three cases adds no
        // rule.
        switch (uiParams.horizontalAlign){
            case LEFT:
                infosParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                break;

            case CENTER:
                infosParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                break;

            case RIGHT:
                infosParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                mTVTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                break;
        }
        mInfosContainer.setLayoutParams(infosParams);

        mTVTitle.setGravity(mContentGravity);

        // BOTTOM keeps the prices low in their container while still following the horizontal
        // gravity.
        mPriceContainer.setGravity(Gravity.BOTTOM | mContentGravity);
        mInfosContainer.setGravity(mContentGravity);

        //Photo🐵
        ViewGroup.LayoutParams params = mIVThumbnail.getLayoutParams();

        // Ratio vertical de la miniature selon le format
        mIVThumbnail.setPercentageEnabled(true);
        // A format not matched here keeps whatever vertical ratio the thumbnail already had.
        switch(uiParams.mThumbFormat) {
            case SQUARE:
            case RATIO_43:
                mIVThumbnail.setVerticalPercentageRatio(1);
                break;
            case WIDE:
                mIVThumbnail.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                mIVThumbnail.setVerticalPercentageRatio(1.450f);
                break;
        }

        // The params are unchanged; setting them again asks for a new layout so the new ratio
        // takes effect.
        mIVThumbnail.setLayoutParams(params);

        // Font
        mTVTitle.setGBSettingsFont(uiParams.mTitleFont);
        mTVSalePrice.setGBSettingsFont(uiParams.mSalePriceFont);
        mTVStrikePrice.setGBSettingsFont(uiParams.mStrikePriceFont);

        // The outer cell is transparent and only mContent gets the color, so the padding set by
        // applyCellBottomSpacing stays uncolored.
        setBackgroundColor(Color.TRANSPARENT);
        mContent.setBackgroundColor(uiParams.mCellBackgroundColor);

        // No stock label
        mTVSoldOutLabel.setText(Languages.getCommerceProductNoStock());
        mTVSoldOutLabel.setGBSettingsFont(uiParams.mNoStockFont);
        mTVSoldOutLabel.setTextAlignment(mTVTitle.getTextAlignment());
        mTVSoldOutLabel.setGravity(mContentGravity);
        // Starts hidden; no method in this class makes it visible.
        mTVSoldOutLabel.setVisibility(View.GONE);
    }

    /**
     * Runs once per registration because it first removes itself. The sum of sale width, strike
     * width and margin must be strictly less than the container's measured width to stay
     * horizontal. For example, 120 + 80 + 8 = 208 fits in 240, but not in 200, which forces
     * vertical. It returns false when the orientation changes, which cancels this frame so the
     * next draw uses the new layout.
     */
    @Override
    public boolean onPreDraw() {
        // Removed from the same observer that setPrice registered it on.
        mPriceContainer.getViewTreeObserver().removeOnPreDrawListener(this);
        int levelRequired = LinearLayout.VERTICAL;

        if (mTVSalePrice.getMeasuredWidth() + mTVStrikePrice.getMeasuredWidth() + getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin)
                < mPriceContainer.getMeasuredWidth()) {
            levelRequired = LinearLayout.HORIZONTAL;
        }

        if (mPriceContainer.getOrientation() != levelRequired) {
            if(levelRequired != LinearLayout.VERTICAL) {
                putPricesViewsOnTheSameLines();
            } else {
                putPricesViewsOnTwoLines();
            }

            return false;
        }

        return true;
    }


    /**
     * A strikePrice of 0 or less hides the strike label. Both prices are formatted by
     * CommerceUtils. The final layout choice is deferred until the views have been measured.
     */
    public void setPrice(double salePrice, double strikePrice) {
        mPriceContainer.setVisibility(View.VISIBLE);
        mTVSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));

        TextView tvStrikePrice = mTVStrikePrice;
        if (strikePrice > 0) {
            tvStrikePrice.setVisibility(View.VISIBLE);
            mTVStrikePrice.setText(CommerceUtils.getFormattedPrice(strikePrice));
            // ORing in the flag keeps the label's existing paint flags.
            tvStrikePrice.setPaintFlags(tvStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tvStrikePrice.setVisibility(View.GONE);
        }

        // The strike price visibility may have just changed, so the margin is fixed now for the
        // current orientation, before onPreDraw possibly switches it.
        putCorrectMarginsOnSalePrice();

        // Check view width after drawing and possibly move strike price under sale price
        mPriceContainer.getViewTreeObserver().addOnPreDrawListener(this);

        // On demande un requestLayout du parent une fois avant le prochain affichage
        mTVSalePrice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Asks the sale price's parent to re-measure after the new text. The listener then
                // removes itself so this happens once, and returning true lets the frame draw.
                mTVSalePrice.getParent().requestLayout();
                mTVSalePrice.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    /**
     * Section-level quick-buy button settings win; when they are JSON null, the commerce design
     * settings for the section are used instead.
     */
    public void setQuickBuy(String sectionId, GBVariant productVariant) {
        GBSettingsButton quickBuySettings = Settings.getGbsettingsSectionsQuickBuyButton(sectionId);

        if (quickBuySettings.isJsonNull()) {
            quickBuySettings = DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignSettings.DesignType.COMMERCE);
        }

        mQuickBuyContainer.initUI(new UIParams(sectionId, quickBuySettings), productVariant);
    }


    /**
     * --------------------------------------------------------------------------------------------
     * UIParams
     * --------------------------------------------------------------------------------------------
     */
    public static class CatalogListItemUIParameters extends CommonListCellBaseUIParameters {

        public SettingsConstants.HorizontalAlign horizontalAlign;
        public GBSettingsFont mSalePriceFont;
        public GBSettingsFont mStrikePriceFont;
        public GBSettingsFont mNoStockFont;

        /**
         * super fills the base fields first, then this overwrites the colors, divider, fonts,
         * alignment and thumbnail format from commerce design settings for the section. It returns
         * this so the call can be chained.
         */
        @Override
        public CatalogListItemUIParameters generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE;

            this.mCellBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(sectionId, designType);
            this.mBorderColor         = DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionId, designType);
            this.mDividerColor        = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType);
            this.mDividerType         = DesignSettings.getGbsettingsSectionsDesignSeparatortype(sectionId, designType);
            this.mSalePriceFont       = DesignSettings.getGbsettingsSectionsDesignSalePriceFont(sectionId, designType);
            this.mStrikePriceFont     = DesignSettings.getGbsettingsSectionsDesignStrikePriceFont(sectionId, designType);
            this.horizontalAlign      = DesignSettings.getGbsettingsSectionsDesignHorizontalAlign(sectionId, designType);
            this.mThumbFormat         = DesignSettings.getGbsettingsSectionsDesignThumbformat(sectionId, designType);
            this.mTitleFont           = DesignSettings.getGbsettingsSectionsDesignTitlefont(sectionId, designType);
            this.mNoStockFont         = DesignSettings.getGbsettingsSectionsDesignNoStockFont(sectionId, designType);
            // No placeholder bitmap is supplied for catalog cells.
            this.mDefaultBitmap       = null;

            return this;
        }
    }

    /**
     * Same values as the list parameters; the only difference is that it reports horizontal
     * margins.
     */
    public static class CatalogListGridItemUIParameters extends CatalogListItemUIParameters {
        @Override
        public CatalogListGridItemUIParameters generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            return this;
        }

        @Override
        public boolean hasHorizontalMargins() {
            return true;
        }
    }
}
