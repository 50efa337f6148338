/*
 * A spinner that also reports a selection of the position already selected, which the platform's
 * item-selected listener alone does not report. That extra call happens only when the listener is
 * registered through setOnItemSelectedEventListener.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner whose listener also hears the already selected item being chosen again (the quantity
 * "10+" entry must reopen its dialog each time), not only changes.
 */
public class CustomSelectionSpinner extends AppCompatSpinner {

    private AdapterView.OnItemSelectedListener mOnItemSelectedEventListener;

    public CustomSelectionSpinner(Context context, int mode) {
        super(context, mode);
    }

    public void setOnItemSelectedEventListener(AdapterView.OnItemSelectedListener listener) {
        // The same listener is registered for normal changes and kept for reselection calls, so
        // each selection reaches it through exactly one path.
        mOnItemSelectedEventListener = listener;
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        // Must be read before super, which makes the position the selected one.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        notifyReselection(same, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        notifyReselection(same, position);
    }

    /**
     * A changed position is left to the platform's own listener dispatch; forwarding it here too
     * would report it twice.
     */
    private void notifyReselection(boolean same, int position) {
        if (same && mOnItemSelectedEventListener != null) {
            View selected = getSelectedView();
            mOnItemSelectedEventListener.onItemSelected(this, selected, position, getSelectedItemId());
        }
    }
}
