/*
 * Each getter looks up its widget node again from the root through getGbsettingsWidgets and reads
 * one key from it with Settings, passing the fallback used when the key is missing. Nothing is
 * cached, so every call walks gbsettings, then "widgets", then the widget id. Nested blocks such
 * as "moreButton", "actionButton" and "defaultThumb" are read with a second Settings.getObject.
 * Typed blocks (buttons, fonts, images, gradients, margins) are wrapped in new settings objects on
 * each call, so callers each get their own.
 */
package com.obvizo.v2.core.widgets;

import android.graphics.Color;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.models.GBLinkNavigationElement;
import com.obvizo.v2.core.data.models.GBMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsMargin;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;

import java.util.ArrayList;
import java.util.List;

/**
 * Static getters over the widget settings, "gbsettings.widgets.&lt;widgetId&gt;". A widget has a
 * "type" and a "template" number (e.g. type 14 template 4: catalog cards), the catalog section
 * it opens ("sectionId"), its content ("commerceSource", "elements", "promoBanner") and its look.
 */
public abstract class WidgetsSettings {

    /** The widget node; null for an unknown id. */
    public static JsonNode getGbsettingsWidgets(String widgetId) {
        // The inner getObject gives the "widgets" node, and the outer one picks the widget's own
        // node by its id.
        return Settings.getObject(Settings.getObject(Settings.getGbsettings(), "widgets"), widgetId);
    }

    public static int getGbsettingsWidgetsType(String widgetId) {
        // The fallback is 0 here and for the template.
        return Settings.getInt(getGbsettingsWidgets(widgetId), "type", 0);
    }

    public static int getGbsettingsWidgetsTemplate(String widgetId) {
        return Settings.getInt(getGbsettingsWidgets(widgetId), "template", 0);
    }

    /** The section the widget's "see all" and items open. */
    public static String getGbsettingsWidgetsSectionid(String widgetId) {
        return Settings.getString(getGbsettingsWidgets(widgetId), "sectionId", null);
    }

    /** A new object on each call: callers change it (per page). */
    public static GBCommerceSource getGbsettingsWidgetsCommercesource(String widgetId) {
        return new GBCommerceSource(Settings.getObject(getGbsettingsWidgets(widgetId), "commerceSource"));
    }

    public static int getGbsettingsWidgetsNbitems(String widgetId) {
        // When the widget does not set these counts, it gets 6 items and 2 lines.
        return Settings.getInt(getGbsettingsWidgets(widgetId), "nbItems", 6);
    }

    public static int getGbsettingsWidgetsNblines(String widgetId) {
        return Settings.getInt(getGbsettingsWidgets(widgetId), "nbLines", 2);
    }

