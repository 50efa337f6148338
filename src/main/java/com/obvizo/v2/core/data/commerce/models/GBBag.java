package com.obvizo.v2.core.data.commerce.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shopping bag: {"id", "items": [bag line]}. The subtotal is worked out on the device from
 * the lines, so it follows offline changes too.
 */
public class GBBag extends AbsCommerceBaseModel {

    public double subtotalValue;

    private List<GBBagVariant> items = new ArrayList<>();

    public GBBag(JSONObject jsonObject) {
        super(jsonObject);
        JSONArray itemsJson = mJsonObject.optJSONArray("items");
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject item = itemsJson.optJSONObject(i);
                if (item != null) {
                    items.add(new GBBagVariant(item));
                }
            }
        }
        refreshSubtotal();
    }

    @Override
    public String getItemJsonString() {
        JSONObject json = new JSONObject();
        putSafe(json, "id", id);
        JSONArray itemsJson = new JSONArray();
        for (GBBagVariant item : items) {
            try {
                itemsJson.put(new JSONObject(item.getItemJsonString()));
            } catch (Exception ignored) {
                // a bag line always writes valid JSON
            }
        }
        putSafe(json, "items", itemsJson);
        return json.toString();
    }

    public String getId() {
        return id;
    }

    public List<GBBagVariant> getItems() {
        return items;
    }

    public void setItems(List<GBBagVariant> items) {
        this.items = items != null ? items : new ArrayList<GBBagVariant>();
        refreshSubtotal();
    }

    /** Sums the lines that are in stock. */
    public void refreshSubtotal() {
        double subtotal = 0;
        for (GBBagVariant item : items) {
            if (item != null && item.getVariant() != null && item.getVariant().hasStock()) {
                subtotal += item.getTotalPrice();
            }
        }
        subtotalValue = subtotal;
    }

    /**
     * True when one more unit of the variant can go into the bag: it is not in the bag yet, or its
     * line is below the stock.
     */
    public boolean hasVariantMoreStock(String variantId) {
        if (variantId == null) {
            return false;
        }
        for (GBBagVariant item : items) {
            if (item != null && item.getVariant() != null && variantId.equalsIgnoreCase(item.getVariant().id)) {
                return item.hasMoreInStock();
            }
        }
        return true;
    }

    /**
     * The quantities the order is placed with ("real_quantities"): one {"variant_id", "quantity"}
     * per line, the quantity capped by the stock.
     */
    public JSONArray getJsonOrderItems() {
        JSONArray orderItems = new JSONArray();
        for (GBBagVariant item : items) {
            if (item == null || item.getVariant() == null) {
                continue;
            }
            JSONObject orderItem = new JSONObject();
            putSafe(orderItem, "variant_id", item.getVariant().id);
            putSafe(orderItem, "quantity", item.getReal_qty());
            orderItems.put(orderItem);
        }
        return orderItems;
    }
}
