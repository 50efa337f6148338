package com.obvizo.v2.core.data.models;

/**
 * The margins of a block, in pixels. The settings give them (GBSettingsMargin).
 */
public abstract class GBMargin {

    public abstract int getMarginTop();

    public abstract int getMarginBottom();

    public abstract int getMarginLeft();

    public abstract int getMarginRight();
}
