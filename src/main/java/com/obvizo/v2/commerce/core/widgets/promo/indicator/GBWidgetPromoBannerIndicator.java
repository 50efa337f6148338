/*
 * Binds a promotional banner widget item to a freshly created WPromoCell. getUIParameters builds
 * the promo parameters for the item's widget. initCell casts them back, styles the cell and sets
 * its margins and corners. It shows the title only when it is a valid string and shows the
 * background image when one is valid. When the action button is enabled, initCell wires it to the
 * widget's promo banner link.
 */
package com.obvizo.v2.commerce.core.widgets.promo.indicator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.recyclerindicator.GBRecyclerViewHolder;
import com.obvizo.v2.commerce.core.widgets.promo.views.WPromoCell;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class GBWidgetPromoBannerIndicator extends WidgetBaseIndicator {

    public GBWidgetPromoBannerIndicator(GBWidgetItem widgetItem) {
        super(widgetItem);
    }

    @Override
    public WidgetCommonBaseUIParameters getUIParameters(String sectionId) {
        return new WPromoCell.PromoCellUIparams().generateWidgetParameters(sectionId, widgetItem.getWidgetId());
    }

    @Override
    public void initCell(GBRecyclerViewHolder holder, BaseUIParameters uiParameters) {
        // Routes the generic call to the typed overload. The parameters must be the
        // PromoCellUIparams that getUIParameters produces, or the cast inside fails.
        initCell(holder, (CommonListCellBaseUIParameters) uiParameters);
    }

    public void initCell(GBRecyclerViewHolder holder, CommonListCellBaseUIParameters uiParams) {

        final WPromoCell.PromoCellUIparams invitationUIParams = (WPromoCell.PromoCellUIparams) uiParams;

        final WPromoCell cell = (WPromoCell) holder.itemView;

        cell.initUI(invitationUIParams);

        manageMargins(cell, uiParams, 0, 1, false);

        // Text View
        if (Utils.isStringValid(invitationUIParams.mTitle)) {
            cell.getTitleTextView().setVisibility(View.VISIBLE);
        } else {
            cell.getTitleTextView().setVisibility(View.GONE);
        }

        //Background Image
        final GBSettingsImage backgroundImage = invitationUIParams.backgroundImage;
        // When the image is null or invalid, nothing here touches the background view.
        if (backgroundImage != null && backgroundImage.isValid()) {
            cell.getViewBackgroundImage().setVisibility(View.VISIBLE);
            cell.getViewBackgroundImage().setGBSettingsImage(invitationUIParams.backgroundImage, true, invitationUIParams.heightBasedOnImage);
        }


        if (invitationUIParams.actionButtonDisplay) {
            cell.getViewButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is rebuilt from the current promo banner settings on every click,
                    // so it reflects the settings at click time rather than at bind time.
                    GBLinkNavigationElement link = new GBLinkNavigationElement(WidgetsSettings.getGbsettingsWidgetsPromobanner(widgetItem.getWidgetId()));
                    GBLinkNavigationController.openLinkNavigation(cell.getContext(), link.getLink(), false);
                }
            });
        }
        // Corners are applied last, after margins, visibility and the button listener are set.
        manageWidgetCorners(cell, uiParams);

    }

    @Override
    public boolean isViewAllowedReuse() {
        return false;
    }

    @Override
    public View getViewCell(Context context, ViewGroup parent) {
        return new WPromoCell(context);
    }

}
