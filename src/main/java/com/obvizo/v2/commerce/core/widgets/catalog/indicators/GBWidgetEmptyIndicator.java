/*
 * Fills a blank WCatalogEmpty cell that acts as a spacer or as a top or bottom separator, chosen
 * by the TypeView given at construction. All work happens in initCell, which applies the
 * parameters and margins, then adds one border and a fixed height only for the separator types.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogEmpty;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetEmptyIndicator extends WidgetBaseIndicator {

	/**
	 * Fixed at construction; a null value skips both the borders and the height change.
	 */
	private TypeView typeView;
	
	public static enum TypeView {
		SEPARATOR_BOTTOM,
		EMPTY,
		SEPARATOR_TOP
	}
	
	public GBWidgetEmptyIndicator(GBWidgetItem widgetItem, TypeView typeView) {
		super(widgetItem);
		this.typeView = typeView;
	}
	
	@Override
	public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
		return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
	}
	
	@Override
	public View getViewCell(Context context, ViewGroup parent) {
		return new WCatalogEmpty(context);
	}

	@Override
	public void initCell(GBRecyclerViewHolder holder, BaseUIParameters baseUiParams) {
		initCell(holder, (CommonListCellBaseUIParameters) baseUiParams);
	}
	
	public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters baseUiParams) {
		WCatalogEmpty cell = (WCatalogEmpty) holder.itemView;
		cell.initUI((WidgetCommonBaseUIParameters) baseUiParams);

		int emptyHeight = holder.getView().getResources().getDimensionPixelSize(R.dimen.commerce_list_grid_between_cells_space);
		// The margin flag is false only for widget templates 11 and 4, and the template is read
		// twice.
		manageMargins(cell, baseUiParams, 0, 1, WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getWidgetId()) != 11 &&
				WidgetsSettings.getGbsettingsWidgetsTemplate(widgetItem.getWidgetId()) != 4);

		// Each separator type turns on exactly one border flag, the fourth for SEPARATOR_BOTTOM
		// and the second for SEPARATOR_TOP.
		if(this.typeView == TypeView.SEPARATOR_BOTTOM) {
			manageBorders(cell, baseUiParams, 0, 1);
			cell.showBorders(false, false, false, true);
		}else if (this.typeView == TypeView.SEPARATOR_TOP){
			manageBorders(cell, baseUiParams, 0, 1);
			cell.showBorders(false, true, false, false);
		}else {
			if(this.typeView == TypeView.EMPTY) {
				cell.showBorders(false, false, false, false);
			}
			// only separators get their height resized
			return;
		}

		// The cast assumes the empty view sits in a RelativeLayout; its height becomes the
		// between-cells space in pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.getEmpty().getLayoutParams();
		params.height = emptyHeight;
		cell.getEmpty().setLayoutParams(params);
	}
}
