/*
 * Draws a horizontal selectable row made of a radio indicator, an optional icon and a label,
 * styled through state lists so the selected flag drives its look. initUI turns a UIParams into a
 * state-list background, a selected/unselected text color list and a radio drawable. setText and
 * the icon setters fill in the content. The child views are found during construction, so the
 * setters work before initUI, but colors, font and shape apply only after it.
 */
package com.obvizo.v2.commerce.core.users.profile.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;

public class ShopRadioView extends LinearLayout {

    //==============================================================================================
    // Types

    public static class UIParams {

        //==================================================
        // Members

        public int backgroundColor;
        public int selectedBackgroundColor;
        public int borderColor;

        public int normalTextColor;
        public int selectedTextColor;
        public GBSettingsFont textFont;
        public GBSettingsShape shape;

        public int radioColor;
        public int selectedRadioColor;

        public int deleteIconColor = Color.RED;

        //==================================================
    }

    //==============================================================================================
    // Constants

    private static final int ID = R.layout.shop_radio_cell;

    /**
     * A fixed border color passed to every radio drawable, not taken from UIParams.
     */
    private static final int RADIO_BORDER_COLOR = Color.parseColor("#E0E0E0");

    //==============================================================================================
    // Members

    private GBTextView mTextView;
    private ImageView mIconImageView;

    //==============================================================================================
    // Constructors

    public ShopRadioView(Context context) {
        super(context);
        inflateViews();
    }

    public ShopRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public ShopRadioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateViews();
    }

    //==============================================================================================
    // Helpers


    private StateListDrawable generateBackground(UIParams uiParams) {
        // StateListDrawable uses the first entry whose states match. The order is therefore
        // selected first, then pressed-but-unselected, with the empty-state catch-all last. All
        // three share radius and border, so only the fill changes. The pressed fill passes the
        // selected color through addOpacity with 0.3.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, UiUtils.createRectangleBackground(
                uiParams.selectedBackgroundColor,
                uiParams.shape.getRadiusBasedOnType(true),
                uiParams.borderColor));
        drawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected}, UiUtils.createRectangleBackground(
                UiUtils.addOpacity(uiParams.selectedBackgroundColor, 0.3f),
                uiParams.shape.getRadiusBasedOnType(true),
                uiParams.borderColor));
        drawable.addState(new int[]{}, UiUtils.createRectangleBackground(
                uiParams.backgroundColor,
                uiParams.shape.getRadiusBasedOnType(true),
                uiParams.borderColor));
        // A 100 ms exit fade smooths the switch between background states.
        drawable.setExitFadeDuration(100);
        return drawable;
    }

    private StateListDrawable generateRadio(UIParams uiParams) {
        return UiUtils.generateRadioButtonStyle(
                uiParams.radioColor,
                uiParams.selectedRadioColor,
                RADIO_BORDER_COLOR);
    }

    private ColorStateList generateTextColors(UIParams uiParams) {
        // Every state is either selected or not, so these two entries cover all cases without a
        // default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{-android.R.attr.state_selected},
        };
        int[] colors = new int[]{
                uiParams.selectedTextColor,
                uiParams.normalTextColor
        };
        return new ColorStateList(states, colors);
    }

    private void inflateViews() {
        // Set before inflating so the inflated children are laid out in a row.
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(ID, this, true);
        mTextView = findViewById(R.id.selector_text);
        mIconImageView = findViewById(R.id.selector_icon_imageview);
    }

    //==============================================================================================
    // Interface

    public ImageView getIconImageView() {
        return mIconImageView;
    }

    public void initUI(UIParams uiParams) {
        // The padding comes from a dimension in the core module's resources and is applied equally
        // on all four sides.
        int padding = GBApplication.getAppResources().getDimensionPixelOffset(com.obvizo.v2.R.dimen.customer_radiobox_padding);
        setPadding(padding, padding, padding, padding);
        setBackground(generateBackground(uiParams));
        mTextView.setGBSettingsFont(uiParams.textFont);
        mTextView.setTextColor(generateTextColors(uiParams));
        // The radio view is looked up on each initUI call rather than kept in a field.
        findViewById(R.id.selector_radio_view).setBackground(generateRadio(uiParams));
    }

    public void setIconDrawable(Drawable drawable) {
        mIconImageView.setImageDrawable(drawable);
    }

    public void setIconResource(int resId) {
        mIconImageView.setImageResource(resId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    //==============================================================================================
}
