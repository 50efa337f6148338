/*
 * Shows a one-line search field inside a tinted zone for a commerce search widget. initUI styles
 * the field from the widget's field settings, ties the right-hand clear indicator to the text,
 * applies the cell background with its opacity, and stores the section id that the indicator later
 * sends with the search. CommerceSearchCellUIparams gathers colours, opacities, placeholder text
 * and the section id from the widget settings; generateWidgetParameters has to run before initUI
 * reads them.
 */
package com.obvizo.v2.commerce.core.widgets.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class GBWidgetCommerceSearchClassicCell extends WidgetCommonCell {

    private static final int ID = R.layout.widget_commerce_search_classic;

    private FrameLayout contentZone;
    private GBTextField keywordEditText;
    /**
     * Filled from the parameters at the end of initUI; it is null before the first initUI call.
     */
    private String sectionId;

    public GBWidgetCommerceSearchClassicCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public GBWidgetCommerceSearchClassicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    public GBWidgetCommerceSearchClassicCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ID, mContent, true);
    }

    @Override
    protected void findViews() {
        keywordEditText = findViewById(R.id.keyword);
        contentZone = findViewById(R.id.content_zone);
    }

    public FrameLayout getContentZone() {
        return contentZone;
    }

    public GBTextField getKeywordEditText() {
        return keywordEditText;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void initUI(CommerceSearchCellUIparams parameters){
        super.initUI(parameters);

        final GBSettingsField gbsettingsField = WidgetsSettings.getGbsettingsWidgetsField(parameters.mWidgetId);
        // The same search and close icon keys are set on the default, focus and complete states,
        // so the icons stay the same whatever state the field is in.
        gbsettingsField.setIconsKey("search", "close");
        gbsettingsField.getFocus().setIconsKey("search", "close");
        gbsettingsField.getComplete().setIconsKey("search", "close");

        keywordEditText.setHideHelperView(true);
        keywordEditText.setGBSettingsField(gbsettingsField, false, true);

        keywordEditText.setLayoutDirection(parameters.mIsRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        keywordEditText.setHint(parameters.textHolder);
        // Queries are capped at 35 characters on one line.
        keywordEditText.setMaxLength(35);
        keywordEditText.setSingleLine(true);
        keywordEditText.getEditText().setDisableIndicatorsAutoVisibilitySet(true);
        keywordEditText.getTextWatcherQueue().add(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear indicator is shown only while there is text; an empty query hides it
                // but keeps its space, since an INVISIBLE view still takes part in layout.
                keywordEditText.getRightIndicator().setVisibility(s.toString().isEmpty() ?
                        View.INVISIBLE : View.VISIBLE);
            }
        });

        keywordEditText.getRightIndicator().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the query; it does not start a search.
                keywordEditText.setText("");
            }
        });

        // UiUtils.addOpacity combines the cell colour and the cell opacity into one colour for the
        // content zone.
        contentZone.setBackgroundColor(UiUtils.addOpacity(parameters.cellBackgroundColor, parameters.cellBackgroundOpacity));
        // The left indicator is the search action, so it gets the search button's accessibility
        // label.
        keywordEditText.getLeftIndicator().setContentDescription(Languages.getAccessibilityWidgetSearchButton());

        // Dropping focus on each bind means a recycled cell does not keep focus from its previous
        // use.
        keywordEditText.clearFocus();
        keywordEditText.setFocusable(false);
        keywordEditText.setFocusableInTouchMode(true);

        // Read back through getSectionId when the indicator builds the search intent.
        sectionId = parameters.id;
    }

    public static class CommerceSearchCellUIparams extends WidgetCommonBaseUIParameters {

        public int widgetBackgroundColor;
        public float widgetBackgroundOpacity;
        public String textHolder;
        public int actionButtonColor;
        public int cellBackgroundColor;
        public float cellBackgroundOpacity;
        public String id;

        @Override
        public CommerceSearchCellUIparams generateWidgetParameters(String parentSectionWidgetId, String widgetId) {
            super.generateWidgetParameters(parentSectionWidgetId, widgetId);

            this.widgetBackgroundColor = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundcolor(widgetId);
            this.widgetBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundopacity(widgetId);
            this.cellBackgroundColor = WidgetsSettings.getGbsettingsWidgetsCellbackgroundcolor(widgetId);
            this.cellBackgroundOpacity = WidgetsSettings.getGbsettingsWidgetsCellbackgroundopacity(widgetId);
            // The placeholder comes from the language strings, not from the widget's settings.
            this.textHolder = Languages.getWidgetSearchPlaceholder();
            this.actionButtonColor = WidgetsSettings.getGbsettingsWidgetsActionButtonColor(widgetId);
            this.id = WidgetsSettings.getGbsettingsWidgetsSectionid(widgetId);

            return this;
        }
    }
}
