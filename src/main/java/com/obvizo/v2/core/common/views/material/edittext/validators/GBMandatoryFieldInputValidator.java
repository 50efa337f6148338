package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

/**
 * A required field: the text is not empty nor only spaces.
 */
public class GBMandatoryFieldInputValidator extends GBInputValidator {

    @Override
    public boolean isInputValid(String input) {
        return input != null && !input.trim().isEmpty();
    }

    @Override
    public String getMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
