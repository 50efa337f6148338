package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

import java.util.regex.Pattern;

/**
 * A phone number: an optional +, then digits, spaces, dots, dashes or brackets, with 4 to 15 digits.
 */
public class GBPhoneNumberInputValidator extends GBInputValidator {

    private static final Pattern PHONE = Pattern.compile("^\\+?(?:[\\s.\\-()]*\\d){4,15}[\\s.\\-()]*$");

    @Override
    public boolean isInputValid(String input) {
        return input != null && PHONE.matcher(input.trim()).matches();
    }

    @Override
    public String getMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
