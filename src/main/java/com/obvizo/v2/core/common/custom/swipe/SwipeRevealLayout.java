/*
 * Stacks its children: the first child is pinned to the right edge, and the last child spans the
 * full inner width on top of it. ViewDragHelper drags the last child horizontally between the left
 * padding and the left padding minus the first child's width. Touches go to the helper unless drag
 * is locked. On release the callback chooses open or closed, and settle moves the main view,
 * animated frame by frame through computeScroll, then reports any state change to the
 * SwipeListener. onLayout also reads mOpen, so a relayout keeps the row where it was last settled.
 */
package com.obvizo.v2.core.common.custom.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row that slides its main view (the last child) to the left to reveal the secondary view (the
 * first child, e.g. a delete button) lying under its right end. Released past half of the
 * secondary view's width it stays open, else it closes. Dragging can be locked.
 */
public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onOpened(SwipeRevealLayout layout);

        void onClosed(SwipeRevealLayout layout);
    }

    private final ViewDragHelper mDragHelper;
    private View mMainView;
    private View mSecondaryView;
    private boolean mLockDrag;
    private boolean mOpen;
    private SwipeListener mSwipeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the main view can be grabbed, and only when a secondary view exists,
                // because the clamp and release code below read its width.
                return !mLockDrag && child == mMainView && mSecondaryView != null;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Example: with left padding 0 and a secondary width of 200, left is clamped to
                // the range -200 to 0.
                int min = getPaddingLeft() - mSecondaryView.getWidth();
                return Math.max(min, Math.min(getPaddingLeft(), left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A range of 0 makes the helper skip its horizontal slop check, so it never
                // intercepts a drag on a row without a secondary view.
                return mSecondaryView != null ? mSecondaryView.getWidth() : 0;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Example: with width 200 and padding 0, the row opens when left is below -100 or
                // on a leftward fling faster than 1000 px/s. The next line lets a rightward fling
                // faster than 1000 px/s force it closed.
                boolean open = releasedChild.getLeft() < getPaddingLeft() - mSecondaryView.getWidth() / 2 || xvel < -1000;
                if (xvel > 1000) open = false;
                settle(open, true);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findChildren();
    }

    private void findChildren() {
        int count = getChildCount();
        // The last child is drawn on top and is the one that slides. With a single child there is
        // no secondary view, so dragging is off.
        mMainView = count > 0 ? getChildAt(count - 1) : null;
        mSecondaryView = count > 1 ? getChildAt(0) : null;
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    public void open(boolean animation) {
        settle(true, animation);
    }

    public void close(boolean animation) {
        settle(false, animation);
    }

    private void settle(boolean open, boolean animation) {
        if (mMainView == null) return;
        int left = open && mSecondaryView != null ? getPaddingLeft() - mSecondaryView.getWidth() : getPaddingLeft();
        // smoothSlideViewTo returns true while movement remains, and computeScroll then continues
        // it each frame. Otherwise the view jumps straight to the target.
        if (animation && mDragHelper.smoothSlideViewTo(mMainView, left, mMainView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mMainView.offsetLeftAndRight(left - mMainView.getLeft());
        }
        // mOpen and the listener change as soon as the settle starts, not when the animation ends,
        // and only on a real change.
        if (mOpen != open) {
            mOpen = open;
            if (mSwipeListener != null) {
                if (open) mSwipeListener.onOpened(this);
                else mSwipeListener.onClosed(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, default ViewGroup handling applies, so child views such as buttons get the
        // touches.
        if (mLockDrag) return super.onInterceptTouchEvent(ev);
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockDrag) return super.onTouchEvent(event);
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view so the helper sees
        // every move.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int maxWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }
        int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Children take the row height so the secondary view fills the revealed area.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The main view takes the full inner width so it fully covers the secondary view,
            // which keeps its own measured width. Both take the row's inner height.
            int childWidth = child == mMainView ? width - getPaddingLeft() - getPaddingRight() : child.getMeasuredWidth();
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        if (mSecondaryView != null) {
            int right = r - l - getPaddingRight();
            // Right-aligned so it sits under the area the main view uncovers when it slides left.
            mSecondaryView.layout(right - mSecondaryView.getMeasuredWidth(), top, right, top + mSecondaryView.getMeasuredHeight());
        }
        if (mMainView != null) {
            // Uses mOpen so an open row stays shifted by the secondary width after any relayout.
            int left = getPaddingLeft() - (mOpen && mSecondaryView != null ? mSecondaryView.getMeasuredWidth() : 0);
            mMainView.layout(left, top, left + mMainView.getMeasuredWidth(), top + mMainView.getMeasuredHeight());
        }
    }
}
