package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

import java.io.IOException;
import java.util.Arrays;

/**
 * TextView styled from the settings: font (size, colour, family), selected colour and gradient
 * text.
 */
public class GBTextView extends AppCompatTextView {

    private GBSettingsFont mFont;
    private GBSettingsGradient mGradient;

    public GBTextView(Context context) {
        super(context);
    }

    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        if (font == null) return;
        mFont = font;
        applyFont(this, font);
    }

    /** Colours the text with the selected colour of its font, or back with the normal one. */
    public void useSelectedColor(boolean selected) {
        if (mFont == null) return;
        setTextColor(selected ? mFont.getSelectedColor() : mFont.getColor());
    }

    /** Paints the text with the gradient (a plain colour again when it is disabled). */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        mGradient = gradient != null && gradient.isEnabled() ? gradient : null;
        getPaint().setShader(null);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mGradient != null && w > 0) {
            getPaint().setShader(createShader(w));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mGradient != null && getWidth() > 0 && getPaint().getShader() == null) {
            getPaint().setShader(createShader(getWidth()));
        }
    }

    private Shader createShader(int width) {
        int[] colors = mGradient.getColors();
        if (colors == null || colors.length == 0) return null;
        if (colors.length == 1) colors = new int[]{colors[0], colors[0]};
        return new LinearGradient(0, 0, width, 0, colors, null, Shader.TileMode.CLAMP);
    }

    /** Applies size (sp), colour and typeface of the font to any TextView. */
    public static void applyFont(android.widget.TextView textView, GBSettingsFont font) {
        if (font == null) return;
        if (font.getSize() > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        textView.setTextColor(font.getColor());
        textView.setTypeface(getTypeface(textView.getContext(), font));
    }

    /**
     * The typeface of the font: a file "fonts/&lt;fontType&gt;.ttf|.otf" of the app assets when there
     * is one, else the font's own (system family or default).
     */
    public static Typeface getTypeface(Context context, GBSettingsFont font) {
        String fontType = font.getFontType();
        if (context != null && fontType != null && !fontType.trim().isEmpty()) {
            try {
                String[] files = context.getAssets().list("fonts");
                if (files != null) {
                    for (String ext : new String[]{".ttf", ".otf"}) {
                        if (Arrays.asList(files).contains(fontType + ext)) {
                            return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontType + ext);
                        }
                    }
                }
            } catch (IOException | RuntimeException ignored) {
                // no asset font: fall back below
            }
        }
        Typeface typeface = font.getTypeFace();
        return typeface != null ? typeface : Typeface.DEFAULT;
    }
}
