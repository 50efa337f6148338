// Stand-in for the maker's UI kit com.obvizo.gbuikit (not served): GBUISpinnerStyle.
package com.obvizo.gbuikit.styles;

/**
 * Look of the value box of a dropdown: padding of its content, centred or not, and a width
 * limit in ems (0: none).
 */
public class GBUISpinnerStyle {

    public enum BorderType {
        SQUARE,
        ROUNDED,
        SQUAREROUNDED
    }

    private GBUIPadding mContentPadding;
    private boolean mCenterContent;
    private int mValueMaxEms;

    public GBUIPadding getContentPadding() {
        return mContentPadding;
    }

    public void setContentPadding(GBUIPadding contentPadding) {
        mContentPadding = contentPadding;
    }

    public boolean getCenterContent() {
        return mCenterContent;
    }

    public void setCenterContent(boolean centerContent) {
        mCenterContent = centerContent;
    }

    public int getValueMaxEms() {
        return mValueMaxEms;
    }

    public void setValueMaxEms(int valueMaxEms) {
        mValueMaxEms = valueMaxEms;
    }
}
