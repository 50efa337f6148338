/*
 * Holds one parsed JSON tree in a volatile static field and answers each query by walking that
 * tree on demand, so a later load(Context) is seen by the next getter call. root() loads lazily
 * from the application context on first use, so callers need not call load first. load also
 * empties CacheSettingsManager, so design nodes resolved against an old tree are not reused. The
 * generic readers turn a missing key, JSON null or unparsable value into the caller's default, and
 * the named getters chain them over fixed keys, so a missing parent object yields that same
 * default. Per-section look values fall back to the design node through getSectionLook.
 */
package com.obvizo.v2.data;

import android.content.Context;
import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBCommerceSource;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsField;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.SettingsConstants.EffectImage;
import com.obvizo.v2.data.SettingsConstants.FilterType;
import com.obvizo.v2.data.SettingsConstants.FiltersTemplate;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.LoginTemplate;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.Service;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app settings: one JSON tree read from assets/settings.json by load(Context) at start, and
 * static getters over it. Generic readers (getObject, getColor, ...) take a node and a key and
 * return the given default when either is missing; the named getters read fixed paths:
 * root keys (webzineId, baseUrl, ...), "gbsettings" (app-wide values, "login", "navbar"),
 * "gbsettings.sections.&lt;id&gt;" (per section, in menu order) and "gbsettings.root" (the ids of
 * the sections on the root menu). Per-section look values are read from the section node first
 * and then from the section's design node (see DesignSettings).
 */
public abstract class Settings {

    public static final String SETTINGS_FILE = "settings.json";

    /**
     * Shared by every load and used only for readTree; a Jackson ObjectMapper can be reused across
     * threads once it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Volatile so that the unlocked first check in root() sees a tree published by load on another
     * thread. After any load it is never null, since load always stores a non-null tree.
     */
    private static volatile JsonNode sRoot;

    /*
     ============================================================================================
        LOADING
     ============================================================================================
     */

    /** Reads assets/settings.json; a missing or broken file leaves an empty tree. */
    public static synchronized void load(Context context) {
        JsonNode root = null;
        // Try-with-resources closes the asset stream even when parsing fails. Jackson's parse
        // errors extend IOException, so malformed JSON lands in the same catch as a missing file.
        try (InputStream input = context.getAssets().open(SETTINGS_FILE)) {
            root = MAPPER.readTree(input);
        } catch (IOException e) {
            root = null;
        }
        // Storing an empty object rather than null stops root() from reloading on every call and
        // makes every getter return its default.
        sRoot = root != null ? root : JsonNodeFactory.instance.objectNode();
        // Cleared only after the new tree is stored, so design nodes cached from the old tree are
        // looked up again against the new one.
        CacheSettingsManager.getInstance().clear();
    }

    private static JsonNode root() {
        // Double-checked: the outer test skips locking once a tree is loaded, and the inner test
        // stops two threads that both saw null from loading twice. load is synchronized on the
        // same class lock, so calling it here re-enters the lock already held.
        if (sRoot == null) {
            synchronized (Settings.class) {
                if (sRoot == null) {
                    Context context = null;
                    try {
                        // Getting the context is guarded because it may throw before the
                        // application is set up. In that case a fresh empty tree is returned but
                        // not stored, so getters give their defaults and the next call tries to
                        // load again.
                        context = GBApplication.getAppContext();
                    } catch (RuntimeException e) {
                        context = null;
                    }
                    if (context != null)
                        load(context);
                    else
                        return JsonNodeFactory.instance.objectNode();
                }
            }
        }
        return sRoot;
    }

    /*
     ============================================================================================
        GENERIC READERS
     ============================================================================================
     */

    /** The child of node under key; null when the node, key or child is missing or JSON null. */
    public static JsonNode getObject(JsonNode node, String key) {
        if (node == null || key == null)
            return null;
        JsonNode child = node.get(key);
        // node.get gives null for an absent key, and also for any key on a non-object node such as
        // a text node. So asking a string value for a child yields null instead of failing.
        return (child == null || child.isNull() || child.isMissingNode()) ? null : child;
    }

