/*
 * Builds a framed single-line input in code: a horizontal row carries the rounded border drawable
 * and holds a GBEditText that takes its free width. After each text change a TextWatcher calls the
 * onTextEdited hook and then the registered listener. Border colour and error flag live in fields,
 * and every change to them rebuilds the frame through updateFrame.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

/**
 * A framed text input that reports every text change to an {@link AfterTextChangedListener}.
 * The frame takes the border colour, and turns red while the error state is on.
 */
public class GBListeningEditText extends FrameLayout {

    public interface AfterTextChangedListener {
        void onTextChanged(String text);
    }

    /**
     * Row that carries the frame; being protected, subclasses can add views beside the input.
     */
    protected final LinearLayout mBackgroundView;
    protected final GBEditText mEditText;
    private AfterTextChangedListener mAfterTextChangedListener;
    private int mBorderColor = Color.LTGRAY;
    private boolean mErrorEnabled;

    public GBListeningEditText(Context context) {
        this(context, null);
    }

    public GBListeningEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundView = new LinearLayout(context);
        mBackgroundView.setOrientation(LinearLayout.HORIZONTAL);
        mBackgroundView.setGravity(Gravity.CENTER_VERTICAL);
        // The same 10dp goes horizontally on the row and vertically on the input, so the text sits
        // 10dp from every edge of the frame.
        int padding = UiUtils.convertDpToPixel(10);
        mBackgroundView.setPadding(padding, 0, padding, 0);
        addView(mBackgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText = new GBEditText(context);
        mEditText.setPadding(0, padding, 0, padding);
        // A width of 0 with weight 1 makes the input fill whatever row width other children leave.
        mBackgroundView.addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The hook runs first, so a subclass sees the text before outside listeners do;
                // programmatic setText calls also pass through here.
                onTextEdited(s.toString());
                if (mAfterTextChangedListener != null) {
                    mAfterTextChangedListener.onTextChanged(s.toString());
                }
            }
        });
        updateFrame();
    }

    /** Called after each change of the text, before the listener. */
    protected void onTextEdited(String text) {
    }

    public EditText getEditText() {
        return mEditText;
    }

    public String getText() {
        return mEditText.getText() == null ? "" : mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
        // Moves the cursor to the end of the new text; skipped for null.
        if (text != null) mEditText.setSelection(mEditText.getText().length());
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setAfterTextChangedListener(AfterTextChangedListener listener) {
        mAfterTextChangedListener = listener;
    }

    public void setSettingsFont(GBSettingsFont font) {
        GBTextView.applyFont(mEditText, font);
    }

    /** Border (and hint, a lighter shade) colour, and text colour. */
    public void setColors(GBUIColor borderColor, GBUIColor textColor) {
        // A null colour leaves the current one in place; the frame is redrawn either way.
        if (borderColor != null) mBorderColor = borderColor.toInt();
        if (textColor != null) {
            mEditText.setTextColor(textColor.toInt());
            // The hint uses the text colour at half opacity.
            mEditText.setHintTextColor(UiUtils.addOpacity(textColor.toInt(), 0.5f));
        }
        updateFrame();
    }

    public void setRTL(boolean isRtl) {
        // Mirrors the row's child order and also forces the input's text direction, so typed text
        // aligns the same way.
        setLayoutDirection(isRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        mEditText.setTextDirection(isRtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    /** Focuses the input and opens the keyboard. */
    public void askFocus() {
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it; nothing is shown if the service
        // is unavailable.
        if (imm != null) imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows (true) or clears the error state of the frame. */
    public void setErrorEnabled(boolean enabled) {
        // While on, red overrides the border colour; turning it off brings the stored border
        // colour back.
        mErrorEnabled = enabled;
        updateFrame();
    }

    public boolean isErrorEnabled() {
        return mErrorEnabled;
    }

    protected void updateFrame() {
        // A new drawable each time: transparent fill with 4dp corners, so only the stroke shows
        // around the input.
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        frame.setCornerRadius(UiUtils.convertDpToPixel(4));
        // The stroke is at least one pixel even if 1dp rounds to 0 on low-density screens.
        frame.setStroke(Math.max(1, UiUtils.convertDpToPixel(1)), mErrorEnabled ? Color.RED : mBorderColor);
        mBackgroundView.setBackground(frame);
    }
}
