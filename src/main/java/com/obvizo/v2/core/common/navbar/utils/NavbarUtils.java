package com.obvizo.v2.core.common.navbar.utils;

import com.obvizo.v2.core.common.utils.ui.UiUtils;

/**
 * Navbar measures.
 */
public final class NavbarUtils {

    /** Height of a navbar in its collapsed (bar only) form, in dp. */
    public static final int NAVBAR_HEIGHT_DP = 56;

    private NavbarUtils() {
    }

    /** Height in pixels of the collapsed navbar of the section (the space content keeps free above it). */
    public static int getCollapsedNavbarHeight(String sectionId) {
        return UiUtils.convertDpToPixel(NAVBAR_HEIGHT_DP);
    }
}
