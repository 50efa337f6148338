/*
 * A bag subtotal row built from a layout. Each constructor inflates the layout and looks up the
 * label, amount, bottom information and separator views. UIParams reads the section's bag design
 * values, and initUI applies those fonts and the separator colour. Callers fill UIParams through
 * generateParameters, pass it to initUI, then set the formatted amount with setSubtotalValue; the
 * label texts are written straight into the public text views.
 */
package com.obvizo.v2.commerce.core.bag.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.DesignSettings;

/**
 * Subtotal row at the end of the bag list: the "subtotal" label and the formatted amount on one
 * line, and the shipping cost information below. The label texts are set by the indicator.
 */
public class BagSubtotalView extends LinearLayout {

    private static final int LAYOUT_ID = R.layout.commerce_bag_subtotal_view;

    public GBTextView mTVSubtotalLabel;
    public GBTextView mTVSubtotalValue;
    public GBTextView mTVSubtotalBottomInfos;
    private View mSeparator;

    /**
     * Bag design values of the section. generateParameters fills them and returns this.
     */
    public static class UIParams extends BaseUIParameters {
        public String mSectionId;
        public GBSettingsFont labelFont;
        public GBSettingsFont subtotalFont;
        public GBSettingsFont bottomInfosFont;
        public int separatorColor;

        /**
         * All four values are read for the given section with the COMMERCE_BAG design type; the
         * label uses the header title font and the bottom information uses the item subtitle font.
         */
        public UIParams generateParameters(String sectionId) {
            DesignSettings.DesignType designType = DesignSettings.DesignType.COMMERCE_BAG;
            this.mSectionId = sectionId;
            this.labelFont = DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(sectionId, designType);
            this.subtotalFont = DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(sectionId, designType);
            this.bottomInfosFont = DesignSettings.getGbsettingsSectionsDesignItemSubtitlefont(sectionId, designType);
            this.separatorColor = DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(sectionId, designType);
            return this;
        }
    }

    public BagSubtotalView(Context context) {
        super(context);
        initializeLayout();
    }

    public BagSubtotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public BagSubtotalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout();
    }

    /**
     * Inflating with attachToRoot true adds the layout's children to this view, which is why the
     * findViewById lookups below find them. Every constructor runs this, so the fields are set
     * before initUI is called.
     */
    private void initializeLayout() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);

        mTVSubtotalLabel = (GBTextView) findViewById(R.id.tv_bag_subtotal_label);
        mTVSubtotalValue = (GBTextView) findViewById(R.id.tv_bag_subtotal_value);
        mTVSubtotalBottomInfos = (GBTextView) findViewById(R.id.tv_bag_subtotal_bottom_infos);
        mSeparator = findViewById(R.id.bag_subtotal_separator);
    }

    /**
     * Expects the UIParams filled by generateParameters; the fonts and colour are applied as
     * given, and nothing is read again from the design settings.
     */
    public void initUI(UIParams uiParams) {
        mTVSubtotalLabel.setGBSettingsFont(uiParams.labelFont);
        mTVSubtotalValue.setGBSettingsFont(uiParams.subtotalFont);
        mTVSubtotalBottomInfos.setGBSettingsFont(uiParams.bottomInfosFont);
        // Kept left-to-right so the formatted price does not reorder in right-to-left sections.
        mTVSubtotalValue.setTextDirection(TEXT_DIRECTION_LTR);
        mSeparator.setBackgroundColor(uiParams.separatorColor);
    }

    /**
     * Shows the string unchanged; no currency or number formatting happens here.
     */
    public void setSubtotalValue(String subtotal) {
        mTVSubtotalValue.setText(subtotal);
    }
}
