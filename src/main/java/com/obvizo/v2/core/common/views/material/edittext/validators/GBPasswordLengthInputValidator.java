/*
 * Accepts a non-null password whose untrimmed length reaches the given minimum. The error message
 * includes that minimum.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

/**
 * A password has at least a minimum number of characters.
 */
public class GBPasswordLengthInputValidator extends GBInputValidator {

    private final int mMinimumLength;

    public GBPasswordLengthInputValidator(int minimumLength) {
        mMinimumLength = minimumLength;
    }

    @Override
    public boolean isInputValid(String input) {
        // Spaces are counted: with a minimum of 8, "abc 1234" passes.
        return input != null && input.length() >= mMinimumLength;
    }

    @Override
    public String getMessage() {
        return Languages.getPasswordLengthError(mMinimumLength);
    }
}
