/*
 * Binds an order's summary cell: status, creation date, shipping mode and delivery time, payment
 * method, and up to three action buttons. Each optional view is set visible or gone on every
 * refresh, so a reused cell carries over no state from another order. The buttons open the
 * tracking page, reorder the same items and then go to the bag section, or open the
 * offline-payment instructions. Any of these depends on the order's status, its URLs and the
 * buy-again flag in the UI parameters.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.app.Activity;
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
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailSummaryCell;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.lang.ref.WeakReference;

public class OrderDetailsSummaryIndicator extends GBRecyclerViewIndicator
{
	public OrderDetailsSummaryIndicator(GBOrder orderData)
	{
		super(orderData);
	}
	
	@Override
	public OrderUIParameters getUIParameters(String varietyIdentifier)
	{
		return new OrderUIParameters().generateParameters(varietyIdentifier);
	}

	@Override
	public OrderDetailSummaryCell getViewCell(Context context, ViewGroup parent)
	{
		return new OrderDetailSummaryCell(parent.getContext());
	}

	@Override
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, BaseUIParameters gbUIParametersClass)
	{
		// The cast makes Java pick the typed overload rather than call this method again.
		initCell(gbRecyclerViewHolder, (OrderUIParameters) gbUIParametersClass);
	}
	
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, OrderUIParameters gbUIParameters)
	{
		OrderDetailSummaryCell cell = (OrderDetailSummaryCell) gbRecyclerViewHolder.getView();
		cell.initUI(gbUIParameters);
	}
	
	@Override
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, BaseUIParameters gbUIParametersClass, int itemPosition, int reloadType)
	{
		refreshCell(gbRecyclerViewHolder, listAdapter, (OrderUIParameters) gbUIParametersClass, itemPosition, reloadType);
	}
	
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, OrderUIParameters gbUIParameters, int itemPosition, int reloadType)
	{
		final OrderDetailSummaryCell cell = (OrderDetailSummaryCell) gbRecyclerViewHolder.getView();
		
		// The status text depends on both the status type and the shipping type.
		cell.getStatusView().setText(CommerceUtils.getStatus(((GBOrder) getObjectData()).getStatusType(), ((GBOrder) getObjectData()).getShippingType()));
		
		// The creation date uses the date format from the commerce settings held by
		// CommerceRepository, not a fixed pattern.
		String date = Utils.getFormattedDate(new CommonConstants.CommonFormater(CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceDateTimeFormat.getDateFormat()), ((GBOrder) getObjectData()).getCreatedAt());
		cell.getDateView().setText(Languages.getCommerceOrdersDate() + " : " + date);
		cell.getDeliveryModeView().setText(Languages.getCommerceOrderShippingMode() + " : " + ((GBOrder) getObjectData()).getShippingMethodName());
		
		String deliverySentence = ((GBOrder) getObjectData()).shippingMethod.getShippingDeliveryTimeSentence();
		// An empty delivery-time sentence hides its row instead of showing a label with no value.
		if (!deliverySentence.isEmpty())
		{
			cell.getDeliveryTimeView().setVisibility(View.VISIBLE);
			cell.getDeliveryTimeView().setText(Languages.getCommerceOrderDeliverySlots() + " : " + deliverySentence);
		}
		else
			cell.getDeliveryTimeView().setVisibility(View.GONE);
		
		cell.getPaymentMethodView().setText(Languages.getCommerceOrderPaymentType() + " : " + ((GBOrder) getObjectData()).getTransactionOrderInfo().getPaymentMethodAsString());
		
		// Tracking is offered only for fulfilled orders whose tracking URL passes
		// Utils.isStringNonNull.
		if (((GBOrder) getObjectData()).getStatusType() == GBOrder.GBOrderStatusType.FULFILLED && Utils.isStringNonNull(((GBOrder) getObjectData()).getTrackingUrl()))
		{
			cell.getTrackOrderButtonView().setVisibility(View.VISIBLE);
			cell.getTrackOrderButtonView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = ((GBOrder) getObjectData()).getTrackingUrl();
					
					// The internal browser needs an Activity, held only weakly; any other context
					// falls back to a plain view action on the same URL.
					if (v.getContext() instanceof Activity)
						IntentUtils.openInternalBrowser(null, url, new WeakReference<Activity>((Activity) v.getContext()));
					else
						IntentUtils.doActionView(v.getContext(), url);
				}
			});
		}
		else
			cell.getTrackOrderButtonView().setVisibility(View.GONE);
		
		// Buy-again is driven by the UI parameters, not by any field of the order.
		if (gbUIParameters.mBuyAgainButtonEnabled)
		{
			cell.getBuyAgainButtonView().setVisibility(View.VISIBLE);
			cell.getBuyAgainButtonView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The progress dialog stays up until the repeat-order request answers.
					cell.getProgressDialog().show();
					// Reorders by the order id. Whatever the response holds, the dialog is
					// dismissed on the UI thread, and the section set up for the commerce bag
					// module is opened.
					BagAPIManager.repeatOrder(((GBOrder) getObjectData()).id, new CommerceAPIManagerListener()
					{
						@Override
						public void onRequestResponse(CommerceAPIResponse gbAPIResponse)
						{
							((Activity) cell.getContext()).runOnUiThread(new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									cell.getProgressDialog().dismiss();
								}
							}));
							GBLinkNavigationController.openSectionNavigation(cell.getContext(), Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG));
						}
					});
				}
			});
		}
		else
			cell.getBuyAgainButtonView().setVisibility(View.GONE);
		
		// Instructions are offered only for orders in the offline-payment status. On click, they
		// open the URL from the order's offline-payment info, through the same Activity check as
		// tracking.
		if (((GBOrder) getObjectData()).getStatusType() == GBOrder.GBOrderStatusType.OFFLINEPAYMENT)
		{
			cell.getInstructionsView().setVisibility(View.VISIBLE);
			cell.getInstructionsView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String url = ((GBOrder) getObjectData()).getMercadoPagoOrderInfos().getUrl();
					
					if (v.getContext() instanceof Activity)
						IntentUtils.openInternalBrowser(null, url, new WeakReference<Activity>((Activity) v.getContext()));
					else
						IntentUtils.doActionView(v.getContext(), url);
				}
			});
		}
		else
			cell.getInstructionsView().setVisibility(View.GONE);
		
		((OrderDetailSummaryCell) gbRecyclerViewHolder.getView()).showDivider(!((GBOrder) getObjectData()).hasReceipt);
	}
}