    /** Follows keys one by one from node; null as soon as one is missing. */
    static JsonNode getPath(JsonNode node, String... keys) {
        // With no keys the starting node itself comes back, even if it is null. As an example,
        // getPath(root, "engineConfig", "apiBaseUrl") gives null when engineConfig is a string,
        // because the second step finds no child.
        JsonNode current = node;
        for (String key : keys) {
            current = getObject(current, key);
            if (current == null)
                return null;
        }
        return current;
    }

    /** Colours are "#RRGGBB" or "#AARRGGBB" strings (or plain ints); anything else gives def. */
    public static int getColor(JsonNode node, String key, int def) {
        return parseColor(getObject(node, key), def);
    }

    /** The colour of a value node ("#RRGGBB", "#AARRGGBB" or an int); def when it is none. */
    public static int parseColor(JsonNode value, int def) {
        if (value == null)
            return def;
        // A JSON number is taken as a packed ARGB int, as is.
        if (value.isNumber())
            return value.asInt();
        String text = value.asText().trim();
        if (text.isEmpty())
            return def;
        // Matched case-insensitively, so "Transparent" works too; other colour names go through
        // Color.parseColor below.
        if ("transparent".equalsIgnoreCase(text))
            return Color.TRANSPARENT;
        try {
            // Bare hex digits get a '#' prefix, so "ff8800" becomes "#ff8800". Text that already
            // starts with '#' or has non-hex characters, such as a colour name, is passed
            // unchanged. A wrong length such as "12345" becomes "#12345", which parseColor
            // rejects, and def is returned.
            return Color.parseColor(text.startsWith("#") || !text.matches("[0-9a-fA-F]+") ? text : "#" + text);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * Numbers are narrowed from double. Numeric strings such as " 2.5 " are trimmed and parsed,
     * while a boolean or other text fails parsing and gives def.
     */
    public static float getFloat(JsonNode node, String key, float def) {
        JsonNode value = getObject(node, key);
        if (value == null)
            return def;
        if (value.isNumber())
            return (float) value.asDouble();
        try {
            return Float.parseFloat(value.asText().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A JSON number 3.7 is truncated to 3 by asInt. The string "3.7" fails Integer.parseInt and
     * gives def, as does a string outside the int range.
     */
    public static int getInt(JsonNode node, String key, int def) {
        JsonNode value = getObject(node, key);
        if (value == null)
            return def;
        if (value.isNumber())
            return value.asInt();
        try {
            return Integer.parseInt(value.asText().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Accepts JSON booleans, any number (non-zero is true, so 2 gives true), "true"/"false" in any
     * case, and "1"/"0". Anything else, such as "yes", gives def.
     */
    public static boolean getBool(JsonNode node, String key, boolean def) {
        JsonNode value = getObject(node, key);
        if (value == null)
            return def;
        if (value.isBoolean())
            return value.asBoolean();
        if (value.isNumber())
            return value.asInt() != 0;
        String text = value.asText().trim();
        if ("true".equalsIgnoreCase(text) || "1".equals(text))
            return true;
        if ("false".equalsIgnoreCase(text) || "0".equals(text))
            return false;
        return def;
    }

    /**
     * Scalars come back as their text, so 12 gives "12" and true gives "true". An object or array
     * gives def, not its text.
     */
    public static String getString(JsonNode node, String key, String def) {
        JsonNode value = getObject(node, key);
        if (value == null || value.isContainerNode())
            return def;
        return value.asText();
    }

    /**
     * The enum readers pass a null string when the key is missing, with def as the fallback given
     * to SettingsConstants.fromValue.
     */
    public static ThumbFormat getThumbFormat(JsonNode node, String key, ThumbFormat def) {
        return SettingsConstants.fromValue(ThumbFormat.class, getString(node, key, null), def);
    }

    public static HorizontalAlign getHorizontalAlign(JsonNode node, String key, HorizontalAlign def) {
        return SettingsConstants.fromValue(HorizontalAlign.class, getString(node, key, null), def);
    }

    public static SeparatorType getSeparatorType(JsonNode node, String key, SeparatorType def) {
        return SettingsConstants.fromValue(SeparatorType.class, getString(node, key, null), def);
    }

    /** NONE when missing or unknown. */
    public static TemplateType getTemplateType(JsonNode node, String key) {
        return SettingsConstants.fromValue(TemplateType.class, getString(node, key, null), TemplateType.NONE);
    }

    /** NONE when missing or unknown. */
    public static EffectImage getEffectImage(JsonNode node, String key) {
        return SettingsConstants.fromValue(EffectImage.class, getString(node, key, null), EffectImage.NONE);
    }

    /**
     * Never null: a missing key or a non-array value gives an empty array. Each item is read with
     * asText, so numbers come out as their text.
     */
    private static String[] getStringArray(JsonNode node, String key) {
        JsonNode array = getObject(node, key);
        List<String> values = new ArrayList<>();
        if (array != null && array.isArray()) {
            for (JsonNode item : array)
                values.add(item.asText());
        }
        return values.toArray(new String[0]);
    }

    /*
     ============================================================================================
        APP
     ============================================================================================
     */

    /** The app id, part of every API path. */
    public static String getWebzineid() {
        return getString(root(), "webzineId", "");
    }

    public static String getBaseUrl() {
        return getString(root(), "baseUrl", "");
    }

    public static String getMobileUrl() {
        return getString(root(), "mobileUrl", "");
    }

    public static String getWhiteLabelCDN() {
        return getString(root(), "whiteLabelCDN", "");
    }

    /** The API base URL overrides ("commerceApiBaseUrl"); may be null. */
    public static JsonNode getEngineConfigApiBaseUrl() {
        return getPath(root(), "engineConfig", "apiBaseUrl");
    }

    public static JsonNode getGbsettings() {
        return getObject(root(), "gbsettings");
    }

    public static boolean getGbsettingsIsrtl() {
        return getBool(getGbsettings(), "isRtl", false);
    }

    public static int getGbsettingsBackgroundcolor() {
        return getColor(getGbsettings(), "backgroundColor", Color.WHITE);
    }

    public static String getGbsettingsCustomcss() {
        return getString(getGbsettings(), "customCss", "");
    }

    /** The default shape block ({"type", "radius"}); may be null. */
    public static JsonNode getGbsettingsShape() {
        return getObject(getGbsettings(), "shape");
    }

    public static int getGbsettingsSeparatorcolor() {
        return getColor(getGbsettings(), "separatorColor", Color.LTGRAY);
    }

    public static SeparatorType getGbsettingsSeparatortype() {
        return getSeparatorType(getGbsettings(), "separatorType", SeparatorType.FULL);
    }

    public static int getGbsettingsLoadmoreTextcolor() {
        return getColor(getObject(getGbsettings(), "loadMore"), "textColor", Color.BLACK);
    }

    /** A java.text.SimpleDateFormat pattern. */
    public static String getGbsettingsDatelocalisationFormattxt2() {
        return getString(getObject(getGbsettings(), "dateLocalisation"), "formatTxt2", "dd/MM/yyyy");
    }

    public static GBSettingsFont getGbsettingsNavbarTitlefont() {
        return GBSettingsFont.Builder(getPath(getGbsettings(), "navbar", "titleFont")).setDefaultSize(17).build();
    }

    /*
     ============================================================================================
        SECTIONS
     ============================================================================================
     */

    private static JsonNode getSections() {
        return getObject(getGbsettings(), "sections");
    }

    /** The section node; null for an unknown id. */
    public static JsonNode getGbsettingsSections(String sectionId) {
        // A null id also gives null, because getObject rejects a null key.
        return getObject(getSections(), sectionId);
    }

    /** The section ids in file order. */
    private static List<String> getSectionIds() {
        // The order is the parsed object's field order, which Jackson keeps as read, so the
        // by-type lookups below find the earliest matching section in the file.
        List<String> ids = new ArrayList<>();
        JsonNode sections = getSections();
        if (sections != null) {
            Iterator<String> names = sections.fieldNames();
            while (names.hasNext())
                ids.add(names.next());
        }
        return ids;
    }

    /** The "type" string, e.g. "GBModuleTypeCommercebag". */
    public static String getGbsettingsSectionsTypeString(String sectionId) {
        return getString(getGbsettingsSections(sectionId), "type", "");
    }

    /** NONE for an unknown section or type. */
    public static ModuleType getGbsettingsSectionsType(String sectionId) {
        return SettingsConstants.fromValue(ModuleType.class, getGbsettingsSectionsTypeString(sectionId), ModuleType.NONE);
    }

    /** NONE when the section names no service. */
    public static Service getGbsettingsSectionsService(String sectionId) {
        return SettingsConstants.fromValue(Service.class, getString(getGbsettingsSections(sectionId), "service", null), Service.NONE);
    }

    public static String getGbsettingsSectionsTitle(String sectionId) {
        return getString(getGbsettingsSections(sectionId), "title", "");
    }

    /** The title shown for the section in collection lists; the title when not set. */
    public static String getGbsettingsSectionsPrettytitle(String sectionId) {
        // The default title is computed on every call, even when prettyTitle is set. An empty
        // prettyTitle string is returned as is, not replaced by the title.
        return getString(getGbsettingsSections(sectionId), "prettyTitle", getGbsettingsSectionsTitle(sectionId));
    }

    /** The section's own value, else the app's. */
    public static boolean getGbsettingsSectionsIsrtl(String sectionId) {
        // For an unknown section the section node is null, so the app-wide isRtl is used.
        return getBool(getGbsettingsSections(sectionId), "isRtl", getGbsettingsIsrtl());
    }

    /** A new object on each call: callers change it (page, per page, filters). */
    public static GBCommerceSource getGbsettingsSectionsCommercesource(String sectionId) {
        return new GBCommerceSource(getObject(getGbsettingsSections(sectionId), "commerceSource"));
    }

    /** The section ids a collections section lists ("targets"). */
    public static List<String> getGbsettingsSectionsTargets(String sectionId) {
        // A new mutable list on each call; a missing or non-array "targets" gives an empty list.
        List<String> targets = new ArrayList<>();
        for (String id : getStringArray(getGbsettingsSections(sectionId), "targets"))
            targets.add(id);
        return targets;
    }

    public static GBSettingsImage getGbsettingsSectionsCollectionimage(String sectionId) {
        return new GBSettingsImage(getObject(getGbsettingsSections(sectionId), "collectionImage"));
    }

    /** The collections a search section searches; empty when it searches everything. */
    public static Set<String> getGbsettingsSectionsSearchablecollectionsids(String sectionId) {
        // An insertion-ordered set, so duplicate ids in the array collapse to their first
        // position.
        Set<String> ids = new LinkedHashSet<>();
        for (String id : getStringArray(getGbsettingsSections(sectionId), "searchableCollectionsIds"))
            ids.add(id);
        return ids;
    }

    /** The value under the path in the section node, else in the section's design node. */
    private static JsonNode getSectionLook(String sectionId, DesignType type, String... path) {
        // The whole path is tried in the section node before any of it is tried in the design
        // node. A section whose "checkout" object lacks "infos.titleFont" still falls through to
        // the design node for the complete path; parts of the two nodes are never mixed.
        JsonNode value = getPath(getGbsettingsSections(sectionId), path);
        if (value == null)
            value = getPath(DesignSettings.getGbsettingsSectionsDesign(sectionId, type), path);
        return value;
    }

    public static GBSettingsFont getGbsettingsSectionsTitlefont(String sectionId) {
        // The font gets whichever node was found first, or null when neither the section nor its
        // design node has "titleFont".
        return new GBSettingsFont(getSectionLook(sectionId, DesignType.NONE, "titleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsSubtitlefont(String sectionId) {
        return new GBSettingsFont(getSectionLook(sectionId, DesignType.NONE, "subtitleFont"));
    }

    public static int getGbsettingsSectionsListbackgroundcolor(String sectionId) {
        return parseColor(getSectionLook(sectionId, DesignType.NONE, "listBackgroundColor"), Color.WHITE);
    }

    public static float getGbsettingsSectionsListbackgroundopacity(String sectionId) {
        JsonNode value = getSectionLook(sectionId, DesignType.NONE, "listBackgroundOpacity");
        // Only a JSON number counts here: the string "0.5" gives 1.0, whereas getFloat would have
        // parsed it.
        return value != null && value.isNumber() ? (float) value.asDouble() : 1.0f;
    }

    public static int getGbsettingsSectionsSeparatorcolor(String sectionId) {
        // Three levels: the section, then its design node, then the app-wide separator colour,
        // whose own default is light grey.
        return parseColor(getSectionLook(sectionId, DesignType.NONE, "separatorColor"), getGbsettingsSeparatorcolor());
    }

    public static int getGbsettingsSectionsSearchSearchbarTintcolor(String sectionId) {
        // All three keys must be present within one node; a partial "search" block in the section
        // sends the lookup to the design node.
        return parseColor(getSectionLook(sectionId, DesignType.NONE, "search", "searchBar", "tintColor"), Color.BLACK);
    }

    /** The section's own quick-buy button; isJsonNull() when the section has none. */
    public static GBSettingsButton getGbsettingsSectionsQuickBuyButton(String sectionId) {
        return new GBSettingsButton(getObject(getGbsettingsSections(sectionId), "quickBuyButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsCheckoutInfosTitlefont(String sectionId) {
        return new GBSettingsFont(getSectionLook(sectionId, DesignType.NONE, "checkout", "infos", "titleFont"));
    }

    public static int getGbsettingsSectionsCheckoutInfosErrorbannerbackgroundcolor(String sectionId) {
        return parseColor(getSectionLook(sectionId, DesignType.NONE, "checkout", "infos", "errorBannerBackgroundColor"), Color.rgb(0xD3, 0x2F, 0x2F));
    }

    public static int getGbsettingsSectionsCheckoutInfosErrorbannertextcolor(String sectionId) {
        return parseColor(getSectionLook(sectionId, DesignType.NONE, "checkout", "infos", "errorBannerTextColor"), Color.WHITE);
    }

    public static HorizontalAlign getGbsettingsSectionsCheckoutConfirmHorizontalalign(String sectionId) {
        // getSectionLook returns whichever "checkout.confirm" object it finds first, and
        // horizontalAlign is read only from that object. A section confirm block without
        // horizontalAlign therefore gives CENTER, even when the design node sets an alignment.
        return getHorizontalAlign(getSectionLook(sectionId, DesignType.NONE, "checkout", "confirm"), "horizontalAlign", HorizontalAlign.CENTER);
    }

    /** Product details of the section show no photo slideshow. */
    public static boolean getGbsettingsSectionDetailHidephotos(String sectionId) {
        // The section keeps the flag under "detail", but the product-details design node keeps it
        // at its top level. When both are missing the result is false.
        JsonNode value = getPath(getGbsettingsSections(sectionId), "detail", "hidePhotos");
        if (value == null)
            value = getObject(DesignSettings.getGbsettingsSectionsDesign(sectionId, DesignType.COMMERCE_PRODUCTDETAILS), "hidePhotos");
        return value != null && value.asBoolean();
    }

    /*
     ============================================================================================
        SECTION FILTERS ("filters": {"enabled", "template", "criteria": [{"id", "type", ...}]})
     ============================================================================================
     */

    private static JsonNode getFilters(String sectionId) {
        return getObject(getGbsettingsSections(sectionId), "filters");
    }

    private static JsonNode getFiltersCriterion(String sectionId, String criterionId) {
        // The first criterion whose id matches wins, so a later duplicate id is never reached. A
        // null criterionId or a missing criteria array gives null, and every criterion getter then
        // returns its default.
        JsonNode criteria = getObject(getFilters(sectionId), "criteria");
        if (criteria != null && criteria.isArray() && criterionId != null) {
            for (JsonNode criterion : criteria) {
                if (criterionId.equals(getString(criterion, "id", null)))
                    return criterion;
            }
        }
        return null;
    }

    public static boolean getGbsettingsSectionsFiltersEnabled(String sectionId) {
        return getBool(getFilters(sectionId), "enabled", false);
    }

    public static FiltersTemplate getGbsettingsSectionsFiltersTemplate(String sectionId) {
        return SettingsConstants.fromValue(FiltersTemplate.class, getString(getFilters(sectionId), "template", null), FiltersTemplate.NONE);
    }

    /** The criterion ids in display order; empty, never null. */
    public static String[] getGbsettingsSectionsFiltersCriteriaOrder(String sectionId) {
        List<String> ids = new ArrayList<>();
        JsonNode criteria = getObject(getFilters(sectionId), "criteria");
        if (criteria != null && criteria.isArray()) {
            for (JsonNode criterion : criteria) {
                // Criteria without an id are left out of the order, and getFiltersCriterion cannot
                // find them either. Numeric ids come back as text, so 5 gives "5".
                String id = getString(criterion, "id", null);
                if (id != null)
                    ids.add(id);
            }
        }
        return ids.toArray(new String[0]);
    }

    public static FilterType getGbsettingsSectionsFiltersCriteriaType(String sectionId, String criterionId) {
        // An unknown criterion id or an unrecognised type both give NONE.
        return SettingsConstants.fromValue(FilterType.class, getString(getFiltersCriterion(sectionId, criterionId), "type", null), FilterType.NONE);
    }

    public static boolean getGbsettingsSectionsFiltersCriteriaEnabled(String sectionId, String criterionId) {
        return getBool(getFiltersCriterion(sectionId, criterionId), "enabled", false);
    }

    /** The product option an OPTIONS criterion filters on, e.g. "Size". */
    public static String getGbsettingsSectionsFiltersCriteriaOptionname(String sectionId, String criterionId) {
        return getString(getFiltersCriterion(sectionId, criterionId), "optionName", "");
    }

    /** The sortings offered, the first being the default, e.g. "LAST_ADDED", "PRICE_ASC". */
    public static String[] getGbsettingsSectionsFiltersCriteriaDisplayedSortings(String sectionId, String criterionId) {
        // An empty array when the criterion or its "displayedSortings" is missing; the names are
        // not checked here.
        return getStringArray(getFiltersCriterion(sectionId, criterionId), "displayedSortings");
    }

    public static String getGbsettingsSectionsFiltersCriteriaLowvalue(String sectionId, String criterionId) {
        // Bounds are kept as strings, and each defaults to "0" on its own, so a criterion without
        // bounds gives "0" for both.
        return getString(getFiltersCriterion(sectionId, criterionId), "lowValue", "0");
    }

    public static String getGbsettingsSectionsFiltersCriteriaHighvalue(String sectionId, String criterionId) {
        return getString(getFiltersCriterion(sectionId, criterionId), "highValue", "0");
    }

    /*
     ============================================================================================
        SECTIONS BY TYPE
     ============================================================================================
     */

    /** The first section of that type; null when there is none. */
    public static String getSectionIdForModule(ModuleType type) {
        // Each call walks every section and parses its type again. Passing NONE returns the first
        // section whose type is missing or unknown.
        for (String id : getSectionIds()) {
            if (getGbsettingsSectionsType(id) == type)
                return id;
        }
        return null;
    }

    public static String getProfileSectionId() {
        return getSectionIdForModule(ModuleType.PROFILE_COMMERCE);
    }

    /** The ids of every catalog section, in file order. */
    public static List<String> getCommerceCatalogSectionIds() {
        List<String> ids = new ArrayList<>();
        for (String id : getSectionIds()) {
            if (getGbsettingsSectionsType(id) == ModuleType.COMMERCE)
                ids.add(id);
        }
        return ids;
    }

    /** The catalog section showing that collection, else the first catalog section. */
    public static String getCommerceSectionId(String collectionId) {
        List<String> ids = getCommerceCatalogSectionIds();
        for (String id : ids) {
            // The collection id is read from the section's raw "commerceSource" object. A null
            // collectionId never matches, so the first catalog section is returned; with no
            // catalog section at all the result is null.
            String sectionCollection = getString(getPath(getGbsettingsSections(id), "commerceSource"), "collectionId", null);
            if (sectionCollection != null && sectionCollection.equals(collectionId))
                return id;
        }
        return ids.isEmpty() ? null : ids.get(0);
    }

    /** The section is one of the root menu's ("gbsettings.root"). */
    public static boolean isSectionOnRoot(String sectionId) {
        // A null sectionId never matches and gives false. A missing "root" array yields an empty
        // array and false.
        for (String id : getStringArray(getGbsettings(), "root")) {
            if (id.equals(sectionId))
                return true;
        }
        return false;
    }

    /*
     ============================================================================================
        LOGIN ("gbsettings.login")
     ============================================================================================
     */

    private static JsonNode getLogin() {
        return getObject(getGbsettings(), "login");
    }

    public static LoginTemplate getGbsettingsLoginTemplate() {
        // The fallback for a missing or unknown template is LONG, not NONE.
        return SettingsConstants.fromValue(LoginTemplate.class, getString(getLogin(), "template", null), LoginTemplate.LONG);
    }

    public static String getGbsettingsLoginTitle() {
        return getString(getLogin(), "title", "");
    }

    public static String getGbsettingsLoginBaseline() {
        return getString(getLogin(), "baseline", "");
    }

    public static String getGbsettingsLoginLogoImageurl() {
        // Read from the nested "logo" object; with no logo block the result is an empty string.
        return getString(getObject(getLogin(), "logo"), "imageUrl", "");
    }

    public static String getGbsettingsLoginEffectbackgroundimageImageurl() {
        return getString(getObject(getLogin(), "effectBackgroundImage"), "imageUrl", "");
    }

    public static String getGbsettingsLoginLoginbuttontext(String def) {
        // An empty string counts as unset, so def replaces both a missing key and "". Passing def
        // to getString would not do this, since getString returns "" as is.
        String text = getString(getLogin(), "loginButtonText", null);
        return text == null || text.isEmpty() ? def : text;
    }

    public static String getGbsettingsLoginSigninbuttontext(String def) {
        String text = getString(getLogin(), "signinButtonText", null);
        return text == null || text.isEmpty() ? def : text;
    }

    public static boolean getGbsettingsLoginSignupenabled() {
        // Sign-up stays enabled unless the file turns it off.
        return getBool(getLogin(), "signupEnabled", true);
    }

    public static boolean getGbsettingsLoginAutofilllogin() {
        return getBool(getLogin(), "autofillLogin", false);
    }

    public static int getGbsettingsLoginBackgroundcolor() {
        return getColor(getLogin(), "backgroundColor", Color.WHITE);
    }

    public static GBSettingsGradient getGbsettingsLoginBackgroundcolorgradient() {
        return new GBSettingsGradient(getObject(getLogin(), "backgroundColorGradient"));
    }

    public static GBSettingsFont getGbsettingsLoginTitlefont() {
        return GBSettingsFont.Builder(getObject(getLogin(), "titleFont")).setDefaultSize(24).build();
    }

    public static int getGbsettingsLoginTitlefontColor() {
        // Builds the whole title font, including its default size, only to read its colour; each
        // call builds it again.
        return getGbsettingsLoginTitlefont().getColor();
    }

    public static GBSettingsGradient getGbsettingsLoginTitlefontColorgradient() {
        // Read from "titleFont.colorGradient", nested inside the title font block.
        return new GBSettingsGradient(getPath(getLogin(), "titleFont", "colorGradient"));
    }

    public static GBSettingsFont getGbsettingsLoginTextfont() {
        return new GBSettingsFont(getObject(getLogin(), "textFont"));
    }

    public static int getGbsettingsLoginTextfontColor() {
        return getGbsettingsLoginTextfont().getColor();
    }

    public static GBSettingsFont getGbsettingsLoginBaselinefont() {
        return new GBSettingsFont(getObject(getLogin(), "baselineFont"));
    }

    public static GBSettingsButton getGbsettingsLoginLoginbutton() {
        return new GBSettingsButton(getObject(getLogin(), "loginButton"));
    }

    public static GBSettingsButton getGbsettingsLoginSignUpButton() {
        return new GBSettingsButton(getObject(getLogin(), "signUpButton"));
    }

    public static GBSettingsButton getGbsettingsLoginSkipbutton() {
        return new GBSettingsButton(getObject(getLogin(), "skipButton"));
    }

    public static GBSettingsButton getGbsettingsLoginPasswordcancelbutton() {
        return new GBSettingsButton(getObject(getLogin(), "passwordCancelButton"));
    }

    public static GBSettingsButton getGbsettingsLoginPasswordsavebutton() {
        return new GBSettingsButton(getObject(getLogin(), "passwordSaveButton"));
    }

    public static GBSettingsField getGbsettingsLoginLoginField() {
        return new GBSettingsField(getObject(getLogin(), "loginField"));
    }

    public static GBSettingsField getGbsettingsLoginPasswordField() {
        return new GBSettingsField(getObject(getLogin(), "passwordField"));
    }

    public static GBSettingsField getGbsettingsLoginSignUpLoginField() {
        return new GBSettingsField(getObject(getLogin(), "signUpLoginField"));
    }

    public static GBSettingsField getGbsettingsLoginSignUpPasswordField() {
        return new GBSettingsField(getObject(getLogin(), "signUpPasswordField"));
    }

    public static GBSettingsField getGbsettingsLoginForgotPasswordField() {
        return new GBSettingsField(getObject(getLogin(), "forgotPasswordField"));
    }
}
