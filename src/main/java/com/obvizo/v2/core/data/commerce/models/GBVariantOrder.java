/*
 * Reads one ordered line item. Missing totals are filled in from unit price times quantity, and a
 * missing picture comes from the product's first slide.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One item of an order: {"id", "product": {product}, "options": {"Size": "M"},
 * "price", "compare_at", "quantity", "total_price", "total_strike_price", "media": {media}}.
 */
public class GBVariantOrder extends AbsCommerceBaseModel {

    public GBProduct product;
    public Map<String, String> nameToValueOptionMap = new LinkedHashMap<>();
    public double price;
    public double compareAt;
    public int quantity;
    public double totalPrice;
    public double totalStrikePrice;
    public GBMediaOrder media;

    public GBVariantOrder(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject productJson = mJsonObject.optJSONObject("product");
        // An absent product becomes one built from an empty object. So product is never null after
        // this constructor, and the media fallback below can read its slides.
        product = new GBProduct(productJson != null ? productJson : new JSONObject());
        JSONObject options = mJsonObject.optJSONObject("options");
        if (options != null) {
            Iterator<String> keys = options.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                nameToValueOptionMap.put(key, options.optString(key));
            }
        }
        // Price and quantity are read before the totals because they supply the totals' fallbacks.
        // Example: price 4.5 and quantity 2 with no total_price give 9.0; a missing quantity
        // counts as 1.
        price = optDouble(mJsonObject, "price", 0);
        compareAt = optDouble(mJsonObject, "compare_at", 0);
        quantity = optInt(mJsonObject, "quantity", 1);
        totalPrice = optDouble(mJsonObject, "total_price", price * quantity);
        totalStrikePrice = optDouble(mJsonObject, "total_strike_price", compareAt * quantity);
        JSONObject mediaJson = mJsonObject.optJSONObject("media");
        if (mediaJson != null) {
            media = new GBMediaOrder(mediaJson);
        } else if (!product.slides.isEmpty()) {
            // The slide is turned back into JSON so GBMediaOrder can be built through its JSON
            // constructor; only its id and url are carried over.
            media = new GBMediaOrder(mediaToJson(product.slides.get(0)));
        }
    }

    public GBProduct getProduct() {
        return product;
    }

    private static JSONObject mediaToJson(GBMedia media) {
        JSONObject json = new JSONObject();
        putSafe(json, "id", media.id);
        putSafe(json, "url", media.url);
        return json;
    }
}
