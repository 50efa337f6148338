/*
 * Connects the commerce search widget item to the recycler list: it creates the search cell,
 * builds its parameters from the widget settings and binds them. On each refresh it wires the
 * field so that tapping the search icon or the keyboard's search action opens the commerce search
 * screen with the typed keyword and the cell's section id. getUIParameters must supply the
 * parameters handed to initCell, because initCell casts them to CommerceSearchCellUIparams.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

import kotlin.Unit;

public class GBWidgetCommerceSearchClassicIndicator extends WidgetBaseIndicator {

    private String KEYWORD                  = "keyword";
    private String SECTION_ID               = "sectionId";
    private String SUBSECTION_ID            = "sectionId";
    private String IS_OPEN_WITH_KEYWORD     = "isOpenWithKeyBoard";

    public GBWidgetCommerceSearchClassicIndicator(GBWidgetItem item) {
        super(item);
    }

    /**
     * Does nothing for a null context; the transition animations are applied only when the context
     * is an Activity.
     */
    private static void startActivityWithAnim(Context context, Intent  intent, int	inAnim, int	outAnim){
        if (context == null) return;
        context.startActivity(intent);
        if(context instanceof Activity)
            ((Activity)context).overridePendingTransition(inAnim, outAnim);
    }


    @Override
    public CommonListCellBaseUIParameters getUIParameters(String parentWidgetId) {
        return new GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams().generateWidgetParameters(parentWidgetId, widgetItem.getWidgetId());
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        WidgetCommonCell cell = new GBWidgetCommerceSearchClassicCell(context);
        // The content is set to wrap its height, so the cell grows to fit the search field.
        ViewGroup.LayoutParams layoutParams = cell.getContent().getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cell.getContent().setLayoutParams(layoutParams);
        return cell;
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters params) {
        initCell(holder,  (CommonListCellBaseUIParameters)params);
    }

    public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters params) {
        // Both casts rely on the holder coming from getViewCell and the parameters coming from
        // getUIParameters; anything else throws ClassCastException.
        GBWidgetCommerceSearchClassicCell cell = (GBWidgetCommerceSearchClassicCell) holder.itemView;
        cell.initUI(((GBWidgetCommerceSearchClassicCell.CommerceSearchCellUIparams)params));
    }

    public void openSearchSection(GBWidgetCommerceSearchClassicCell cell) {
        cell.getKeywordEditText().clearFocus();
        Intent intent = new Intent(cell.getContext(), CommerceSearchActivity.class);
        // The current text is sent as typed, including an empty string when nothing was entered.
        intent.putExtra(KEYWORD, cell.getKeywordEditText().getText().toString());
        intent.putExtra(SECTION_ID, cell.getSectionId());
        intent.putExtra(SUBSECTION_ID, cell.getSectionId());
        startActivityWithAnim(cell.getContext(), intent, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, BaseUIParameters params, int position, int row) {
        refreshCell(holder, adapter,  (CommonListCellBaseUIParameters)params, position, row);
    }

    @Override
    public void refreshCell(GBRecyclerViewHolder holder, GBBaseRecyclerAdapter adapter, CommonListCellBaseUIParameters params, int position, int row) {
        super.refreshCell(holder, adapter, params, position, row);

        final GBWidgetCommerceSearchClassicCell cell = (GBWidgetCommerceSearchClassicCell) holder.itemView;
        manageMargins(cell, params, 0, 1, false);
        manageBorders(cell, params);

        // The text watcher reacts only to edits, so this line restores the visibility from the
        // text already present when a cell is refreshed.
        cell.getKeywordEditText().getRightIndicator().setVisibility(cell.getKeywordEditText().getText().isEmpty() ?
                View.INVISIBLE : View.VISIBLE);

        // Both listeners are set again on every refresh, so they capture the cell currently bound
        // to this holder.
        cell.getKeywordEditText().getLeftIndicator().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchSection(cell);
            }
        });
        // The search input type's action callback is given as a Kotlin lambda, so it must return
        // Unit.INSTANCE.
        cell.getKeywordEditText().setInputType(GBTextField.InputType.SEARCH, () -> {
            openSearchSection(cell);
            return Unit.INSTANCE;
        });
    }

}
