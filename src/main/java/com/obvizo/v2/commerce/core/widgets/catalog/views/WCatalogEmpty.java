/*
 * A cell variant that holds only the separator layout, inflated into the base cell's content area,
 * with no product data. getEmpty exposes that separator frame once findViews has located it.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;

public class WCatalogEmpty extends WidgetCommonCell {

    private static final int LAYOUT_ID = R.layout.widget_catalog_separator;
    private FrameLayout   separator;


    public WCatalogEmpty(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCatalogEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    @Override
    protected void findViews() {
        separator = (FrameLayout) findViewById(R.id.separator);
    }

    public FrameLayout getEmpty() {
        return separator;
    }

    /**
     * Applies the base styling and then clears the content background, so only the separator
     * layout is visible.
     */
    @Override
    public void initUI(WidgetCommonBaseUIParameters param) {
        super.initUI(param);

        mContent.setBackgroundColor(Color.TRANSPARENT);
    }
}
