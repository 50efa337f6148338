/*
 * Builds the single list item for a promo banner widget. It reads the widget's banner link and
 * action-button setting, wraps them in one promo navigation item with top and bottom margins and
 * all corners rounded, and then tells listeners that the data changed.
 */
package com.obvizo.v2.commerce.core.widgets.promo.loader;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.commerce.core.widgets.promo.GBWidgetPromoNavigation;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

public class WidgetLoaderPromo extends WidgetLoader {

    public WidgetLoaderPromo(Context aInflater, String widgetId, WidgetLoaderListener aListener) {
        super(aInflater, widgetId, aListener);
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return false;
    }

    @Override
    public void buildGBWidgetItems() {

        // Emptying the list first keeps repeated builds from stacking duplicate banners.
        mWidgetItems.clear();
        // This is read once per build and captured by the click listener, so a settings change
        // takes effect only after the next build.
        final boolean isButtonEnabled = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(mWidgetId);

        final GBLinkNavigationElement gbLinkNavigationElement = new GBLinkNavigationElement(WidgetsSettings.getGbsettingsWidgetsPromobanner(mWidgetId));

        mWidgetItems.add(new GBWidgetPromoNavigation.Builder(mWidgetId, 88)
                .setGBLinkNavigation(gbLinkNavigationElement)
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the banner body opens the link only when no action button is
                        // shown; with the button displayed, this listener does nothing.
                        if (!isButtonEnabled) {
                            GBLinkNavigationController.openLinkNavigation(mContext, gbLinkNavigationElement.getLink(), false);
                        }
                    }
                })
                .setShoulApplyMarginTop(true)
                .setShoulApplyMarginBottom(true)
                .setShouldApplyLeftCorners(true)
                .setShouldApplyRightCorners(true)
                .setShouldApplyBottomCorners(true)
                .setShouldApplyTopCorners(true)
                .build());
        notifyDataRefreshed();
    }

    @Override
    public void selfInit() {
        // Nothing to do
    }

}
