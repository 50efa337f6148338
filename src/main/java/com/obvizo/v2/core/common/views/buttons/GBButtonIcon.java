/*
 * Builds a horizontal button from three children created in the constructor: an icon, a text and a
 * spinner. The styling methods set the background drawable and the font, and the icon methods set
 * the image, its size and its place before or after the text. setButtonState swaps icon and text
 * for the spinner and back. mShowText links setButtonIcon to setButtonState, so an icon-only
 * button gets no text back when loading ends.
 */
package com.obvizo.v2.core.common.views.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Button made of an optional icon and a text, styled from a {@link GBSettingsButton}:
 * level 1 is filled with the button colour (or gradient), level 2 is outlined with it, level 3 is
 * text only. In the LOADING state a spinner replaces icon and text.
 */
public class GBButtonIcon extends LinearLayout {

    public enum ButtonState {
        NORMAL,
        LOADING
    }

    /**
     * Child order starts as icon, text, spinner; setButtonIcon moves the icon to either side of
     * the text.
     */
    private final ImageView mIconView;
    private final GBTextView mTextView;
    private final ProgressBar mProgressBar;
    private ButtonState mButtonState = ButtonState.NORMAL;
    /**
     * Remembered so setButtonState can restore the text's visibility after loading.
     */
    private boolean mShowText = true;

    public GBButtonIcon(Context context) {
        this(context, null);
    }

    public GBButtonIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBButtonIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        int padding = UiUtils.convertDpToPixel(10);
        setPadding(padding, padding, padding, padding);

