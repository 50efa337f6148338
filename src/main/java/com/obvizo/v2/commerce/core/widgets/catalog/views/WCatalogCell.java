/*
 * Renders one catalog cell inside the base cell's content area: a product thumbnail, title, sale
 * price, struck-through regular price, sold-out label and quick-buy container. initUI applies
 * per-widget fonts, alignment, thumbnail ratio and background. It also publishes the measured
 * height of the info block to an activity-scoped view model keyed by widget id, and observes that
 * shared value to raise its own minimum height. setPrice fills the prices and registers the cell
 * as a pre-draw listener that puts both prices on one line or stacks them, depending on whether
 * they fit. initUI casts the context to FragmentActivity and LifecycleOwner, so the cell must be
 * hosted by such an activity.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyContainer;
import com.obvizo.v2.commerce.core.common.quickbuy.views.UIParams;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.widgets.catalog.data.WidgetCatalogCellViewModel;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.SettingsConstants;

public class WCatalogCell extends WidgetCommonCell implements ViewTreeObserver.OnPreDrawListener {

    private static final int LAYOUT_ID  = R.layout.widget_catalog_card_cell;
    private static final String TAG     = "WCatalogCell";

    private PercentageImageView mViewImageThumbnail;
    private GBTextView mViewTextTitle;
    private GBTextView mViewTextSalePrice;
    private GBTextView mViewTextStrikePrice;
    private GBTextView mViewSoldOutLabel;
    private LinearLayout mPriceContainer;
    private LinearLayout mViewLinearInfosContainer;
    private QuickBuyContainer mQuickBuyContainer;
    /**
     * Stays -1 until initUI derives it from the widget's horizontal alignment.
     */
    private int mContentGravity = -1;
    private WidgetCatalogCellViewModel mViewModel;
    /**
     * When false, updateNewHeight resets the info block's minimum height to 0 instead of applying
     * the shared height.
     */
    private boolean shouldUpdateHeight = true;
    /**
     * Kept in a field so that the same instance can be removed in initUI and onDetachedFromWindow
     * and added back in onAttachedToWindow.
     */
    private final Observer<Integer> mCellHeightObserver = new Observer<Integer>() {
        @Override
        public void onChanged(@Nullable Integer newHeight) {
            updateNewHeight(newHeight);
        }
    };

    /**
     * Styling for one widget, read from WidgetsSettings by widget id in generateWidgetParameters
     * after the base parameters are filled.
     */
    public static class CatalogCellUIparams extends WidgetCommonBaseUIParameters {
        //UI
        public GBSettingsFont mSalePrice;
        public GBSettingsFont mStrikePrice;
        public GBSettingsFont mNoStockFont;
        public SettingsConstants.HorizontalAlign horizontalAlign;

        public int mTextAlign;
        public float mCellOpacity;
        public float mWidgetBackgroundOpacity;
        public float mCellBackgroundOpacity;

        @Override
        public CatalogCellUIparams generateWidgetParameters(String sectionId, String widgetId) {
            super.generateWidgetParameters(sectionId, widgetId);
            mSalePrice = WidgetsSettings.getGbsettingsWidgetSalepricefont(widgetId);
            mStrikePrice = WidgetsSettings.getGbsettingsWidgetStrikepricefont(widgetId);
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId);
            // View.TEXT_ALIGNMENT_VIEW_START is the fallback when the widget sets no text
            // alignment.
            mTextAlign = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START);
            mCellOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            mWidgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            mCellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            mNoStockFont = WidgetsSettings.getGbsettingsWidgetsNoStockFont(widgetId);
            // mDefaultBitmap comes from the base parameters class and holds the widget's default
            // thumbnail image.
            mDefaultBitmap = DataManager.instance().getSettingsBitmap(WidgetsSettings.getGbsettingsWidgetsDefaultthumbImageurl(widgetId));
            return this;
        }
    }

    /**
     * Each constructor inflates the card layout into mContent, which the base class creates during
     * super construction.
     */
    public WCatalogCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    /**
     * The start margin separates the sale price from the strike price only when both are visible
     * side by side. It is zeroed when the strike price is not VISIBLE or the container is
     * vertical. Layout params are reassigned only on a change, which avoids a needless layout
     * pass.
     */
    private void putCorrectMarginsOnSalePrice() {
        int marginPx =  getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);

        if (mViewTextStrikePrice.getVisibility() != VISIBLE || mPriceContainer.getOrientation() == LinearLayout.VERTICAL) {
            marginPx = 0;
        }

        LinearLayout.LayoutParams priceContainerLayoutParams = (LinearLayout.LayoutParams) mViewTextSalePrice.getLayoutParams();
        if (marginPx != priceContainerLayoutParams.getMarginStart()) {
            priceContainerLayoutParams.setMarginStart(marginPx);
            mViewTextSalePrice.setLayoutParams(priceContainerLayoutParams);
        }
    }

    private void putPricesViewsOnTheSameLines() {
        mPriceContainer.setOrientation(LinearLayout.HORIZONTAL);
        putCorrectMarginsOnSalePrice();
    }

    private void putPricesViewsOnTwoLines() {
        mPriceContainer.setOrientation(LinearLayout.VERTICAL);
        putCorrectMarginsOnSalePrice();
    }

    /**
     * Acts only for a positive height that is taller than the info block's current measured
     * height, and only when the block has layout params. For example, measured 120 and shared 150
     * sets a minimum of 150, while a shared 100 does nothing.
     */
    private void updateNewHeight(int newHeight)
    {
        if (newHeight > 0 && mViewLinearInfosContainer.getMeasuredHeight() < newHeight && mViewLinearInfosContainer.getLayoutParams() != null) {

            if (shouldUpdateHeight) {
                mViewLinearInfosContainer.setMinimumHeight(newHeight);
            } else {
                mViewLinearInfosContainer.setMinimumHeight(0);
            }
            // Both the cell and the info block are invalidated and relaid out so that the new
            // minimum height shows in the next frame.
            invalidate();
            requestLayout();
            mViewLinearInfosContainer.requestLayout();
            mViewLinearInfosContainer.invalidate();
        }
    }

    /**
     * The casts must match the view types declared for these ids in the inflated layout.
     */
    @Override
    protected void findViews() {
        mViewImageThumbnail = (PercentageImageView) findViewById(R.id.view_widget_cell_thumbnail);
        mViewTextTitle = (GBTextView) findViewById(R.id.view_widget_cell_title);
        mViewTextSalePrice = (GBTextView) findViewById(R.id.widget_cell_salePrice);
        mViewTextStrikePrice = (GBTextView) findViewById(R.id.widget_cell_strikePrice);
        mViewLinearInfosContainer = (LinearLayout) findViewById(R.id.view_widget_cell_infos_container);
        mPriceContainer = (LinearLayout) findViewById(R.id.widget_cell_pricecontainer);
        mQuickBuyContainer = (QuickBuyContainer) findViewById(R.id.widget_cell_quick_buy_container);
        mViewSoldOutLabel = (GBTextView) findViewById(R.id.view_widget_cell_sold_out_label);
    }

    public GBImageView getViewImageThumbnail() {
        return mViewImageThumbnail;
    }

    public GBTextView getViewSoldOutLabel() {
        return mViewSoldOutLabel;
    }

    public GBTextView getViewTextSalePrice() {
        return mViewTextSalePrice;
    }

    public GBTextView getViewTextStrikePrice() {
        return mViewTextStrikePrice;
    }

    public GBTextView getViewTextTitle() {
        return mViewTextTitle;
    }

    public LinearLayout getmPriceContainer() {
        return mPriceContainer;
    }

    public QuickBuyContainer getmQuickBuyContainer() {
        return mQuickBuyContainer;
    }

    /**
     * Called on every bind. The observer is detached from any previous view model first, because
     * the cell may now be bound to a different widget id.
     */
    public void initUI(CatalogCellUIparams param) {
        super.initUI(param);

        if (mViewModel != null) {
            mViewModel.getCellHeightLiveData().removeObserver(mCellHeightObserver);
        }
        // Scoped to the activity and keyed by widget id, so all cells of one widget share one view
        // model and its height.
        mViewModel = ViewModelProviders.of((FragmentActivity) getContext()).get(param.mWidgetId, WidgetCatalogCellViewModel.class);

        mViewTextTitle.setGBSettingsFont(param.mTitleFont);

        mViewTextSalePrice.setGBSettingsFont(param.mSalePrice);
        mViewTextStrikePrice.setGBSettingsFont(param.mStrikePrice);

        mContentGravity = param.horizontalAlign.getGravityRTL();
        mViewTextTitle.setGravity(mContentGravity);
        // BOTTOM is added so that prices of different sizes line up along the bottom of the
        // container.
        mPriceContainer.setGravity(mContentGravity | Gravity.BOTTOM);
        mViewLinearInfosContainer.setGravity(mContentGravity);

        mViewTextTitle.setTextAlignment(param.mTextAlign);
        mViewTextSalePrice.setTextAlignment(param.mTextAlign);

        // The unchanged layout params are set back after the ratio change, which requests a
        // relayout with the new ratio.
        ViewGroup.LayoutParams layoutParams = mViewImageThumbnail.getLayoutParams();
        mViewImageThumbnail.setPercentageEnabled(true);
        // RATIO_43 uses the same ratio as SQUARE. Any other format keeps whatever ratio was set
        // before.
        switch (param.mThumbFormat) {
            case PORTRAIT:
                mViewImageThumbnail.setVerticalPercentageRatio(1.45f);
                break;
            case WIDE:
                mViewImageThumbnail.setVerticalPercentageRatio(.7f);
                break;
            case RATIO_43:
            case SQUARE:
                mViewImageThumbnail.setVerticalPercentageRatio(1f);
                break;
        }
        mViewImageThumbnail.setLayoutParams(layoutParams);
        // The content background is made transparent. The cell colour, with its opacity, is
        // painted only on the info block and the thumbnail.
        mContent.setBackgroundColor(Color.TRANSPARENT);
        mViewLinearInfosContainer.setBackgroundColor(UiUtils.addOpacity(param.mCellBackgroundColor, param.mCellBackgroundOpacity));
        mViewImageThumbnail.setBackgroundColor(UiUtils.addOpacity(param.mCellBackgroundColor, param.mCellBackgroundOpacity));

        // Runs before each frame until the info block has a measured height. It then publishes
        // that height, applies the shared value and removes itself. If an exception occurs, it is
        // logged and the listener stays registered. Returning true never cancels drawing.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mViewLinearInfosContainer.getMeasuredHeight() > 0) {
                    try {
                        mViewModel.setCellHeight(mViewLinearInfosContainer.getMeasuredHeight());
                        updateNewHeight(mViewModel.getCellHeight());
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    } catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                    }
                }
                return true;
            }
        });

        // Tied to the activity's lifecycle, so updates stop when the activity is not active.
        mViewModel.getCellHeightLiveData().observe((LifecycleOwner) getContext(), mCellHeightObserver);

        mViewSoldOutLabel.setText(Languages.getCommerceProductNoStock());
        mViewSoldOutLabel.setGBSettingsFont(param.mNoStockFont);
        mViewSoldOutLabel.setTextAlignment(param.mTextAlign);
        mViewSoldOutLabel.setGravity(mContentGravity);
        // Hidden by default, so a rebound cell never shows a stale sold-out state.
        mViewSoldOutLabel.setVisibility(GONE);
    }

    /**
     * Re-registers the observer after a recycled cell is attached again, matching the removal on
     * detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewModel != null) {
            mViewModel.getCellHeightLiveData().observe((LifecycleOwner) getContext(), mCellHeightObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mViewModel != null) {
            mViewModel.getCellHeightLiveData().removeObserver(mCellHeightObserver);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs once per setPrice call and unregisters first. The needed width is sale plus strike plus
     * margin. For example, 80 + 70 + 8 = 158 exceeds a 150 px container, so the prices are
     * stacked, while a 200 px container keeps them on one line. Returning false cancels the
     * current frame so that it is redrawn with the new orientation.
     */
    @Override
    public boolean onPreDraw() {
        mPriceContainer.getViewTreeObserver().removeOnPreDrawListener(this);

        int priceContainerWidth = mViewTextSalePrice.getMeasuredWidth() + mViewTextStrikePrice.getMeasuredWidth() + getResources().getDimensionPixelOffset(R.dimen.product_list_price_margin);

        int newOrientation = (priceContainerWidth >= mPriceContainer.getMeasuredWidth()) ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;

        if (mPriceContainer.getOrientation() != newOrientation) {
            if (newOrientation != LinearLayout.VERTICAL) {
                putPricesViewsOnTheSameLines();
            }  else {
                putPricesViewsOnTwoLines();
            }
            return false;
        }
        return true;
    }

    /**
     * A regularPrice of zero or less hides the strike price, leaving the sale price alone.
     */
    public void setPrice(final double salePrice, final double regularPrice) {
        mPriceContainer.setVisibility(View.VISIBLE);
        mViewTextSalePrice.setText(CommerceUtils.getFormattedPrice(salePrice));
        // Forced LTR so that the formatted amount is not reordered in right-to-left layouts.
        mViewTextSalePrice.setTextDirection(View.TEXT_DIRECTION_LTR);
        if (regularPrice > 0.0) {
            mViewTextStrikePrice.setVisibility(View.VISIBLE);
            mViewTextStrikePrice.setText(CommerceUtils.getFormattedPrice(regularPrice));
            mViewTextStrikePrice.setPaintFlags(mViewTextStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mViewTextStrikePrice.setVisibility(View.GONE);
        }

        // Runs after the strike price's visibility is set, because the margin depends on it.
        putCorrectMarginsOnSalePrice();

        mPriceContainer.getViewTreeObserver().addOnPreDrawListener(this);


        // One-shot listener that asks the price row's parent to lay out again once the strike text
        // is in place, then removes itself.
        mViewTextStrikePrice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mViewTextStrikePrice.getParent().requestLayout();
                mViewTextStrikePrice.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public void setQuickBuy(final String widgetId, final GBVariant gbVariant) {
        final GBSettingsButton gbsettingsButton = WidgetsSettings.getGbsettingsWidgetsWidgetQuickBuyButton(widgetId);
        final String sectionId = WidgetsSettings.getGbsettingsWidgetsSectionid(widgetId);
        // A JSON-null widget button means none is configured, so the section's commerce design
        // button is used instead.
        final GBSettingsButton newBtn = gbsettingsButton.isJsonNull() ?
                DesignSettings.getGbsettingsSectionsDesignQuickBuyButton(sectionId, DesignSettings.DesignType.COMMERCE) : gbsettingsButton;

        mQuickBuyContainer.initUI(new UIParams(sectionId, newBtn), gbVariant);
    }

    /**
     * Takes effect the next time a height update arrives. It does not clear a minimum height
     * already applied.
     */
    public void setShouldUpdateHeight(boolean shouldUpdateHeight) {
        this.shouldUpdateHeight = shouldUpdateHeight;
    }
}
