/*
 * Reads one bag line from JSON and writes it back out for the cache, with its offline replay
 * fields. When the line JSON has no stock-capped quantity or totals, it works them out from the
 * nested variant. setQuantity is the one mutator that recomputes real_qty and both totals and
 * records the change. The second constructor builds a line on the device with no JSON, and offline
 * marks are set later through the setters.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.json.JSONObject;

/**
 * One line of the bag: {"id", "quantity", "real_qty" (what the stock allows), "created_at",
 * "total_price", "total_strike_price", "variant": {variant}}.
 * Lines changed while offline keep the request to replay once the connection is back.
 */
public class GBBagVariant extends AbsCommerceBaseModel {

    private int quantity;
    private int real_qty;
    /**
     * The last quantity change, which setQuantity and addQuantity store as the difference.
     */
    private int quantityChanged;
    private String createdAt;
    private double totalPrice;
    private double totalStrikePrice;
    private GBVariant variant;

    /**
     * Meaningful only with offlineRequestType, which holds the request to replay.
     */
    private boolean offline;
    private BagRequestType offlineRequestType;
    private BagActionType offlineBagActionType;

    public GBBagVariant(JSONObject jsonObject) {
        super(jsonObject);
        quantity = optInt(mJsonObject, "quantity", 0);
        JSONObject variantJson = mJsonObject.optJSONObject("variant");
        // The variant is built before real_qty and the totals because their fallbacks read its
        // stock, price and compareAt; a missing variant becomes one built from empty JSON, never
        // null.
        variant = new GBVariant(variantJson != null ? variantJson : new JSONObject());
        real_qty = optInt(mJsonObject, "real_qty", getAllowedQuantity(quantity));
        createdAt = optString(mJsonObject, "created_at");
        // The fallback uses the full quantity, not real_qty. Example: price 4.5 and quantity 3
        // give 13.5 when "total_price" is absent.
        totalPrice = optDouble(mJsonObject, "total_price", variant.price * quantity);
        totalStrikePrice = optDouble(mJsonObject, "total_strike_price", variant.compareAt * quantity);
        // A line changed offline keeps its pending request in the bag cache.
        offlineRequestType = enumValue(BagRequestType.class, optString(mJsonObject, "offline_request_type"));
        offlineBagActionType = enumValue(BagActionType.class, optString(mJsonObject, "offline_action_type"));
        // A line counts as offline only if its request type also parsed; an unknown or missing
        // type leaves it online.
        offline = optBoolean(mJsonObject, "offline", false) && offlineRequestType != null;
    }

    /** A line made locally (offline add of a variant not yet in the bag). */
    public GBBagVariant(int quantity, GBVariant variant) {
        // No JSON is kept here, so getItemJsonString below builds the output from the fields
        // alone; createdAt stays null.
        this.variant = variant;
        this.id = variant != null ? variant.id : null;
        setQuantity(quantity);
        // With quantity starting at 0, setQuantity already stored the full amount as the change,
        // so this line assigns the same value again.
        this.quantityChanged = quantity;
    }

    @Override
    public String getItemJsonString() {
        JSONObject json = new JSONObject();
        putSafe(json, "id", id);
        putSafe(json, "quantity", quantity);
        putSafe(json, "real_qty", real_qty);
        putSafe(json, "created_at", createdAt);
        putSafe(json, "total_price", totalPrice);
        putSafe(json, "total_strike_price", totalStrikePrice);
        // Written even when false. Reading back needs both this flag and "offline_request_type" to
        // restore the offline state.
        putSafe(json, "offline", offline);
        if (offlineRequestType != null) {
            putSafe(json, "offline_request_type", offlineRequestType.name());
        }
        if (offlineBagActionType != null) {
            putSafe(json, "offline_action_type", offlineBagActionType.name());
        }
        if (variant != null) {
            try {
                json.put("variant", new JSONObject(variant.getItemJsonString()));
            } catch (Exception ignored) {
                // a variant always writes valid JSON
            }
        }
        return json.toString();
    }

    public GBVariant getVariant() {
        return variant;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        // Stores the difference from the old quantity: going from 2 to 5 records +3, and from 5 to
        // 2 records -3.
        quantityChanged = quantity - this.quantity;
        this.quantity = quantity;
        refreshTotals();
    }

    public void addQuantity(int quantity) {
        setQuantity(this.quantity + quantity);
        // Equal to what setQuantity just computed, because the new quantity minus the old one is
        // the amount added.
        quantityChanged = quantity;
    }

    /** The last change made to the quantity (positive when added). */
    public int getQuantityChanged() {
        return quantityChanged;
    }

    /** The quantity the stock allows for this line. */
    public int getReal_qty() {
        return real_qty;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getTotalStrikePrice() {
        return totalStrikePrice;
    }

    /** True while one more unit can be added (unlimited stock, or quantity below the stock). */
    public boolean hasMoreInStock() {
        // Compares the wanted quantity, not real_qty. Example: stock 3 with quantity 2 allows one
        // more; quantity 3 allows none.
        return variant == null || variant.stock == GBVariant.UNLIMITED_STOCK || quantity < variant.stock;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public BagRequestType getOfflineRequestType() {
        return offlineRequestType;
    }

    public void setOfflineRequestType(BagRequestType offlineRequestType) {
        this.offlineRequestType = offlineRequestType;
    }

    public BagActionType getOfflineBagActionType() {
        return offlineBagActionType;
    }

    public void setOfflineBagActionType(BagActionType offlineBagActionType) {
        this.offlineBagActionType = offlineBagActionType;
    }

    private static <T extends Enum<T>> T enumValue(Class<T> type, String name) {
        try {
            // An unknown constant name gives null instead of an exception, so old or corrupt cache
            // entries still load.
            return name != null ? Enum.valueOf(type, name) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private int getAllowedQuantity(int wanted) {
        if (variant == null || variant.stock == GBVariant.UNLIMITED_STOCK) {
            return wanted;
        }
        // Clamps into 0 through stock. Example: stock 3 turns 5 into 3 and -2 into 0. Unlimited
        // stock or no variant returns the wanted value unchanged.
        return Math.max(0, Math.min(wanted, variant.stock));
    }

    private void refreshTotals() {
        real_qty = getAllowedQuantity(quantity);
        // With no variant, the totals keep their old values while real_qty still follows the new
        // quantity.
        if (variant != null) {
            totalPrice = variant.price * quantity;
            totalStrikePrice = variant.compareAt * quantity;
        }
    }
}
