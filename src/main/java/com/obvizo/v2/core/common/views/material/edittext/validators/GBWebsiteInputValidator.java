package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

import java.util.regex.Pattern;

/**
 * A web address: optional http(s)://, a domain with a dot, an optional path.
 */
public class GBWebsiteInputValidator extends GBInputValidator {

    private static final Pattern WEBSITE = Pattern.compile("^(https?://)?([A-Za-z0-9\\-]+\\.)+[A-Za-z]{2,}(:\\d+)?(/\\S*)?$", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean isInputValid(String input) {
        return input != null && WEBSITE.matcher(input.trim()).matches();
    }

    @Override
    public String getMessage() {
        return Languages.getShopErrorFieldRequired();
    }
}
