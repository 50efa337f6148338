package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that tells its listener each time an item is selected, even the item already selected
 * (a plain OnItemSelectedListener only hears changes).
 */
public class GBSpinner extends AppCompatSpinner {

    public interface OnSpinnerEventsListener {
        void onSpinnerItemSelected(int position);
    }

    private OnSpinnerEventsListener mListener;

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

    /**
     * Every selection is told, the app's own too (a state picked from the zip code): a dropdown
     * drops its empty first choice on it, so the selected position indexes its real choices.
     */
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (mListener != null) mListener.onSpinnerItemSelected(position);
    }
}
