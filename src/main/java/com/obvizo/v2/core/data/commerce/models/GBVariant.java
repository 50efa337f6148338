package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sellable variant of a product, as the shop API sends it:
 * {"id", "price", "compare_at", "stock" (-1 or absent = unlimited), "options_text",
 *  "media": {media}, "option_values": [{"option": {"id", "name", "position"}, "label"}],
 *  "product": {product}}.
 */
public class GBVariant extends AbsCommerceBaseModel {

    /** Unlimited stock. */
    public static final int UNLIMITED_STOCK = -1;

    public double price;
    public double compareAt;
    public int stock = UNLIMITED_STOCK;
    public String optionsText;
    public GBProduct product;
    public GBMedia media;
    public List<GBVariantSelectedOption> option_values = new ArrayList<>();

    public GBVariant() {
    }

    public GBVariant(JSONObject jsonObject) {
        super(jsonObject);
        price = optDouble(mJsonObject, "price", 0);
        compareAt = optDouble(mJsonObject, "compare_at", 0);
        stock = optInt(mJsonObject, "stock", UNLIMITED_STOCK);

        JSONObject productJson = mJsonObject.optJSONObject("product");
        product = new GBProduct(productJson != null ? productJson : new JSONObject());

        JSONObject mediaJson = mJsonObject.optJSONObject("media");
        if (mediaJson != null) {
            media = new com.obvizo.v2.core.data.commerce.models.GBMedia(mediaJson);
        } else if (!product.slides.isEmpty()) {
            // Without its own picture the variant shows the product's first one.
            media = product.slides.get(0);
        }

        JSONArray options = mJsonObject.optJSONArray("option_values");
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                JSONObject optionJson = options.optJSONObject(i);
                if (optionJson != null) {
                    option_values.add(new GBVariantSelectedOption(optionJson));
                }
            }
        }

        optionsText = optString(mJsonObject, "options_text");
        if (optionsText == null || optionsText.isEmpty()) {
            optionsText = joinLabels(false);
        }
    }

    public String getId() {
        return id;
    }

    public GBProduct getProduct() {
        return product;
    }

    public int getStock() {
        return stock;
    }

    /** In stock when the stock is unlimited (-1) or positive. */
    public boolean hasStock() {
        return stock == UNLIMITED_STOCK || stock > 0;
    }

    /** The selected option labels in reverse order, for right-to-left layouts. */
    public String getSelectedOptionsTextInRTL() {
        String text = joinLabels(true);
        return text.isEmpty() ? optionsText : text;
    }

    /** The option labels as sent to the statistics ("M/Red"). */
    public String getOptionsTextStats() {
        StringBuilder builder = new StringBuilder();
        for (GBVariantSelectedOption option : option_values) {
            if (option.getLabel() != null) {
                if (builder.length() > 0) {
                    builder.append('/');
                }
                builder.append(option.getLabel());
            }
        }
        return builder.toString();
    }

    /** The product page address with this variant selected. */
    public String getVariantShareUrl(String sectionId) {
        String productUrl = product != null ? product.getShareUrl(sectionId) : null;
        if (productUrl == null || productUrl.isEmpty() || id == null) {
            return productUrl;
        }
        return productUrl + (productUrl.contains("?") ? "&" : "?") + "variant=" + id;
    }

    private String joinLabels(boolean reverse) {
        List<String> labels = new ArrayList<>();
        for (GBVariantSelectedOption option : option_values) {
            if (option.getLabel() != null && !option.getLabel().isEmpty()) {
                labels.add(option.getLabel());
            }
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < labels.size(); i++) {
            if (i > 0) {
                builder.append(" / ");
            }
            builder.append(labels.get(reverse ? labels.size() - 1 - i : i));
        }
        return builder.toString();
    }

    /**
     * A picture: {"id", "url"}. The image host serves every size from the same address, so the
     * format and size asked only matter to the image loader.
     */
    public static class GBMedia extends AbsCommerceBaseModel {

        public String url;

        public GBMedia() {
        }

        public GBMedia(JSONObject jsonObject) {
            super(jsonObject);
            url = optString(mJsonObject, "url", optString(mJsonObject, "src"));
        }

        public String getMediaUrl(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
            return url;
        }

        public String getThumbnailUrl(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
            return getMediaUrl(thumbFormat, imageSize);
        }
    }
}
