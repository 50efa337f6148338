/*
 * Binds one GBOrder to a ProfileCustomerOrdersListCell row in a recycler list. The overrides that
 * take BaseUIParameters cast them to OrderUIParameters and forward to the typed overloads.
 * initCell styles the cell. refreshCell fills in the price, order number, status, formatted
 * creation date and first-item thumbnail, then sets a click handler that opens the order detail
 * screen with the section id captured at construction.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.views.ProfileCustomerOrdersListCell;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBMediaOrder;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.content.DataManager;

public class ProfileCustomerOrdersIndicator extends GBRecyclerViewIndicator
{
	/**
	 * Kept only for the click handler's detail screen. getUIParameters uses its own sectionId
	 * argument instead.
	 */
	private String mSectionId;
	public ProfileCustomerOrdersIndicator(GBOrder objectData, String sectionId) {
		super(objectData);
		mSectionId = sectionId;
	}

	@Override
	public OrderUIParameters getUIParameters(String sectionId) {
		return (new OrderUIParameters()).generateParameters(sectionId);
	}

	@Override
	public ProfileCustomerOrdersListCell getViewCell(Context context, ViewGroup parent) {
		// Builds the cell from the parent's context, not from the context argument.
		return new ProfileCustomerOrdersListCell(parent.getContext());
	}

	public void initCell(GBRecyclerViewHolder holder, OrderUIParameters parameters) {
		((ProfileCustomerOrdersListCell) holder.getView()).initUI(parameters);
	}

	public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, OrderUIParameters parameters, int position, int currentCellViewType) {
		((ProfileCustomerOrdersListCell) holder.getView()).setPrice(((GBOrder) getObjectData()).getTotal());
		((ProfileCustomerOrdersListCell) holder.getView()).getNumber().setText("N°#" + ((GBOrder) getObjectData()).getOrderNumber());
		GBOrder.GBOrderStatusType order_status = ((GBOrder) getObjectData()).getStatusType();
        ((ProfileCustomerOrdersListCell) holder.getView()).getStatus().setText(CommerceUtils.getStatus(order_status, ((GBOrder) getObjectData()).getShippingType()));
        // Needs the commerce infos already loaded in the repository, because their date format is
        // read directly from getValue().
        String formatedDate = Utils.getFormattedDate(new CommonConstants.CommonFormater(CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceDateTimeFormat.getDateFormat()), ((GBOrder) getObjectData()).getCreatedAt());
        ((ProfileCustomerOrdersListCell) holder.getView()).getDate().setText(formatedDate);

		// Only the first item's media serves as the row thumbnail, so the order must have at least
		// one item.
		GBMediaOrder mediaOrder = ((GBOrder) getObjectData()).getItems().get(0).media;

		// With no media, the image is set to GONE, so it takes no space in the row.
		if(mediaOrder != null)
		{
			((ProfileCustomerOrdersListCell) holder.getView()).getOrderImage().setVisibility(View.VISIBLE);
			String thumbUrl = mediaOrder.getMediaUrl(parameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
			DataManager.instance().loadItemImage(thumbUrl, ((ProfileCustomerOrdersListCell) holder.getView()).getOrderImage(), parameters.mDefaultBitmap);
		}
		else
		{
			((ProfileCustomerOrdersListCell) holder.getView()).getOrderImage().setVisibility(View.GONE);
		}


		((ProfileCustomerOrdersListCell) holder.getView()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The order is read from getObjectData when the click happens, not when the cell
				// is bound.
				ProfileOrderDetailActivity.startActivity(view.getContext(), mSectionId, (GBOrder) getObjectData());
			}
		});

		((ProfileCustomerOrdersListCell) holder.getView()).showDivider(true);

	}
	
	@Override
	public void initCell(GBRecyclerViewHolder holder, BaseUIParameters parameters)
	{
		// Any parameters object that is not an OrderUIParameters makes this cast throw
		// ClassCastException.
		initCell(holder, (OrderUIParameters)parameters);
		
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters parameters, int position, int currentCellViewType)
	{
		// Same cast as in initCell; the typed overload does all the binding.
		refreshCell(holder, adapter, (OrderUIParameters)parameters,position, currentCellViewType);
		
	}
}
