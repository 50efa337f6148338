package com.obvizo.v2.core.common.views.material.edittext.validators;

/**
 * A rule a field's text must follow, with the message shown when it does not.
 */
public abstract class GBInputValidator {

    public abstract boolean isInputValid(String input);

    public abstract String getMessage();
}
