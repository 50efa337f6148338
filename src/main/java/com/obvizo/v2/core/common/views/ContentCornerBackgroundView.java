package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obvizo.v2.data.DesignSettings;

/**
 * The strip behind the rounded top corners of a product detail content: when there is no
 * slideshow above the content it is shown in the page background colour so the corners do not
 * reveal what lies behind the page.
 */
public class ContentCornerBackgroundView extends View {

    private int mBackgroundColor;

    public ContentCornerBackgroundView(Context context) {
        super(context);
    }

    public ContentCornerBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentCornerBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initUI(String sectionId) {
        mBackgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(sectionId,
                DesignSettings.DesignType.COMMERCE_PRODUCTDETAILS);
        setBackgroundColor(mBackgroundColor);
    }

    public void displayBackground() {
        setBackgroundColor(mBackgroundColor);
        setVisibility(VISIBLE);
    }

    public void hideBackground() {
        setVisibility(GONE);
    }
}
