/*
 * Binds one ordered product variant into an order-detail item cell: title, options, line price,
 * quantity and thumbnail. After binding, it checks the laid-out positions before the next draw and
 * moves the quantity label if it would collide with the sale price. The cell stored in
 * mObservedView links refreshCell to onPreDraw, so a pre-draw pass must follow a refresh. mIsRtl
 * is stored there too, and it sets which edges are compared.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters;
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailItemCell;
import com.obvizo.v2.core.data.commerce.models.GBMediaOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder;
import com.obvizo.v2.core.data.content.DataManager;

import java.util.Map;

public class OrderDetailsItemIndicator extends GBRecyclerViewIndicator implements ViewTreeObserver.OnPreDrawListener
{
	/**
	 * Holds the cell bound last; the layout helpers below all act on it.
	 */
	public OrderDetailItemCell mObservedView;
	private boolean mIsRtl;

	public OrderDetailsItemIndicator(GBVariantOrder orderData)
	{
		super(orderData);
	}

	@Override
	public OrderUIParameters getUIParameters(String varietyIdentifier)
	{
		return new OrderUIParameters().generateParameters(varietyIdentifier);
	}

	@Override
	public OrderDetailItemCell getViewCell(Context context, ViewGroup parent)
	{
		return new OrderDetailItemCell(parent.getContext());
	}

	@Override
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, BaseUIParameters gbUIParametersClass)
	{
		// The cast makes Java pick the typed overload rather than call this method again.
		initCell(gbRecyclerViewHolder, (OrderUIParameters) gbUIParametersClass);
	}
	
	public void initCell(GBRecyclerViewHolder gbRecyclerViewHolder, OrderUIParameters gbUIParameters)
	{
		OrderDetailItemCell cell = (OrderDetailItemCell) gbRecyclerViewHolder.getView();
		cell.initUI(gbUIParameters);
	}

	@Override
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, BaseUIParameters gbUIParametersClass, int itemPosition, int reloadType)
	{
		refreshCell(gbRecyclerViewHolder, listAdapter, (OrderUIParameters) gbUIParametersClass, itemPosition, reloadType);
	}
	
	public void refreshCell(GBRecyclerViewHolder gbRecyclerViewHolder, GBBaseRecyclerAdapter listAdapter, OrderUIParameters gbUIParameters, int itemPosition, int reloadType)
	{
		mIsRtl = gbUIParameters.mIsRtl;
		OrderDetailItemCell cell = (OrderDetailItemCell) gbRecyclerViewHolder.getView();

		cell.getTitle().setText(((GBVariantOrder) getObjectData()).getProduct().title);
		final Map<String, String> nameToValueOptionMap = ((GBVariantOrder) getObjectData()).nameToValueOptionMap;
		
		// A null or empty option map clears the line, so a reused cell keeps no old text.
		if (nameToValueOptionMap == null || nameToValueOptionMap.isEmpty())
			cell.getInfos().setText("");
		else
		{
			// Options are joined in the map's own iteration order. For example {Size=M, Color=Red}
			// gives "Size: M | Color: Red".
			StringBuilder stringBuilder = new StringBuilder();
			boolean isFirst = true;
			for (Map.Entry<String, String> entry : nameToValueOptionMap.entrySet())
			{
				if (!isFirst)
					stringBuilder.append(" | ");
				stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue());
				isFirst = false;
			}
			cell.getInfos().setText(stringBuilder);
		}
		
		// Both amounts are per-unit values multiplied by the quantity. A price of 12.5 and a
		// compareAt of 15 with a quantity of 3 pass 37.5 and 45.
		cell.setPrice(((GBVariantOrder) getObjectData()).price * ((GBVariantOrder) getObjectData()).quantity,
				((GBVariantOrder) getObjectData()).compareAt * ((GBVariantOrder) getObjectData()).quantity);
		
		// A single unit shows just "x1". Otherwise the unit price is appended, so 3 units at 12.5
		// show "x3(" plus the formatted 12.5 and ")".
		if (((GBVariantOrder) getObjectData()).quantity == 1)
			cell.getQuantity().setText("x" + ((GBVariantOrder) getObjectData()).quantity);
		else
			cell.getQuantity().setText("x" + ((GBVariantOrder) getObjectData()).quantity + "(" + CommerceUtils.getFormattedPrice(((GBVariantOrder) getObjectData()).price) + ")");
		
		GBMediaOrder media = ((GBVariantOrder) getObjectData()).media;
		// With no media the whole image container is hidden instead of showing a blank image.
		if (media != null)
		{
			cell.getOrderImageContainer().setVisibility(View.VISIBLE);
			String mediaURL = media.getMediaUrl(gbUIParameters.mThumbFormat, CommonConstants.ImageSize.HALFSCREEN_WIDTH);
			DataManager.instance().loadItemFocalImage(mediaURL, cell.getOrderImage(), gbUIParameters.mDefaultBitmap);
		}
		else
			cell.getOrderImageContainer().setVisibility(View.GONE);
		
		cell.showDivider(true);

		mObservedView = cell;
		// Registers this indicator to run once before the next draw, when the cell has real bounds
		// to measure.
		cell.getViewTreeObserver().addOnPreDrawListener(this);
	}
	
	/**
	 * In left-to-right layout, overlap means the quantity's right edge passes the sale price's
	 * left edge. In right-to-left layout, the mirrored edges are compared.
	 */
	private boolean isQuantityViewTooLong()
	{
		if (mIsRtl)
		{
			if (mObservedView.getQuantity().getLeft() < mObservedView.getSalePrice().getRight())
				return true;
		}
		else
		{
			if (mObservedView.getQuantity().getRight() > mObservedView.getSalePrice().getLeft())
				return true;
		}
		
		return false;
	}
	
	private boolean isQuantityViewAlignedToParentBottom()
	{
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mObservedView.getQuantity().getLayoutParams();
		return layoutParams.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID;
	}
	
	private void putQuantityViewAbovePriceView()
	{
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mObservedView.getQuantity().getLayoutParams();
		// -1 is ConstraintLayout's unset value; it drops the bottom-to-parent anchor so the
		// bottom-to-top anchor can take effect.
		layoutParams.bottomToBottom = -1;
		// The quantity is stacked above the strike price when that price is visible, else above
		// the sale price.
		layoutParams.bottomToTop = (mObservedView.getStrikePrice().getVisibility() == View.VISIBLE) ? mObservedView.getStrikePrice().getId() : mObservedView.getSalePrice().getId();
		mObservedView.getQuantity().setLayoutParams(layoutParams);
	}
	
	private void alignQuantityViewToBottom()
	{
		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mObservedView.getQuantity().getLayoutParams();
		layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
		layoutParams.bottomToTop = -1;
		mObservedView.getQuantity().setLayoutParams(layoutParams);
	}

	@Override
	public boolean onPreDraw()
	{
		// The listener is removed first, so each refresh triggers at most one check.
		mObservedView.getViewTreeObserver().removeOnPreDrawListener(this);
		
		boolean isTooLong = isQuantityViewTooLong();
		boolean isBottomHooked = isQuantityViewAlignedToParentBottom();
		
		// Overlapping while anchored to the bottom moves the label up. Fitting while not anchored
		// to the bottom brings it back down, which matters when a reused cell binds a shorter
		// quantity.
		if (isTooLong && isBottomHooked)
		{
			putQuantityViewAbovePriceView();
		}
		else if (!(isTooLong || isBottomHooked))
		{
			alignQuantityViewToBottom();
		}
		else
			return true;
		
		mObservedView.requestLayout();
		// Returning false cancels this frame; requestLayout makes the new constraints apply on the
		// next pass.
		return false;
	}
}
