/*
 * Shows a header and a list of the recent searches stored for one section, styled from
 * caller-supplied UIParams or from that section's settings. initUI must run after inflation and
 * before any other call that touches the adapter. It binds the child views, builds the adapter
 * from RecentSearchManager, and registers this view as both the delete listener and the item-click
 * listener. Deletes are written to RecentSearchManager and then the list is reloaded; showing the
 * view reloads it too, so the container hides itself when no recent search is left. A picked
 * search is passed out as a plain string through OnRecentSearchSelectedListener.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.search.adapters.CommerceRecentSearchRecyclerAdapter;
import com.obvizo.v2.commerce.core.search.indicator.CommerceRecentSearchRecyclerIndicator;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.data.Settings;

public class CommerceRecentSearchContainerView extends RelativeLayout implements GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener,CommerceRecentSearchRecyclerAdapter.OnDeleteClickListener
{
	/**
	 * Each constructor inflates this layout with this view as its attached root, so the
	 * findViewById calls in initUI can find its children.
	 */
	private static final int LAYOUT_ID = R.layout.search_recent_container_layout;

	private GBRecyclerView mRecyclerView;
	private GBTextView mTitleView;
	private GBRelativeLayout mHeaderContainer;
	private View mBottomDivider;

	private CommerceRecentSearchRecyclerAdapter mRecyclerAdapter;
	/**
	 * Section key used for every settings lookup and for every RecentSearchManager read or
	 * removal; only initUI sets it.
	 */
	private String mSectionId;

	private OnRecentSearchSelectedListener onRecentSearchSelectedListener;

	public CommerceRecentSearchContainerView(Context context)
	{
		super(context);
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
	}

	public CommerceRecentSearchContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
	}

	public CommerceRecentSearchContainerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
	}

	public void initUI(String sectionId,UIParams params)
	{
		mSectionId = sectionId;
		// With no params, every value comes from the section's settings and backgroundGradient
		// stays null, so the flat-colour branch below is taken.
		if (params == null) {
			params = new UIParams();
			params.titleColor = Settings.getGbsettingsSectionsSubtitlefont(mSectionId).getColor();
			params.listBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
			params.listBackgroundColorOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
			params.separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
			params.searchCellUIParams = new CommerceRecentSearchCellView.SearchCellUIParams(mSectionId);
		}

		mRecyclerView = (GBRecyclerView) findViewById(R.id.cell_recyclerview);
		mTitleView = (GBTextView) findViewById(R.id.header_title);
		mHeaderContainer = (GBRelativeLayout) findViewById(R.id.header_container);
		mBottomDivider = findViewById(R.id.divider_bottom);

		mHeaderContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
		mTitleView.setText(Languages.getRecentSearchTitle());
		mTitleView.setTextColor(params.titleColor);

		// A gradient is used only if it is present and enabled; otherwise the list colour is
		// blended with its opacity through UiUtils.addOpacity.
		if (params.backgroundGradient != null && params.backgroundGradient.isEnabled()) {
			setBackground(params.backgroundGradient.generateDrawable());
		}
		else {
			setBackgroundColor(UiUtils.addOpacity(params.listBackgroundColor, params.listBackgroundColorOpacity));
		}

		// Passing this as the delete listener sends cell deletes to onDeletedClicked.
		mRecyclerAdapter = new CommerceRecentSearchRecyclerAdapter(getContext(), mSectionId, params.searchCellUIParams, this);
		mRecyclerView.setGBAdapter(mRecyclerAdapter);
		mRecyclerAdapter.addListData(RecentSearchManager.getInstance().getListRecentSearchs(mSectionId), true);
		// An empty history hides the whole container from the start.
		if (mRecyclerAdapter.getGBItemsCount() == 0) {
			super.setVisibility(GONE);
		}
		mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);
		mBottomDivider.setBackgroundColor(params.separatorColor);

		// A clickable view consumes taps, so touches on empty space do not fall through to views
		// behind the container.
		setClickable(true);

	}

	@Override
	public void onDeletedClicked(View v, String keyword)
	{
		// Removal happens before the reload, so the list shows what RecentSearchManager now holds;
		// deleting the last keyword leaves a count of 0 and hides the view.
		RecentSearchManager.getInstance().removeSearch(mSectionId, keyword);
		mRecyclerAdapter.addListData(RecentSearchManager.getInstance().getListRecentSearchs(mSectionId), true);
		if (mRecyclerAdapter.getGBItemsCount() == 0) {
			super.setVisibility(GONE);
		}
	}

	@Override
	public void onItemClick(View view, GBRecyclerViewIndicator indicator, final int position)
	{
		// Only recent-search indicators are forwarded, and their data is cast to String; other
		// indicator types, or a missing listener, are ignored.
		if (onRecentSearchSelectedListener != null && indicator instanceof CommerceRecentSearchRecyclerIndicator) {
			onRecentSearchSelectedListener.onRecentSearchClick((String)indicator.getObjectData());
		}
	}

	public void setOnRecentSearchSelectedListener(OnRecentSearchSelectedListener onRecentSearchSelectedListener)
	{
		this.onRecentSearchSelectedListener = onRecentSearchSelectedListener;
	}

	@Override
	public void setVisibility(int visibility)
	{
		// Every request to show reloads the list; with 0 items the method returns without changing
		// visibility, so a hidden empty container stays hidden. Other visibility values go
		// straight to the superclass.
		if (visibility == View.VISIBLE) {
			mRecyclerAdapter.addListData(RecentSearchManager.getInstance().getListRecentSearchs(mSectionId), true);
			if (mRecyclerAdapter.getGBItemsCount() <= 0) {
				return;
			}
		}

		super.setVisibility(visibility);
	}

	public interface OnRecentSearchSelectedListener
	{
		void onRecentSearchClick(String searchedString);
	}

	/**
	 * Holder of styling values for initUI; the colours are ints passed directly to Android
	 * setters, and searchCellUIParams goes to the adapter for its cells.
	 */
	public static class UIParams
	{
		public int titleColor;
		public int listBackgroundColor;
		public float listBackgroundColorOpacity;
		public GBSettingsGradient backgroundGradient;
		public int separatorColor;
		public CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;
	}
}
