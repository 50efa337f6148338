/*
 * Draws a horizontal row of small oval dots for a paged list and keeps one of them highlighted.
 * Subclasses build the row with setOnColor and setDotsCount, then call selectOnDotPageSelected as
 * the page changes. Each of these ends in refreshDots, which repaints every dot from the shared
 * mCurrentPosition and mOnColor. setDotsCount keeps the position inside the new range, and the
 * listener hears only real page changes.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * A row of dots, one per page, the current page's dot in the "on" colour. Subclasses follow a
 * pager and call {@link #selectOnDotPageSelected(int)} when the page changes.
 */
public class PagerBaseIndicatorDots extends LinearLayout {

    public interface OnPageChanged {
        void onPageChanged(int position);
    }

    /**
     * Dots are black-based until a subclass calls setOnColor.
     */
    private int mOnColor = Color.BLACK;
    private int mCount;
    /**
     * -1 means nothing is selected, so no dot is highlighted; setDotsCount moves it to 0 as soon
     * as there is at least one dot.
     */
    private int mCurrentPosition = -1;
    private OnPageChanged mOnPageChanged;

    public PagerBaseIndicatorDots(Context context) {
        this(context, null);
    }

    public PagerBaseIndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = UiUtils.convertDpToPixel(6);
        setPadding(padding, padding, padding, padding);
    }

    public void setOnPageChanged(OnPageChanged onPageChanged) {
        mOnPageChanged = onPageChanged;
    }

    /** Background behind the dots, with its opacity (0..1). */
    public void setBackgroundColor(int color, float opacity) {
        setBackgroundColor(UiUtils.addOpacity(color, opacity));
    }

    protected void setOnColor(int onColor) {
        mOnColor = onColor;
        refreshDots();
    }

    /** Builds the dots for the page count (hidden for fewer than two pages). */
    protected void setDotsCount(int count) {
        // Skips the rebuild when the stored count and the real child count both match, so the
        // frequent scroll and layout calls from RecyclerPagerIndicatorDots cost nothing when the
        // count is unchanged.
        if (count == mCount && getChildCount() == count) return;
        mCount = count;
        removeAllViews();
        int size = UiUtils.convertDpToPixel(7);
        int margin = UiUtils.convertDpToPixel(3);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Zero or one page hides the whole row.
        setVisibility(count > 1 ? VISIBLE : GONE);
        // Clamps the selection into the new range: position 4 with a new count of 3 becomes 2, and
        // with a count of 0 it becomes -1 and stays there, because the next line needs at least
        // one dot.
        if (mCurrentPosition >= count) mCurrentPosition = count - 1;
        if (mCurrentPosition < 0 && count > 0) mCurrentPosition = 0;
        refreshDots();
    }

    public int getCurrentDotSelectionPosition() {
        return mCurrentPosition;
    }

    /** Marks the page as current; tells the listener when it changed. */
    public void selectOnDotPageSelected(int position) {
        // Positions outside 0..mCount-1 are ignored, including RecyclerView.NO_POSITION (-1).
        if (position < 0 || position >= mCount) return;
        // Compared before the overwrite. The dots are repainted either way, but the listener fires
        // only when the page actually differs.
        boolean changed = position != mCurrentPosition;
        mCurrentPosition = position;
        refreshDots();
        if (changed && mOnPageChanged != null) mOnPageChanged.onPageChanged(position);
    }

    private void refreshDots() {
        // Inactive dots use the on colour passed through addOpacity with 0.3.
        int offColor = UiUtils.addOpacity(mOnColor, 0.3f);
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mCurrentPosition ? mOnColor : offColor);
            getChildAt(i).setBackground(dot);
        }
    }
}
