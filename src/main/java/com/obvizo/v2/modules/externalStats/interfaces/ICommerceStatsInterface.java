/*
 * Declares the shop events reported to the stats, each as one method taking plain values or
 * commerce models; every bag change goes through trackCartEvent, whose BagActionType marks it as
 * an add, remove, delete or quantity update.
 */
package com.obvizo.v2.modules.externalStats.interfaces;

import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import java.util.List;

/** Shop events sent to the stats (StatsManager.getInstance().getCommerceStatsManager()). */
public interface ICommerceStatsInterface {

    /** @param contentType a StatsManager.ContentType name */
    void trackSelectContent(String contentType, String itemId);

    void trackViewItemList(String listName);

    void trackViewItem(String itemId, String itemName, String listName, String variantOptions, double price, String currency);

    void trackAddPaymentInfo();

    void trackCartEvent(GBVariant variant, long quantity, BagActionType actionType);

    void trackAddToCartRepeatOrder(GBBag bag);

    void trackViewSearchResults(String searchTerms);

    void trackBeginCheckout(double subtotal, String currency, String orderNumber, List items);

    /**
     * Like items in trackBeginCheckout, products is a raw List and statsOrder is typed only as
     * Object, so the caller and the implementation must agree on their real types.
     */
    void trackEcommercePurchaseEvent(GBCommerceBaseInfos infos, Object statsOrder, StatsManager.CheckoutPath checkoutPath,
                                     StatsManager.PaymentMethod paymentMethod, List products);
}
