/*
 * Fills the order-detail address cell with the order's shipping and billing addresses and a button
 * that opens its invoice or receipt. The framework builds the cell through getViewCell, sets it up
 * once through initCell, then binds it through refreshCell. Each of those calls hands an
 * OrderUIParameters built by getUIParameters. refreshCell reads everything from the GBOrder held
 * as the object data, so the cell shows whatever that order holds at bind time.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailAddressCell;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.AddressFormatter;

import java.lang.ref.WeakReference;

public class OrderDetailsAddressIndicator extends GBRecyclerViewIndicator
{
	public OrderDetailsAddressIndicator(GBOrder orderData)
	{
		super(orderData);
	}
	
	@Override
	public OrderUIParameters getUIParameters(String varietyIdentifier)
	{
		return new OrderUIParameters().generateParameters(varietyIdentifier);
	}

	@Override
	public OrderDetailAddressCell getViewCell(Context context, ViewGroup parent)
	{
		// The context argument is ignored; the cell is built from the parent's context instead.
		return new OrderDetailAddressCell(parent.getContext());
	}

	@Override
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, BaseUIParameters gbUIParametersClass)
	{
		// The cast makes Java pick the OrderUIParameters overload rather than call this method
		// again; any other parameters type throws ClassCastException.
		initCell(gbRecyclerViewHolder, (OrderUIParameters) gbUIParametersClass);
	}
	
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, OrderUIParameters gbUIParameters)
	{
		OrderDetailAddressCell cell = (OrderDetailAddressCell) gbRecyclerViewHolder.getView();
		cell.initUI(gbUIParameters);
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, BaseUIParameters gbUIParametersClass, int itemPosition, int reloadType)
	{
		refreshCell(gbRecyclerViewHolder, listAdapter, (OrderUIParameters) gbUIParametersClass, itemPosition, reloadType);
	}
	
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, OrderUIParameters gbUIParameters, int itemPosition, int reloadType)
	{
		final OrderDetailAddressCell cell = (OrderDetailAddressCell) gbRecyclerViewHolder.getView();
		
		// With no receipt, both labelled address blocks are shown, each holding the address as
		// built by AddressFormatter.
		if (!((GBOrder)getObjectData()).hasReceipt)
		{
			cell.getDeliveryAddressContainer().setVisibility(View.VISIBLE);
			cell.getDeliveryAdressLabelView().setText(Languages.getCommerceOrderShippinggAdress());
			cell.getDeliveryAdressValueView().setText(AddressFormatter.getFormattedAddress(((GBOrder) getObjectData()).getShippingAddress()));
			
			cell.getBillAddressContainer().setVisibility(View.VISIBLE);
			cell.getBillAdressLabelView().setText(Languages.getCommerceOrderBillingAdress());
			cell.getBillAdressValueView().setText(AddressFormatter.getFormattedAddress(((GBOrder) getObjectData()).getBillingAddress()));
		}
		else
		{
			// With a receipt, both address blocks are hidden, and the bill button's top margin is
			// zeroed so that no gap is left above it.
			cell.getDeliveryAddressContainer().setVisibility(View.GONE);
			cell.getBillAddressContainer().setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams)cell.getSeeBillButton().getLayoutParams()).topMargin = 0;
		}
		
		// The button appears only when the invoice URL passes Utils.isStringNonNull. Its label
		// says receipt or bill according to the same hasReceipt flag used above.
		if (Utils.isStringNonNull(((GBOrder) getObjectData()).getInvoiceUrl()))
		{
			cell.getSeeBillButton().setText(((GBOrder) getObjectData()).hasReceipt ? Languages.getCommerceOrdersReceipt() : Languages.getCommerceOrdersBill());
			cell.getSeeBillButton().setVisibility(View.VISIBLE);
			cell.getSeeBillButton().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Uri.encode percent-encodes the invoice URL, so its own '?', '&' and '/' stay
					// inside the single url query parameter of the viewer address.
					String url = "https://docs.google.com/viewer?url=" + Uri.encode(((GBOrder) getObjectData()).getInvoiceUrl());
					
					// The internal browser needs an Activity, held only weakly here. Any other
					// context falls back to a view action on the raw invoice URL, not on the
					// viewer URL.
					if (v.getContext() instanceof Activity)
						IntentUtils.openInternalBrowser(null, url, new WeakReference<Activity>((Activity) v.getContext()));
					else
						IntentUtils.doActionView(v.getContext(), ((GBOrder) getObjectData()).getInvoiceUrl());
				}
			});
		}
		else
			cell.getSeeBillButton().setVisibility(View.GONE);
		
		((OrderDetailAddressCell) gbRecyclerViewHolder.getView()).showDivider(true);
	}
}
