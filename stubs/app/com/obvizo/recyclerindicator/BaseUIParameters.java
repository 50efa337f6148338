// Stand-in for the maker's list library com.obvizo.recyclerindicator (not served): BaseUIParameters.
package com.obvizo.recyclerindicator;

/**
 * Base of the UI parameters an indicator builds for its cells (fonts, colours, spacing...).
 * The adapter asks an indicator for its parameters when it sets up a cell for it and hands them
 * to initCell and refreshCell.
 */
public class BaseUIParameters {

    public BaseUIParameters() {
    }
}
