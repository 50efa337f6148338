/*
 * Builds an order-detail cell that shows a delivery address, a billing address and a button for
 * viewing the bill, inside the content area that CommonCell2 supplies. Each constructor inflates
 * the same layout into mContent, but the child views are only looked up, given fonts and styled in
 * initUI. So initUI must run once before any getter is used, and until then every getter returns
 * null. Callers fill in the address text and show or hide the views through the getters.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class OrderDetailAddressCell extends CommonCell2 {
    /**
     * Layout inflated by all three constructors; a replacement layout must keep every id that
     * initUI looks up, or initUI will hit a null view.
     */
    private static final int ID = R.layout.shop_order_detail_address_cell;
    LinearLayout deliveryAddressContainer;
    GBTextView deliveryAdressLabelView;
    GBTextView deliveryAdressValueView;
    LinearLayout billAddressContainer;
    GBTextView billAdressLabelView;
    GBTextView billAdressValueView;
    GBLinearLayout cellView;
    GBButtonIcon seeBillButtonView;

    public OrderDetailAddressCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailAddressCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailAddressCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }


    /**
     * Runs the base setup first, then binds the child views and applies direction, fonts, button
     * style and padding from params. Calling it again looks the views up again and reapplies the
     * same settings.
     */
    public void initUI(OrderUIParameters params) {
        super.initUI(params);

        cellView = (GBLinearLayout) findViewById(R.id.detail_address_cell_view);
        billAddressContainer = (LinearLayout) findViewById(R.id.view_bill_address_container);
        deliveryAddressContainer = (LinearLayout) findViewById(R.id.view_delivery_address_container);

        deliveryAdressLabelView = (GBTextView) findViewById(R.id.order_details_delivery_address);
        deliveryAdressValueView = (GBTextView) findViewById(R.id.order_details_delivery_address_content);
        billAdressValueView = (GBTextView) findViewById(R.id.order_details_bill_address_content);
        billAdressLabelView = (GBTextView) findViewById(R.id.order_details_bill_address);
        seeBillButtonView = (GBButtonIcon) findViewById(R.id.order_details_see_bill);

        // Direction is set on the inner layout rather than on the cell itself, so that layout is
        // what flips for right-to-left text.
        cellView.setIsRtl(params.mIsRtl);

        deliveryAdressLabelView.setGBSettingsFont(params.mSubtitleFont);
        deliveryAdressValueView.setGBSettingsFont(params.mTextFont);
        billAdressLabelView.setGBSettingsFont(params.mSubtitleFont);
        billAdressValueView.setGBSettingsFont(params.mTextFont);

        // Styles the bill button at level 3 with the invoice button settings; the button's text is
        // not set here.
        seeBillButtonView.styleButtonWithLevel(3, params.mInvoiceButtonsettings);

        setBackgroundColor(Color.TRANSPARENT);

        // Padding is split so it is not doubled: the cell gets only horizontal padding and
        // mContent gets only vertical padding. With a dimension of, say, 16px, the content sits
        // 16px in from each side and 16px from the top and bottom.
        int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    public LinearLayout getDeliveryAddressContainer() {
        return deliveryAddressContainer;
    }

    public GBTextView getDeliveryAdressLabelView() {
        return deliveryAdressLabelView;
    }

    public GBTextView getDeliveryAdressValueView() {
        return deliveryAdressValueView;
    }

    public LinearLayout getBillAddressContainer() {
        return billAddressContainer;
    }

    public GBTextView getBillAdressLabelView() {
        return billAdressLabelView;
    }

    public GBTextView getBillAdressValueView() {
        return billAdressValueView;
    }

    public GBButtonIcon getSeeBillButton() {
        return seeBillButtonView;
    }


}
