/*
 * Shows a "more" button cell for a catalog widget, built as a WCatalogButton with its UI
 * parameters. Binding sets its borders and margins, shows or hides it from the more-button display
 * setting, and wires the click to open HomeRootActivity on the section id configured for this
 * widget, using lateral forward animations.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.indicators;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.widgets.catalog.views.WCatalogButton;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetCatalogButtonIndicator extends WidgetBaseIndicator {
    public GBWidgetCatalogButtonIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        // The parameters are generated again on each call from the section id and this widget's
        // id.
        return (new WCatalogButton.CatalogButtonUIparams()).generateWidgetParameters(sectionId, this.widgetItem.getWidgetId());
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WCatalogButton(context);
    }

    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters uiParams) {
        // uiParams must really be a CatalogButtonUIparams, since the typed overload casts it
        // again.
        this.initCell(holder, (CommonListCellBaseUIParameters) uiParams);
    }

    public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters uiParams) {
        WCatalogButton buttonCell = (WCatalogButton) holder.itemView;
        WCatalogButton.CatalogButtonUIparams buttonUIParams = (WCatalogButton.CatalogButtonUIparams) uiParams;
        buttonCell.initUI(buttonUIParams);
        // Only the fourth border flag is switched on.
        buttonCell.showBorders(false, false, false, true);
        buttonCell.getButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), HomeRootActivity.class);
                // The section id is read when the button is clicked, not when the cell is bound,
                // so it follows the settings at click time.
                intent.putExtra("sectionId", WidgetsSettings.getGbsettingsWidgetsSectionid(widgetItem.getWidgetId()));
                startActivityWithAnim(v.getContext(), intent, R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
            }
        });
        // The last flag is true unless the widget template is 11 or 4; for template 23 it is true.
        this.manageMargins(buttonCell, uiParams, 0, 1, WidgetsSettings.getGbsettingsWidgetsTemplate(this.widgetItem.getWidgetId()) != 11 && WidgetsSettings.getGbsettingsWidgetsTemplate(this.widgetItem.getWidgetId()) != 4);
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        buttonCell.setVisibility(buttonUIParams.moreButtonSettings.isDisplay() ? View.VISIBLE : View.GONE);
    }

    private static void startActivityWithAnim(Context context, Intent intent, int enterAnim, int exitAnim) {
        // With a null context nothing is started.
        if (context == null) {
            return;
        }

        context.startActivity(intent);
        // The custom transition is applied only when the context is an Activity; any other context
        // starts with the default transition.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
