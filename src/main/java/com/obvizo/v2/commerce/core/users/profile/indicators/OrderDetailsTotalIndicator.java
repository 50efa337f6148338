/*
 * Binds an order's totals cell, giving the whole GBOrder to the cell's setPrice and leaving all
 * amount formatting to that cell.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailTotalCell;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

public class OrderDetailsTotalIndicator extends GBRecyclerViewIndicator
{
	public OrderDetailsTotalIndicator(GBOrder orderData)
	{
		super(orderData);
	}
	
	@Override
	public OrderUIParameters getUIParameters(String varietyIdentifier)
	{
		return new OrderUIParameters().generateParameters(varietyIdentifier);
	}

	@Override
	public OrderDetailTotalCell getViewCell(Context context, ViewGroup parent)
	{
		// The context argument is ignored; the parent's context builds the cell.
		return new OrderDetailTotalCell(parent.getContext());
	}

	@Override
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, BaseUIParameters gbUIParametersClass)
	{
		// The cast makes Java pick the typed overload rather than call this method again; other
		// parameter types throw ClassCastException.
		initCell(gbRecyclerViewHolder, (OrderUIParameters) gbUIParametersClass);
	}
	
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, OrderUIParameters gbUIParameters)
	{
		OrderDetailTotalCell cell = (OrderDetailTotalCell) gbRecyclerViewHolder.getView();
		cell.initUI(gbUIParameters);
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, BaseUIParameters gbUIParametersClass, int itemPosition, int reloadType)
	{
		refreshCell(gbRecyclerViewHolder, listAdapter, (OrderUIParameters) gbUIParametersClass, itemPosition, reloadType);
	}
	
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, OrderUIParameters gbUIParameters, int itemPosition, int reloadType)
	{
		OrderDetailTotalCell cell = (OrderDetailTotalCell) gbRecyclerViewHolder.getView();
		// This refresh sets no other view state; the cell alone decides what the order's amounts
		// show.
		cell.setPrice(((GBOrder)getObjectData()));
	}
}
