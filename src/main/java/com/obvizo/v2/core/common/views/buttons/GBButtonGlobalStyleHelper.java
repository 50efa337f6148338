package com.obvizo.v2.core.common.views.buttons;

import com.obvizo.v2.core.data.models.settings.GBSettingsButton;

/**
 * Styles a button with the level styles, falling back to the default button settings when the
 * section gives none: {@code startHelperButton(button).styleButtonWithLevel(1, settings)}.
 */
public class GBButtonGlobalStyleHelper {

    private final GBButtonIcon mButton;

    private GBButtonGlobalStyleHelper(GBButtonIcon button) {
        mButton = button;
    }

    public static GBButtonGlobalStyleHelper startHelperButton(GBButtonIcon button) {
        return new GBButtonGlobalStyleHelper(button);
    }

    public GBButtonGlobalStyleHelper styleButtonWithLevel(int level, GBSettingsButton settings) {
        mButton.styleButtonWithLevel(level, settings == null || settings.isJsonNull() ? new GBSettingsButton() : settings);
        return this;
    }
}
