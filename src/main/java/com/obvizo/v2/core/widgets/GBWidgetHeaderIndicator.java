/*
 * Renders a widget's header cell: one padded text line showing the widget's title. initCell
 * applies the cell's base UI parameters and, when one is given, the title font. refreshCell then
 * sets the text from the widget settings and applies the margins, borders and corners shared by
 * widget cells.
 */
package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.Settings;

/** Draws a widget's header: its title ("title" of the widget settings). */
public class GBWidgetHeaderIndicator extends WidgetBaseIndicator {

    /** The header cell: one title line. */
    public static class HeaderCell extends WidgetCommonCell {

        private GBTextView mTitle;

        public HeaderCell(Context context) {
            super(context);
            mTitle = new GBTextView(context);
            // 12 dp of padding on each side of the title, turned into pixels for this screen's
            // density.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            mTitle.setPadding(padding, padding, padding, padding);
            mContent.addView(mTitle);
        }

        /**
         * There is nothing to look up, since the title view is made in the constructor.
         */
        @Override
        protected void findViews() {
        }

        public GBTextView getTitle() {
            return mTitle;
        }
    }

    public GBWidgetHeaderIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        return new WidgetCommonBaseUIParameters().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new HeaderCell(context);
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters params) {
        HeaderCell cell = (HeaderCell) holder.itemView;
        WidgetCommonBaseUIParameters uiParams = (WidgetCommonBaseUIParameters) params;
        cell.initUI(uiParams);
        // Without a title font, the text keeps the font GBTextView starts with.
        if (uiParams.mTitleFont != null) {
            cell.getTitle().setGBSettingsFont(uiParams.mTitleFont);
        }
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters params,
                            int position, int column) {
        super.refreshCell(holder, adapter, params, position, column);
        HeaderCell cell = (HeaderCell) holder.itemView;
        // A widget whose settings have no title shows an empty line rather than failing.
        cell.getTitle().setText(Settings.getString(WidgetsSettings.getGbsettingsWidgets(widgetItem.getWidgetId()), "title", ""));
        manageMargins(cell, params);
        manageBorders(cell, params);
        manageWidgetCorners(cell, params);
    }
}
