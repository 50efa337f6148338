/*
 * Accepts any non-null text with at least one character.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

/**
 * The text is not empty.
 */
public class GBNotEmptyInputValidator extends GBInputValidator {

    @Override
    public boolean isInputValid(String input) {
        // Spaces count, so "   " passes here.
        return input != null && !input.isEmpty();
    }

    @Override
    public String getMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
