/*
 * Reads a product from JSON: its texts, flags, slides, options, combinations and similar variants.
 * Nested arrays are parsed into lists, and entries that are not objects are skipped. The options
 * are also indexed by id. The remaining methods answer display questions from these fields, such
 * as the images in the description HTML, template filling, the main thumbnail and the collection
 * ids.
 */
package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.data.SettingsConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product (the "product" object of a variant):
 * {"id", "title", "summary", "description" (HTML), "url" (public page), "highlight",
 *  "collections": [ids], "slides": [media], "options": [product option],
 *  "combinations": [{"<option id>": "<value>"}], "similar_products": [similar variant],
 *  "show_similar_products", "pdf", "pdf_name"}.
 */
public class GBProduct extends AbsCommerceBaseModel {

    /**
     * Captures the src value of an img tag, quoted with either quote sign, ignoring case; src must
     * follow whitespace. For example <IMG class="a" src='x.jpg'> gives x.jpg.
     */
    private static final Pattern IMG_SRC_PATTERN = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public String title;
    public String summary;
    public boolean highlight;
    public String pdf;
    public String pdf_name;
    public boolean show_similar_products;
    public List<GBMedia> slides = new ArrayList<>();
    public List<GBProductOption> options = new ArrayList<>();
    /**
     * Keyed by option id in insertion order. When two options share an id, the map keeps the later
     * one while the options list keeps both.
     */
    public Map<String, GBProductOption> mapOptions = new LinkedHashMap<>();
    public GBProductCombinations combinations;
    public List<GBVariantSimilar> similar_products = new ArrayList<>();

    private String description;
    private String url;
    private List<String> collections;

    public GBProduct(JSONObject jsonObject) {
        super(jsonObject);
        title = optString(mJsonObject, "title", "");
        summary = optString(mJsonObject, "summary", "");
        description = optString(mJsonObject, "description", "");
        url = optString(mJsonObject, "url");
        highlight = optBoolean(mJsonObject, "highlight", false);
        pdf = optString(mJsonObject, "pdf");
        pdf_name = optString(mJsonObject, "pdf_name");
        show_similar_products = optBoolean(mJsonObject, "show_similar_products", false);
        // The collection ids, read by getCollectionIdFromIndex.
        collections = optStringList(mJsonObject, "collections");

        JSONArray slidesJson = mJsonObject.optJSONArray("slides");
        if (slidesJson != null) {
            for (int i = 0; i < slidesJson.length(); i++) {
                JSONObject slide = slidesJson.optJSONObject(i);
                if (slide != null) {
                    slides.add(new GBMedia(slide));
                }
            }
        }

        JSONArray optionsJson = mJsonObject.optJSONArray("options");
        if (optionsJson != null) {
            for (int i = 0; i < optionsJson.length(); i++) {
                JSONObject option = optionsJson.optJSONObject(i);
                if (option != null) {
                    GBProductOption productOption = new GBProductOption(option);
                    options.add(productOption);
                    mapOptions.put(productOption.getId(), productOption);
                }
            }
        }

        // The array is passed as read, so it is null when "combinations" is absent.
        combinations = new GBProductCombinations(mJsonObject.optJSONArray("combinations"));

        JSONArray similarJson = mJsonObject.optJSONArray("similar_products");
        if (similarJson != null) {
            for (int i = 0; i < similarJson.length(); i++) {
                JSONObject similar = similarJson.optJSONObject(i);
                if (similar != null) {
                    similar_products.add(new GBVariantSimilar(similar));
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getDescriptionHtml() {
        return description;
    }

    /** The addresses of the pictures inside the description, in order. */
    public List<String> getDescriptionListImages() {
        List<String> images = new ArrayList<>();
        if (description != null) {
            Matcher matcher = IMG_SRC_PATTERN.matcher(description);
            // Each match adds its captured address, so repeated pictures appear more than once.
            while (matcher.find()) {
                images.add(matcher.group(1));
            }
        }
        return images;
    }

    /** Fills a description template: [PRODUCT_TITLE], [PRODUCT_SUMMARY], [PRODUCT_ID]. */
    public String replaceTagsInString(String template) {
        if (template == null) {
            return "";
        }
        // Each replace covers every occurrence, and a null field becomes "". For example, with
        // title "Mug", "Buy [PRODUCT_TITLE]!" gives "Buy Mug!".
        return template.replace("[PRODUCT_TITLE]", title != null ? title : "")
                .replace("[PRODUCT_SUMMARY]", summary != null ? summary : "")
                .replace("[PRODUCT_ID]", id != null ? id : "");
    }

    /** The first slide, in the asked format, or null without slides. */
    public String getMainThumbnail(SettingsConstants.ThumbFormat thumbFormat, CommonConstants.ImageSize imageSize) {
        // Only the first slide is used; an empty slides list gives null.
        return slides.isEmpty() ? null : slides.get(0).getMediaUrl(thumbFormat, imageSize);
    }

    /** The id of the index-th collection holding the product, or "". */
    public String getCollectionIdFromIndex(int index) {
        // A negative index or one past the end gives "" instead of throwing. For example, index 2
        // with two collections gives "".
        return index >= 0 && index < collections.size() ? collections.get(index) : "";
    }

    /** The product's public page. */
    public String getShareUrl(String sectionId) {
        // Returns the "url" value read in the constructor, whatever section is passed.
        return url;
    }
}
