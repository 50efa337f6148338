/*
 * Binds one legal link item to a recycler row. The indicator wraps a GBWidgetListNavigation item.
 * getUIParameters builds the row style from the settings of the item's widget id, and getViewCell
 * creates a WCommerceLegalCell. initCell applies that style to the cell, and refreshCell fills in
 * the title, margins, borders, separator and corners on each bind. The BaseUIParameters overloads
 * cast and forward, so the parameters passed in must be the kind getUIParameters returns.
 */
package com.obvizo.v2.commerce.core.widgets.legal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

public class GBWidgetCommerceLegalIndicator extends WidgetBaseIndicator  {


	public GBWidgetCommerceLegalIndicator(final GBWidgetItem objectData) {
		super(objectData);
	}

	/**
	 * Narrows the stored item by a cast, so the item given to the constructor must be a
	 * GBWidgetListNavigation, as WidgetLoaderCommerceLegal builds it; any other item type throws
	 * ClassCastException here.
	 */
	@Override
	public GBWidgetListNavigation getObjectData() {
		return (GBWidgetListNavigation) super.getObjectData();
	}

	@Override
	public WCommerceLegalCell.WCommerceLegalUIParameters getUIParameters(final String pGbJsonSettings) {
		// A new parameter object is built on each call, with every value read from WidgetsSettings
		// for this item's widget id.
		return new WCommerceLegalCell.WCommerceLegalUIParameters().generateWidgetParameters(pGbJsonSettings, getObjectData().getWidgetId());
	}

	@Override
	public WCommerceLegalCell getViewCell(final Context context, final ViewGroup parent) {
		return new WCommerceLegalCell(context);
	}

	@Override
	public void initCell(final GBRecyclerViewHolder holder, final BaseUIParameters pUiParams) {
		initCell(holder, (CommonListCellBaseUIParameters) pUiParams);
	}

	public void initCell(final GBRecyclerViewHolder holder, final CommonListCellBaseUIParameters pUiParams) {
		// Assumes the holder's view was created by getViewCell, since the cast fails for any other
		// view type.
		final WCommerceLegalCell cell = (WCommerceLegalCell) holder.itemView;
		// The object must also be a WidgetCommonBaseUIParameters, which the
		// WCommerceLegalUIParameters from getUIParameters is.
		cell.initUI((WidgetCommonBaseUIParameters) pUiParams);
	}

	@Override
	public void refreshCell(final GBRecyclerViewHolder holder, final GBBaseRecyclerAdapter pAdapter, final BaseUIParameters pUiParams, int pPosition, int pNumItems) {
		refreshCell(holder, pAdapter, (CommonListCellBaseUIParameters) pUiParams, pPosition, pNumItems);
	}

	@Override
	public void refreshCell(final GBRecyclerViewHolder holder, final GBBaseRecyclerAdapter pAdapter, final CommonListCellBaseUIParameters pUiParams, int pPosition, int pNumItems) {
		// The base refresh runs first; the margin, border, text and corner settings below are
		// applied on top of it.
		super.refreshCell(holder, pAdapter, pUiParams, pPosition, pNumItems);
		final WCommerceLegalCell cell = (WCommerceLegalCell) holder.itemView;

		manageMargins(cell, pUiParams);
		manageBorders(cell, pUiParams);

		cell.getTextView().setText(getObjectData().getGbLinkNavigation().getTitle());
		//Manage separator visibility
		if (getObjectData().isLastItem()) {
			// Only the last row hides its separator, so no line is drawn under the block; GONE
			// also frees the separator's space, and the else branch restores it on recycled views.
			cell.getSeparator().setVisibility(View.GONE);
		} else {
			cell.getSeparator().setVisibility(View.VISIBLE);
		}
		manageWidgetCorners(cell, pUiParams);
	}
}
