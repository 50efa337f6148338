/*
 * Builds a form field in code as a vertical stack: a title, a horizontal input row (left icon,
 * weighted edit text, right icon), and a red helper line. One internal text watcher runs on every
 * edit. It clears a stale error, refreshes the icons and the frame, then forwards the change to
 * the caller's watcher queue. Focus changes only redraw the frame. setGBSettingsField supplies the
 * styling that updateFrame and updateIndicators read. Until it is called, the frame uses built-in
 * defaults and the icons stay hidden.
 */
package com.obvizo.v2.core.common.views.textfield;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBInputValidator;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBInputValidatorList;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A settings-styled text field: a title above, a framed input with optional left and right
 * indicator icons, and a helper line below that shows the validators' error message.
 * The frame follows the field's normal, focus and complete (filled) looks.
 */
public class GBTextField extends LinearLayout {

    /** Keyboard action of the field. */
    public enum InputType {
        TEXT,
        SEARCH
    }

    /** The input of the field; the right indicator follows its text unless this is disabled. */
    public static class FieldEditText extends GBEditText {
        /**
         * When true, updateIndicators leaves the right icon's visibility alone, so the caller
         * controls it; the left icon is still updated.
         */
        private boolean mDisableIndicatorsAutoVisibilitySet;

        public FieldEditText(Context context) {
            super(context);
        }

        public void setDisableIndicatorsAutoVisibilitySet(boolean disable) {
            mDisableIndicatorsAutoVisibilitySet = disable;
        }

        public boolean isIndicatorsAutoVisibilitySetDisabled() {
            return mDisableIndicatorsAutoVisibilitySet;
        }
    }

    private final TextView mTitleView;
    private final LinearLayout mInputContainer;
    private final ImageView mLeftIndicator;
    private final FieldEditText mEditText;
    private final ImageView mRightIndicator;
    private final TextView mHelperView;

    /**
     * Read when text changes, to clear an error, and by forceInputValidation, to set one.
     */
    private final GBInputValidatorList mInputValidators = new GBInputValidatorList();
    /**
     * Called by the internal watcher, in list order, after the field's own updates in
     * afterTextChanged.
     */
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();
    /**
     * Null until setGBSettingsField; while null, updateFrame draws a white fill, square corners
     * and a light gray stroke.
     */
    private GBSettingsField mSettingsField;
    private boolean mShowIndicators;
    /**
     * Makes the frame stroke red whatever the state colors are; set only through
     * forceInputValidation and setError.
     */
    private boolean mError;
    private boolean mHideHelperView;

    public GBTextField(Context context) {
        this(context, null);
    }

