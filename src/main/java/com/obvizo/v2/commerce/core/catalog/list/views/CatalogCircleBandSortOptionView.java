/*
 * A compound view for one sort option in the circle-band filter UI. On construction it inflates
 * its own layout into itself and caches the subviews. Callers reach only the title and the bottom
 * border, through the getters.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;

public class CatalogCircleBandSortOptionView extends RelativeLayout {

	// Views resource ids
	private static final int LAYOUT_ID = R.layout.catalog_filter_sort_circleband_option;
	
	// Sub views
	private ViewGroup mContainer;
	private ViewGroup mIconContainer;
	private ImageView mIVIconCheck;
	private GBTextView mTVTitle;
	private ViewGroup mBottomBorder;
	
	/**
	 * *********************** Constructors ******************************
	 */
	public CatalogCircleBandSortOptionView(Context context) {
		// Each constructor calls initializeLayout, so the subviews exist whether the view is built
		// in code or inflated from XML.
		super(context);
		initializeLayout();
	}

	public CatalogCircleBandSortOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout();
	}

	public CatalogCircleBandSortOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeLayout();
	}

	/**
	 * *********************** Initialization ******************************
	 */
	private void initializeLayout(){
		// attachToRoot is true, so the layout's views become children of this RelativeLayout. The
		// findViewById lookups below depend on that; each returns null if the id is absent from
		// the layout.
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
		
		// sub views
		mContainer = (ViewGroup) findViewById(R.id.container);
		mIconContainer = (ViewGroup) findViewById(R.id.icon_container);
		mIVIconCheck = (ImageView) findViewById(R.id.iv_icon_check);
		mTVTitle = (GBTextView) findViewById(R.id.tv_title);
		mBottomBorder = (ViewGroup) findViewById(R.id.title_bottom_border);
	}

	/**
	 * *********************** Getters & Setters ******************************
	 */
	
	public ViewGroup getBottomBorder(){
		// Exposed so callers can style or hide the border under the title.
		return mBottomBorder;
	}
	
	public GBTextView getTVTitle(){
		return mTVTitle;
	}
}
