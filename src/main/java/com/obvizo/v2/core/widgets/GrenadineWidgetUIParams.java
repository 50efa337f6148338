package com.obvizo.v2.core.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.Settings;

/**
 * Design values of the widgets drawn as "grenadine" visual cells: the widget is one block with
 * an inner padding ("widgetPadding"), a spacing between its cells ("cellSpacing"), and optionally
 * one shadow, shape and border around the whole block instead of around each cell.
 */
public class GrenadineWidgetUIParams extends WidgetCommonBaseUIParameters {

    /** Inner padding of the widget block, in pixels. */
    public static class Padding {
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
    }

    public Padding widgetPadding = new Padding();
    /** Space under each cell, in pixels. */
    public int cellSpacing;
    public boolean shadowOnWidget;
    public boolean shapeOnWidget;
    /** Border around the widget block (its shape); null for none. */
    public GBSettingsShape widgetBorder;

    @Override
    public GrenadineWidgetUIParams generateWidgetParameters(String sectionId, String widgetId) {
        super.generateWidgetParameters(sectionId, widgetId);
        JsonNode widget = WidgetsSettings.getGbsettingsWidgets(widgetId);
        JsonNode padding = Settings.getObject(widget, "widgetPadding");
        widgetPadding.paddingLeft = UiUtils.convertDpToPixel(Settings.getInt(padding, "left", 0));
        widgetPadding.paddingTop = UiUtils.convertDpToPixel(Settings.getInt(padding, "top", 0));
        widgetPadding.paddingRight = UiUtils.convertDpToPixel(Settings.getInt(padding, "right", 0));
        widgetPadding.paddingBottom = UiUtils.convertDpToPixel(Settings.getInt(padding, "bottom", 0));
        cellSpacing = UiUtils.convertDpToPixel(Settings.getInt(widget, "cellSpacing", 0));
        shadowOnWidget = Settings.getBool(widget, "shadowOnWidget", false);
        shapeOnWidget = Settings.getBool(widget, "shapeOnWidget", false);
        JsonNode border = Settings.getObject(widget, "widgetBorder");
        widgetBorder = border != null ? new GBSettingsShape(border, null) : null;
        return this;
    }
}
