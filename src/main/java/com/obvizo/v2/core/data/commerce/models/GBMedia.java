package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * A product picture ("slides" of a product, "media" of a variant): {"id", "url"}.
 * It is the same object as {@link GBVariant.GBMedia}, under the name the catalog uses.
 */
public class GBMedia extends GBVariant.GBMedia {

    public GBMedia(JSONObject jsonObject) {
        super(jsonObject);
    }
}
