package com.obvizo.v2.core.common.views.material.edittext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.obvizo.v2.core.common.views.GBListeningEditText;
import com.obvizo.v2.core.common.views.material.edittext.validators.GBInputValidatorList;

import java.util.ArrayList;
import java.util.List;

/**
 * Material-style framed input with validators: {@link #processFieldError()} turns the frame red
 * while the text breaks a validator, {@link #animateFieldError()} also shakes the field. A required
 * field shows " *" after its hint.
 */
public class GBMatEditText extends GBListeningEditText {

    /** An icon slot at one end of the field (hidden until given an icon or made visible). */
    public static class IndicatorView extends FrameLayout {
        private final ImageView mImageView;

        public IndicatorView(Context context) {
            super(context);
            mImageView = new ImageView(context);
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int size = UiUtils.convertDpToPixel(24);
            addView(mImageView, new LayoutParams(size, size, android.view.Gravity.CENTER));
            int padding = UiUtils.convertDpToPixel(4);
            setPadding(padding, 0, padding, 0);
            setVisibility(GONE);
        }

        public void setIcon(Drawable icon) {
            mImageView.setImageDrawable(icon);
            setVisibility(icon != null ? VISIBLE : GONE);
        }
    }

    private final GBInputValidatorList mInputValidators = new GBInputValidatorList();
    private IndicatorView mLeftIndicator;
    private IndicatorView mRightIndicator;
    private final List<TextWatcher> mTextWatcherQueue = new ArrayList<>();
    private boolean mWatcherInstalled;
    private boolean mIsRequired;
    private String mHint;

    public GBMatEditText(Context context) {
        super(context);
    }

    public GBMatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBMatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GBInputValidatorList getInputValidators() {
        return mInputValidators;
    }

    /** Watchers called on every change of the text, in order. */
    public List<TextWatcher> getTextWatcherQueue() {
        if (!mWatcherInstalled) {
            mWatcherInstalled = true;
            getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) watcher.beforeTextChanged(s, start, count, after);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) watcher.onTextChanged(s, start, before, count);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    for (TextWatcher watcher : new ArrayList<>(mTextWatcherQueue)) watcher.afterTextChanged(s);
                }
            });
        }
        return mTextWatcherQueue;
    }

    /** Icon slot before the text (in reading direction). */
    public IndicatorView getLeftIndicator() {
        if (mLeftIndicator == null) {
            mLeftIndicator = new IndicatorView(getContext());
            mBackgroundView.addView(mLeftIndicator, 0, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return mLeftIndicator;
    }

    /** Icon slot after the text (in reading direction). */
    public IndicatorView getRightIndicator() {
        if (mRightIndicator == null) {
            mRightIndicator = new IndicatorView(getContext());
            mBackgroundView.addView(mRightIndicator, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return mRightIndicator;
    }

    /** The framed view around the input (its padding sets the space between frame and text). */
    public LinearLayout getBackgroundView() {
        return mBackgroundView;
    }

    public void setMaxLength(int maxLength) {
        getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /** Multi-line input that scrolls its own text inside a scrolling page. */
    public void enableNestedScroll() {
        getEditText().setSingleLine(false);
        getEditText().setMaxLines(6);
        getEditText().setVerticalScrollBarEnabled(true);
        getEditText().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(event.getActionMasked() != MotionEvent.ACTION_UP);
                }
                return false;
            }
        });
    }

    public void setLeftMargin(int margin) {
        LayoutParams params = (LayoutParams) mBackgroundView.getLayoutParams();
        params.leftMargin = margin;
        mBackgroundView.setLayoutParams(params);
    }

    public void setRightMargin(int margin) {
        LayoutParams params = (LayoutParams) mBackgroundView.getLayoutParams();
        params.rightMargin = margin;
        mBackgroundView.setLayoutParams(params);
    }

    public void setIsRequired(boolean isRequired) {
        mIsRequired = isRequired;
        if (mHint != null) setHint(mHint);
    }

    @Override
    public void setHint(String hint) {
        mHint = hint;
        super.setHint(hint != null && mIsRequired ? hint + " *" : hint);
    }

    public void clearText() {
        getEditText().getText().clear();
        setErrorEnabled(false);
    }

    /** Shows the error state when the text breaks a validator, clears it otherwise. */
    public void processFieldError() {
        setErrorEnabled(mInputValidators.hasError(getText()));
    }

    /** Error state and a short horizontal shake; the error state goes away after 2.5 s. */
    public void animateFieldError() {
        setErrorEnabled(true);
        TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
        shake.setDuration(400);
        shake.setInterpolator(new CycleInterpolator(3));
        startAnimation(shake);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                processFieldError();
            }
        }, 2500);
    }

    @Override
    protected void onTextEdited(String text) {
        // Typing clears a shown error as soon as the text is valid again.
        if (isErrorEnabled() && !mInputValidators.hasError(text)) setErrorEnabled(false);
    }
}
