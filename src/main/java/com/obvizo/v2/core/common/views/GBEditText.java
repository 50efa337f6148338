package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * The single-line text input used inside the app's field views (no underline of its own: the
 * field draws the frame).
 */
public class GBEditText extends AppCompatEditText {

    /** Look of a text field: background, border and text font. */
    public static class UIParams {
        public int mFieldBackgroundColor = Color.TRANSPARENT;
        public int mFieldBorderColor = Color.LTGRAY;
        public GBSettingsFont mFieldTextFont;
    }

    public GBEditText(Context context) {
        super(context);
        init();
    }

    public GBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground(null);
        setSingleLine(true);
    }
}
