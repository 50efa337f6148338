/*
 * Builds a card-entry form from four fields (number, owner name, expiry and security code)
 * inflated from one layout, and turns their contents into a GBCard whenever any field changes. The
 * view registers itself as a TextWatcher on all four fields, and after each edit afterTextChanged
 * calls getCardObject. That method runs validateAllFields and, only when everything passes, asks
 * StripeUtils to build the card, so the listener receives either a card or null. Brand changes
 * reported by the number field flow through updateBrand, which records mCardBrand, resets the
 * security-code length limit and hint, and swaps the brand icon. In right-to-left layouts the scan
 * button and the brand icon trade sides.
 */
package com.obvizo.v2.commerce.core.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.obvizo.gbuikit.styles.GBUIColor;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.common.StripeUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBEditText;
import com.obvizo.v2.core.common.views.GBListeningEditText;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBCard;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

public class GBCardInputView extends LinearLayout implements TextWatcher {

    /**
     * Receives the result of getCardObject after every edit in any field; the argument is null
     * while the input is incomplete or fails validation.
     */
    public interface OnCardInputListener {
        void onCardGenerated(GBCard card);
    }

    private static final int LAYOUT_ID = R.layout.view_card_input;

    /**
     * Only one listener is held, so setOnCardInputListener replaces the previous one, and null
     * stops notification.
     */
    private OnCardInputListener mOnCardInputListener;

    private GBCardNumberEditText mCardNumberEditText;
    private GBExpiryDateEditText mExpiryDateEditText;
    private GBListeningEditText mCvcEditText;
    private GBMatEditText mOwnerNameEditText;

    /**
     * Brand last reported by the number field, starting as "Unknown"; it decides the security-code
     * length in both updateCvc and isCvcLengthValid.
     */
    private String mCardBrand;
    /**
     * Only stored by setEnabled and read back by isEnabled; the child fields are not touched.
     */
    private boolean mIsEnabled;
    private boolean mIsRtl;
    /**
     * Tints the scan button and recolors the icon shown for an unknown brand; it starts as the
     * number field's normal color and setTintColor can replace it.
     */
    private int mTintColorInt;

    public GBCardInputView(Context context) {
        super(context);
        initView(null);
    }

    public GBCardInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public GBCardInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Shared by all three constructors; attrs is not read here. The layout must be inflated before
     * findViewById can return the four fields, and those fields must exist before listeners, hints
     * and the initial brand are applied.
     */
    private void initView(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        View.inflate(getContext(), LAYOUT_ID, this);
        // Read once from global settings, so an existing view keeps its indicator placement if the
        // setting changes later.
        mIsRtl = Settings.getGbsettingsIsrtl();

        mCardNumberEditText = (GBCardNumberEditText) findViewById(R.id.card_number);
        mExpiryDateEditText = (GBExpiryDateEditText) findViewById(R.id.card_exp_date);
        mCvcEditText = (GBListeningEditText) findViewById(R.id.card_cvc);
        mOwnerNameEditText = (GBMatEditText) findViewById(R.id.card_owner_name);

        mCardNumberEditText.setRTL(mIsRtl);
        mExpiryDateEditText.setRTL(mIsRtl);
        mCvcEditText.setRTL(mIsRtl);
        mOwnerNameEditText.setRTL(mIsRtl);

        // The scan button sits on the trailing side, the brand icon on the leading side
        mTintColorInt = mCardNumberEditText.getNormalColor().toInt();
        // The scan button is GONE, taking no space, unless the card-scanning library reports that
        // the device camera can read cards.
        if (mIsRtl) {
            mCardNumberEditText.getLeftIndicator().getImageView().setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
            mCardNumberEditText.getLeftIndicator().setVisibility(CardIOActivity.canReadCardWithCamera() ? VISIBLE : GONE);
        } else {
            mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt, PorterDuff.Mode.SRC_IN);
            mCardNumberEditText.getRightIndicator().setVisibility(CardIOActivity.canReadCardWithCamera() ? VISIBLE : GONE);
        }

        mOwnerNameEditText.getEditText().setSingleLine(true);
        mCvcEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mCvcEditText.getEditText().setSingleLine(true);

        // Set before any listener is attached, so the CVC listener and isCvcLengthValid never see
        // a null brand.
        mCardBrand = "Unknown";
        setupNextFocus();

