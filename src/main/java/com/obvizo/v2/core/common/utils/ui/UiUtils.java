package com.obvizo.v2.core.common.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Drawing helpers: colours, dp/px, screen sizes, shaped backgrounds, tinted drawables and
 * bitmaps, keyboard and scroll-offset helpers.
 */
public final class UiUtils {

    private static final int FIELD_BORDER_DP = 1;
    private static final int FIELD_RADIUS_DP = 4;

    private UiUtils() {
    }

    //region Colours and units
    /**
     * The colour with its alpha multiplied by opacity (0..1).
     */
    public static int addOpacity(int color, float opacity) {
        float clamped = Math.max(0f, Math.min(1f, opacity));
        int alpha = Math.round(Color.alpha(color) * clamped);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * "rgba(r,g,b,a)" for a CSS rule.
     */
    public static String colorForCss(int color) {
        return "rgba(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ","
                + String.format(java.util.Locale.US, "%.2f", Color.alpha(color) / 255f) + ")";
    }

    public static int convertDpToPixel(float dp) {
        return Math.round(dp * getDisplayMetrics().density);
    }

    public static int convertDpToPixel(float dp, Context context) {
        Context ctx = context != null ? context : GBApplication.getAppContext();
        return Math.round(dp * ctx.getResources().getDisplayMetrics().density);
    }

    public static float convertPixelsToDp(float px) {
        return px / getDisplayMetrics().density;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return GBApplication.getAppResources().getDisplayMetrics();
    }
    //endregion

    //region Screen
    public static int getScreenWidth(Context context) {
        Context ctx = context != null ? context : GBApplication.getAppContext();
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        Context ctx = context != null ? context : GBApplication.getAppContext();
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = (context != null ? context : GBApplication.getAppContext()).getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Screen height less the status bar (when withStatusBar), less the bottom insets of the
     * section (when withBottomInsets).
     */
    public static int getScreenDimensionsMinusStatusBarHeight(Context context, boolean withStatusBar, boolean withBottomInsets, String sectionId) {
        int height = getScreenHeight(context);
        if (withStatusBar) {
            height -= getStatusBarHeight(context);
        }
        if (withBottomInsets && sectionId != null) {
            height -= InsetsManager.INSTANCE.getInsetValue(sectionId);
        }
        return height;
    }

    /**
     * The top of child in the coordinates of parent (sum of the tops of the views in between).
     */
    public static int calculateTopOffsetChildToParent(View child, View parent) {
        int offset = 0;
        View current = child;
        while (current != null && current != parent) {
            offset += current.getTop();
            ViewParent viewParent = current.getParent();
            current = viewParent instanceof View ? (View) viewParent : null;
        }
        return offset;
    }
    //endregion

    //region Backgrounds
    public static GradientDrawable createRectangleBackground(int backgroundColor, int radius) {
        return createRectangleBackground(backgroundColor, (float) radius, Color.TRANSPARENT);
    }

    public static GradientDrawable createRectangleBackground(int backgroundColor, float radius) {
        return createRectangleBackground(backgroundColor, radius, Color.TRANSPARENT);
    }

    public static GradientDrawable createRectangleBackground(int backgroundColor, int radius, int borderColor) {
        return createRectangleBackground(backgroundColor, (float) radius, borderColor);
    }

    public static GradientDrawable createRectangleBackground(int backgroundColor, float radius, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(radius);
        if (borderColor != Color.TRANSPARENT) {
            drawable.setStroke(convertDpToPixel(FIELD_BORDER_DP), borderColor);
        }
        return drawable;
    }

    public static GradientDrawable createOvalBackground(int backgroundColor) {
        return createOvalBackground(backgroundColor, Color.TRANSPARENT);
    }

    public static GradientDrawable createOvalBackground(int backgroundColor, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(backgroundColor);
        if (borderColor != Color.TRANSPARENT) {
            drawable.setStroke(convertDpToPixel(FIELD_BORDER_DP), borderColor);
        }
        return drawable;
    }

    /**
     * A pill-shaped (fully rounded) rectangle, with a border when withBorder.
     */
    public static GradientDrawable createRoundedBackground(int backgroundColor, int borderColor, boolean withBorder) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(convertDpToPixel(100));
        if (withBorder) {
            drawable.setStroke(convertDpToPixel(FIELD_BORDER_DP), borderColor);
        }
        return drawable;
    }

    public static Drawable createFieldBackground(Context context, int backgroundColor, int borderColor, boolean rounded) {
        return createRectangleBackground(backgroundColor, (float) convertDpToPixel(rounded ? 100 : FIELD_RADIUS_DP), borderColor);
    }

    /**
     * A field background with a red border, for a field in error.
     */
    public static Drawable createFieldErrorBackground(Context context, int backgroundColor, boolean rounded) {
        return createRectangleBackground(backgroundColor, (float) convertDpToPixel(rounded ? 100 : FIELD_RADIUS_DP), Color.RED);
    }

    public static Drawable getGradientOrColorDrawable(GBSettingsGradient gradient, int color) {
        if (gradient != null && gradient.isEnabled()) {
            return gradient.generateDrawable();
        }
        return new ColorDrawable(color);
    }

    public static Drawable generateGradientBackground(GBSettingsGradient gradient) {
        return getGradientOrColorDrawable(gradient, Color.TRANSPARENT);
    }

    public static Drawable generateOvalGradientOrPlainBackground(GBSettingsGradient gradient, int color) {
        if (gradient != null && gradient.isEnabled()) {
            Drawable drawable = gradient.generateDrawable();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setShape(GradientDrawable.OVAL);
                return drawable;
            }
        }
        return createOvalBackground(color);
    }

