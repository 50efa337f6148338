package com.obvizo.v2.core.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.common.navbar.NavbarSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the items (cells) of one widget of a widgets section. A standalone loader builds its items
 * by itself (buildGBWidgetItems); the others wait for content loaded for several widgets at once
 * by their module. Each time the items change, the listener is told (on the main thread).
 */
public abstract class WidgetLoader {

    /** Told when a loader's items have changed. */
    public interface WidgetLoaderListener {
        void onWidgetItemsRefreshed(WidgetLoader loader);
    }

    protected final Context mContext;
    protected final String mWidgetId;
    /** The section showing the widget. */
    protected String mParentSectionWidgetId;
    protected final List<GBWidgetItem> mWidgetItems = new ArrayList<>();
    protected int mNbItems;
    /** Builds its own items; false for loaders whose content comes with the other widgets'. */
    protected boolean mStandalone = true;
    /** The section's navbar is transparent over its first content. */
    protected boolean mIsNavbarTranslucent;
    /** The widget is the first one of its section. */
    protected boolean mIsFirstWidget;

    private final WidgetLoaderListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public WidgetLoader(Context context, String widgetId, WidgetLoaderListener listener) {
        mContext = context;
        mWidgetId = widgetId;
        mListener = listener;
        selfInit();
    }

    /** Places the widget in its section; called by the section before the items are built. */
    public void setParentSection(String parentSectionId, boolean isFirstWidget) {
        mParentSectionWidgetId = parentSectionId;
        mIsFirstWidget = isFirstWidget;
        mIsNavbarTranslucent = NavbarSettings.getGbsettingsSectionsNavbarEffect(parentSectionId) == 1;
    }

    /** Reads the widget's settings; called once when the loader is made. */
    public abstract void selfInit();

    /** Makes the items (or requests their content); notifyDataRefreshed tells when they are ready. */
    public abstract void buildGBWidgetItems();

    /** Whether the widget's header takes the widget's top border. */
    protected abstract boolean applyTopBorderToHeader();

    public boolean isStandalone() {
        return mStandalone;
    }

    /** The current items, header first when there is one. */
    public List<GBWidgetItem> getWidgetItems() {
        return new ArrayList<>(mWidgetItems);
    }

    /** Puts the widget's title before its items. */
    protected void addHeaderWidgetItem(boolean onlyVerticalMargins) {
        mWidgetItems.add(0, new GBWidgetItem.Builder(mWidgetId, GBWidgetItem.TYPE_HEADER)
                .setId(mWidgetId + "_HEADER")
                .setParentWidgetSectionId(mParentSectionWidgetId)
                .setSpanWidth(1f)
                .setShowBorderTop(applyTopBorderToHeader())
                .setShoulApplyMarginTop(true)
                .setShouldApplyTopCorners(!onlyVerticalMargins)
                .setShouldApplyLeftCorners(!onlyVerticalMargins)
                .setShouldApplyRightCorners(!onlyVerticalMargins)
                .setIsFirstItem(true)
                .build());
    }

    /** Tells the listener that the items changed. */
    protected void notifyDataRefreshed() {
        if (mListener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mListener.onWidgetItemsRefreshed(this);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onWidgetItemsRefreshed(WidgetLoader.this);
                }
            });
        }
    }
}
