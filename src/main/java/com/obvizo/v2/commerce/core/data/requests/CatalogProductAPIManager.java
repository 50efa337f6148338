/*
 * Builds product and variant detail URLs under the configured webzine's items path and fetches
 * variant details in the background. getVariantDetails queues a CatalogVariantDetailsRunnable on
 * GBThreadPoolExecutor, which issues a GET, parses the body as a single GBVariant and calls the
 * listener from the worker thread.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.net.URLEncoder;
import java.util.List;

public abstract class CatalogProductAPIManager {

    private static final String TAG = CatalogProductAPIManager.class.getSimpleName();

    private static class CatalogVariantDetailsRunnable extends DownloadRunnable {

        private CommerceAPIManagerListener mListener;

        public CatalogVariantDetailsRunnable(String url, CommerceAPIManagerListener listener) {
            super(0, url);
            mListener = listener;
        }

        @Override
        public void run() {
            HttpResult httpResult = GBNetworkManager.instance().get(mUrl, null);
            CommerceAPIResponse response = handleAPIResponse(httpResult, GBVariant.class, false, new CommerceAPIResponse());
            mListener.onRequestResponse(response);
        }
    }

    public static String getProductDetailsURL(String productId) {
        final StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        builder.append(String.format("/commerceapi/v1.4/front/%s/items/%s/", Settings.getWebzineid(), productId));

        return builder.toString();
    }

    public static void getVariantDetails(String url, CommerceAPIManagerListener listener) {
        CatalogVariantDetailsRunnable variantDetailsRunnable = new CatalogVariantDetailsRunnable(url, listener);
        GBThreadPoolExecutor.instance().execute(variantDetailsRunnable);
    }

    /**
     * Appends one option=id:value pair per selection, URL-encoding only the value as UTF-8.
     * Example: ids 3 and 5 with "Red" and "X L" give "?option=3:Red&option=5:X+L" after the item
     * path.
     */
    public static String getVariantDetailsByOptionSelectionURL(String productId, List<CatalogProductDetailsRepositoryData.DropdownOptionDisplay> optionDisplays) {
        final StringBuilder builder = new StringBuilder();
        builder.append(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true));
        builder.append(String.format("/commerceapi/v1.4/front/%s/items/%s/", Settings.getWebzineid(), productId));

        StringBuilder optionsQueryBuilder = new StringBuilder(builder.toString());

        try {
            // An empty list leaves just the item URL with no query.
            for (int i = 0; i < optionDisplays.size(); i++) {
                CatalogProductDetailsRepositoryData.DropdownOptionDisplay option = optionDisplays.get(i);

                if (i == 0) {
                    optionsQueryBuilder.append("?");
                }
                else {
                    optionsQueryBuilder.append("&");
                }
                optionsQueryBuilder.append("option=");
                optionsQueryBuilder.append(option.getId());
                optionsQueryBuilder.append(":");
                optionsQueryBuilder.append(URLEncoder.encode(option.getSelectedValue(), "UTF-8"));

            }

        } catch (Exception e) {
            // Any exception, such as a null selected value, is logged and the URL built so far is
            // returned, so later options may be missing.
            GBLog.e(TAG, e.getMessage(), e);
        }

        return optionsQueryBuilder.toString();
    }

    /**
     * Example: product "12" with variant "7" gives the items path plus "12/variant/7/"; an invalid
     * variantId falls back to the plain product details URL.
     */
    public static String getVariantDetailsURL(String productId, String variantId) {
        return Utils.isStringValid(variantId) ? new StringBuilder(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true)).append(String.format("/commerceapi/v1.4/front/%s/items/", Settings.getWebzineid())).append(String.format("%s/variant/%s/", productId, variantId)).toString()
                : getProductDetailsURL(productId);
    }

    /**
     * Delegates to the three-argument handleAPIResponse on the given response object; its return
     * value is what the runnable hands to the listener.
     */
    private static <T> CommerceAPIResponse handleAPIResponse(HttpResult httpResult, Class<T> cls, boolean returnsList, CommerceAPIResponse commerceAPIResponse) {
        return commerceAPIResponse.handleAPIResponse(httpResult, cls, returnsList);
    }
}
