/*
 * Builds the summary cell of an order's details: status, date, delivery mode and time, payment
 * method, and three localized action buttons for tracking, buying again and seeing instructions.
 * initUI must run before any getter. It binds these views, applies fonts and button styles from
 * params, and creates a spinner dialog that callers get through getProgressDialog and show or
 * dismiss themselves. The text views are left empty for callers to fill; only the button captions
 * are set here, from Languages.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.languages.Languages;

public class OrderDetailSummaryCell extends CommonCell2 {
    private static final int ID = R.layout.shop_order_detail_summary_cell;
    GBTextView statusView;
    GBTextView deliveryModeView;
    GBTextView deliveryTimeView;
    GBTextView dateView;
    GBTextView paymentMethodView;
    GBButtonIcon trackOrderButtonView;
    GBButtonIcon buyAgainButtonView;
    GBButtonIcon instructionsView;
    GBLinearLayout cellView;
    ProgressDialog progressDialog;

    public OrderDetailSummaryCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailSummaryCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }
    public OrderDetailSummaryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }


    public void initUI(OrderUIParameters params) {
        super.initUI(params);

        // A new dialog, tied to the cell's context, is created on every initUI call. Because
        // setCancelable(false) stops the back key from dismissing it, whoever shows it must
        // dismiss it when the work it covers ends.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(Languages.getPullToRefreshLoading());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        cellView = (GBLinearLayout) findViewById(R.id.detail_summary_cell_view);
        statusView = (GBTextView) findViewById(R.id.order_details_status);
        dateView = (GBTextView) findViewById(R.id.order_details_date);
        deliveryModeView = (GBTextView) findViewById(R.id.order_details_delivery_mode);
        deliveryTimeView = (GBTextView) findViewById(R.id.order_details_delivery_time);
        paymentMethodView = (GBTextView) findViewById(R.id.order_details_payment_method);
        trackOrderButtonView = (GBButtonIcon) findViewById(R.id.order_details_track_order);
        buyAgainButtonView = (GBButtonIcon) findViewById(R.id.order_details_buy_again);
        instructionsView = (GBButtonIcon) findViewById(R.id.order_details_instructions);

        cellView.setIsRtl(params.mIsRtl);

        // The status line uses the title font, while the other four text views share the plain
        // text font.
        statusView.setGBSettingsFont(params.mTitleFont);
        deliveryModeView.setGBSettingsFont(params.mTextFont);
        deliveryTimeView.setGBSettingsFont(params.mTextFont);
        dateView.setGBSettingsFont(params.mTextFont);
        paymentMethodView.setGBSettingsFont(params.mTextFont);

        // Captions come from Languages and are set before styling. The track and instructions
        // buttons use level 1 and the buy-again button uses level 2, each with its own settings
        // object from params.
        trackOrderButtonView.setText(Languages.getCommerceOrdersTrackOrder());
        trackOrderButtonView.styleButtonWithLevel(1, params.mTrackingButtonsettings);

        buyAgainButtonView.setText(Languages.getCommerceOrdersBuyAgain());
        buyAgainButtonView.styleButtonWithLevel(2, params.mBuyAgainButtonsettings);

        instructionsView.setText(Languages.getCommerceOrdersSeeInstructions());
        instructionsView.styleButtonWithLevel(1, params.mInstructionsButtonsettings);

        setBackgroundColor(Color.TRANSPARENT);

        // Horizontal padding goes on the cell and vertical padding on mContent, so the same
        // dimension frames the content on all four sides.
        int padding = getResources().getDimensionPixelOffset(R.dimen.profile_order_cell_padding);
        setPadding(padding, 0, padding, 0);
        mContent.setPadding(0, padding, 0, padding);
    }

    public GBTextView getStatusView() {
        return statusView;
    }


    public GBTextView getDeliveryModeView() {
        return deliveryModeView;
    }

    public GBTextView getDeliveryTimeView() {
        return deliveryTimeView;
    }

    public GBTextView getDateView() {
        return dateView;
    }

    public GBTextView getPaymentMethodView() {
        return paymentMethodView;
    }

    public GBButtonIcon getTrackOrderButtonView() {
        return trackOrderButtonView;
    }

    public GBButtonIcon getBuyAgainButtonView() {
        return buyAgainButtonView;
    }

    public GBButtonIcon getInstructionsView() {
        return instructionsView;
    }

    /**
     * Returns null until initUI has run, since the dialog is only created there.
     */
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
