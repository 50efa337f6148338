/*
 * Parses a link string once into a type plus the pieces the link handlers read: section id, item
 * id, type link, product slug, phone number, extra path segments and the query maps. parse tries
 * the custom scheme first, then "tel:", then each web base URL in list order, and stops at the
 * first match. A URL that matches none keeps type UNKNOWN with only its text stored.
 * GBLinksManager may later fill in the item id or change the type through the setters.
 */
package com.obvizo.v2.core.data.links;

import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An app link, parsed. Forms understood (see parse):
 * <ul>
 * <li>the custom scheme: CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "section=ID[&amp;item=ID][&amp;typelink=T]";</li>
 * <li>a page of the app web site (a host of Settings base/mobile URL): "/product/SLUG[?variant=ID]"
 * (product by slug), "/privacy", "/terms", "/SECTION" (open a section), "/SECTION/P1/P2..."
 * (an item of the section; P1.. are the extra path params);</li>
 * <li>"tel:NUMBER".</li>
 * </ul>
 * Query parameters are kept (getQparams; getqFullparams also holds the ones of the custom form).
 */
public class GBLinkScheme implements Serializable {

    /**
     * Serializable because GBLinksManager.openSection puts the scheme into a section's intent as
     * an extra.
     */
    private static final long serialVersionUID = 1L;

    public enum GBLinkType {
        SECTION,
        ITEM_BY_ID,
        PRODUCT_URL,
        CUSTOM_TYPELINK,
        PRIVACY,
        TOS,
        CLICK_TO_CALL,
        /**
         * parse never produces this; it is set only through generateLoginScheme or setType.
         */
        LOGIN,
        UNKNOWN
    }

    private final String mUrl;
    private GBLinkType mType = GBLinkType.UNKNOWN;
    private String mSectionId;
    private String mItemId;
    private String mTypeLink;
    private String mProductSlug;
    private String mPhoneNumber;
    /**
     * In the custom form this holds just the item id. In the web form it holds every path segment
     * after the section, e.g. "/shop/42/7" gives [42, 7].
     */
    private final ArrayList<String> mExtraPathParams = new ArrayList<>();
    private final HashMap<String, String> mQparams = new HashMap<>();
    /**
     * Holds the custom-form parameters, or for web links a copy of mQparams; mQparams itself stays
     * empty for custom links.
     */
    private final HashMap<String, String> mQFullparams = new HashMap<>();

    private GBLinkScheme(String url) {
        mUrl = url;
    }

    /**
     * Parses a URL; webBaseUrls are all the forms of the app web site address
     * (GBLinksManager.getAllVersionsOfBaseUrl). Anything else gives type UNKNOWN.
     */
    public static GBLinkScheme parse(String url, List<String> webBaseUrls) {
        GBLinkScheme scheme = new GBLinkScheme(url);
        if (!Utils.isStringValid(url)) {
            return scheme;
        }
        String customScheme = CommonConstants.DEEP_LINKING_CUSTOM_SCHEME;
        // Checked before "tel:" and the web bases; an empty scheme constant turns this form off.
        if (Utils.isStringValid(customScheme) && url.startsWith(customScheme)) {
            scheme.parseCustom(url.substring(customScheme.length()));
            return scheme;
        }
        // The prefix is matched without regard to case, but the number after the four characters
        // is kept as written, e.g. "TEL:+33 1" gives "+33 1".
        if (url.toLowerCase(Locale.ROOT).startsWith("tel:")) {
            scheme.mType = GBLinkType.CLICK_TO_CALL;
            scheme.mPhoneNumber = url.substring(4);
            return scheme;
        }
        if (webBaseUrls != null) {
            // The first base that prefixes the URL wins, and this match is case-sensitive. The
            // rest of the URL after the base is parsed as path and query.
            for (String base : webBaseUrls) {
                if (Utils.isStringValid(base) && url.startsWith(base)) {
                    scheme.parseWebPath(url.substring(base.length()));
                    return scheme;
                }
            }
        }
        return scheme;
    }

