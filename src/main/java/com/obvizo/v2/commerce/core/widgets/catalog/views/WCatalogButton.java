/*
 * Provides a widget cell holding a single button for seeing all catalog products, together with
 * the parameter object that configures it. Each constructor inflates the button layout into the
 * inherited content container, and findViews looks the button up by id. initUI uses that button,
 * so findViews must have assigned it before initUI is called. The nested parameter class reads the
 * settings for a widget id and returns itself, so it can be built and passed to initUI in one
 * expression.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

/**
 * Widget cell displaying the catalog "see all products" button
 */
public class WCatalogButton extends WidgetCommonCell
{
    //--------------------------------------------------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------------------------------------------------

    private static final int LAYOUT_ID = R.layout.widget_catalog_button;

    //--------------------------------------------------------------------------------------------
    // MEMBERS
    //--------------------------------------------------------------------------------------------

    private GBButtonIcon button;

    //--------------------------------------------------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------------------------------------------------

    public WCatalogButton(Context context)
    {
        super(context);
        // Inflated with attach set to true, so the layout becomes a child of the content area
        // mContent and not of the cell itself.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    //--------------------------------------------------------------------------------------------
    // METHODS
    //--------------------------------------------------------------------------------------------

    @Override
    protected void findViews()
    {
        button = findViewById(R.id.catalog_button);
    }

    //--------------------------------------------------------------------------------------------
    // GETTERS / SETTERS
    //--------------------------------------------------------------------------------------------

    public GBButtonIcon getButton()
    {
        return this.button;
    }

    public void initUI(CatalogButtonUIparams uiparams) {

        // Runs before the button setup, so the label, background and styling below are applied
        // after the parent's parameters.
        super.initUI(uiparams);

        button.setText(Languages.getCommerceWidgetSeeAllProducts());
        button.setBackgroundResource(R.drawable.edit_text_rounded_border);
        // Styled at level 2 with the more-button settings read in generateWidgetParameters; the
        // background resource set on the previous line is applied before this styling.
        button.styleButtonWithLevel(2, uiparams.moreButtonSettings);
        mContent.setBackgroundColor(Color.TRANSPARENT);

    }

    public static class CatalogButtonUIparams extends WidgetCommonBaseUIParameters
    {
        public float mWidgetBackgroundOpacity;
        public GBSettingsButton moreButtonSettings;

        @Override
        public CatalogButtonUIparams generateWidgetParameters(String sectionId, String widgetId)
        {
            // Fills the shared base fields before the widget-specific ones, and the same widgetId
            // keys both settings lookups.
            super.generateWidgetParameters(sectionId, widgetId);
            this.moreButtonSettings = WidgetsSettings.getGbsettingsWidgetsMorebutton(widgetId);
            this.mWidgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            // Returns this, typed as the subclass, so callers can create the parameters and pass
            // them on in one chain.
            return this;
        }
    }
}