    public GBTextField(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GBTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        mTitleView = new TextView(context);
        mTitleView.setVisibility(GONE);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mInputContainer = new LinearLayout(context);
        mInputContainer.setOrientation(HORIZONTAL);
        mInputContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The same 8dp value also pads the edit text, whose vertical padding is one and a half
        // times it; at a density where 8dp is 16px that gives 24px.
        int padding = UiUtils.convertDpToPixel(8);
        mInputContainer.setPadding(padding, 0, padding, 0);
        addView(mInputContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int iconSize = UiUtils.convertDpToPixel(20);
        mLeftIndicator = new ImageView(context);
        mLeftIndicator.setVisibility(GONE);
        mInputContainer.addView(mLeftIndicator, new LayoutParams(iconSize, iconSize));

        mEditText = new FieldEditText(context);
        mEditText.setPadding(padding, padding + padding / 2, padding, padding + padding / 2);
        // Zero width with weight 1 lets the edit text take whatever the row leaves after the two
        // 20dp icons.
        mInputContainer.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mRightIndicator = new ImageView(context);
        mRightIndicator.setVisibility(GONE);
        mInputContainer.addView(mRightIndicator, new LayoutParams(iconSize, iconSize));

        mHelperView = new TextView(context);
        mHelperView.setTextColor(Color.RED);
        mHelperView.setVisibility(GONE);
        addView(mHelperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Iterates a copy, so a watcher may add or remove watchers during the callback
                // without a ConcurrentModificationException.
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) watcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) watcher.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing can only clear an error, never raise one; errors appear only through
                // forceInputValidation or setError(true). Clearing comes before updateFrame so the
                // red stroke goes away in the same pass.
                if (mError && !mInputValidators.hasError(s.toString())) setError(false);
                updateIndicators();
                updateFrame();
                for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) watcher.afterTextChanged(s);
            }
        });
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFrame();
            }
        });
        // Draws the default frame at once, because no text or focus event has fired yet.
        updateFrame();
    }

    /*
     ============================================================================================
        Settings
     ============================================================================================
     */

    public void setGBSettingsField(GBSettingsField field, boolean isRtl) {
        // Shorthand that keeps both indicator icons hidden.
        setGBSettingsField(field, isRtl, false);
    }

    /**
     * @param showIndicators show the field's left and right icons
     */
    public void setGBSettingsField(GBSettingsField field, boolean isRtl, boolean showIndicators) {
        mSettingsField = field;
        mShowIndicators = showIndicators;
        setLayoutDirection(isRtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        mEditText.setTextDirection(isRtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR);
        // A null field still replaces mSettingsField, so the frame falls back to defaults, but
        // fonts, hint color and icons keep their earlier values.
        if (field != null) {
            GBTextView.applyFont(mEditText, field.getTextFont());
            GBTextView.applyFont(mTitleView, field.getTextFont());
            mEditText.setHintTextColor(field.getPlaceholderColor());
            setIndicatorIcon(mLeftIndicator, field.getLeftIconKey(), field.getIconColor());
            setIndicatorIcon(mRightIndicator, field.getRightIconKey(), field.getIconColor());
        }
        updateIndicators();
        updateFrame();
    }

    private void setIndicatorIcon(ImageView indicator, String iconKey, int color) {
        // A null key clears the image, and updateIndicators then treats that side as having no
        // icon.
        Bitmap icon = iconKey != null ? UiUtils.generateSettingsColoredIconBitmap(iconKey, color) : null;
        indicator.setImageBitmap(icon);
    }

    private void updateIndicators() {
        boolean left = mShowIndicators && mLeftIndicator.getDrawable() != null;
        mLeftIndicator.setVisibility(left ? VISIBLE : GONE);
        if (!mEditText.isIndicatorsAutoVisibilitySetDisabled()) {
            // The right icon shows only while there is text. When indicators are on but it is
            // hidden, it is INVISIBLE, not GONE, so its 20dp slot stays and the edit text does not
            // resize as the first character is typed.
            boolean right = mShowIndicators && mRightIndicator.getDrawable() != null && getText().length() > 0;
            mRightIndicator.setVisibility(right ? VISIBLE : (mShowIndicators ? INVISIBLE : GONE));
        }
    }

    private void updateFrame() {
        GBSettingsField state = mSettingsField;
        if (state != null) {
            // Focus wins over content: a focused field with text uses the focus look; an unfocused
            // one with text uses the complete look; an empty unfocused one keeps the base look.
            if (mEditText.hasFocus()) state = state.getFocus();
            else if (getText().length() > 0) state = state.getComplete();
        }
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(state != null ? state.getBackgroundColor() : Color.WHITE);
        frame.setCornerRadius(state != null && state.getShape() != null ? state.getShape().getRadiusBasedOnType(true) : 0);
        // The stroke is at least one pixel even if the conversion rounds down to 0. Its color is
        // red on error, otherwise the state's border color, or light gray when there is no
        // settings field.
        frame.setStroke(Math.max(1, UiUtils.convertDpToPixel(1)), mError ? Color.RED : state != null ? state.getBorderColor() : Color.LTGRAY);
        mInputContainer.setBackground(frame);
        // Without a font in the chosen state, the text keeps its last color instead of being
        // reset.
        if (state != null && state.getTextFont() != null) mEditText.setTextColor(state.getTextFont().getColor());
    }

    /*
     ============================================================================================
        Content
     ============================================================================================
     */

    public void setTitle(String title) {
        mTitleView.setText(title);
        // An empty title is treated like null, so no blank row takes space above the input.
        mTitleView.setVisibility(title == null || title.isEmpty() ? GONE : VISIBLE);
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public String getText() {
        return mEditText.getText() == null ? "" : mEditText.getText().toString();
    }

    public void setText(String text) {
        mEditText.setText(text);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter the edit text had; a non-positive length blocks all input.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setSingleLine(boolean singleLine) {
        mEditText.setSingleLine(singleLine);
    }

    /** Adds space below the field, to separate stacked fields. */
    public void setSpacingEnabled(boolean enabled) {
        // Only the bottom padding changes; the other three sides keep their current values.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), enabled ? UiUtils.convertDpToPixel(12) : 0);
    }

    public void setHideHelperView(boolean hide) {
        mHideHelperView = hide;
        // Only hides; a later forceInputValidation that finds an error still will not show the
        // line while the flag is set.
        if (hide) mHelperView.setVisibility(GONE);
    }

    /** Keyboard action: SEARCH shows a search key that runs the action. */
    public void setInputType(InputType inputType, final Function0<Unit> action) {
        // SEARCH also forces the plain text input class; TEXT leaves the input class as it is and
        // only sets the Done key.
        if (inputType == InputType.SEARCH) {
            mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            mEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        } else {
            mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Replaces any earlier editor listener. The check below accepts Search, Done or an Enter
        // key press for either input type, and returns false when no action is given so the
        // default handling still runs.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean search = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN);
                if (search && action != null) {
                    action.invoke();
                    return true;
                }
                return false;
            }
        });
    }

    public FieldEditText getEditText() {
        return mEditText;
    }

    /**
     * Returns the same object as getEditText, typed as a plain EditText.
     */
    public EditText getSimpleEditText() {
        return mEditText;
    }

    public ImageView getLeftIndicator() {
        return mLeftIndicator;
    }

    public ImageView getRightIndicator() {
        return mRightIndicator;
    }

    /** Watchers called on every change of the text, in order. */
    public List<TextWatcher> getTextWatcherQueue() {
        // The live list, not a copy: adding to or removing from it changes forwarding from the
        // next edit on.
        return mTextWatcherQueue;
    }

    /*
     ============================================================================================
        Validation
     ============================================================================================
     */

    public GBInputValidatorList getInputValidators() {
        return mInputValidators;
    }

    /** Checks the text now: shows the first validator's message (or clears the error). */
    public void forceInputValidation() {
        GBInputValidator error = mInputValidators.getError(getText());
        mError = error != null;
        mHelperView.setText(error != null ? error.getMessage() : "");
        // The message is set even when the helper line stays hidden, so it is already in place
        // once hiding is turned off and validation runs again.
        mHelperView.setVisibility(error != null && !mHideHelperView ? VISIBLE : GONE);
        updateFrame();
    }

    /** Shows or clears the error state of the frame (no message). */
    public void setError(boolean error) {
        mError = error;
        // setError(true) neither shows nor changes the helper text; only the stroke turns red.
        if (!error) mHelperView.setVisibility(GONE);
        updateFrame();
    }
}
