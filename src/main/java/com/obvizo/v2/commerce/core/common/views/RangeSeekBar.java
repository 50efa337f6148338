/*
 * Custom view that draws a track, the selected range between two thumbs, and the thumbs. Values
 * are stored as fractions, and valueToX and xToValue map them to pixels on a track inset by the
 * padding and the thumb radius. A touch down picks a thumb into mPressedThumb, moves update it,
 * and up or cancel releases it and reports both values.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvizo.v2.commerce.R;

/**
 * Horizontal slider with two thumbs selecting a range. Values are fractions of the track, from 0
 * (left end) to 1 (right end); the listener gets them each time a thumb is released.
 */
public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, float minValue, float maxValue);
    }

    /**
     * Which thumb the current gesture drags; kept in mPressedThumb.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Kept within 0 <= mMinValue <= mMaxValue <= 1 by the clamp in xToValue and by moveThumb.
     */
    private float mMinValue = 0f;
    private float mMaxValue = 1f;
    private int mPressedThumb = THUMB_NONE;
    private float mThumbRadius;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Ten density-independent pixels; at density 2 the radius is 20 px.
        mThumbRadius = 10 * density;
        mTrackPaint.setColor(Color.LTGRAY);
        mTrackPaint.setStrokeWidth(2 * density);
        mRangePaint.setColor(Color.DKGRAY);
        mRangePaint.setStrokeWidth(3 * density);
        mThumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * A disabled slider is drawn faded and ignores touches.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
        if (!enabled) {
            mPressedThumb = THUMB_NONE;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from a dimension resource and is fitted to the parent's spec by
        // resolveSize; the width takes the default size.
        int height = getResources().getDimensionPixelSize(R.dimen.module_range_seekbar_height);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float valueToX(float value) {
        // The track is inset by the thumb radius so a thumb at 0 or 1 fits inside the padding.
        // With width 300, no padding and radius 20, the track is 260 and value 0.5 maps to x = 20
        // + 130 = 150.
        return getPaddingLeft() + mThumbRadius + value * trackWidth();
    }

    private float xToValue(float x) {
        float width = trackWidth();
        // Before layout, or when the view is narrower than two thumbs, the track width is zero or
        // negative; returning 0 avoids dividing by it.
        if (width <= 0) {
            return 0f;
        }
        // With the numbers above, x = 10 gives (10 - 20) / 260, which is negative and clamps to 0.
        return Math.min(1f, Math.max(0f, (x - getPaddingLeft() - mThumbRadius) / width));
    }

    private float trackWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawLine(valueToX(0f), centerY, valueToX(1f), centerY, mTrackPaint);
        canvas.drawLine(valueToX(mMinValue), centerY, valueToX(mMaxValue), centerY, mRangePaint);
        canvas.drawCircle(valueToX(mMinValue), centerY, mThumbRadius, mThumbPaint);
        canvas.drawCircle(valueToX(mMaxValue), centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled slider's touches go to other views.
        if (!isEnabled()) {
            return false;
        }

        float value = xToValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest thumb is taken; on a tie the one that can move towards the touch.
                float distMin = Math.abs(value - mMinValue);
                float distMax = Math.abs(value - mMaxValue);
                // With both thumbs at 0.5, a touch at 0.3 takes the min thumb and a touch at 0.7
                // the max thumb, so stacked thumbs can still be pulled apart either way.
                mPressedThumb = (distMin < distMax || (distMin == distMax && value < mMinValue)) ? THUMB_MIN : THUMB_MAX;
                // Stops a scrolling parent from taking over the drag; this is released again on up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also moves the thumb to the event's x and calls the listener, the same
                // as an up.
                moveThumb(value);
                mPressedThumb = THUMB_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onRangeSeekBarValuesChanged(this, mMinValue, mMaxValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A thumb never passes the other one.
     */
    private void moveThumb(float value) {
        if (mPressedThumb == THUMB_MIN) {
            // With max at 0.6, dragging min to 0.8 stops it at 0.6.
            mMinValue = Math.min(value, mMaxValue);
        } else if (mPressedThumb == THUMB_MAX) {
            mMaxValue = Math.max(value, mMinValue);
        }
        invalidate();
    }
}
