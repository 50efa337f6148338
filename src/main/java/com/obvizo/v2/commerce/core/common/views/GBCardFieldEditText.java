/*
 * A card field assembled in code: a horizontal row of a left indicator, a weighted edit text and a
 * right indicator, with a rounded border drawn as the row's background. Subclasses choose the
 * allowed keys through getAcceptedCharacters. Colour changes from setSettingsFont, setColors and
 * setErrorEnabled all go through applyColors, which redraws the text, hint and border from the
 * normal, border and error colours together. The error state overrides the text and border
 * colours, but the hint keeps the normal colour.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * Bordered numeric card field (number or expiry date) of GBCardInputView: an indicator on each
 * side of the edit text (hidden until an icon or a listener is given), normal and error colours.
 */
public abstract class GBCardFieldEditText extends LinearLayout {

    /**
     * Icon slot beside the edit text (brand icon, scan button).
     */
    public static class FieldIndicator extends FrameLayout {
        private final ImageView mImageView;

        public FieldIndicator(Context context) {
            super(context);
            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image is a fixed square of the indicator dimension, centred in the frame, so
            // icons of any size are scaled to fit it.
            int size = getResources().getDimensionPixelSize(R.dimen.module_card_field_indicator_size);
            addView(mImageView, new LayoutParams(size, size, Gravity.CENTER));
        }

        public ImageView getImageView() {
            return mImageView;
        }

        public void setIcon(Drawable drawable) {
            mImageView.setImageDrawable(drawable);
            // A null drawable hides the slot, so passing null removes both the icon and the space
            // it takes in the row.
            setVisibility(drawable != null ? VISIBLE : GONE);
        }
    }

    protected EditText mEditText;
    private FieldIndicator mLeftIndicator;
    private FieldIndicator mRightIndicator;
    private GBUIColor mNormalColor = new GBUIColor(Color.BLACK);
    private GBUIColor mBorderColor = new GBUIColor(Color.LTGRAY);
    private boolean mErrorEnabled;

    public GBCardFieldEditText(Context context) {
        super(context);
        initField();
    }

    public GBCardFieldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initField();
    }

    public GBCardFieldEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initField();
    }

    private void initField() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.module_card_field_height));
        // The horizontal padding is a quarter of the indicator size, for example 6 px when the
        // indicator is 24 px.
        int padding = getResources().getDimensionPixelSize(R.dimen.module_card_field_indicator_size) / 4;
        setPadding(padding, 0, padding, 0);

        mLeftIndicator = new FieldIndicator(getContext());
        // Both indicators start hidden and take no space until setIcon gets a drawable or a caller
        // makes them visible.
        mLeftIndicator.setVisibility(GONE);
        mRightIndicator = new FieldIndicator(getContext());
        mRightIndicator.setVisibility(GONE);

        mEditText = new EditText(getContext());
        // With the default background removed, the border that applyColors draws on the row is the
        // field's only frame.
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // getAcceptedCharacters is called here from the base constructor, before the subclass's
        // own field initialisers run, so an implementation must return its characters without
        // relying on subclass fields.
        mEditText.setKeyListener(android.text.method.DigitsKeyListener.getInstance(getAcceptedCharacters()));

        addView(mLeftIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the edit text take whatever width the visible indicators
        // leave.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mRightIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        applyColors();
    }

    /**
     * Characters the keyboard may enter besides the separators the field adds itself.
     */
    protected abstract String getAcceptedCharacters();

    public EditText getEditText() {
        return mEditText;
    }

    public FieldIndicator getLeftIndicator() {
        return mLeftIndicator;
    }

    public FieldIndicator getRightIndicator() {
        return mRightIndicator;
    }

    public GBUIColor getNormalColor() {
        return mNormalColor;
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // The cursor is moved to the end so that typing continues after the set text.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public boolean isFieldFilled() {
        return mEditText.getText().length() > 0;
    }

    public boolean getErrorEnabled() {
        return mErrorEnabled;
    }

    /**
     * The error state draws the text and the border in the error colour.
     */
    public void setErrorEnabled(boolean errorEnabled) {
        mErrorEnabled = errorEnabled;
        applyColors();
    }

    public void setRTL(boolean isRtl) {
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        // Card numbers and dates always read left to right.
        mEditText.setTextDirection(TEXT_DIRECTION_LTR);
        // The text keeps its left-to-right order but is aligned to the end side in right-to-left
        // layouts.
        mEditText.setGravity((isRtl ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    public void askFocus() {
        mEditText.requestFocus();
        mEditText.setSelection(mEditText.getText().length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Size, typeface and colour of the font; the colour becomes the normal text colour.
     */
    public void setSettingsFont(GBSettingsFont font) {
        if (font == null) {
            return;
        }
        // A size of zero or less keeps the current text size; a positive size is applied in sp.
        if (font.getSize() > 0) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
        }
        Typeface typeface = font.getTypeFace();
        if (typeface != null) {
            mEditText.setTypeface(typeface);
        }
        // The font colour replaces the normal colour even after setColors; the border colour is
        // kept.
        mNormalColor = new GBUIColor(font.getColor());
        applyColors();
    }

    public void setColors(GBUIColor borderColor, GBUIColor textColor) {
        mBorderColor = borderColor;
        mNormalColor = textColor;
        applyColors();
    }

    private void applyColors() {
        int errorColor = ContextCompat.getColor(getContext(), R.color.module_card_field_error);
        int textColor = mErrorEnabled ? errorColor : mNormalColor.toInt();
        mEditText.setTextColor(textColor);
        // The hint uses the normal colour at alpha 102 of 255, about 40 percent opacity, and
        // ignores the error state.
        mEditText.setHintTextColor(Color.argb(102, Color.red(mNormalColor.toInt()), Color.green(mNormalColor.toInt()), Color.blue(mNormalColor.toInt())));

        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(getResources().getDisplayMetrics().density * 4);
        // The stroke width is the screen density truncated to whole pixels, with a minimum of 1:
        // density 2.75 gives 2 px and 0.75 gives 1 px. The corners are rounded to 4 dp.
        border.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), mErrorEnabled ? errorColor : mBorderColor.toInt());
        setBackground(border);
    }
}
