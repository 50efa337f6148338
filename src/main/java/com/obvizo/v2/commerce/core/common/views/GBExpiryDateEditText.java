/*
 * Formats card expiry text while it is typed, through a TextWatcher on the parent's mEditText.
 * beforeTextChanged records whether the edit removes characters; afterTextChanged strips the
 * slash, rebuilds "MM/YY" from the digits and writes it back. mIsFormatting stops that write-back
 * from being reformatted again. getValidDateFields parses the finished text, and isDateValid
 * checks it against today's date before the listener is called.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.commerce.core.common.StripeUtils;

import java.util.Calendar;

/**
 * Card expiry field in the "MM/YY" form: the slash is added after the month (a first digit above
 * 1 is read as a one-digit month), and a complete valid date is reported.
 */
public class GBExpiryDateEditText extends GBCardFieldEditText {

    public interface ExpiryDateEditListener {
        void onExpiryDateComplete();
    }

    private ExpiryDateEditListener mExpiryDateEditListener;
    private boolean mIsFormatting;
    private boolean mIsDeleting;

    public GBExpiryDateEditText(Context context) {
        super(context);
        initDateField();
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDateField();
    }

    public GBExpiryDateEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDateField();
    }

    @Override
    protected String getAcceptedCharacters() {
        return "0123456789/";
    }

    private void initDateField() {
        // Caps the field at five characters, the exact length of "MM/YY".
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // True when the edit replaces characters with fewer of them, as with a backspace
                // (count 1, after 0). afterTextChanged reads it to decide whether to add the
                // slash.
                mIsDeleting = after < count;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The s.replace below fires this watcher again. Returning here keeps that nested
                // call from formatting a second time or calling the listener.
                if (mIsFormatting) {
                    return;
                }
                String digits = s.toString().replace("/", "");
                // Typing "5" gives "05" here, and the next step turns it into "05/".
                if (digits.length() == 1 && digits.charAt(0) > '1') {
                    digits = "0" + digits;
                }
                String formatted;
                // Two digits get a slash only when typing, not deleting. Backspacing over "12/"
                // leaves "12", and it stays "12"; without this check the slash would come straight
                // back. "1234" becomes "12/34", and Math.min keeps at most two year digits.
                if (digits.length() > 2 || (digits.length() == 2 && !mIsDeleting)) {
                    formatted = digits.substring(0, 2) + "/" + digits.substring(2, Math.min(4, digits.length()));
                } else {
                    formatted = digits;
                }
                // The text is rewritten only when it differs, which also ends the watcher loop.
                // The cursor is then put at the end.
                if (!formatted.equals(s.toString())) {
                    mIsFormatting = true;
                    s.replace(0, s.length(), formatted);
                    mIsFormatting = false;
                    mEditText.setSelection(s.length());
                }

                // Runs on every change that leaves five characters forming a current, valid date,
                // so the listener can be called more than once.
                if (formatted.length() == 5 && isDateValid() && mExpiryDateEditListener != null) {
                    mExpiryDateEditListener.onExpiryDateComplete();
                }
            }
        });
    }

    public void setExpiryDateEditListener(ExpiryDateEditListener listener) {
        mExpiryDateEditListener = listener;
    }

    /**
     * {month, four-digit year} of a complete "MM/YY" text with a month from 1 to 12, else null.
     */
    public int[] getValidDateFields() {
        String text = getText();
        // Anything but exactly two digits, a slash and two digits is rejected, including partial
        // input such as "12/".
        if (!text.matches("\\d{2}/\\d{2}")) {
            return null;
        }
        int month = Integer.parseInt(text.substring(0, 2));
        int year = Integer.parseInt(text.substring(3, 5));
        if (month < 1 || month > 12) {
            return null;
        }
        // The month comes first. The two-digit year is widened by StripeUtils, so "07/25" gives
        // {7, converted 25}.
        return new int[]{month, StripeUtils.DateUtils.INSTANCE.convertTwoDigitYearToFour(year)};
    }

    /**
     * A complete date whose month is not over.
     */
    public boolean isDateValid() {
        int[] fields = getValidDateFields();
        // hasMonthPassed takes the year first, then the month, and is checked against the current
        // Calendar.
        return fields != null && !StripeUtils.DateUtils.INSTANCE.hasMonthPassed(fields[1], fields[0], Calendar.getInstance());
    }
}
