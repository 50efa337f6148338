package com.obvizo.v2.core.common.views.shadow.v2.data;

/**
 * Position of a cell inside a shadowed widget: the shadow of a widget made of several cells is
 * drawn around the whole list, so only the first cell shadows its top and the last its bottom.
 */
public class ShadowListInfo {

    public final String mWidgetId;
    public final boolean mIsFirst;
    public final boolean mIsLast;

    public ShadowListInfo(String widgetId, boolean isFirst, boolean isLast) {
        mWidgetId = widgetId;
        mIsFirst = isFirst;
        mIsLast = isLast;
    }
}