        mIconView = new ImageView(context);
        mIconView.setAdjustViewBounds(true);
        mIconView.setVisibility(GONE);
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new GBTextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setMaxLines(2);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
        int progressSize = UiUtils.convertDpToPixel(20);
        addView(mProgressBar, new LayoutParams(progressSize, progressSize));
    }

    /*
     ============================================================================================
        Styles
     ============================================================================================
     */

    public void styleButtonWithLevel(int level, GBSettingsButton settings) {
        // A null settings object is styled as a default GBSettingsButton.
        if (settings == null) settings = new GBSettingsButton();
        setVisibility(settings.isDisplay() ? VISIBLE : GONE);
        float radius = getRadius(settings.getStyle());
        GBSettingsFont font = settings.getTitleFont();
        GradientDrawable background;
        boolean textOnPage = false;
        // Level 1 is filled, level 2 is outlined, and any other level gets no background.
        switch (level) {
            case 1:
                GBSettingsGradient gradient = settings.getGradient();
                if (gradient != null && gradient.isEnabled()) {
                    // The cast requires the gradient drawable to be a GradientDrawable. mutate()
                    // gives it its own state before its radius is changed.
                    background = (GradientDrawable) gradient.generateDrawable().mutate();
                } else {
                    background = new GradientDrawable();
                    background.setColor(settings.getBackgroundColor());
                }
                background.setCornerRadius(radius);
                break;
            case 2:
                background = new GradientDrawable();
                background.setColor(Color.TRANSPARENT);
                // At least 1px, so the outline still shows where 1dp would round down to 0.
                background.setStroke(Math.max(1, UiUtils.convertDpToPixel(1)), settings.getBorderColor());
                background.setCornerRadius(radius);
                // An outlined button shows its text on the page background, not on the fill.
                textOnPage = true;
                break;
            default:
                background = null;
                textOnPage = true;
                break;
        }
        setBackground(background);
        setGBSettingsFont(font);
        // Runs after setGBSettingsFont, so this colour is the one left on the text. For example, a
        // white title font on an outlined blue button becomes blue; if the button colour is itself
        // white, the text stays white.
        if (textOnPage && font != null && font.getColor() == Color.WHITE && settings.getBackgroundColor() != Color.WHITE) {
            // White text is meant for the filled button; without the fill it takes the button colour.
            mTextView.setTextColor(settings.getBackgroundColor());
        }
    }

    /**
     * Styles with the level and shows a drawable icon of the given square size before the text.
     *
     * @param tintIcon colour the icon with the text colour
     */
    public void styleButtonWithLevelAndIcon(int level, GBSettingsButton settings, int iconRes, int iconSize, boolean tintIcon) {
        styleButtonWithLevel(level, settings);
        // Loaded after styling, so the tint picks up the text colour styling just set, including
        // the override for unfilled buttons.
        Drawable icon = ContextCompat.getDrawable(getContext(), iconRes);
        if (icon != null && tintIcon) {
            icon = UiUtils.createColoredDrawable(icon, mTextView.getCurrentTextColor());
        }
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(icon != null ? VISIBLE : GONE);
        setIconSize(iconSize, iconSize);
    }

    /**
     * Button with a background colour (or gradient when given and enabled), a tinted icon and the
     * text in the icon colour.
     */
    public void styleButtonWithIconSVG(int backgroundColor, GBSettingsGradient gradient, int iconRes, int iconColor,
                                       GBButton.IconDim iconDim, SettingsConstants.ButtonStyle buttonStyle) {
        GradientDrawable background;
        if (gradient != null && gradient.isEnabled()) {
            background = (GradientDrawable) gradient.generateDrawable().mutate();
        } else {
            background = new GradientDrawable();
            background.setColor(backgroundColor);
        }
        background.setCornerRadius(0);
        setBackground(background);
        // Icon before the text, text shown, tinted with iconColor unless it is -1.
        setButtonIcon(iconRes, iconColor, true, false);
        // A null size falls back to NORMAL.
        int size = (iconDim != null ? iconDim : GBButton.IconDim.NORMAL).getSize(getContext());
        setIconSize(size, size);
        mTextView.setTextColor(iconColor);
    }

    /**
     * @param iconRes      drawable resource
     * @param color        tint colour, -1 to keep the drawable's colours
     * @param showText     keep the text beside the icon (false: icon only)
     * @param iconAfterText put the icon after the text
     */
    public void setButtonIcon(int iconRes, int color, boolean showText, boolean iconAfterText) {
        Drawable icon = ContextCompat.getDrawable(getContext(), iconRes);
        if (icon != null && color != -1) icon = UiUtils.createColoredDrawable(icon, color);
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(icon != null ? VISIBLE : GONE);
        mShowText = showText;
        mTextView.setVisibility(showText ? VISIBLE : GONE);
        // Removing first and then reading the text's index places the icon correctly. From [icon,
        // text, spinner], removal leaves the text at 0, so "after" inserts at 1 and "before" at 0.
        // The icon keeps its layout params, so a size set earlier survives the move.
        removeView(mIconView);
        addView(mIconView, iconAfterText ? indexOfChild(mTextView) + 1 : indexOfChild(mTextView));
    }

    public void setButtonState(ButtonState state) {
        mButtonState = state;
        boolean loading = state == ButtonState.LOADING;
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        // Leaving LOADING shows the text again only if setButtonIcon did not make the button
        // icon-only.
        mTextView.setVisibility(loading || !mShowText ? GONE : VISIBLE);
        // An icon slot with no drawable stays hidden after loading.
        if (mIconView.getDrawable() != null) mIconView.setVisibility(loading ? GONE : VISIBLE);
        // Taps are ignored while the spinner shows.
        setClickable(!loading);
    }

    /*
     ============================================================================================
        Content
     ============================================================================================
     */

    public void setText(String text) {
        mTextView.setText(text);
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public GBTextView getTextView() {
        return mTextView;
    }

    public ImageView getIconView() {
        return mIconView;
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        mTextView.setGBSettingsFont(font);
        // The spinner is tinted in the font colour so it matches the text it replaces.
        if (font != null) mProgressBar.getIndeterminateDrawable().setTint(font.getColor());
    }

    public void setIconSize(int width, int height) {
        // The icon is always a child of this LinearLayout, so its params are
        // LinearLayout.LayoutParams.
        LayoutParams params = (LayoutParams) mIconView.getLayoutParams();
        params.width = width;
        params.height = height;
        mIconView.setLayoutParams(params);
    }

    /** Space between the icon and the text. */
    public void setInterPadding(int padding) {
        LayoutParams params = (LayoutParams) mTextView.getLayoutParams();
        // The margin sits on the text's start side, so it separates the two only when the icon
        // comes before the text, and it follows the layout direction.
        params.setMarginStart(padding);
        mTextView.setLayoutParams(params);
    }

    public void setIsRtl(boolean isRtl) {
        setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled button is drawn at half opacity.
        setAlpha(enabled ? 1f : 0.5f);
    }

    private float getRadius(SettingsConstants.ButtonStyleV2 style) {
        // A null style gives square corners. 100dp gives pill-shaped ends for any button up to
        // 200dp tall, because GradientDrawable limits a corner radius to half the shorter side.
        if (style == null) return 0;
        switch (style) {
            case ROUNDED:
                return UiUtils.convertDpToPixel(100);
            case SQUARE_ROUNDED:
                return UiUtils.convertDpToPixel(8);
            default:
                return 0;
        }
    }
}
