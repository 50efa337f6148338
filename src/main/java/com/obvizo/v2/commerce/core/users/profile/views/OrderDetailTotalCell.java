/*
 * Builds the totals block of an order's details: subtotal, taxes, delivery, promotion and grand
 * total, each a localized label beside a left-to-right price. initUI binds the labels, values and
 * row containers, colors the separator and applies fonts. setPrice then reads a GBOrder, formats
 * its amounts with CommerceUtils and hides rows whose amounts are absent or not positive. initUI
 * must run before setPrice, because setPrice writes to views that only initUI looks up.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;

public class OrderDetailTotalCell extends CommonCell2 {
    private static final int ID = R.layout.shop_order_detail_total_cell;
    GBTextView subTotLabel;
    GBTextView taxesLabel;
    GBTextView deliveryLabel;
    GBTextView promoLabel;
    GBTextView totLabel;
    GBLinearLayout mCellView;

    GBTextView subTotValue;
    GBTextView taxesValue;
    GBTextView deliveryValue;
    GBTextView promoValue;
    GBTextView totValue;
    ViewGroup mContainerPromo;
    ViewGroup mContainerTaxes;
    ViewGroup mContainerShipping;
    LinearLayout mListContainers;

    public OrderDetailTotalCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailTotalCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailTotalCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }


    /**
     * Sets every label's text except delivery's, which depends on the order and is chosen in
     * setPrice.
     */
    public void initUI(OrderUIParameters params) {
        super.initUI(params);

        subTotLabel = (GBTextView) findViewById(R.id.order_details_subtot);
        taxesLabel = (GBTextView) findViewById(R.id.order_details_taxes);
        deliveryLabel = (GBTextView) findViewById(R.id.order_details_delivery);
        promoLabel = (GBTextView) findViewById(R.id.order_details_promo);
        totLabel = (GBTextView) findViewById(R.id.order_details_tot);

        subTotValue = (GBTextView) findViewById(R.id.order_details_subtot_content);
        taxesValue = (GBTextView) findViewById(R.id.order_details_taxes_content);
        deliveryValue = (GBTextView) findViewById(R.id.order_details_delivery_content);
        promoValue = (GBTextView) findViewById(R.id.order_details_promo_content);
        totValue = (GBTextView) findViewById(R.id.order_details_tot_content);

        mListContainers = (LinearLayout) findViewById(R.id.order_totals_containers);
        mContainerShipping = (ViewGroup) findViewById(R.id.order_details_shipping_container);
        mContainerTaxes = (ViewGroup) findViewById(R.id.order_details_taxes_container);
        mContainerPromo = (ViewGroup) findViewById(R.id.order_details_promo_container);

        mCellView = (GBLinearLayout) findViewById(R.id.detail_total_cell_view);

        mCellView.setIsRtl(params.mIsRtl);

        // The separator is found by a generic id and never stored; its color comes from
        // params.mDividerColor.
        findViewById(R.id.separator).setBackgroundColor(params.mDividerColor);

        subTotLabel.setText(Languages.getCommerceCheckoutSubtotal());
        subTotLabel.setGBSettingsFont(params.mItemTextFont);
        subTotValue.setGBSettingsFont(params.mItemSalePriceFont);
        subTotValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        deliveryLabel.setGBSettingsFont(params.mItemTextFont);
        deliveryValue.setGBSettingsFont(params.mItemSalePriceFont);
        deliveryValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        // The taxes label text comes from CommerceUtils.getTaxesModeString rather than from a
        // fixed Languages string.
        taxesLabel.setText(CommerceUtils.getTaxesModeString());
        taxesLabel.setGBSettingsFont(params.mItemTextFont);
        taxesValue.setGBSettingsFont(params.mItemSalePriceFont);
        taxesValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        promoLabel.setText(Languages.getCommerceCheckoutPromotionLabel());
        promoLabel.setGBSettingsFont(params.mItemTextFont);
        promoValue.setGBSettingsFont(params.mItemSalePriceFont);
        promoValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        totLabel.setText(Languages.getCommerceOrdersTotal());
        totLabel.setGBSettingsFont(params.mItemTextFont);
        totValue.setGBSettingsFont(params.mItemSalePriceFont);
        totValue.setTextDirection(View.TEXT_DIRECTION_LTR);

        int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    /**
     * Fills the value views from gbOrder, which must be non-null. Amounts are formatted by
     * CommerceUtils.getFormattedPrice, and rows with nothing to show are hidden with GONE.
     */
    public void setPrice(GBOrder gbOrder){
        // The subtotal is shown for any value above -1.0, so 0.0 still appears as a formatted
        // zero, while -1.0 or below hides both the label and the value.
        if(gbOrder.getSubtotal()> -1.0) {
            subTotValue.setText(CommerceUtils.getFormattedPrice(gbOrder.getSubtotal()));
        }else{
            subTotLabel.setVisibility(View.GONE);
            subTotValue.setVisibility(View.GONE);
        }

        // Taxes need pricing details and a tax amount above zero. A null details object or a tax
        // of 0.0 hides the label and value but leaves their container in place.
        if( gbOrder.getPricingDetails()!= null && gbOrder.getPricingDetails().getTaxAmount() > 0.0) {
            taxesValue.setText(CommerceUtils.getFormattedPrice(gbOrder.getPricingDetails().getTaxAmount()));
        }else {
            taxesLabel.setVisibility(View.GONE);
            taxesValue.setVisibility(View.GONE);
        }

        if(gbOrder.getShippingCost() > 0){
            deliveryValue.setText(CommerceUtils.getFormattedPrice(gbOrder.getShippingCost()));
        }else{
            deliveryValue.setText(Languages.getCommerceCheckoutFree());
        }

        // Sets the delivery value and label. A positive cost is formatted and gets the
        // tax-included label only when the pricing details report a shipping tax above zero, so a
        // cost of 5.0 with shipping tax 0.0 gets the plain shipping label. A cost of zero or less
        // shows the localized free text with the tax-included label.
        if(gbOrder.getShippingCost()>0) {
            deliveryValue.setText(CommerceUtils.getFormattedPrice(gbOrder.getShippingCost()));
            deliveryLabel.setText(gbOrder.pricingDetails != null && gbOrder.pricingDetails.shipping.tax_amount > 0 ? Languages.getCommerceCheckoutOrderShippingTaxIncl() : Languages.getCommerceCheckoutOrderShipping());
        }else{
            deliveryValue.setText(Languages.getCommerceCheckoutFree());
            deliveryLabel.setText(Languages.getCommerceCheckoutOrderShippingTaxIncl());
        }



        // A positive discount is shown as "-" followed by the formatted amount, so 10.0 reads as a
        // minus sign before the formatted 10.0. Otherwise the whole promo container, label
        // included, is hidden.
        if( gbOrder.getPricingDetails() != null && gbOrder.getPricingDetails().discount > 0.0) {
            promoValue.setText("-" + CommerceUtils.getFormattedPrice(gbOrder.getPricingDetails().discount));
        }else {
            mContainerPromo.setVisibility(View.GONE);
        }

        // The total is always written, with no check on its value.
        totValue.setText(CommerceUtils.getFormattedPrice(gbOrder.getTotal()));
    }
}
