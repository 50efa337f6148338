/*
 * Builds a DatePickerDialog that opens on the initial calendar, or today when none is given, with
 * an optional latest selectable date. The fragment is its own OnDateSetListener and passes the
 * picked day, as a new Calendar, to the listener given in the constructor.
 */
package com.obvizo.v2.core.common.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog opening on a given date, optionally capped at a maximal date; the chosen day
 * is sent to the listener.
 */
public class GBDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateListener {
        void onDateSet(Calendar calendar);
    }

    private OnDateListener mListener;
    private Calendar mInitialCalendar;
    private Calendar mMaxCalendar;

    /** For the system re-creating the dialog: it then closes, having lost its listener. */
    public GBDatePickerFragment() {
    }

    public GBDatePickerFragment(OnDateListener listener, Calendar initialCalendar) {
        mListener = listener;
        mInitialCalendar = initialCalendar;
    }

    public void setMaxCalendar(Calendar maxCalendar) {
        mMaxCalendar = maxCalendar;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment re-created by the system has no listener, so it does not show its dialog.
        if (mListener == null) setShowsDialog(false);
        Calendar calendar = mInitialCalendar != null ? mInitialCalendar : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // setMaxDate takes epoch milliseconds, so only the day part of the max calendar matters to
        // the picker.
        if (mMaxCalendar != null) dialog.getDatePicker().setMaxDate(mMaxCalendar.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener == null) return;
        Calendar calendar = Calendar.getInstance();
        // clear() leaves the time fields at zero, so the result is midnight of the chosen day. The
        // month is zero-based as DatePicker sends it, for example 0 for January.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        mListener.onDateSet(calendar);
    }
}
