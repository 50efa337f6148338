/*
 * Sends catalog product requests for commerce widgets through CatalogAPIManager, from one lazily
 * created shared instance. The aggregated path turns a list of widgets into a map from widget id
 * to that widget's "/items/" request string and sends every entry in a single getAggregateProducts
 * call. The single path passes one URL and listener straight to getProducts.
 */
package com.obvizo.v2.commerce.core.widgets.catalog;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.core.common.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetsRequestCommerceManager {

    /**
     * Set once by getInstance; the synchronized getter keeps concurrent first calls from creating
     * two instances.
     */
    private static WidgetsRequestCommerceManager instance;

    public static synchronized WidgetsRequestCommerceManager getInstance(){
        if (instance == null){
            instance = new WidgetsRequestCommerceManager();
        }
        return instance;
    }

    private WidgetsRequestCommerceManager(){
    }

    /**
     * Creates a map of widget ids to request strings, used for the aggregated request
     * @param widgets list of WidgetLoaderContentCommerce objects
     * @return a map
     */
    private Map getMapParamsForAggregateRequestCommerce(List widgets)
    {
        Map map = new HashMap();
        for (Object widget : widgets){
            // Each element must be a WidgetLoaderContentCommerce, or the cast throws
            // ClassCastException.
            WidgetLoaderContentCommerce wComm = (WidgetLoaderContentCommerce) widget;
            String paramsItems = wComm.getCommerceSource().getRequestStringWithBaseUrl("/items/");
            // Widgets whose request string fails Utils.isStringValid are left out of the map, and
            // a repeated widget id keeps the last string.
            if (Utils.isStringValid(paramsItems))
                map.put(wComm.getWidgetId(), paramsItems);
        }
        return map;
    }

    public void retrieveAggregatedContentDataCommerce(List widgets, ProductsAggregatListener listener, boolean loadFromCacheFirstOnly)
    {
        // With an empty list no request is sent and the listener is never called.
        if (! widgets.isEmpty()) {
            Map map = getMapParamsForAggregateRequestCommerce(widgets);
            CatalogAPIManager.getAggregateProducts(listener, map, loadFromCacheFirstOnly, true, true);
        }
    }

    public void retrieveContentDataFromUrl(String url, CommerceAPIManagerListener canBeNull, String optionalSectionId, boolean loadFromCacheFirstOnly) {
        // The fifth argument is false here but true in the aggregated call.
        CatalogAPIManager.getProducts(url, canBeNull, optionalSectionId, loadFromCacheFirstOnly, false, true);
    }
}
