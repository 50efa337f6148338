/*
 * Rejects null and any password holding whitespace. An empty password passes.
 */
package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.v2.core.data.languages.Languages;

/**
 * A password holds no space, tab or line break.
 */
public class GBPasswordWhiteSpaceInputValidator extends GBInputValidator {

    @Override
    public boolean isInputValid(String input) {
        if (input == null) return false;
        for (int i = 0; i < input.length(); i++) {
            // Character.isWhitespace covers spaces, tabs and line breaks; the check stops at the
            // first one found.
            if (Character.isWhitespace(input.charAt(i))) return false;
        }
        return true;
    }

    @Override
    public String getMessage() {
        return Languages.getSpacesNotAllowed();
    }
}
