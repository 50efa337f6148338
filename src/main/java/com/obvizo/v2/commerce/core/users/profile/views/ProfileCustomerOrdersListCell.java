/*
 * Shows one customer order as a list cell, with an image, number, status, date and price. The
 * order layout is inflated into the inherited content container, and initUI then looks up the
 * image and text views and styles them from an OrderUIParameters. setPrice fills in the price and
 * registers the cell as a one-shot pre-draw listener. On the next pre-draw, onPreDraw compares the
 * laid-out date and price edges and moves the price either onto the date's baseline or below it,
 * requesting a new layout when the placement changes. initUI must run before setPrice or any
 * getter, because the view fields stay null until then.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PercentageImageView;
import com.obvizo.v2.core.common.views.cells.CommonCell2;

public class ProfileCustomerOrdersListCell extends CommonCell2 implements ViewTreeObserver.OnPreDrawListener {

	private static final int ID = R.layout.shop_profile_orders_fragment;
	
	private PercentageImageView mOrderImage;
	private GBTextView mPrice;
	private GBTextView mNumber;
	private GBTextView mStatus;
	private GBTextView mDate;
	private GBRelativeLayout mCellView;

	private boolean mIsRtl;
	
	public ProfileCustomerOrdersListCell(Context context) {
		super(context);
		// Inflating with attachToRoot true adds the layout as children of mContent, which lets
		// findViewById in initUI find the order views.
		LayoutInflater.from(context).inflate(ID, mContent, true);
	}

	public ProfileCustomerOrdersListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ID, mContent, true);
	}
	
	public ProfileCustomerOrdersListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(ID, mContent, true);
	}
	
	/**
	 * True when the date and price overlap horizontally. In LTR this is the date's right edge
	 * passing the price's left edge: a date right of 300 against a price left of 280 gives true.
	 * In RTL the opposite edges are compared. The result is only meaningful after a layout pass
	 * has set the view bounds.
	 */
	private boolean areInfosTooLong() {
		if (mIsRtl) {
			return mDate.getLeft() < mPrice.getRight();
		} else {
			return mDate.getRight() > mPrice.getLeft();
		}
	}
	
	/**
	 * getRules holds the anchor id for BELOW, or 0 when the rule is unset, so this tells which of
	 * the two placements is active. The cast requires the price's parent to be a RelativeLayout.
	 */
	private boolean isPriceBelowDate() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
		int[] rules = lp.getRules();
		return rules[RelativeLayout.BELOW] == mDate.getId();
	}

	/**
	 * BELOW and ALIGN_BASELINE are mutually exclusive here. Each move drops one and adds the
	 * other, then reassigns the params so the change is picked up.
	 */
	private void putPriceAlignedWithDate() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
		lp.removeRule(RelativeLayout.BELOW);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, mDate.getId());
		mPrice.setLayoutParams(lp);
	}

	private void putPriceBelowDate() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPrice.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, mDate.getId());
		lp.removeRule(RelativeLayout.ALIGN_BASELINE);
		mPrice.setLayoutParams(lp);
	}
	
	public GBTextView getDate() {
		return mDate;
	}

	public GBTextView getNumber() {
		return mNumber;
	}
	
	public ImageView getOrderImage() {
		return mOrderImage;
	}
	
	public GBTextView getPrice() {
		return mPrice;
	}
	
	public GBTextView getStatus() {
		return mStatus;
	}
	
	public void initUI(OrderUIParameters params){

		super.initUI(params);
		
		mCellView = (GBRelativeLayout) findViewById(R.id.profile_orders_cell_view);
		mOrderImage = (PercentageImageView) findViewById(R.id.order_image);
		mPrice = (GBTextView) findViewById(R.id.order_price);
		mNumber = (GBTextView) findViewById(R.id.order_number);
		mStatus = (GBTextView) findViewById(R.id.order_status);
		mDate = (GBTextView) findViewById(R.id.order_date);

		// Kept so areInfosTooLong knows which edges to compare.
		mIsRtl = params.mIsRtl;
		mCellView.setIsRtl(mIsRtl);	
		
		setBackgroundColor(Color.TRANSPARENT);
		
  		// Set Thumb format
  		ViewGroup.LayoutParams thumbCustomLp = mOrderImage.getLayoutParams();
		mOrderImage.setPercentageEnabled(true);
  		// PORTRAIT uses 1.45, SQUARE and RATIO_43 share 1, and WIDE uses 0.7. Any other format
  		// keeps the image's existing ratio.
  		switch (params.mThumbFormat) {
  		case PORTRAIT:
  			mOrderImage.setVerticalPercentageRatio(1.45f);
  			break;
		case SQUARE:
		case RATIO_43:
  			mOrderImage.setVerticalPercentageRatio(1f);
			break;
		case WIDE:
			mOrderImage.setVerticalPercentageRatio(0.7f);
			break;
		default:
			break;
		}
  		mOrderImage.setLayoutParams(thumbCustomLp);
  		
  		// Shape
  		mOrderImage.setGBSettingsShape(params.mThumbShape);
  		
  		// Initialize text views with the configured fonts
  		mNumber.setGBSettingsFont(params.mInfosFont);
  		mPrice.setGBSettingsFont(params.mPriceFont);
  		// The price is forced to LTR so a formatted amount keeps its character order inside RTL
  		// layouts.
  		mPrice.setTextDirection(View.TEXT_DIRECTION_LTR);
  		mDate.setGBSettingsFont(params.mTextFont);
  		mStatus.setGBSettingsFont(params.mTitleFont);
  	}
  	
  	@Override
  	public boolean onPreDraw() {
  		// The listener is removed first so it runs once per setPrice call rather than on every
  		// frame.
  		getViewTreeObserver().removeOnPreDrawListener(this);
		boolean areInfosTooLong = areInfosTooLong();
		boolean isPriceBelowDate = isPriceBelowDate();
  		// The layout changes only when the current placement disagrees with the overlap. Returning
  		// true lets the frame draw unchanged. Returning false cancels this frame, and
  		// requestLayout re-measures with the new rule so the stale placement is never shown.
  		if (areInfosTooLong && !isPriceBelowDate) {
  			putPriceBelowDate();
  		} else if (!areInfosTooLong && isPriceBelowDate) {
  			putPriceAlignedWithDate();
  		} else {
  			return true;
  		}
		requestLayout();
  		return false;
  	}
  	
  	public void setPrice(double price) {
  		mPrice.setVisibility(View.VISIBLE);
  		mPrice.setText(CommerceUtils.getFormattedPrice(price));
  		// Re-registering on each price means a recycled cell re-checks overlap against its new
  		// texts.
  		getViewTreeObserver().addOnPreDrawListener(this);
  	}
	
}
