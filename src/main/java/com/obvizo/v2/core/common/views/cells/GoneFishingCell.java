/*
 * Shows a grey, centred message from Languages, with 20 dp padding on each side, for a list that
 * has no results. The text is set once, when the cell is built.
 */
package com.obvizo.v2.core.common.views.cells;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * The "nothing here" cell shown in place of an empty list: a centred no-result message.
 */
public class GoneFishingCell extends LinearLayout {

    public GoneFishingCell(Context context) {
        // Passes null attributes so both constructors run the same setup.
        this(context, null);
    }

    public GoneFishingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converted from dp so the padding looks the same on every screen density.
        int padding = UiUtils.convertDpToPixel(20);
        setPadding(padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.GRAY);
        message.setText(Languages.getCommerceFilterNoResults());
        // The message wraps its text, and the cell's centre gravity places it in the middle.
        addView(message, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
