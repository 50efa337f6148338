package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

/**
 * The text (without surrounding spaces) has at least a minimum number of characters.
 */
public class GBMinimumLengthInputValidator extends GBInputValidator {

    private final int mMinimumLength;

    public GBMinimumLengthInputValidator(int minimumLength) {
        mMinimumLength = minimumLength;
    }

    @Override
    public boolean isInputValid(String input) {
        return input != null && input.trim().length() >= mMinimumLength;
    }

    @Override
    public String getMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
