/*
 * Builds navbar buttons that show either a 24 dp icon or a single line of text. The static
 * factories pick the content and take the colour from the section's navbar button icon colour in
 * NavbarSettings. NavbarIconDrawable draws the back, close and bag icons as stroked paths scaled
 * to the icon's bounds. setIcon and initUI each hide the other child view, so the last one called
 * decides what the button shows.
 */
package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * A navbar button: an icon (back arrow, close cross) or a text, in the section's navbar button
 * colour. Disabled buttons are shown faded.
 */
public class CommonNavbarButton extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleTextView;

    public CommonNavbarButton(Context context) {
        this(context, null);
    }

    public CommonNavbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Clickable so the button itself takes taps across its whole padded area.
        setClickable(true);
        int padding = UiUtils.convertDpToPixel(8);
        setPadding(padding, 0, padding, 0);
        // A 44 dp minimum keeps the tap target wider than the 24 dp icon plus 8 dp padding on each
        // side, which is 40 dp.
        setMinimumWidth(UiUtils.convertDpToPixel(44));

        mIconView = new ImageView(context);
        // Both children start hidden, so a button built with the constructor alone shows nothing
        // until setIcon or initUI runs.
        mIconView.setVisibility(GONE);
        int iconSize = UiUtils.convertDpToPixel(24);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        mTitleTextView = new TextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setVisibility(GONE);
        mTitleTextView.setMaxLines(1);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static CommonNavbarButton createBackButton(Context context, String sectionId) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.setIcon(new NavbarIconDrawable(NavbarIconDrawable.BACK, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId)));
        // Back and close share the same spoken description, taken from Languages.getCancel().
        button.setContentDescription(Languages.getCancel());
        return button;
    }

    public static CommonNavbarButton createCloseButton(Context context, String sectionId) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.setIcon(new NavbarIconDrawable(NavbarIconDrawable.CLOSE, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId)));
        button.setContentDescription(Languages.getCancel());
        return button;
    }

    /** The bag icon button of the navigation toolbar. */
    public static CommonNavbarButton createBagButton(Context context, String sectionId) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.setIcon(new NavbarIconDrawable(NavbarIconDrawable.BAG, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId)));
        return button;
    }

    public static CommonNavbarButton createTextButton(Context context, String sectionId, String text, GBSettingsFont font) {
        CommonNavbarButton button = new CommonNavbarButton(context);
        button.initUI(text, NavbarSettings.getGbsettingsSectionsNavbarButtoniconcolor(sectionId), font);
        return button;
    }

    /**
     * Text button.
     *
     * @param color text colour (used when the font is null)
     * @param font  size and family of the text (its colour is not used), or null
     */
    public void initUI(String title, int color, GBSettingsFont font) {
        mIconView.setVisibility(GONE);
        mTitleTextView.setVisibility(VISIBLE);
        mTitleTextView.setText(title);
        if (font != null) {
            // A size of 0 or less keeps the view's current text size instead of overwriting it.
            if (font.getSize() > 0) mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
            mTitleTextView.setTypeface(GBTextView.getTypeface(getContext(), font));
        } else {
            // Without a font the size falls back to 16 sp and the typeface is left as it was.
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        // The color argument is applied in both branches, so any colour carried by the font is not
        // used here.
        mTitleTextView.setTextColor(color);
    }

    private void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(VISIBLE);
        mTitleTextView.setVisibility(GONE);
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Alpha on the whole layout fades icon and text together; 0.4 marks a disabled button.
        setAlpha(enabled ? 1f : 0.4f);
    }

    /** A navbar icon drawn with lines: back chevron or close cross. */
    static class NavbarIconDrawable extends Drawable {
        static final int BACK = 0;
        static final int CLOSE = 1;
        static final int BAG = 2;

        private final int mType;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        NavbarIconDrawable(int type, int color) {
            mType = type;
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width(), h = b.height();
            // Stroke width scales with the icon: a 72 px wide bound gives 6 px, and anything under
            // 24 px wide keeps the 2 px floor.
            mPaint.setStrokeWidth(Math.max(2f, w / 12f));
            // Coordinates are fractions of the bounds, so one path fits any icon size.
            Path path = new Path();
            if (mType == BACK) {
                // Left-pointing chevron: it runs from the upper point at 62% across to the middle
                // at 32%, then back out to the lower point at 62%.
                path.moveTo(b.left + w * 0.62f, b.top + h * 0.2f);
                path.lineTo(b.left + w * 0.32f, b.top + h * 0.5f);
                path.lineTo(b.left + w * 0.62f, b.top + h * 0.8f);
            } else if (mType == BAG) {
                // The bag body is a rectangle spanning 20–80% across and 38–85% down. The handle
                // is a curve from its top edge at 35% to 65% across, with control points pulled up
                // to 10% from the top.
                path.addRect(b.left + w * 0.2f, b.top + h * 0.38f, b.left + w * 0.8f, b.top + h * 0.85f, Path.Direction.CW);
                path.moveTo(b.left + w * 0.35f, b.top + h * 0.38f);
                path.cubicTo(b.left + w * 0.35f, b.top + h * 0.1f, b.left + w * 0.65f, b.top + h * 0.1f, b.left + w * 0.65f, b.top + h * 0.38f);
            } else {
                path.moveTo(b.left + w * 0.25f, b.top + h * 0.25f);
                path.lineTo(b.left + w * 0.75f, b.top + h * 0.75f);
                path.moveTo(b.left + w * 0.75f, b.top + h * 0.25f);
                path.lineTo(b.left + w * 0.25f, b.top + h * 0.75f);
            }
            canvas.drawPath(path, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and the colour filter act on the paint, so they fade or tint only the strokes.
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because everything outside the strokes is left transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
