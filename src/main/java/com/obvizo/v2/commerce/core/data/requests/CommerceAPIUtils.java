/*
 * Builds commerce API endpoint URLs from the configured base URL, the webzine id and the signed-in
 * user id, and builds payment base URLs from the app domains. isRedirectionUrlCallback compares a
 * URL against those payment bases and other configured site URLs to tell whether it falls under a
 * known /payment path.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;

import java.util.List;

public abstract class CommerceAPIUtils {

    /**
     * @return the commerce api aggregator base URL
     */
    static String getAggregatorUrl() {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(true) + "/commerceapi/v1.4/front/%s/aggregate/", Settings.getWebzineid());
    }

    public static String getCommercePaymentBaseUrl() {
        return (CommonConstants.APP_DOMAIN.startsWith("http") ? "" : "https://") + CommonConstants.APP_DOMAIN + "/payment";
    }

    public static String getCommerceSecondaryPaymentBaseUrl() {
        return (CommonConstants.SECONDARY_APP_DOMAIN.startsWith("http") ? "" : "https://") + CommonConstants.SECONDARY_APP_DOMAIN + "/payment";
    }

    /**
     * Paged list of the signed-in user's orders; the user id is read at call time. Page 2 with 20
     * per page ends in ?page=2&per_page=20.
     */
    public static String getListOfOrdersUrl(int page, int elements_per_page) {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +"/commerceapi/v1.4/front/checkout/%s/orders/%s/?page=%s&per_page=%s",
                Settings.getWebzineid(),
                GBAppUser.instance().getUserId(),
                page,
                elements_per_page);
    }

    /**
     * Same path as the order list plus /order/<id>/, so order details are fetched within the
     * signed-in user's scope.
     */
    public static String getOrderDetailsUrl(String orderId) {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +"/commerceapi/v1.4/front/checkout/%s/orders/%s/order/%s/",
                Settings.getWebzineid(),
                GBAppUser.instance().getUserId(),
                orderId);

    }

    static String getPaymentApiAvailableServicesUrl() {
        return String.format(CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) +"/commerceapi/v1.4/front/payment/%s/availableServices/", Settings.getWebzineid());
    }

    /**
     * Returns true when the URL starts with any variant, as listed by
     * GBLinksManager.getAllVersionsOfBaseUrl, of five bases. Two are the primary and secondary
     * payment URLs, which already end in /payment. The other three are the white-label CDN, mobile
     * and site base URLs, to which /payment is appended. The first match returns, and a URL
     * rejected by Utils.isStringValid returns false without any check.
     */
    public static boolean isRedirectionUrlCallback(String url) {
        if(Utils.isStringValid(url)) {
            final List<String> paymentUrls = GBLinksManager.getAllVersionsOfBaseUrl(CommerceAPIUtils.getCommercePaymentBaseUrl());
            for (String baseUrl : paymentUrls) {
                if(url.startsWith(baseUrl)) {
                    return true;
                }
            }

            final List<String> paymentUrlsSecondary = GBLinksManager.getAllVersionsOfBaseUrl(CommerceAPIUtils.getCommerceSecondaryPaymentBaseUrl());
            for (String baseUrl : paymentUrlsSecondary) {
                if(url.startsWith(baseUrl)) {
                    return true;
                }
            }

            final List<String> baseWhiteLabelCdnUrls = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getWhiteLabelCDN());
            for (String baseUrl : baseWhiteLabelCdnUrls) {
                if(url.startsWith(baseUrl + "/payment")) {
                    return true;
                }
            }

            final List<String> baseMobileUrls = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getMobileUrl());
            for (String baseMobileUrl : baseMobileUrls) {
                if(url.startsWith(baseMobileUrl + "/payment")) {
                    return true;
                }
            }

            final List<String> baseUrls = GBLinksManager.getAllVersionsOfBaseUrl(Settings.getBaseUrl());
            for (String baseUrl: baseUrls) {
                if(url.startsWith(baseUrl + "/payment")) {
                    return true;
                }
            }
        }

        return false;
    }

}
