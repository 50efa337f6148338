/*
 * Turns a widget's configured list of legal links into one GBWidgetListNavigation item per link.
 * selfInit reads the item count into mNbItems. buildGBWidgetItems rebuilds mWidgetItems from the
 * WidgetsSettings elements and flags the first and last positions so the rows draw as one bordered
 * block with rounded corners. It then calls notifyDataRefreshed. A click on an item opens that
 * item's link through GBLinkNavigationController.
 */
package com.obvizo.v2.commerce.core.widgets.legal;

import android.content.Context;
import android.view.View;

import com.obvizo.v2.core.data.links.GBLinkNavigationController;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.navigation.data.GBWidgetListNavigation;

import java.util.List;

public class WidgetLoaderCommerceLegal extends WidgetLoader {

	public WidgetLoaderCommerceLegal(final Context pContext, final String pWidgetId, final WidgetLoaderListener pListener) {
		super(pContext, pWidgetId, pListener);
	}

	@Override
	protected boolean applyTopBorderToHeader() {
		return true;
	}

	@Override
	public void selfInit() {
		mNbItems = WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId);
	}

	@Override
	public void buildGBWidgetItems() {
		final List<GBLinkNavigationElement> elementList = WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId);

		// Clearing first makes each rebuild replace the list instead of appending to it; an empty
		// element list leaves no items but still triggers the notification.
		mWidgetItems.clear();

		//Generate 1 GBWidgetListNavigation per item
		for (int i = 0; i < elementList.size(); i++) {

			final GBLinkNavigationElement element = elementList.get(i);

			// The flags depend on position. With three elements, i=0 gets the top margin, border
			// and corners; i=2 is the last item and gets the bottom ones; i=1 gets only the left
			// and right corners. A single element is both first and last, so it gets all of them.
			GBWidgetItem.Builder builder = new GBWidgetListNavigation.Builder(mWidgetId, 77)
                    .setGBLinkNavigation(element)
					.setParentWidgetSectionId(mParentSectionWidgetId)
					.setIsLastItem(i == elementList.size()-1)
					.setShoulApplyMarginTop(i == 0)
					.setShoulApplyMarginBottom((i == elementList.size()-1))
					.setShowBorderTop(i == 0)
					.setShowBorderBottom(i == elementList.size()-1)
					.setShouldApplyLeftCorners(true)
					.setShouldApplyRightCorners(true)
					.setShouldApplyTopCorners(i == 0)
					.setShouldApplyBottomCorners(i == elementList.size() - 1)
                    .setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each iteration's final element is captured, so each listener opens
                            // the link of its own element.
                            GBLinkNavigationController.openLinkNavigation(mContext,element.getLink(),false);
                        }
                    });

			mWidgetItems.add(
					builder
							.build()
			);

		}
		// Called once after the loop, so listeners see the complete list.
		notifyDataRefreshed();

	}
}
