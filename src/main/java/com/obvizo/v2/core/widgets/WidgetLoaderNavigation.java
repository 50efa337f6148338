package com.obvizo.v2.core.widgets;

import android.content.Context;

/**
 * Loader of a widget made of the navigation elements of its settings: its items are built at
 * once from the settings, with no request.
 */
public abstract class WidgetLoaderNavigation extends WidgetLoader {

    protected boolean mHeaderOnlyVerticalMargins = false;

    public WidgetLoaderNavigation(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    @Override
    public void selfInit() {
        mNbItems = WidgetsSettings.getGbsettingsWidgetsElements(mWidgetId).size();
        mStandalone = true;
    }

    /** Whether the widget may show a header. */
    protected boolean allowHeader() {
        return false;
    }

    /**
     * Whether the cell at position starts under the section's navbar: only when the navbar is
     * transparent, for the first cell of the section's first widget, with no header above it.
     */
    protected boolean isUnderNavbarEnabled(int position) {
        boolean hasHeader = allowHeader() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        return mIsNavbarTranslucent && mIsFirstWidget && position == 0 && !hasHeader;
    }

    @Override
    protected void notifyDataRefreshed() {
        if (allowHeader() && WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId) && !mWidgetItems.isEmpty()) {
            addHeaderWidgetItem(mHeaderOnlyVerticalMargins);
        }
        super.notifyDataRefreshed();
    }
}
