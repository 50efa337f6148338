// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUIMinimumCountInputValidator.
package com.obvizo.gbuikit.components.edittext.validators.charactercount;

/**
 * Input validator: the text must have at least a minimum number of characters. Subclasses give
 * the message shown when it has fewer.
 */
public class GBUIMinimumCountInputValidator {

    private final int mMinimumCount;

    public GBUIMinimumCountInputValidator(int minimumCount) {
        mMinimumCount = minimumCount;
    }

    /** Whether the text has at least the minimum count of characters. */
    public boolean isValid(CharSequence text) {
        return text != null && text.length() >= mMinimumCount;
    }

    public String getErrorMessage() {
        return "Minimum " + mMinimumCount + " characters";
    }
}
