package com.obvizo.v2.core.widgets;

import android.content.Context;

import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;

/** Sizes shared by the widgets. */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * Height of a widget filling the screen of the section: the screen less the status bar and
     * the bottom insets, and less the navbar when the widget starts under it (removeNavbarHeight).
     */
    public static int getHeightForFullScreenWidget(Context context, boolean removeNavbarHeight, String sectionId) {
        int height = UiUtils.getScreenDimensionsMinusStatusBarHeight(context, true, true, sectionId);
        if (removeNavbarHeight) {
            height -= NavbarUtils.getCollapsedNavbarHeight(sectionId);
        }
        return Math.max(height, 0);
    }
}
