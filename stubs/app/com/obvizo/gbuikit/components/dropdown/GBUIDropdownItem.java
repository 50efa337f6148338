// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUIDropdownItem.
package com.obvizo.gbuikit.components.dropdown;

/**
 * One choice of a dropdown: the text shown and returned on selection.
 */
public class GBUIDropdownItem {

    private final String mValue;

    public GBUIDropdownItem(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
