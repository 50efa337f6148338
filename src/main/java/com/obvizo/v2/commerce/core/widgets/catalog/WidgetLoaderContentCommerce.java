package com.obvizo.v2.commerce.core.widgets.catalog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;

import java.util.List;

/**
 * @brief Class used to retrieve datas for a commerce widget
 *
 */
public abstract class WidgetLoaderContentCommerce extends WidgetLoader implements CommerceAPIManagerListener {
    protected GBCommerceSource mCommerceSource;
    protected boolean mHeaderOnlyVerticalMargins = false;

    public WidgetLoaderContentCommerce(Context context, String widgetId, WidgetLoaderListener listener) {
        super(context, widgetId, listener);
    }

    /* Requests the widget content; the response is handled in onRequestResponse */
    @Override
    public void buildGBWidgetItems() {
        // The cache-first flag is true only while no widget items exist yet, so only the first
        // load reads the cache first. selfInit must have set mCommerceSource before this runs.
        WidgetsRequestCommerceManager.getInstance().retrieveContentDataFromUrl(mCommerceSource.getRequestStringWithBaseUrl(CatalogAPIManager.getCollectionURL()), this, mParentSectionWidgetId, mWidgetItems.isEmpty());
    }

    public GBCommerceSource getCommerceSource() {
        return mCommerceSource;
    }

    public String getWidgetId() {
        return this.mWidgetId;
    }

    /**
     * Indicates if "Under the Navigation bar" option is enabled for the
     * current WidgetLoader
     *
     * @param position cell position
     * @return true - if option is selected
     */
    protected boolean isUnderNavbarEnabled(int position) {
        // Templates 4, 11 and 23 use navbar rules. Other templates put only the first cell of the
        // first widget under the navbar, and only when the widget has no header.
        boolean isHeaderEnabled = WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId);
        int id = WidgetsSettings.getGbsettingsWidgetsTemplate(mWidgetId);
        switch (id) {
            case 4:
            case 11:
            case 23:
                // A translucent navbar puts every cell under it. Without a header, navbar effect 1
                // puts every cell except the first under it.
                if (mIsNavbarTranslucent) {
                    return true;
                } else if (!isHeaderEnabled) {
                    return (NavbarSettings.getGbsettingsSectionsNavbarEffect(mParentSectionWidgetId) == 1) && (position > 0);
                }
                return false;
            default:
                return mIsFirstWidget && (position == 0) && !isHeaderEnabled;
        }
    }

    @Override
    protected void notifyDataRefreshed() {
        // The header is added only when it is enabled and there is content. It is added before
        // super notifies, so listeners receive the list with the header in it.
        if (WidgetsSettings.getGbsettingsWidgetsHeaderEnabled(mWidgetId) && !mWidgetItems.isEmpty()) {
            addHeaderWidgetItem(mHeaderOnlyVerticalMargins);
        }
        super.notifyDataRefreshed();
    }

    /* Builds the widget items on the main thread from the received data */
    @Override
    public void onRequestResponse(final CommerceAPIResponse apiResponse) {
        // The response can arrive off the main thread, so items are built on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                createGBWidgetItemsFromDataList(apiResponse.getListDataResponse());
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.obvizo.v2.core.widgets.WidgetLoader#selfInit()
     */
    @Override
    public void selfInit() {
        // Template 8 counts lines of two items, for example 3 lines give 6 items. Other templates
        // use the item count directly.
        mNbItems = (WidgetsSettings.getGbsettingsWidgetsTemplate(mWidgetId) == 8) ? (WidgetsSettings.getGbsettingsWidgetsNblines(mWidgetId) * 2) : (WidgetsSettings.getGbsettingsWidgetsNbitems(mWidgetId));
        mCommerceSource = WidgetsSettings.getGbsettingsWidgetsCommercesource(mWidgetId);

        // A per-page value already set on the source wins. Otherwise the request asks for exactly
        // mNbItems.
        if (!mCommerceSource.hasPerpageValue()) {
            mCommerceSource.setPerpageValue(mNbItems);
        }
        // The widget loads on its own when aggregation is off or the source uses geolocation.
        mStandalone = (WidgetsSettings.getGbsettingsWidgetsNotaggregate(mWidgetId) || mCommerceSource.useGeoloc());
    }

    /**
     * @brief create widget items from the data returned by the server.
     *
     * @param citems data received from the webservice (corresponding to section's content items) that will be used to create widget items.
     */
    public abstract void createGBWidgetItemsFromDataList(List citems);
}
