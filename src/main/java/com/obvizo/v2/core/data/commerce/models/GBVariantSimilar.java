/*
 * Reads a similar-product card: id is the product's id and variantId the variant's.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A product shown under "similar products":
 * {"id" (product id), "variant_id", "title", "price", "compare_at", "stock", "thumbnails": {media}}.
 */
public class GBVariantSimilar extends AbsCommerceBaseModel {

    public String variantId;
    public String title;
    public double price;
    public double compare_at;
    public int stock = GBVariant.UNLIMITED_STOCK;
    public GBMedia thumbnails;

    public GBVariantSimilar(JSONObject jsonObject) {
        super(jsonObject);
        variantId = optString(mJsonObject, "variant_id");
        title = optString(mJsonObject, "title", "");
        price = optDouble(mJsonObject, "price", 0);
        compare_at = optDouble(mJsonObject, "compare_at", 0);
        stock = optInt(mJsonObject, "stock", GBVariant.UNLIMITED_STOCK);
        // thumbnails stays null when the key is absent or is not an object.
        JSONObject thumbnailsJson = mJsonObject.optJSONObject("thumbnails");
        if (thumbnailsJson != null) {
            thumbnails = new GBMedia(thumbnailsJson);
        }
    }

    /**
     * Same rule as GBVariant.hasStock: -1 or an absent stock means unlimited. So -1 and 3 are in
     * stock, while 0 and -2 are not.
     */
    public boolean hasStock() {
        return stock == GBVariant.UNLIMITED_STOCK || stock > 0;
    }
}
