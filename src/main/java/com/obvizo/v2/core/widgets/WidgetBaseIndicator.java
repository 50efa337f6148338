package com.obvizo.v2.core.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.core.widgets.common.views.WidgetUnderNavbarCommonCell;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the indicators drawing widget items: the item's width in the row, its tap, and the
 * helpers placing a cell in its widget (margins, borders, corners, thumbnail shape).
 */
public abstract class WidgetBaseIndicator extends GBRecyclerViewIndicator<View, GBWidgetItem, BaseUIParameters> {

    protected final GBWidgetItem widgetItem;

    public WidgetBaseIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
        this.widgetItem = widgetItem;
        setViewWidth(widgetItem.getSpanWidth());
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder<View> holder, GBBaseRecyclerAdapter adapter, BaseUIParameters params,
                            int position, int column) {
        refreshCell(holder, adapter, (CommonListCellBaseUIParameters) params, position, column);
    }

    /**
     * Fills the cell for its position: the item's tap, and its place under the navbar. Subclasses
     * call it first.
     */
    public void refreshCell(GBRecyclerViewHolder<View> holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters params,
                            int position, int column) {
        View.OnClickListener listener = widgetItem.getClickListener();
        holder.itemView.setOnClickListener(listener);
        holder.itemView.setClickable(listener != null);
        if (holder.itemView instanceof WidgetUnderNavbarCommonCell) {
            WidgetUnderNavbarCommonCell cell = (WidgetUnderNavbarCommonCell) holder.itemView;
            cell.setUnderNavbar(widgetItem.shouldBeginUnderNavbar());
            if (widgetItem.shouldBeginUnderNavbar()) {
                cell.initUnderNavbarMode();
            } else {
                cell.initStandardMode();
            }
        }
    }

    /** Widget margins: the side margins always, the top and bottom ones where the item asks. */
    protected void manageMargins(WidgetCommonCell cell, CommonListCellBaseUIParameters params) {
        setMargins(cell, params.mMarginLeft, params.mMarginRight, params);
    }

    /**
     * Widget margins for a cell in a row of nbColumns cells: the outer cells take the widget's
     * side margin on their outer side; with applyHorizontalMargins false the cell goes from edge
     * to edge.
     */
    protected void manageMargins(WidgetCommonCell cell, CommonListCellBaseUIParameters params, int column, int nbColumns,
                                 boolean applyHorizontalMargins) {
        int left = 0;
        int right = 0;
        if (applyHorizontalMargins) {
            int columnsInRow = widgetItem.getSpanWidth() >= 1f ? 1 : nbColumns;
            left = column == 0 ? params.mMarginLeft : 0;
            right = column == columnsInRow - 1 ? params.mMarginRight : 0;
        }
        setMargins(cell, left, right, params);
    }

    private void setMargins(WidgetCommonCell cell, int left, int right, CommonListCellBaseUIParameters params) {
        ViewGroup.LayoutParams layoutParams = cell.getWidgetContent().getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
            margins.setMarginStart(left);
            margins.setMarginEnd(right);
            margins.topMargin = widgetItem.shouldApplyMarginTop() ? params.mMarginTop : 0;
            margins.bottomMargin = widgetItem.shouldApplyMarginBottom() ? params.mMarginBottom : 0;
            cell.getWidgetContent().setLayoutParams(margins);
        }
    }

    /** Border lines where the item asks, sides included when the widget has side margins. */
    protected void manageBorders(WidgetCommonCell cell, CommonListCellBaseUIParameters params) {
        boolean sides = params.hasHorizontalMargins();
        cell.showBorders(sides, widgetItem.showBorderTop(), sides, widgetItem.showBorderBottom());
    }

    /** Border lines of a cell in a row of nbColumns cells: the sides only on the row's ends. */
    protected void manageBorders(WidgetCommonCell cell, CommonListCellBaseUIParameters params, int column, int nbColumns) {
        boolean sides = params.hasHorizontalMargins();
        cell.showBorders(sides && column == 0, widgetItem.showBorderTop(), sides && column == (widgetItem.getSpanWidth() >= 1f ? 1 : nbColumns) - 1, widgetItem.showBorderBottom());
    }

    /** Rounds the cell on the sides the item asks for. */
    protected void manageWidgetCorners(WidgetCommonCell cell, CommonListCellBaseUIParameters params) {
        cell.manageContentCorners(params.mBackgroundShape, widgetItem.shouldApplyTopCorners(), widgetItem.shouldApplyBottomCorners(),
                widgetItem.shouldApplyLeftCorners(), widgetItem.shouldApplyRightCorners());
    }

    /**
     * Thumbnail shape: with a cell background (or side margins), the thumbnail follows the cell's
     * shape on the corners it shares with it; otherwise it takes the thumbnail shape alone.
     */
    protected void manageThumbShapeWithUIRules(GBImageView imageView, CommonListCellBaseUIParameters params,
                                               SettingsConstants.ContentPosition contentPosition) {
        imageView.setGBSettingsShapeWithRules(params, contentPosition);
    }
}
