package com.obvizo.v2.core.common.views.material.edittext.validators;

import com.obvizo.gbuikit.components.edittext.validators.charactercount.GBUIMinimumCountInputValidator;

import java.util.ArrayList;

/**
 * The validators of a field: {@link GBInputValidator}s and the UI kit's
 * {@link GBUIMinimumCountInputValidator}s. The text has an error when one of them rejects it.
 */
public class GBInputValidatorList extends ArrayList<Object> {

    public boolean hasError(String input) {
        return getError(input) != null;
    }

    /** The first validator rejecting the text (kit validators wrapped), or null when all accept it. */
    public GBInputValidator getError(String input) {
        for (Object validator : this) {
            GBInputValidator wrapped = wrap(validator);
            if (wrapped != null && !wrapped.isInputValid(input)) {
                return wrapped;
            }
        }
        return null;
    }

    private static GBInputValidator wrap(Object validator) {
        if (validator instanceof GBInputValidator) {
            return (GBInputValidator) validator;
        }
        if (validator instanceof GBUIMinimumCountInputValidator) {
            final GBUIMinimumCountInputValidator kitValidator = (GBUIMinimumCountInputValidator) validator;
            return new GBInputValidator() {
                @Override
                public boolean isInputValid(String input) {
                    return kitValidator.isValid(input == null ? "" : input);
                }

                @Override
                public String getMessage() {
                    return kitValidator.getErrorMessage();
                }
            };
        }
        return null;
    }
}
