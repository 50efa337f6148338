/*
 * Builds an order-detail cell for one ordered item: a thumbnail, title, info line, quantity, and a
 * sale price with an optional struck-through price. Constructors inflate the layout into mContent.
 * initUI must run before the getters or setPrice are used; it binds the views, shapes the
 * thumbnail from params and applies fonts. Callers fill the title, infos and quantity through the
 * getters, while setPrice formats both prices and decides whether the strike price is shown.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class OrderDetailItemCell extends CommonCell2 {
    private static final int ID = R.layout.shop_order_detail_item_cell;
    private ViewGroup mOrderImageContainer;
    private PercentageImageView mOrderImage;
    private GBTextView mTitle;
    private GBTextView mInfos;
    private GBTextView mQuantity;
    private GBTextView mStrikePrice;
    private GBTextView mSalePrice;
    private GBLinearLayout mCellView;

    public OrderDetailItemCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailItemCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailItemCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }


    /**
     * Binds and styles the child views. params.mThumbFormat must be non-null, because a switch on
     * a null enum throws NullPointerException.
     */
    public void initUI(OrderUIParameters params) {
        super.initUI(params);

        mOrderImageContainer = (ViewGroup) findViewById(R.id.order_details_item_image_container);
        mOrderImage = (PercentageImageView) findViewById(R.id.order_details_item_image);
        mTitle = (GBTextView) findViewById(R.id.order_details_item_title);
        mInfos = (GBTextView) findViewById(R.id.order_details_item_infos);
        mStrikePrice = (GBTextView) findViewById(R.id.order_details_item_strike_price);
        mSalePrice = (GBTextView) findViewById(R.id.order_details_item_sale_price);
        mQuantity = (GBTextView) findViewById(R.id.order_details_item_quantity);
        mCellView = (GBLinearLayout) findViewById(R.id.detail_item_cell_view);

        mCellView.setIsRtl(params.mIsRtl);

        // The current layout params are read before the ratio changes and are then set on the
        // image again, which asks the view to lay itself out again.
        ViewGroup.LayoutParams imageParams = mOrderImage.getLayoutParams();
        mOrderImage.setPercentageEnabled(true);

        // Picks the image's vertical percentage ratio from the thumbnail format: 1.0 for SQUARE
        // and RATIO_43, 0.7 for WIDE and 1.45 for PORTRAIT. A format with no case here leaves the
        // ratio the view already had.
        switch (params.mThumbFormat) {
            case SQUARE:
                mOrderImage.setVerticalPercentageRatio(1.0f);
                break;
            case RATIO_43:
                mOrderImage.setVerticalPercentageRatio(1.0f);
                break;
            case WIDE:
                mOrderImage.setVerticalPercentageRatio(0.7f);
                break;
            case PORTRAIT:
                mOrderImage.setVerticalPercentageRatio(1.45f);
                break;
        }
        mOrderImage.setLayoutParams(imageParams);
        mOrderImage.setGBSettingsShape(params.mThumbShape);

        // Prices are forced to read left-to-right, so a formatted amount keeps its digit and
        // symbol order even when the cell is laid out right-to-left.
        mSalePrice.setTextDirection(View.TEXT_DIRECTION_LTR);
        mStrikePrice.setTextDirection(View.TEXT_DIRECTION_LTR);

        mTitle.setGBSettingsFont(params.mItemTitleFont);
        mQuantity.setGBSettingsFont(params.mItemTextFont);
        mInfos.setGBSettingsFont(params.mItemSubtitleFont);
        mStrikePrice.setGBSettingsFont(params.mItemStrikePriceFont);
        mSalePrice.setGBSettingsFont(params.mItemSalePriceFont);

        setBackgroundColor(Color.TRANSPARENT);

        int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    public ViewGroup getOrderImageContainer() {
        return mOrderImageContainer;
    }

    public ImageView getOrderImage() {
        return mOrderImage;
    }

    public GBTextView getTitle() {
        return mTitle;
    }

    public GBTextView getInfos() {
        return mInfos;
    }

    public GBTextView getStrikePrice() {
        return mStrikePrice;
    }

    public GBTextView getSalePrice() {
        return mSalePrice;
    }

    public GBTextView getQuantity() {
        return mQuantity;
    }

    /**
     * Always sets the formatted sale price; the strike price is shown only when strike is above
     * zero. For example, setPrice(19.99, 24.99) shows both amounts with the second struck through,
     * while setPrice(19.99, 0) hides the strike view with GONE so it takes no space.
     */
    public void setPrice(double sale, double strike) {
        mSalePrice.setText(CommerceUtils.getFormattedPrice(sale));
        if (strike > 0) {
            mStrikePrice.setVisibility(View.VISIBLE);
            mStrikePrice.setText(CommerceUtils.getFormattedPrice(strike));
            // The strikethrough flag is OR-ed into the current paint flags, so any flags already
            // set stay in place.
            mStrikePrice.setPaintFlags(mStrikePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mStrikePrice.setVisibility(View.GONE);
        }
    }
}