    private void parseCustom(String query) {
        String withoutMark = query.startsWith("?") ? query.substring(1) : query;
        for (String pair : withoutMark.split("&")) {
            int index = pair.indexOf('=');
            // Skips pairs with no '=' (index -1) or with an empty key (index 0). For a repeated
            // key, the later value replaces the earlier one.
            if (index <= 0) {
                continue;
            }
            String key = Uri.decode(pair.substring(0, index));
            String value = Uri.decode(pair.substring(index + 1));
            mQFullparams.put(key, value);
        }
        mSectionId = mQFullparams.get("section");
        mItemId = mQFullparams.get("item");
        mTypeLink = mQFullparams.get("typelink");
        // The type is chosen in this order: typelink with section, item with section, section
        // alone; without a section it stays UNKNOWN. E.g. "section=shop&item=42" gives ITEM_BY_ID
        // with extras [42].
        if (Utils.isStringValid(mTypeLink) && Utils.isStringValid(mSectionId)) {
            mType = GBLinkType.CUSTOM_TYPELINK;
        } else if (Utils.isStringValid(mItemId) && Utils.isStringValid(mSectionId)) {
            mType = GBLinkType.ITEM_BY_ID;
            mExtraPathParams.add(mItemId);
        } else if (Utils.isStringValid(mSectionId)) {
            mType = GBLinkType.SECTION;
        }
    }

    private void parseWebPath(String pathAndQuery) {
        // The remainder goes behind a placeholder host so that Uri splits it into path segments
        // and query. A leading slash is dropped so the path does not begin with two slashes.
        Uri uri = Uri.parse("https://host/" + (pathAndQuery.startsWith("/") ? pathAndQuery.substring(1) : pathAndQuery));
        for (String name : uri.getQueryParameterNames()) {
            mQparams.put(name, uri.getQueryParameter(name));
        }
        mQFullparams.putAll(mQparams);
        List<String> segments = uri.getPathSegments();
        // The bare site address ("" or "/") keeps type UNKNOWN, though its query parameters are
        // already stored.
        if (segments.isEmpty()) {
            return;
        }
        String first = segments.get(0);
        // A slug is required: "/product/red-shoe" gives PRODUCT_URL with slug "red-shoe", while
        // "/product" alone falls through to a section named "product". Segments after the slug are
        // ignored.
        if (("product".equalsIgnoreCase(first) || "products".equalsIgnoreCase(first)) && segments.size() > 1) {
            mType = GBLinkType.PRODUCT_URL;
            mProductSlug = segments.get(1);
            return;
        }
        // Only the one-segment form counts; "/privacy/x" becomes an item of a section named
        // "privacy".
        if ("privacy".equalsIgnoreCase(first) && segments.size() == 1) {
            mType = GBLinkType.PRIVACY;
            return;
        }
        if (("terms".equalsIgnoreCase(first) || "tos".equalsIgnoreCase(first)) && segments.size() == 1) {
            mType = GBLinkType.TOS;
            return;
        }
        mSectionId = first;
        if (segments.size() == 1) {
            mType = GBLinkType.SECTION;
            return;
        }
        // The item id is not set here; GBLinksManager.interpretItemLink takes it from these
        // segments.
        mExtraPathParams.addAll(segments.subList(1, segments.size()));
        mType = GBLinkType.ITEM_BY_ID;
    }

    public String getUrl() {
        return mUrl;
    }

    public GBLinkType getType() {
        return mType;
    }

    public void setType(GBLinkType type) {
        mType = type;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public String getItemId() {
        return mItemId;
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    public String getTypeLink() {
        return mTypeLink;
    }

    public void setTypeLink(String typeLink) {
        mTypeLink = typeLink;
    }

    public String getProductSlug() {
        return mProductSlug;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public boolean hasExtraPathParams() {
        return !mExtraPathParams.isEmpty();
    }

    public List getExtraPathParams() {
        return mExtraPathParams;
    }

    public Map getQparams() {
        return mQparams;
    }

    public Map<String, String> getqFullparams() {
        return mQFullparams;
    }

    /**
     * Turns the link into a login request (a screen that needs a signed-in user).
     */
    public void generateLoginScheme() {
        mType = GBLinkType.LOGIN;
    }
}
