/*
 * A card number field that reformats itself on every edit. A text watcher strips the text to
 * digits and detects the brand with StripeUtils. When the brand changes, it resets the length
 * limit and notifies the brand listener. It then rewrites the text in grouped form and reports a
 * complete number. The brand and the formatting flag are state shared between the watcher and
 * updateLengthFilter.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.obvizo.v2.commerce.core.common.StripeUtils;

/**
 * Card number field: groups the digits as the brand prints them (4-4-4-4, American Express
 * 4-6-5, Diners Club 4-6-4), reports brand changes and a complete valid number.
 */
public class GBCardNumberEditText extends GBCardFieldEditText {

    public interface CardBrandChangeListener {
        void onCardBrandChanged(String brand);
    }

    public interface CardNumberCompleteListener {
        void onCardNumberComplete();
    }

    private CardBrandChangeListener mCardBrandChangeListener;
    private CardNumberCompleteListener mCardNumberCompleteListener;
    /**
     * Starts as Unknown, so the first digit that matches a brand counts as a brand change and sets
     * the length filter.
     */
    private String mCardBrand = StripeUtils.BRAND_UNKNOWN;
    /**
     * True only while the watcher rewrites the text itself, so the nested afterTextChanged call
     * that the rewrite causes returns at once.
     */
    private boolean mIsFormatting;

    public GBCardNumberEditText(Context context) {
        super(context);
        initNumberField();
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNumberField();
    }

    public GBCardNumberEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNumberField();
    }

    @Override
    protected String getAcceptedCharacters() {
        return "0123456789 ";
    }

    private void initNumberField() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mIsFormatting) {
                    return;
                }
                String digits = getCardNumber();
                String brand = StripeUtils.INSTANCE.getPossibleCardType(digits);
                if (!brand.equals(mCardBrand)) {
                    mCardBrand = brand;
                    updateLengthFilter();
                    if (mCardBrandChangeListener != null) {
                        mCardBrandChangeListener.onCardBrandChanged(brand);
                    }
                }

                String formatted = formatNumber(digits, brand);
                if (!formatted.equals(s.toString())) {
                    int selection = mEditText.getSelectionEnd();
                    // A cursor at the end stays at the end after the rewrite. Otherwise it keeps
                    // its index, clamped to the new length, so it can shift by one when a space is
                    // added or removed before it.
                    boolean atEnd = selection >= s.length();
                    mIsFormatting = true;
                    s.replace(0, s.length(), formatted);
                    mIsFormatting = false;
                    mEditText.setSelection(atEnd ? s.length() : Math.min(selection, s.length()));
                }

                // Fires on every edit that leaves a complete, Luhn-valid number for the brand, not
                // only on the first such edit.
                if (digits.length() == StripeUtils.INSTANCE.getMaxCardNumberLength(brand)
                        && StripeUtils.INSTANCE.isValidCardNumber(digits)
                        && mCardNumberCompleteListener != null) {
                    mCardNumberCompleteListener.onCardNumberComplete();
                }
            }
        });
    }

    private static String formatNumber(String digits, String brand) {
        // American Express and Diners Club share the 4-6-5 pattern; a 14-digit Diners number
        // simply fills the last group with 4 digits. For example, digits 4242424242 give "4242
        // 4242 42". Digits beyond the pattern's total are dropped, such as a 17th digit of a Visa
        // number.
        int[] groups = (StripeUtils.BRAND_AMEX.equals(brand) || StripeUtils.BRAND_DINERS.equals(brand))
                ? new int[]{4, 6, 5} : new int[]{4, 4, 4, 4};
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (int i = 0; i < groups.length && index < digits.length(); i++) {
            if (i > 0) {
                builder.append(' ');
            }
            int end = Math.min(digits.length(), index + groups[i]);
            builder.append(digits, index, end);
            index = end;
        }
        return builder.toString();
    }

    public void setCardBrandChangeListener(CardBrandChangeListener listener) {
        mCardBrandChangeListener = listener;
    }

    public void setCardNumberCompleteListener(CardNumberCompleteListener listener) {
        mCardNumberCompleteListener = listener;
    }

    /**
     * Limits the field to a complete number of the current brand, spaces included.
     */
    public void updateLengthFilter() {
        int digits = StripeUtils.INSTANCE.getMaxCardNumberLength(mCardBrand);
        // The limit counts the group spaces too: 16 digits give 19 characters, 15 give 17 and 14
        // give 16.
        int separators = digits == 16 ? 3 : 2;
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits + separators)});
    }

    /**
     * The digits of the number, without the grouping spaces.
     */
    public String getCardNumber() {
        // Only spaces are removed; the key listener admits no other separator.
        return getText().replace(" ", "");
    }
}
