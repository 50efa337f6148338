// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUIColor.
package com.obvizo.gbuikit.styles;

/**
 * A colour of the UI kit (an ARGB int).
 */
public class GBUIColor {

    private final int mColor;

    public GBUIColor(int color) {
        mColor = color;
    }

    public int toInt() {
        return mColor;
    }
}
