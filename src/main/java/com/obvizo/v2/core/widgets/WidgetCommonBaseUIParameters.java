package com.obvizo.v2.core.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

/**
 * Design values of a widget's cells: the section's list values, overwritten by the widget's own
 * settings (background, cell background, border, margins, fonts).
 */
public class WidgetCommonBaseUIParameters extends CommonListCellBaseUIParameters {

    public String mWidgetId;
    /** Background of the widget behind its cells, opacity included. */
    public int mWidgetBackgroundColor;
    public GBSettingsFont mSubtitleFont;

    public WidgetCommonBaseUIParameters generateWidgetParameters(String sectionId, String widgetId) {
        generateParameters(sectionId);
        mWidgetId = widgetId;

        JsonNode widget = WidgetsSettings.getGbsettingsWidgets(widgetId);
        JsonNode titleFont = Settings.getObject(widget, "titleFont");
        if (titleFont != null) {
            mTitleFont = new GBSettingsFont(titleFont, mTitleFont);
        }
        mSubtitleFont = WidgetsSettings.getGbsettingsWidgetsSubtitlefont(widgetId);
        mWidgetBackgroundColor = UiUtils.addOpacity(WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId),
                WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId));
        mCellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
        mBorderColor = WidgetsSettings.getGbsettingsWidgetsBordercolor(widgetId);

        GBMargin margin = WidgetsSettings.getGbsettingsWidgetsMargin(widgetId, false);
        mMarginTop = margin.getMarginTop();
        mMarginBottom = margin.getMarginBottom();
        mMarginLeft = margin.getMarginLeft();
        mMarginRight = margin.getMarginRight();
        return this;
    }

    /** Cells keep the widget's side margins when it has some. */
    @Override
    public boolean hasHorizontalMargins() {
        return mMarginLeft > 0 || mMarginRight > 0;
    }
}
