package com.obvizo.v2.modules;

import android.content.Context;

import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetLoader;

import java.util.Map;

/** Makes the loaders and the cells of the widgets handled by a module. */
public interface IWidgetsFactoryModule {

    /** The loader of the widget, or null when the module does not handle its type. */
    WidgetLoader createWidgetLoader(Context context, String widgetSectionId, WidgetLoader.WidgetLoaderListener listener);

    /** The indicator (cell) showing a widget item, or null for an unknown item type. */
    WidgetBaseIndicator getWidgetIndicator(GBWidgetItem widgetItem);

    /**
     * Loads the content of the loaders that wait for it (one request for all of them).
     *
     * @param widgetLoaders widget id to loader, all the loaders of the section
     */
    void startLoadWidgets(String menuSectionId, boolean force, boolean aggregateWidgets, Map widgetLoaders);
}
