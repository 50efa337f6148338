/*
 * Builds the item list for a full-height slideshow banner widget. buildGBWidgetItems reads the
 * widget's navigation elements from WidgetsSettings and turns each one into a list-navigation
 * slide whose click opens that element's link. It then wraps all the slides in a single paging
 * banner item. The rebuild clears mWidgetItems first and ends with notifyDataRefreshed. The
 * overridden hooks ask the base navigation loader for a header without a top border.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.loaders;

import android.content.Context;
import android.view.View;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetBannerItem;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetLoaderNavigation;
import com.obvizo.v2.core.widgets.WidgetUtils;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoaderCommerceBannerNavigationBigSlideshow extends WidgetLoaderNavigation {

    public WidgetLoaderCommerceBannerNavigationBigSlideshow(Context context, String widgetId, WidgetLoader.WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    protected boolean allowHeader() {
        return true;
    }

    @Override
    protected boolean applyTopBorderToHeader() {
        return false;
    }

    @Override
    public void buildGBWidgetItems(){
        List<GBLinkNavigationElement> whichEventsList = WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId);

        // Clearing before the rebuild stops repeated calls from stacking old slides on top of the
        // new ones.
        mWidgetItems.clear();
        mHeaderOnlyVerticalMargins = true;

        List<GBWidgetListNavigation> listImages = new ArrayList<>();

        for (int i = 0; i < whichEventsList.size(); i++) {

            // Held in a final local so that each anonymous click listener captures its own element
            // rather than the loop index.
            final GBLinkNavigationElement gbLinkNavigation = whichEventsList.get(i);

            listImages.add(new GBWidgetListNavigation.Builder(mWidgetId, 94)
                    .setGBLinkNavigation(gbLinkNavigation)
                    .setSpanWidth(1)
                    .setParentWidgetSectionId(mParentSectionWidgetId)
                    .setShowBorderBottom(i == whichEventsList.size() - 1)
                    .setShowBorderTop(i == 0)
                    .setId(String.valueOf(i))
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GBLinkNavigationController.openLinkNavigation(mContext, gbLinkNavigation.getLink(), false);
                        }
                    })
                    .build());
        }

        // With no configured elements no banner is added and mWidgetItems stays empty, yet
        // notifyDataRefreshed still runs below.
        if(!listImages.isEmpty()) {
            mWidgetItems.add(new GBWidgetBannerItem.Builder(mWidgetId, GBWidgetItem.TYPE_BANNER)
                    .setWidgetItemsList(listImages)
                    .setDisplayPagerIndicator(true)
                    .setOnlyVerticalMargin(false)
                    .setSwipeHorizontalEffect(GBRecyclerView.SwipeHorizontalEffect.PAGER_EFFECT)
                    .setWidgetHeight(WidgetUtils.getHeightForFullScreenWidget(mContext, !isUnderNavbarEnabled(0), mParentSectionWidgetId))
                    .setId(mWidgetId + "_BANNER")
                    .setParentWidgetSectionId(WidgetsSettings.getGbsettingsWidgetsSectionid(mWidgetId))
                    .setShoulApplyMarginTop(!allowHeader() || !WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId))
                    .setShoulApplyMarginBottom(true)
                    .setShouldApplyBottomCorners(true)
                    .setShouldApplyTopCorners(true)
                    .setShouldApplyLeftCorners(true)
                    .setShouldApplyRightCorners(true)
                    .setAutoScrollAuthorized(true)
                    .setShouldBeginUnderNavbar(isUnderNavbarEnabled(0))
                    .build());
        }

        notifyDataRefreshed();
    }
}
