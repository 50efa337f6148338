/*
 * Accepts text that matches an address pattern after trimming, and supplies the shop's localized
 * invalid-email message as its error text.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

import java.util.regex.Pattern;

/**
 * The text is an e-mail address (name@domain.tld).
 */
public class GBEmailInputValidator extends GBInputValidator {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");

    @Override
    public boolean isInputValid(String input) {
        return input != null && EMAIL.matcher(input.trim()).matches();
    }

    @Override
    public String getMessage() {
        return Languages.getShopInvalidEmailError();
    }
}
