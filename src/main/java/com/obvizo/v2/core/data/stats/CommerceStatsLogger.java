/*
 * Implements the commerce tracking interface by turning each call into one line of text: an event
 * name followed by its arguments, written at info level. Every method goes through the private log
 * helper, which calls GBLog directly rather than StatsManager.log, so these lines are written
 * whether or not StatsManager's tracking flag is on. No state is kept between calls, so they may
 * come in any order.
 */
package com.obvizo.v2.core.data.stats;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.externalStats.interfaces.ICommerceStatsInterface;

import java.util.List;

/**
 * The shop events of StatsManager.getCommerceStatsManager(): with no stats service in this
 * build, each event is written to the log (tag CommerceStats).
 */
class CommerceStatsLogger implements ICommerceStatsInterface {

    private static final String TAG = "CommerceStats";

    private static void log(String message) {
        GBLog.i(TAG, message);
    }

    @Override
    public void trackSelectContent(String contentType, String itemId) {
        log("select_content " + contentType + " " + itemId);
    }

    @Override
    public void trackViewItemList(String listName) {
        log("view_item_list " + listName);
    }

    @Override
    public void trackViewItem(String itemId, String itemName, String listName, String variantOptions, double price, String currency) {
        // The item name is wrapped in double quotes so a name with spaces stays readable; any null
        // argument prints as "null" through string concatenation, e.g. a null listName gives
        // list=null.
        log("view_item " + itemId + " \"" + itemName + "\" list=" + listName + " options=" + variantOptions + " " + price + " " + currency);
    }

    @Override
    public void trackAddPaymentInfo() {
        log("add_payment_info");
    }

    @Override
    public void trackCartEvent(GBVariant variant, long quantity, BagActionType actionType) {
        // Only the variant's id is written; a null variant prints variant=null instead of
        // throwing.
        log("cart " + actionType + " variant=" + (variant != null ? variant.id : null) + " quantity=" + quantity);
    }

    @Override
    public void trackAddToCartRepeatOrder(GBBag bag) {
        // Only the event name is written; nothing is read from the bag.
        log("add_to_cart repeat_order");
    }

    @Override
    public void trackViewSearchResults(String searchTerms) {
        log("view_search_results " + searchTerms);
    }

    @Override
    public void trackBeginCheckout(double subtotal, String currency, String orderNumber, List items) {
        // A null items list counts as 0, giving items=0, and a null orderNumber prints order=null.
        log("begin_checkout order=" + orderNumber + " " + subtotal + " " + currency + " items=" + (items != null ? items.size() : 0));
    }

    @Override
    public void trackEcommercePurchaseEvent(GBCommerceBaseInfos infos, Object statsOrder, StatsManager.CheckoutPath checkoutPath, StatsManager.PaymentMethod paymentMethod, List products) {
        // infos and statsOrder are not written; the enums print their constant names, e.g.
        // path=ONE_CLICK payment=PAYPAL.
        log("purchase path=" + checkoutPath + " payment=" + paymentMethod + " products=" + (products != null ? products.size() : 0));
    }
}