    /**
     * Radio button image: a ring in radioColor, filled with a dot in selectedColor when selected.
     */
    public static StateListDrawable generateRadioButtonStyle(int radioColor, int selectedColor, int borderColor) {
        int size = convertDpToPixel(20);
        GradientDrawable ring = createOvalBackground(Color.TRANSPARENT, radioColor);
        ring.setSize(size, size);

        GradientDrawable selectedRing = createOvalBackground(Color.TRANSPARENT, selectedColor);
        selectedRing.setSize(size, size);
        GradientDrawable dot = createOvalBackground(selectedColor, borderColor);
        LayerDrawable selected = new LayerDrawable(new Drawable[]{selectedRing, dot});
        int inset = convertDpToPixel(5);
        selected.setLayerInset(1, inset, inset, inset, inset);

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{android.R.attr.state_checked}, selected);
        states.addState(new int[]{}, ring);
        return states;
    }

    /**
     * A one-line separator drawable of the list separator colour; none for SeparatorType NONE.
     */
    public static Drawable getListSeparator(Context context, SettingsConstants.SeparatorType separatorType, int separatorColor) {
        if (separatorType != null && "NONE".equals(separatorType.name())) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(separatorColor);
        drawable.setSize(getScreenWidth(context), Math.max(1, convertDpToPixel(1)));
        return drawable;
    }

    /**
     * Effect over a background image. Effect 1 (gradient) lays the gradient over the image and
     * dims the image; any other effect is a black overlay of the given opacity.
     */
    public static void generateEffectImageOverlay(int effectImage, View overlayContainer, ImageView backgroundImage, float opacity, GBSettingsGradient gradient) {
        if (effectImage == 1 && gradient != null && gradient.isEnabled()) {
            overlayContainer.setBackground(gradient.generateDrawable());
            overlayContainer.setVisibility(View.VISIBLE);
            if (backgroundImage != null) {
                backgroundImage.setAlpha(0.5f);
            }
        } else {
            generateEffectImageOverlay(effectImage, overlayContainer, false, opacity);
        }
    }

    /**
     * A black overlay of the given opacity (effect 2, or effect 1 when forceOverlay); no overlay
     * otherwise.
     */
    public static void generateEffectImageOverlay(int effectImage, View overlayContainer, boolean forceOverlay, float opacity) {
        if (overlayContainer == null) {
            return;
        }
        if (effectImage == 2 || (effectImage == 1 && forceOverlay)) {
            overlayContainer.setBackgroundColor(addOpacity(Color.BLACK, opacity));
        } else {
            overlayContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    //endregion

    //region Tinted drawables and bitmaps
    public static Drawable createColoredDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    public static Bitmap createColoredBitmap(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : convertDpToPixel(48);
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : convertDpToPixel(48);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable colored = createColoredDrawable(drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable, color);
        colored.setBounds(0, 0, width, height);
        colored.draw(canvas);
        return bitmap;
    }

    /**
     * The settings image as a bitmap, tinted with color when the image is a coloured (template)
     * image.
     */
    public static Bitmap generateSettingsImageBitmap(GBSettingsImage settingsImage, int color) {
        if (settingsImage == null || !settingsImage.isValid()) {
            return null;
        }
        Bitmap bitmap = DataManager.instance().getSettingsBitmap(settingsImage.getImageUrl());
        if (bitmap == null || !settingsImage.isColored()) {
            return bitmap;
        }
        return createColoredBitmap(new android.graphics.drawable.BitmapDrawable(GBApplication.getAppResources(), bitmap), color);
    }

    /**
     * A settings icon (by key: "close", "close_big", "search") drawn in color.
     */
    public static Bitmap generateSettingsColoredIconBitmap(String iconKey, int color) {
        return DataManager.instance().drawSettingsIcon(iconKey, color);
    }
    //endregion

    //region Views
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Resets a recycler view reused in a new screen: back to the top, no running animation.
     */
    public static void reinitRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.stopScroll();
        recyclerView.setItemAnimator(null);
        recyclerView.scrollToPosition(0);
    }

    public static void reinitListView(ListView listView) {
        if (listView == null) {
            return;
        }
        listView.setSelection(0);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
    }
    //endregion
}
