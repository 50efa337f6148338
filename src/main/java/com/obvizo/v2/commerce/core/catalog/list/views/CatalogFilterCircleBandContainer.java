/*
 * A band that holds the filter and sort items of the circle-band catalog filter. It inflates its
 * layout, keeps a visibility flag and slides itself in or out when setVisible changes that flag.
 * setFilterCounter rewrites the filter item's title to show how many restrictions are active.
 */
package com.obvizo.v2.commerce.core.catalog.list.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;

public class CatalogFilterCircleBandContainer extends RelativeLayout {

	// Views resource ids
	private static final int LAYOUT_ID = R.layout.catalog_filter_circle_band_container;

	// Sub views
	private ViewGroup mFilterItem;
	private ViewGroup mSortItem;
			
	// var
	private boolean isVisible;


	/**
	 * *********************** Constructors ******************************
	 */
	public CatalogFilterCircleBandContainer(Context context) {
		super(context);
		initializeLayout();
	}

	public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout();
	}

	public CatalogFilterCircleBandContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initializeLayout();
	}

	/**
	 * *********************** Initialization ******************************
	 */
	private void initializeLayout() {
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
		// sub views
		mFilterItem = (ViewGroup) findViewById(R.id.filter_circle_filter_item);

		mSortItem = (ViewGroup) findViewById(R.id.filter_circle_sort_item);
		
		// Starts as true, matching a freshly inflated view, so a first setVisible(true) does
		// nothing.
		this.isVisible = true;
	}

	/**
	 * *********************** Getters & Setters ******************************
	 */

	public void setVisible(boolean isVisible){
		// Calls with the current value are ignored, so an animation is not restarted on repeated
		// calls.
		if (this.isVisible != isVisible) {
			this.isVisible = isVisible;
			if (isVisible) {
				expand();
			} else {
				collapse();
			}
		}
	}
	
	private void expand() {
		// Slides down from two measured heights above to its resting place over 300 ms at constant
		// speed; for example, a height of 60px starts at -120px. A view not yet measured has
		// height 0 and does not move.
		Animation animation = new TranslateAnimation(0, 0, -(getMeasuredHeight() * 2), 0);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		startAnimation(animation);
		// Visibility is set right after the animation starts, so the view is laid out while it
		// slides in.
		setVisibility(View.VISIBLE);
	}

	private void collapse() {
		// The reverse of expand. GONE is set immediately after the animation starts, so the band's
		// space is released at once.
		Animation animation = new TranslateAnimation(0, 0, 0, -(getMeasuredHeight() * 2));
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		startAnimation(animation);
		setVisibility(View.GONE);
	}
	
	public void setOnFilterScreenClickListener(OnFilterScreenClickListener listener) {
	}

	public OnFilterScreenClickListener getOnFilterScreenClickListener() {
		return null;
	}

	public interface OnFilterScreenClickListener {
	}

	public void setFilterCounter(int nbOfRestrictions) {
		// For example, 3 restrictions gives the localized filter label followed by " (3)"; 0 or a
		// negative count gives the label alone.
		String filterTitle = Languages.getCommerceFilter();
		if (nbOfRestrictions > 0) {
			filterTitle += " (" + nbOfRestrictions + ")";
		} 
		((GBTextView)mFilterItem.findViewById(R.id.title)).setText(filterTitle);
	}

}