        // Registering this view means every keystroke in any field triggers afterTextChanged and
        // therefore a full validation pass.
        setTextWatcherOnAllFields(this);

        mCardNumberEditText.setCardBrandChangeListener(new GBCardNumberEditText.CardBrandChangeListener() {
            @Override
            public void onCardBrandChanged(String brand) {
                updateBrand(brand);
            }
        });

        // Clears the number error and jumps to the owner name, the same order setupNextFocus uses:
        // number, name, expiry, security code.
        mCardNumberEditText.setCardNumberCompleteListener(new GBCardNumberEditText.CardNumberCompleteListener() {
            @Override
            public void onCardNumberComplete() {
                mCardNumberEditText.setErrorEnabled(false);
                mOwnerNameEditText.askFocus();
            }
        });

        mExpiryDateEditText.setExpiryDateEditListener(new GBExpiryDateEditText.ExpiryDateEditListener() {
            @Override
            public void onExpiryDateComplete() {
                mExpiryDateEditText.setErrorEnabled(false);
                mCvcEditText.askFocus();
            }
        });

        // Once the code reaches its maximal length for the current brand, updateBrand reruns with
        // the same brand, reapplying the length filter and hint and redrawing the icon.
        mCvcEditText.setAfterTextChangedListener(new GBListeningEditText.AfterTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (StripeUtils.INSTANCE.isCvcMaximalLength(mCardBrand, text)) {
                    updateBrand(mCardBrand);
                }
            }
        });

        mCardNumberEditText.updateLengthFilter();

        // Applies the three-character limit, the default hint and the tinted unknown-brand icon
        // right away, before the number field reports any brand.
        updateBrand("Unknown");
        setEnabled(true);

        // The security-code hint set here is the same localized text updateCvc uses for brands
        // other than the four-digit one.
        mCardNumberEditText.setHint(Languages.getShopCardNumber());
        mExpiryDateEditText.setHint(Languages.getShopCardExpiry());
        mCvcEditText.setHint(Languages.getShopCardCVC());
        mOwnerNameEditText.setHint(Languages.getShopCardOwnerName());
    }


    /**
     * Trims the code, then accepts four characters only for the four-digit brand and exactly three
     * for any brand. For example, an "Unknown" brand with "123" passes, the four-digit brand with
     * "1234" passes, and "12" fails for every brand.
     */
    private boolean isCvcLengthValid() {
        int length = mCvcEditText.getText().trim().length();
        if (TextUtils.equals("American Express", mCardBrand) && length == 4) {
            return true;
        } else if (length == 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null font leaves the current fonts unchanged.
     */
    private void setGBSettingsFont(GBSettingsFont GBSettingsFontObj) {
        if (GBSettingsFontObj == null) {
            return;
        }
        mCardNumberEditText.setSettingsFont(GBSettingsFontObj);
        mExpiryDateEditText.setSettingsFont(GBSettingsFontObj);
        mCvcEditText.setSettingsFont(GBSettingsFontObj);
        mOwnerNameEditText.setSettingsFont(GBSettingsFontObj);
    }

    private void setStateColors(int borderColor, int textColor) {
        GBUIColor UIBorderColor = new GBUIColor(borderColor);
        GBUIColor UITextColor = new GBUIColor(textColor);
        mCardNumberEditText.setColors(UIBorderColor, UITextColor);
        mOwnerNameEditText.setColors(UIBorderColor, UITextColor);
        mExpiryDateEditText.setColors(UIBorderColor, UITextColor);
        mCvcEditText.setColors(UIBorderColor, UITextColor);
    }

    /**
     * The first three fields show Next on the keyboard and the security code shows Done. Down and
     * forward focus both chain number, then owner name, then expiry, then security code.
     */
    private void setupNextFocus() {
        mCardNumberEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mOwnerNameEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mExpiryDateEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mCvcEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        mCardNumberEditText.getEditText().setNextFocusDownId(mOwnerNameEditText.getId());
        mCardNumberEditText.getEditText().setNextFocusForwardId(mOwnerNameEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusDownId(mExpiryDateEditText.getId());
        mOwnerNameEditText.getEditText().setNextFocusForwardId(mExpiryDateEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusDownId(mCvcEditText.getId());
        mExpiryDateEditText.getEditText().setNextFocusForwardId(mCvcEditText.getId());
    }

    /**
     * Called from the number-field brand callback, the security-code callback, window focus regain
     * and initView, always with the brand that should be current.
     */
    private void updateBrand(String brand) {
        mCardBrand = brand;
        updateCvc(brand);
        updateDrawable(brand, "Unknown".equals(brand));
    }

    /**
     * Setting a new filter array replaces whatever filters the edit text had, so switching from
     * the four-digit brand back to another brand caps new input at three characters again.
     */
    private void updateCvc(String brand) {
        if ("American Express".equals(brand)) {
            mCvcEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            mCvcEditText.setHint("CVV");
        } else {
            mCvcEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            mCvcEditText.setHint(Languages.getShopCardCVC());
        }
    }

    /**
     * If StripeUtils has no icon for the brand, the current icon stays. Only the unknown-brand
     * icon is recolored with mTintColorInt; known brand icons keep their own colors. The icon goes
     * on the leading side, opposite the scan button.
     */
    private void updateDrawable(String brand, boolean isUnknownBrand) {
        Drawable drawable = StripeUtils.INSTANCE.getSvgBrandIcon(brand);
        if (drawable == null) {
            return;
        }
        if (isUnknownBrand) {
            drawable = UiUtils.createColoredDrawable(drawable, mTintColorInt);
        }
        
        if (mIsRtl) {
            mCardNumberEditText.getRightIndicator().setIcon(drawable);
        } else {
            mCardNumberEditText.getLeftIndicator().setIcon(drawable);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mOnCardInputListener != null) {
            mOnCardInputListener.onCardGenerated(getCardObject());
        }
    }

    /**
     * Focuses the number field, then toggles the soft keyboard 500 ms later; posting with a delay
     * lets the focus request run before the keyboard toggle.
     */
    public void askFocus() {
        mCardNumberEditText.askFocus();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }, 500);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * The number is always copied. The expiry is copied only when the scan marks it valid, and the
     * code and cardholder name only when Utils.isStringValid accepts them. Each setText fires the
     * watchers, so the listener may be called several times.
     */
    public void fillCreditCardFromScan(CreditCard scanResult) {
        if (scanResult == null) {
            return;
        }

        setCardNumber(scanResult.cardNumber);

        if (scanResult.isExpiryValid()) {
            setCardExpiry(scanResult.expiryMonth, scanResult.expiryYear);
        }

        if (Utils.isStringValid(scanResult.cvv)) {
            setCardCVC(scanResult.cvv);
        }

        if (Utils.isStringValid(scanResult.cardholderName)) {
            setCardOwnersName(scanResult.cardholderName);
        }
    }

    /**
     * Returns null unless validation passes and the expiry field yields exactly two values, month
     * then year; otherwise the result of createCardObjectIfValid is returned as is.
     */
    public GBCard getCardObject() {
        // check that all fields are valid and the expiry date month and year are set
        if (validateAllFields()) {
            int[] validDateFields = mExpiryDateEditText.getValidDateFields();
            // The length check guards the index access on the two date values.
            if (validDateFields != null && validDateFields.length == 2) {
                return StripeUtils.INSTANCE.createCardObjectIfValid(mCardNumberEditText.getCardNumber(),
                        validDateFields[0],
                        validDateFields[1],
                        mCvcEditText.getText().trim(),
                        mOwnerNameEditText.getText());
            }
        }

        return null;
    }

    /**
     * Colors are applied only together with a font, because the text color comes from the font; a
     * border color alone is ignored.
     */
    public void initUIWithParams(GBEditText.UIParams params) {
        setGBSettingsFont(params.mFieldTextFont);
        if (params.mFieldTextFont != null) {
            setStateColors(params.mFieldBorderColor, params.mFieldTextFont.getColor());
        }
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each time the window gains focus, reapplies the filter, hint and icon for the stored brand.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            updateBrand(mCardBrand);
        }
    }

    public void setCardCVC(String cvc) {
        mCvcEditText.setText(cvc);
    }

    /**
     * Month and year are turned into a string by StripeUtils and go through the expiry field's own
     * text handling, as if typed.
     */
    public void setCardExpiry(int month, int year) {
        String dateString = StripeUtils.INSTANCE.createDateStringFromIntegerInput(month, year);
        mExpiryDateEditText.setText(dateString);
    }

    public void setCardNumber(String cardNumber) {
        mCardNumberEditText.setText(cardNumber);
    }

    /**
     * Add a {@link TextWatcher} to the Card Number field.
     */
    public void setCardNumberTextWatcher(TextWatcher textWatcher) {
        mCardNumberEditText.getEditText().addTextChangedListener(textWatcher);
    }

    public void setCardOwnersName(String ownerName) {
        mOwnerNameEditText.setText(ownerName);
    }

    /**
     * Add a {@link TextWatcher} to the CVC field.
     */
    public void setCvcNumberTextWatcher(TextWatcher textWatcher) {
        mCvcEditText.getEditText().addTextChangedListener(textWatcher);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.mIsEnabled = enabled;
    }

    /**
     * Add a {@link TextWatcher} to the expiry date field.
     */
    public void setExpiryDateTextWatcher(TextWatcher textWatcher) {
        mExpiryDateEditText.getEditText().addTextChangedListener(textWatcher);
    }

    public void setOnCardInputListener(OnCardInputListener onCardInputListener) {
        mOnCardInputListener = onCardInputListener;
    }

    /**
     * Add a {@link TextWatcher} to the card owner name field.
     */
    public void setOwnerNameTextWatcher(TextWatcher textWatcher) {
        mOwnerNameEditText.getEditText().addTextChangedListener(textWatcher);
    }

    /**
     * Attaches to whichever indicator holds the scan button: left in right-to-left layouts, right
     * otherwise, mirroring initView.
     */
    public void setScanButtonListener(View.OnClickListener listener) {
        if (mIsRtl) {
            mCardNumberEditText.getLeftIndicator().setOnClickListener(listener);
        } else {
            mCardNumberEditText.getRightIndicator().setOnClickListener(listener);
        }
    }

    /**
     * Adds the watcher without removing earlier ones, so calling this twice with the same watcher
     * registers it twice.
     */
    public void setTextWatcherOnAllFields(TextWatcher textWatcher) {
        setCardNumberTextWatcher(textWatcher);
        setExpiryDateTextWatcher(textWatcher);
        setCvcNumberTextWatcher(textWatcher);
        setOwnerNameTextWatcher(textWatcher);
    }

    /**
     * Retints the scan button, then redraws the brand icon so an unknown-brand icon picks up the
     * new color.
     */
    public void setTintColor(int colorInt) {
        mTintColorInt = colorInt;

        if (mIsRtl) {
            mCardNumberEditText.getLeftIndicator().getImageView().setColorFilter(mTintColorInt);
        } else {
            mCardNumberEditText.getRightIndicator().getImageView().setColorFilter(mTintColorInt);
        }
        
        updateDrawable(mCardBrand, "Unknown".equals(mCardBrand));
    }

    /**
     * All four checks are computed before any error is shown. Number and expiry errors are
     * switched on only when not already shown and the field has content, so empty fields show no
     * error; the security code and owner name never get an error flag here. Errors are cleared by
     * the completion listeners set up in initView.
     */
    public boolean validateAllFields() {
        boolean isCardNumberValid = StripeUtils.INSTANCE.isValidCardNumber(mCardNumberEditText.getCardNumber());

        boolean isCardExpirationValid = mExpiryDateEditText.getValidDateFields() != null && mExpiryDateEditText.isDateValid();
        boolean isCvcValid = isCvcLengthValid();
        boolean isOwnerValid = Utils.isStringValid(mOwnerNameEditText.getText());

        // if no error message is set, number is invalid and the field is not empty, show an error message
        if (!mCardNumberEditText.getErrorEnabled() && !isCardNumberValid && mCardNumberEditText.isFieldFilled()) {
            mCardNumberEditText.setErrorEnabled(true);
        }

        // if no error displayed, date is not valid and field is not empty, show an error message
        if (!mExpiryDateEditText.getErrorEnabled() && !isCardExpirationValid && mExpiryDateEditText.isFieldFilled()) {
            mExpiryDateEditText.setErrorEnabled(true);
        }

        return isCardNumberValid && isCardExpirationValid && isCvcValid && isOwnerValid;
    }

}
