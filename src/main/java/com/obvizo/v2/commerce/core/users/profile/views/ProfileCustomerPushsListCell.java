/*
 * Shows one push notification as a list cell with its message and date. initUI hands separator
 * settings to CommonCell2, styles both text views from the given typefaces, sizes and colors, and
 * sets side margins on the bottom separator. refresh then fills the texts from a GBPush. initUI
 * must run before refresh, because it is where the text views are looked up.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.cells.CommonCell2;
import com.obvizo.v2.core.data.models.GBPush;
import com.obvizo.v2.core.users.v1.list.views.UsersListClassicCell;
import com.obvizo.v2.data.SettingsConstants;

public class ProfileCustomerPushsListCell extends CommonCell2 {

	private static final String TAG = UsersListClassicCell.class.getSimpleName();

	private String mSectionId;

	protected TextView mMessage;
	protected TextView mDate;

	private static final int ID = R.layout.shop_profile_push_fragment;
	
	public ProfileCustomerPushsListCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(ID, mContent, true);
	}

	public ProfileCustomerPushsListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(ID, mContent, true);
	}
	
	public ProfileCustomerPushsListCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(ID, mContent, true);
	}
	
	public void initUI(Typeface messageTypeface, int messageSize, int messageColor, Typeface dateTypeface, int dateSize,
                       int dateColor, SettingsConstants.SeparatorType separatorFormat, int
			separatorColor, String sectionId){
		
		// The separator format, color and section id are passed to the shared cell setup. The
		// section id is also kept locally.
		super.initUI(-1, separatorFormat, separatorColor, sectionId, 0);
		mSectionId = sectionId;
		
		mMessage = (TextView) findViewById(R.id.customer_push_message);
  		mDate = (TextView) findViewById(R.id.customer_push_date);
  		
  		mMessage.setTextColor(messageColor);
  		mMessage.setTypeface(messageTypeface);
  		// TextView.setTextSize with a single argument interprets the value in scaled sp units.
  		mMessage.setTextSize(messageSize);
  		
  		mDate.setTextColor(dateColor);
  		mDate.setTypeface(dateTypeface);
  		mDate.setTextSize(dateSize);

		// we override the position of separator
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBottomBorder.getLayoutParams();
		// setMargins takes pixels, so the separator is inset by 24 raw pixels on each side
		// regardless of screen density.
		layoutParams.setMargins(24, 0, 24, 0);
		mBottomBorder.setLayoutParams(layoutParams);
	}
	
	public void refresh(GBPush push){
		
		mMessage.setText(push.getMessage());
		// The date is formatted with the application context rather than the cell's own context.
		mDate.setText(push.getFormattedDate(GBApplication.getAppContext()));
	}
}
