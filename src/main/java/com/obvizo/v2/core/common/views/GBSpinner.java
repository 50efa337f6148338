package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that tells its listener each time the user picks an item from its list, even the item
 * already selected (a plain OnItemSelectedListener only hears changes).
 */
public class GBSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerItemSelected(int position);
    }

    private OnSpinnerEventsListener mListener;
    private boolean mOpenedByUser;

    public GBSpinner(Context context) {
        super(context);
    }

    public GBSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        mOpenedByUser = true;
        return super.performClick();
    }

    @Override
    public void setSelection(int position) {
        boolean fromUser = mOpenedByUser;
        mOpenedByUser = false;
        super.setSelection(position);
        if (fromUser && mListener != null) mListener.onSpinnerItemSelected(position);
    }
}
