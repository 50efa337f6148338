/*
 * Builds commerce API URLs from Settings for the configured webzine and runs catalog requests as
 * DownloadRunnable tasks on GBThreadPoolExecutor. Each public get method assembles or receives a
 * URL, wraps it with its listener in a private runnable and queues it. The runnable fetches with
 * GBNetworkManager, turns the HttpResult into a response object and reports it. Product lists,
 * commerce base infos and aggregated products consult CommerceCacheManager first, so a listener
 * can be called twice: once with cached data and again with the network result.
 * CommerceAPIManagerListener callbacks are made from the worker thread, while image-size and
 * aggregation listeners are posted to the main looper.
 */
package com.obvizo.v2.commerce.core.data.requests;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CatalogListProductsAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.data.OptionValuesAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CatalogAPIManager {

    private static final String TAG = CatalogAPIManager.class.getSimpleName();

    /**
     * Fetches a section's filter option values. The body is parsed with String as the element
     * class into an OptionValuesAPIResponse built with sectionId, so the section id travels with
     * the result to the listener.
     */
    private static class CatalogFiltersOptionValues extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;
        private String                     sectionId;

        CatalogFiltersOptionValues(String sectionId, String url, CommerceAPIManagerListener listener) {
            super(0, url);
            mListener = listener;
            this.sectionId = sectionId;
        }

        private void notifyRequestFinished(CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }

        @Override
        public void run() {
            HttpResult httpResult = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(httpResult, String.class, false, new OptionValuesAPIResponse(sectionId));
            notifyRequestFinished(response);
        }
    }

    /**
     * Serves the commerce base infos from cache when present, then always from the network as
     * well. A successful network result overwrites the cached infos, so a listener may get a
     * cached success followed by the fresh or failed network response.
     */
    private static class CommerceInfosRunnable extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;

        CommerceInfosRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            mListener = listener;
        }

        private void notifyRequestFinished(CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }

        @Override
        public void run() {
            GBCommerceBaseInfos cachedResponse = CommerceCacheManager.getInstance().getCommerceBaseInfos();

            // A cache hit does not end the run; the network fetch below still happens so the
            // stored value is refreshed.
            if (cachedResponse != null) {
                CacheCommerceAPIResponse response = new CacheCommerceAPIResponse();
                response.setDataResponse(cachedResponse);
                response.setSuccess(true);

                notifyRequestFinished(response);
            }

            HttpResult httpResult = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(httpResult, GBCommerceBaseInfos.class, false, new CommerceAPIResponse());

            if (response.isSuccess()) {
                GBCommerceBaseInfos baseInfos = (GBCommerceBaseInfos) response.getDataResponse();

                CommerceCacheManager.getInstance().saveCommerceBaseInfos(baseInfos);
            }

            notifyRequestFinished(response);

        }
    }

    /**
     * Fetches one product as a single GBVariant with no cache involved; the response goes straight
     * to the listener on the worker thread.
     */
    private static class ProductDetailsRunnable extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;

        ProductDetailsRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            mListener = listener;
        }

        @Override
        public void run() {

            HttpResult httpResult = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(httpResult, GBVariant.class, false, new CommerceAPIResponse());
            mListener.onRequestResponse(response);
        }
    }

    private static class ProductsRunnable extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;

        private boolean useCache;
        private boolean saveToCache;
        private String  sectionId;
        private boolean saveByURL;
        /**
         * Key used for both the cache read and the cache write. It is the request URL when
         * saveByURL is set, otherwise the section id joined with its sort, e.g. section "home"
         * sorted by "price" gives "home:price".
         */
        private String  cacheId;

        ProductsRunnable(String url, CommerceAPIManagerListener listener, String sectionId, boolean useCache, boolean saveToCache, boolean saveByURL, boolean prioritizeRequest) {
            // Priority 0 when prioritizeRequest is set, else 1; every other request queued by this
            // class uses 0.
            super((prioritizeRequest ? 0 : 1), url);
            mListener = listener;
            this.useCache = useCache;
            this.saveToCache = saveToCache;
            this.sectionId = sectionId;
            this.saveByURL = saveByURL;
            cacheId = saveByURL ? url : getSectionCacheId(sectionId);
        }

        private void notifyRequestFinished(CommerceAPIResponse response) {
            mListener.onRequestResponse(response);
        }

        @Override
        public void run() {
            // Stays null when useCache is false, when the cache has no entry, or when the cache
            // lookup itself throws; null forces the network fetch below.
            CommerceCatalogCacheResponse cachedResponse = null;

            // Trying to retrieve products from cache
            if (useCache) {
                try {
                    cachedResponse = CommerceCacheManager.getInstance().getVariantsByUrl(cacheId);

                    // An empty cached list is not reported, but whether the network step runs is
                    // decided only by null and the renewal flag below.
                    if (cachedResponse != null && !cachedResponse.getListVariants().isEmpty()) {
                        CacheCommerceAPIResponse response = new CacheCommerceAPIResponse();
                        response.setListDataResponse(cachedResponse.getListVariants());

                        // The count is looked up by the URL stored in the cached entry, not by
                        // cacheId.
                        Integer count = CommerceCacheManager.getInstance().getVariantsCount(cachedResponse.getUrl());
                        response.setCount(count);

                        response.setSuccess(true);
                        // A fresh entry marks the response as not cache-backed; a stale one keeps
                        // the default cache flag and is followed by a second callback with the
                        // network response.
                        if (!cachedResponse.isShouldRenewCache()) response.setCache(false);

                        notifyRequestFinished(response);
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "impossible to get products from cache" + e.getMessage());
                }

            }

            // Check if we should download from network
            if (cachedResponse == null || cachedResponse.isShouldRenewCache()) {

                // Reached when there was no cache entry or it needs renewal. List mode (true)
                // parses the body as a list of GBVariant.
                HttpResult httpResult = GBNetworkManager.instance().get(mUrl, null);
                CatalogListProductsAPIResponse response = (CatalogListProductsAPIResponse) CommerceAPIResponse.handleAPIResponse(httpResult, GBVariant.class, true, new CatalogListProductsAPIResponse());

                // Only successful responses are written, under the same cacheId used for the read
                // and with the total count from the response; a failed write is only logged and
                // the listener is still notified.
                if (response.isSuccess() && saveToCache) {
                    try {
                        CommerceCacheManager.getInstance().saveVariantsBySectionId(cacheId, response.getListDataResponse(), true, response.getCount());
                    } catch (Exception e) {
                        GBLog.e(TAG, "impossible to load products" + e.getMessage());
                    }
                }

                notifyRequestFinished(response);
            }
        }
    }

    /**
     * Uses the configured webzine id as the backoffice id.
     */
    public static void getCommerceInfos(CommerceAPIManagerListener listener) {
        getCommerceInfos(Settings.getWebzineid(), listener);

    }

    /**
     * Same front_url path that getCommerceInfos requests for the configured webzine;
     * product-by-slug URLs are built on top of it.
     */
    public static String getCommerceApiEndpoint() {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        urlBuilder.append("/commerceapi/v1.4/front/front_url/");
        urlBuilder.append(Settings.getWebzineid());
        return urlBuilder.toString();
    }

    public static void getCommerceInfos(String backofficeId, CommerceAPIManagerListener listener) {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        urlBuilder.append("/commerceapi/v1.4/front/front_url/");
        urlBuilder.append(backofficeId);
        String url = urlBuilder.toString();
        CommerceInfosRunnable commerceInfosRunnable = new CommerceInfosRunnable(url, listener);
        GBThreadPoolExecutor.instance().execute(commerceInfosRunnable);
    }

    /**
     * Items base URL with a trailing slash and no query parameters.
     */
    public static String getCollectionURL() {
        final StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        builder.append(String.format("/commerceapi/v1.4/front/%s/items/", Settings.getWebzineid()));

        return builder.toString();
    }

    public static String getSectionCacheId(String sectionId) {
        GBCommerceSource source = Settings.getGbsettingsSectionsCommercesource(sectionId);
        // Changing a section's sort therefore switches it to a different cache entry.
        return new StringBuilder().append(sectionId).append(":").append(source.getSort()).toString();
    }

    /**
     * Only enabled criteria of type OPTIONS add their option name, comma-separated, in the
     * configured criteria order. With none, option_names is still sent with an empty value.
     */
    public static String getOptionValuesURL(String sectionId) {

        final StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        builder.append(String.format("/commerceapi/v1.4/front/%s/options/", Settings.getWebzineid()));

        // Holds only option_names; Utils.getParamsToString turns it into the query text.
        HashMap<String, String> map = new HashMap<String, String>();

        StringBuilder optionnamesBuilder = new StringBuilder();

        String[] keys = Settings.getGbsettingsSectionsFiltersCriteriaOrder(sectionId);

        for (String key : keys) {
            if (!Settings.getGbsettingsSectionsFiltersCriteriaEnabled(sectionId, key))
                continue;

            switch (Settings.getGbsettingsSectionsFiltersCriteriaType(sectionId, key)) {
                case OPTIONS:
                    String optionname = Settings.getGbsettingsSectionsFiltersCriteriaOptionname(sectionId, key);
                    // Example: enabled OPTIONS criteria named color then size give "color,size"; a
                    // comma is written only before the second and later names.
                    if (optionnamesBuilder.length() > 0)
                        optionnamesBuilder.append(',');
                    optionnamesBuilder.append(optionname);
                    break;
                default:
                    break;
            }

        }

        map.put("option_names", optionnamesBuilder.toString());

        // The query follows the trailing slash of the options path.
        builder.append('?');
        builder.append(Utils.getParamsToString(map));

        return builder.toString();
    }

    /**
     * Sets per-page and page on the section's commerce source, then lets that source append its
     * own request parameters to the items base URL.
     */
    public static String getProductsItemsURL(String sectionId, int perPage, int page) {

        final StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        builder.append(String.format("/commerceapi/v1.4/front/%s/items/", Settings.getWebzineid()));

        GBCommerceSource settingsSource = Settings.getGbsettingsSectionsCommercesource(sectionId);
        // These setters change the source object returned by Settings before its query string is
        // built.
        settingsSource.setPerpageValue(perPage);
        settingsSource.setPage(page);

        return settingsSource.getRequestStringWithBaseUrl(builder.toString());
    }

    public static String getProductsURL(String sectionId, int page, CommerceFilters filters) {

        final StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        builder.append(String.format("/commerceapi/v1.4/front/%s/items/", Settings.getWebzineid()));

        GBCommerceSource settingsSource = Settings.getGbsettingsSectionsCommercesource(sectionId);
        settingsSource.setPage(page);

        // With null filters only the section source's parameters and the page are sent; otherwise
        // the filter q-parameters are added to the source first.
        if (filters != null) {
            settingsSource.addAllParams(filters.toQParamsString());
        }

        return settingsSource.getRequestStringWithBaseUrl(builder.toString());
    }

    /**
     * Example: slug "shoe" with variant "7" gives the endpoint plus
     * "/item_by_slug/shoe/variant/7"; an invalid variantId leaves the variant segment out. Unlike
     * the items URLs, no trailing slash is added.
     */
    private static String getProductBySlugURL(String slug, String variantId) {
        StringBuilder url = new StringBuilder(getCommerceApiEndpoint());
        url.append("/item_by_slug/");
        url.append(slug);
        url.append(Utils.isStringValid(variantId) ? "/variant/" + variantId : "");

        return url.toString();
    }

    public static void getProductDetailsBySlug(String slug, String variantId, CommerceAPIManagerListener listener) {
        String url = getProductBySlugURL(slug, variantId);
        ProductDetailsRunnable productDetailsRunnable = new ProductDetailsRunnable(url, listener);
        GBThreadPoolExecutor.instance().execute(productDetailsRunnable);
    }

    /**
     * Non-prioritized overload; the insert flag becomes saveToCache in the runnable.
     */
    public static void getProducts(String url, CommerceAPIManagerListener listener, String sourceId, boolean useCache, boolean insert, boolean saveByURL) {
        getProducts(url, listener, sourceId, useCache, insert, saveByURL, false);
    }

    public static void getProducts(String url, CommerceAPIManagerListener listener, String sourceId, boolean useCache, boolean insert, boolean saveByURL, boolean prioritizeRequest) {
        ProductsRunnable productsRunnable = new ProductsRunnable(url, listener, sourceId, useCache, insert, saveByURL, prioritizeRequest);
        GBThreadPoolExecutor.instance().execute(productsRunnable);
    }

    public static void getOptionValues(String url, String sectionId, CommerceAPIManagerListener listener) {
        // sectionId is handed to the runnable so the parsed option values carry it.
        CatalogFiltersOptionValues optionValues = new CatalogFiltersOptionValues(sectionId, url, listener);
        GBThreadPoolExecutor.instance().execute(optionValues);
    }

    /**
     * Requests the image URL with json=1 and reads pict.input_size, written as width x height such
     * as "640x480", into a Rect that is reported on the main looper.
     */
    private static class ProductImageSizeRunnable extends DownloadRunnable {

        private OnProductImageSizeListener mListener;

        ProductImageSizeRunnable(String url, OnProductImageSizeListener listener) {
            super(0, url);
            mListener = listener;
        }

        /**
         * Both notify methods post to the main looper and do nothing when no listener was given.
         */
        private void notifyRequestSuccess(final Rect imageSize) {
            if (mListener != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onImageSizeResquestSuccess(mUrl, imageSize);

                    }
                });

            }

        }

        private void notifyRequestFailed() {
            if (mListener != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onImageSizeResquestFailed(mUrl);

                    }
                });

            }

        }

        @Override
        public void run() {
            // An invalid URL returns before any request and calls neither listener method.
            if (!Utils.isStringValid(mUrl)) {
                GBLog.w(TAG, "Impossible to check image size: url is null ");
                return;
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("json", "1");
            HttpResult httpResult = GBNetworkManager.instance().get(getUrl(), params);

            // Verify response code

            if (!httpResult.is2XX()) {
                // Non-2xx codes fail before the body is read.
                GBLog.e(TAG, "Items download went wrong, HTTP code " + httpResult.getHTTPCode());
                notifyRequestFailed();
                return;
            }
            try {
                // Verify stat response

                JSONObject data;
                try {
                    String downloadedString = Utils.getTextFromStream(httpResult.getDownloadStream());
                    data = new JSONObject(downloadedString);
                } catch (Exception e) {
                    // An unreadable or non-JSON body is replaced by stat ko, so it takes the
                    // failure branch below instead of throwing.
                    data = new JSONObject("{\"stat\" : \"ko\"}");
                }
                String stat = data.getString("stat");

                // Both stat equal to ok and a pict key are required for success.
                if (!"ok".equals(stat) || !data.has("pict")) {
                    notifyRequestFailed();
                    return;
                }
                JSONObject imageObject = data.optJSONObject("pict");
                // pict may be a nested object or a string holding JSON; the string form is parsed
                // here, and a bad string throws into the outer catch.
                if (imageObject == null) {
                    imageObject = new JSONObject(data.optString("pict"));
                }
                // A missing input_size defaults to 0x0, which still reports success with an empty
                // Rect.
                String size = imageObject.optString("input_size", "0x0");
                String[] sizeArray = size.split("x");

                // Example: "640x480" splits into two parts and gives Rect(0, 0, 640, 480); "640"
                // alone fails, and non-numeric parts throw NumberFormatException, caught below as
                // a failure.
                if (sizeArray.length == 2) {
                    notifyRequestSuccess(new Rect(0, 0, Integer.valueOf(sizeArray[0]), Integer.valueOf(sizeArray[1])));
                } else {
                    notifyRequestFailed();
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Problem downloading items", e);
                notifyRequestFailed();
            }

        }
    }

    public static void getProductImageSize(String productImageUrl, OnProductImageSizeListener listener) {
        ProductImageSizeRunnable productImageSizeRunnable = new ProductImageSizeRunnable(productImageUrl, listener);
        GBThreadPoolExecutor.instance().execute(productImageSizeRunnable);
    }

    public static interface OnProductImageSizeListener {
        void onImageSizeResquestSuccess(String url, Rect imageSize);

        void onImageSizeResquestFailed(String url);
    }

    /**
     * Result holder for aggregation: each request key maps to its list of GBVariant, and keys with
     * no variants are left out.
     */
    public static class ProductsAggregatedContainer {
        public Map productsByIdMap;

    }

    /**
     * Each paramsMap entry maps a result key to a value that is sent in the POST body and also
     * used as that key's cache URL.
     */
    public static void getAggregateProducts(ProductsAggregatListener listener, Map paramsMap, boolean useCache, boolean saveCorrespondancyList, boolean useExtendedTimeout) {
        String aggregatorUrl = CommerceAPIUtils.getAggregatorUrl();

        ProductsAggregateDownloadRunnable productsAggregateDownloadRunnable = new ProductsAggregateDownloadRunnable(aggregatorUrl, listener, paramsMap, 0,
                useCache, saveCorrespondancyList, useExtendedTimeout);
        GBThreadPoolExecutor.instance().execute(productsAggregateDownloadRunnable);

    }

    private static class ProductsAggregateDownloadRunnable extends DownloadRunnable {
        /**
         * The listener is held weakly, so callbacks are dropped if it has been collected before
         * results are ready.
         */
        private WeakReference mListener;
        Map                   aggregatedParams;
        private boolean       useCache;
        private boolean       saveCorrespondancyList;
        private boolean       useExtendedTimeout;

        private int           mSubsectionIndex = -1;
        private String        mSortingName     = "";

        private final String  TAG              = ProductsAggregateDownloadRunnable.class.getSimpleName();

        /**
         * Main-looper handler through which every listener callback is posted.
         */
        private final Handler mHandler         = new Handler(Looper.getMainLooper());

        public ProductsAggregateDownloadRunnable(String aggregatorUrl, ProductsAggregatListener listener, Map paramsMap, int priority, boolean useCache,
                boolean saveCorrespondancyList, boolean useExtendedTimeout) {
            super(priority, aggregatorUrl);
            this.mListener = new WeakReference(listener);
            this.useCache = useCache;
            this.saveCorrespondancyList = saveCorrespondancyList;
            this.useExtendedTimeout = useExtendedTimeout;
            // Copy of the caller's map, so later changes by the caller do not alter this request.
            this.aggregatedParams = new HashMap(paramsMap);
        }

        private void notifyItemsNotRetrieved() {

            final ProductsAggregatListener listener = (ProductsAggregatListener) mListener.get();

            if (listener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        GBLog.d(TAG, "Notify items not retrieved");
                        listener.itemsNotRetrieved();

                    }
                });

            }

        }

        private void notifyItemsRetrieved(final ProductsAggregatedContainer productsContainer) {

            final ProductsAggregatListener listener = (ProductsAggregatListener) mListener.get();

            if (listener != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        GBLog.d(TAG, "Notify items retrieved");
                        listener.itemsRetrieved(productsContainer);

                    }
                });

            }

        }

        @Override
        public void run() {
            if (!Utils.isStringValid(mUrl)) {
                GBLog.w(TAG, "No url valid for Aggregation system");
                return;
            }

            Set keys = aggregatedParams.keySet();

            CommerceCatalogCacheResponse cachedResponse = null;
            // With no keys nothing can come from cache, so the request always goes to the network.
            boolean shouldDownload = keys.isEmpty();

            // Trying to retrieve products from cache
            if (useCache) {

                ProductsAggregatedContainer container = new ProductsAggregatedContainer();
                Map productsByIdMap = new HashMap();

                for (Object key : keys) {
                    // Each param value doubles as the cache key; a missing or stale entry for any
                    // one key forces a download of all keys.
                    cachedResponse = CommerceCacheManager.getInstance().getVariantsByUrl((String) aggregatedParams.get(key));
                    if (cachedResponse == null || cachedResponse.isShouldRenewCache()) shouldDownload = true;

                    if (cachedResponse != null && !cachedResponse.getListVariants().isEmpty()) {
                        productsByIdMap.put(key, cachedResponse.getListVariants());
                    }
                }

                // Partial cache results are reported; if a download follows, the listener gets a
                // second callback with the network result or a failure.
                if (!productsByIdMap.isEmpty()) {
                    container.productsByIdMap = productsByIdMap;
                    notifyItemsRetrieved(container);
                }

            }

            if (!useCache || shouldDownload) {

                // Check if we should download from network
                int timeout = -1;
                // Extended mode passes 10000 as the timeout; otherwise -1 is passed.
                if (useExtendedTimeout)
                    timeout = 10000;

                // Posts the whole params map as a JSON body to the aggregator URL.
                HttpResult httpResult = GBNetworkManager.instance().postWithJson(getUrl(), Utils.convertMapToJson(aggregatedParams), null, timeout);

                // Verify response code

                if (!httpResult.is2XX()) {
                    notifyItemsNotRetrieved();
                    return;
                }

                try {
                    JSONObject data;
                    try {
                        String downloadedString = Utils.getTextFromStream(httpResult.getDownloadStream());
                        data = new JSONObject(downloadedString);
                    } catch (Exception e) {
                        data = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    ProductsAggregatedContainer container = new ProductsAggregatedContainer();
                    Map productsByIdMap = new HashMap();

                    for (Object key : keys) {
                        // Every key must map to a JSON array in the response; a missing key,
                        // including the stat ko fallback, throws, and the whole request is
                        // reported as not retrieved even if earlier keys were parsed.
                        JSONArray productsByIdJsonArray = data.getJSONArray((String) key);

                        List variants = new LinkedList();
                        for (int j = 0; j < productsByIdJsonArray.length(); j++) {
                            JSONObject productDetails = productsByIdJsonArray.getJSONObject(j);
                            GBVariant variant = new GBVariant(productDetails);
                            variants.add(variant);
                        }
                        if (!variants.isEmpty()) {
                            productsByIdMap.put(key, variants);
                        }

                        // The list is cached under the key's param value even when empty, with its
                        // size as the count.
                        try {
                            CommerceCacheManager.getInstance().saveVariantByUrl((String) aggregatedParams.get(key), variants, true, variants.size());
                        } catch (Exception e) {
                            GBLog.e(TAG, "impossible to load products" + e.getMessage());
                        }
                    }

                    // Copied into a new map before being handed to the main thread.
                    container.productsByIdMap = new HashMap(productsByIdMap);
                    notifyItemsRetrieved(container);
                } catch (Exception e) {
                    GBLog.e(TAG, "Problem downloading items", e);
                    notifyItemsNotRetrieved();
                }
            }
        }
    }

}