    /** The widget loads its products alone instead of in the aggregated request. */
    public static boolean getGbsettingsWidgetsNotaggregate(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "notAggregate", false);
    }

    public static boolean getGbsettingsWidgetsHeaderEnabled(String widgetId) {
        // WidgetLoaderNavigation checks this flag, together with allowHeader, both to add a header
        // item and to keep the first cell out from under the navbar.
        return Settings.getBool(getGbsettingsWidgets(widgetId), "headerEnabled", false);
    }

    /** The links of a legal or navigation widget, in order; empty, never null. */
    public static List<GBLinkNavigationElement> getGbsettingsWidgetsElements(String widgetId) {
        // A new list is made on each call. WidgetLoaderNavigation.selfInit takes its size as the
        // item count.
        List<GBLinkNavigationElement> elements = new ArrayList<>();
        JsonNode array = Settings.getObject(getGbsettingsWidgets(widgetId), "elements");
        // If "elements" is missing or is not an array, the list stays empty. It does not fail.
        if (array != null && array.isArray()) {
            // Each element is wrapped in array order and is given the widget id.
            for (JsonNode element : array)
                elements.add(new GBLinkNavigationElement(element, widgetId));
        }
        return elements;
    }

    /** The link block of a promo widget. */
    public static JsonNode getGbsettingsWidgetsPromobanner(String widgetId) {
        return Settings.getObject(getGbsettingsWidgets(widgetId), "promoBanner");
    }

    public static String getGbsettingsWidgetsPromobannertitle(String widgetId) {
        // The fallback is an empty string, not null, so callers can show it directly.
        return Settings.getString(getGbsettingsWidgets(widgetId), "promoBannerTitle", "");
    }

    public static GBSettingsButton getGbsettingsWidgetsMorebutton(String widgetId) {
        // The whole block is wrapped as a button. getGbsettingsWidgetsMorebuttonDisplay reads its
        // "display" flag separately, so checking visibility does not build a button.
        return new GBSettingsButton(Settings.getObject(getGbsettingsWidgets(widgetId), "moreButton"));
    }

    /** Whether the "see all" button is shown; off when the widget has no moreButton block. */
    public static boolean getGbsettingsWidgetsMorebuttonDisplay(String widgetId) {
        return Settings.getBool(Settings.getObject(getGbsettingsWidgets(widgetId), "moreButton"), "display", false);
    }

    public static GBSettingsButton getGbsettingsWidgetsActionbutton(String widgetId) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsWidgets(widgetId), "actionButton"));
    }

    public static String getGbsettingsWidgetsActionbuttonTitle(String widgetId) {
        // The title is read straight from the block, with "" when it is missing, without building
        // a GBSettingsButton.
        return Settings.getString(Settings.getObject(getGbsettingsWidgets(widgetId), "actionButton"), "title", "");
    }

    /** Off when the widget has no actionButton block. */
    public static boolean getGbsettingsWidgetsActionbuttonDisplay(String widgetId) {
        return Settings.getBool(Settings.getObject(getGbsettingsWidgets(widgetId), "actionButton"), "display", false);
    }

    /** Colour of the search widget's button icon. */
    public static int getGbsettingsWidgetsActionButtonColor(String widgetId) {
        // The fallback is black, unlike the other widget colours.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "actionButtonColor", Color.BLACK);
    }

    /** The widget's own quick-buy button; isJsonNull() when it has none. */
    public static GBSettingsButton getGbsettingsWidgetsWidgetQuickBuyButton(String widgetId) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsWidgets(widgetId), "quickBuyButton"));
    }

    public static GBSettingsField getGbsettingsWidgetsField(String widgetId) {
        return new GBSettingsField(Settings.getObject(getGbsettingsWidgets(widgetId), "field"));
    }

    public static GBMargin getGbsettingsWidgetsMargin(String widgetId, boolean useDefaultBrickValue) {
        // useDefaultBrickValue is passed on to GBSettingsMargin.
        // WidgetCommonBaseUIParameters.generateWidgetParameters calls this with false and copies
        // the four sides into the cell margins.
        return new GBSettingsMargin(Settings.getObject(getGbsettingsWidgets(widgetId), "margin"), useDefaultBrickValue);
    }

    public static int getGbsettingsWidgetsBordercolor(String widgetId) {
        // The fallback is transparent, so a widget with no "borderColor" draws no visible border
        // line.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "borderColor", Color.TRANSPARENT);
    }

    public static int getGbsettingsWidgetsSeparatorcolor(String widgetId) {
        // The fallback is the app-wide separator colour, not a constant, so a widget without its
        // own colour follows the global one.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "separatorColor", Settings.getGbsettingsSeparatorcolor());
    }

    public static int getGbsettingsWidgetsCellbackgroundcolor(String widgetId) {
        return Settings.getColor(getGbsettingsWidgets(widgetId), "cellBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsWidgetsCellbackgroundopacity(String widgetId) {
        // The opacity is kept apart from the colour, and its fallback 1.0 means fully opaque.
        return Settings.getFloat(getGbsettingsWidgets(widgetId), "cellBackgroundOpacity", 1.0f);
    }

    public static int getGbsettingsWidgetsWidgetbackgroundcolor(String widgetId) {
        // WidgetCommonBaseUIParameters merges this colour with
        // getGbsettingsWidgetsWidgetbackgroundopacity through UiUtils.addOpacity. With neither key
        // set, the result is transparent at opacity 1.0, which is still transparent.
        return Settings.getColor(getGbsettingsWidgets(widgetId), "widgetBackgroundColor", Color.TRANSPARENT);
    }

    public static float getGbsettingsWidgetsWidgetbackgroundopacity(String widgetId) {
        return Settings.getFloat(getGbsettingsWidgets(widgetId), "widgetBackgroundOpacity", 1.0f);
    }

    public static GBSettingsImage getGbsettingsWidgetsWidgetbackgroundimage(String widgetId) {
        return new GBSettingsImage(Settings.getObject(getGbsettingsWidgets(widgetId), "widgetBackgroundImage"));
    }

    /** The image effect: 0 none, 1 gradient, 2 plain overlay at the effect opacity. */
    public static int getGbsettingsWidgetsEffectimage(String widgetId) {
        return Settings.getInt(getGbsettingsWidgets(widgetId), "effectImage", 0);
    }

    public static float getGbsettingsWidgetsEffectimageopacity(String widgetId) {
        // The fallback is 0.5. This value matters only for the effect that uses an opacity.
        return Settings.getFloat(getGbsettingsWidgets(widgetId), "effectImageOpacity", 0.5f);
    }

    public static GBSettingsGradient getGbsettingsWidgetsEffectimagebackgroundcolorgradient(String widgetId) {
        return new GBSettingsGradient(Settings.getObject(getGbsettingsWidgets(widgetId), "effectImageBackgroundColorGradient"));
    }

    /** The promo banner takes the height of its image. */
    public static boolean getGbsettingsWidgetsheightBasedOnImage(String widgetId) {
        return Settings.getBool(getGbsettingsWidgets(widgetId), "heightBasedOnImage", false);
    }

    /** Image shown while a product thumbnail loads or when it has none; may be null. */
    public static String getGbsettingsWidgetsDefaultthumbImageurl(String widgetId) {
        // The fallback is null, so callers must handle a widget with no default thumbnail.
        return Settings.getString(Settings.getObject(getGbsettingsWidgets(widgetId), "defaultThumb"), "imageUrl", null);
    }

    public static HorizontalAlign getGbsettingsWidgetsHorizontalalign(String widgetId) {
        return Settings.getHorizontalAlign(getGbsettingsWidgets(widgetId), "horizontalAlign", HorizontalAlign.LEFT);
    }

    /**
     * The text alignment (View.TEXT_ALIGNMENT_*) for "textHorizontalAlign" ("left", "center",
     * "right"); def when missing.
     */
    public static int getGbsettingsWidgetsTextHorizontalalign(String widgetId, int def) {
        // Null is passed as the fallback, so a missing key falls through to def.
        // String.equalsIgnoreCase returns false for a null argument.
        String value = Settings.getString(getGbsettingsWidgets(widgetId), "textHorizontalAlign", null);
        // The match ignores case: "Left", "LEFT" and "left" all map the same way.
        if ("left".equalsIgnoreCase(value))
            return View.TEXT_ALIGNMENT_VIEW_START;
        // "left" and "right" map to VIEW_START and VIEW_END, which follow layout direction. In a
        // right-to-left layout, "left" puts the text on the right. "center" does not depend on
        // direction.
        if ("center".equalsIgnoreCase(value))
            return View.TEXT_ALIGNMENT_CENTER;
        if ("right".equalsIgnoreCase(value))
            return View.TEXT_ALIGNMENT_VIEW_END;
        // Any other value, such as "justify", also returns def.
        return def;
    }

    public static GBSettingsFont getGbsettingsWidgetsSubtitlefont(String widgetId) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsWidgets(widgetId), "subtitleFont"));
    }

    public static GBSettingsFont getGbsettingsWidgetsNoStockFont(String widgetId) {
        // The builder sets gray as the default colour, so out-of-stock text is gray unless the
        // font block gives its own colour.
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsWidgets(widgetId), "noStockFont")).setDefaultColor(Color.GRAY).build();
    }

    public static GBSettingsFont getGbsettingsWidgetSalepricefont(String widgetId) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsWidgets(widgetId), "salePriceFont"));
    }

    public static GBSettingsFont getGbsettingsWidgetStrikepricefont(String widgetId) {
        // Like the no-stock font, the strike price defaults to gray, while the sale price font has
        // no default colour set.
        return GBSettingsFont.Builder(Settings.getObject(getGbsettingsWidgets(widgetId), "strikePriceFont")).setDefaultColor(Color.GRAY).build();
    }
}
