/*
 * Reads per-section visual settings (colors, fonts, buttons, shapes, margins, alignments and
 * flags) out of the JSON settings tree for the commerce module screens. Every accessor that takes
 * a section and a DesignType first resolves the section's design node through
 * getGbsettingsSectionsDesign. That resolver searches a path under the section and the shared
 * designCommon object, in an order set by the DesignType, and can keep the result in
 * CacheSettingsManager. Accessors then descend into sub-objects such as address, cards, checkout,
 * order, reward, similar or slideshow, and pass the final node to a Settings reader or a settings
 * model constructor together with a default. Several defaults are themselves other lookups, so a
 * missing key can fall back to the order sub-object, to global settings or to a fixed Android
 * color.
 */
package com.obvizo.v2.data;

import static com.obvizo.v2.core.data.models.settings.GBSettingsFont.Builder;

import android.graphics.Color;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.gbuikit.styles.GBUIShape.ShapeType;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.models.GBIconImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.models.settings.GBSettingsMargin;
import com.obvizo.v2.core.data.models.settings.GBSettingsShape;
import com.obvizo.v2.data.SettingsConstants.DisplayMode;
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;

/**
 * Every member is static, so the class acts as a namespace of lookups. The abstract modifier
 * prevents direct instantiation but still allows subclassing.
 */
public abstract class DesignSettings {

    /**
     * Global, mutable switch that getGbsettingsSectionsDesign reads on each call. When it is true,
     * resolved design nodes are read from and stored in CacheSettingsManager. When it is false,
     * every accessor walks the settings tree again. Nothing here clears cached entries when the
     * flag changes, so switching it back on can return nodes cached earlier.
     */
    public static boolean CACHE_MECHANISM_ENABLED = true;

    /**
     * Module kinds that decide where a section's design node is searched. designCommonKey names
     * the child of designCommon and is also matched against a section's type string. sectionPaths
     * lists slash-separated paths under the section. isDesignCommonPrimarySource chooses which of
     * the two sources is tried first.
     */
    public enum DesignType {

        COMMERCE(false,"GBModuleTypeCommerce","design"),
        COMMERCE_COLLECTIONLIST(false,"GBModuleTypeCommercecollectionslist","design"),
        COMMERCE_SEARCH(false,"GBModuleTypeCommercesearch","design"),
        COMMERCE_TOS(false,"GBModuleTypeCommercetos","design"),
        COMMERCE_PROFILE(false,"GBModuleTypeCommerceprofile","design"),
        /**
         * This entry and the next are the only ones with the flag set to true, so for them the
         * designCommon node wins over the section path when both exist.
         */
        COMMERCE_BAG(true,"GBModuleTypeCommercebag","design"),
        /**
         * The only entry whose section path is detail rather than design.
         */
        COMMERCE_PRODUCTDETAILS(true,"GBCommerceProductDetail","detail"),
        /**
         * Placeholder for unknown or absent types. getGbsettingsSectionsDesign replaces it with
         * the type derived from the section's own type string before searching.
         * getGbsettingsDesignCommonByType returns the whole designCommon object for it instead of
         * a child.
         */
        NONE(false,"","");

        /**
         * getSectionPaths returns this same array reference, so a caller that wrote into it would
         * change the paths used by every later lookup for the constant.
         */
        private String[] sectionPaths;
        private boolean isDesignCommonPrimarySource;
        private String designCommonKey;

        /**
         * Varargs allows one or more paths per constant. Every constant declared here passes
         * exactly one, and with several paths the resolver would return only the last path's
         * outcome.
         */
        DesignType(boolean isDesignCommonPrimarySource, String designCommonKey, String... sectionPath) {
            this.designCommonKey = designCommonKey;
            this.sectionPaths = sectionPath;
            this.isDesignCommonPrimarySource = isDesignCommonPrimarySource;
        }

        /**
         * Maps a section's type string back to a constant by comparing it with designCommonKey,
         * ignoring case. For example, gbmoduletypecommercebag yields COMMERCE_BAG. Strings
         * rejected by Utils.isStringValid, or that match no key, yield NONE.
         */
        public static DesignType getModuleTypeByName(String type) {
            if (!Utils.isStringValid(type))
                return NONE;
            DesignType[] allModuleTypes = DesignType.values();
            if (allModuleTypes != null) {
                // Linear scan in declaration order that returns on the first match. The keys of
                // the non-empty constants are all distinct, so the order does not change which
                // constant is found.
                for (DesignType item : allModuleTypes) {
                    if (item.designCommonKey.equalsIgnoreCase(type))
                        return item;
                }
            }
            return NONE;
        }

        public String getDesignCommonKey() {
            return designCommonKey;
        }

        public String[] getSectionPaths() {
            return sectionPaths;
        }

        public boolean isDesignCommonPrimarySource() {
            return isDesignCommonPrimarySource;
        }

    }

    /**
     * Reads thumbFormat from the design's similar sub-object and defaults to SQUARE. It takes the
     * same route as the other Similar accessors further down.
     */
    public static ThumbFormat getGBsettingsSectionsDesignSimilarThumbFormat(String section, DesignType type) {
        JsonNode designSimilar = getGbsettingsSectionsDesignSimilarObject(section, type);
        return Settings.getThumbFormat(designSimilar, "thumbFormat", ThumbFormat.SQUARE);
    }

    /**
     * designCommon child of the settings root. It is shared by every section and used either as a
     * fallback or as the primary source, depending on the DesignType.
     */
    public static JsonNode getGbsettingsDesignCommon() {
        return Settings.getObject(Settings.getGbsettings(), "designCommon");
    }

    /**
     * For a concrete type this returns designCommon.<designCommonKey>, for example
     * designCommon.GBModuleTypeCommercebag for COMMERCE_BAG. NONE has no key of its own, so it
     * receives the whole designCommon object.
     */
    public static JsonNode getGbsettingsDesignCommonByType(DesignType type) {
        if (!DesignType.NONE.equals(type))
            return Settings.getObject(getGbsettingsDesignCommon(), type.getDesignCommonKey());
        return getGbsettingsDesignCommon();
    }

    /**
     * Central resolver behind every section accessor. Steps: build the cache id, replace NONE with
     * the section's real type, try the cache, search the section path and designCommon in the
     * order given by isDesignCommonPrimarySource, then cache any non-null result. A null result is
     * never cached, so a section with no design node is searched again on each call.
     */
    public static JsonNode getGbsettingsSectionsDesign(String section, DesignType type) {

        JsonNode designSection = null;
        // The id uses the type as passed in, before NONE is replaced. A NONE call and a call with
        // the section's real type therefore store the same node under two different keys, for
        // example home_ and home_GBModuleTypeCommercebag for a bag section called home.
        String id = section + "_" + type.getDesignCommonKey();
        // Replacing NONE lets callers that do not know the module type still reach the right
        // paths. If the section's type string matches no key, type stays NONE and the search uses
        // NONE's empty path and the whole designCommon object.
        if (DesignType.NONE.equals(type))
            type = DesignType.getModuleTypeByName(Settings.getGbsettingsSectionsTypeString(section));

        // When the flag is off, this lookup is skipped and designSection stays null, so the search
        // below always runs.
        if (CACHE_MECHANISM_ENABLED)
            designSection = CacheSettingsManager.getInstance().getCacheKeyNode(id);

        // Reached on a cache miss, or on every call when caching is off.
        if (designSection == null) {

            // Primary-source types (bag and product detail) prefer the shared designCommon node
            // and fall back to the section path only when that node is missing. All other types do
            // the reverse, so a section's own design overrides the shared one.
            if (type.isDesignCommonPrimarySource()) {
                designSection = getGbsettingsDesignCommonByType(type);
                if (designSection == null)
                    designSection = getGbsettingsSectionsDesignFromSectionPath(section, type.getSectionPaths());
            } else {
                // Non-primary types look under the section first. For COMMERCE_SEARCH this is the
                // section's design child.
                designSection = getGbsettingsSectionsDesignFromSectionPath(section, type.getSectionPaths());
                if (designSection == null)
                    designSection = getGbsettingsDesignCommonByType(type);
            }

            // Only non-null nodes are stored. Once a node is stored, later calls with the same id
            // get it from the cache without reading the settings tree.
            if (CACHE_MECHANISM_ENABLED && designSection != null)
                CacheSettingsManager.getInstance().putJsonNodeOnCache(id, designSection);
        }
        return designSection;
    }

    /**
     * Resolves the configured paths from the section's root object. A multi-segment path such as
     * a/b descends one object per segment and stops at the first missing one, which gives null. A
     * single segment reads one child. Each path restarts from the section root and overwrites the
     * previous result, so with several paths only the last one's outcome is returned.
     */
    private static JsonNode getGbsettingsSectionsDesignFromSectionPath(String section, String[] designPaths) {
        JsonNode designSection = null;

        // No paths means no section-specific design. Returning null lets the caller fall back to
        // designCommon.
        if (designPaths == null || designPaths.length <= 0)
            return null;

        for (String gbsettings : designPaths) {
            // Reset for each path so that segments are always resolved from the section root,
            // never from the previous path's result.
            designSection = Settings.getGbsettingsSections(section);
            // A plain name such as design gives a single element and takes the single-segment
            // branch below. A name such as a/b gives two elements and is walked.
            String[] subsections = gbsettings.split("/");
            if (subsections != null && subsections.length > 1) {
                for (String subsection : subsections) {
                    designSection = Settings.getObject(designSection, subsection);
                    // Stopping at the first missing level leaves null as the result for this path,
                    // rather than letting a deeper segment be read from the wrong object.
                    if (designSection == null)
                        break;
                }
            } else if (Utils.isStringValid(gbsettings) && gbsettings.length() > 0)
                designSection = Settings.getObject(Settings.getGbsettingsSections(section), gbsettings);
        }

        return designSection;
    }

    /**
     * Like every accessor, this calls getGbsettingsSectionsDesign again. Without the cache, each
     * call walks the settings tree from the root.
     */
    public static int getGbsettingsSectionsDesignActionButtonbackgroundcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "actionButtonBackgroundColor", Color.BLACK);
    }

    public static GBSettingsGradient getGbsettingsSectionsDesignActionbuttonbackgroundcolorgradient(String section, DesignType type) {
        // Each call builds a new GBSettingsGradient from
        // design.actionButtonBackgroundColorGradient, so two calls return distinct objects.
        return new GBSettingsGradient(Settings.getObject(getGbsettingsSectionsDesign(section, type), "actionButtonBackgroundColorGradient"));
    }

    public static int getGbsettingsSectionsDesignActionbuttoncolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "actionButtonColor", Color.BLACK);
    }

    /**
     * Private hub for design.address. Every Address accessor below descends from it, so each of
     * those calls resolves the design node once more.
     */
    private static JsonNode getGbsettingsSectionsDesignAddress(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "address");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddressAddbutton(String section, DesignType type) {
        // Button and font models for the address screens wrap the named child of design.address.
        // The constructor receives whatever getObject returns for that child, including when it is
        // absent.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "addButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressInfosfont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "infosFont"));
    }

    public static int getGbsettingsSectionsDesignAddressListbackgroundcolor(String section, DesignType type) {
        // Three-step chain: address.listBackgroundColor, then order.listBackgroundColor, then
        // Color.WHITE. The fallback argument is evaluated before the read, so the order lookup
        // runs even when address has its own value.
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "listBackgroundColor", getGbsettingsSectionsDesignOrderListbackgroundcolor(section, type));
    }

    public static float getGbsettingsSectionsDesignAddressListbackgroundopacity(String section, DesignType type) {
        // Same chain as the list color: address.listBackgroundOpacity, then
        // order.listBackgroundOpacity, then 1.0f.
        return Settings.getFloat(getGbsettingsSectionsDesignAddress(section, type), "listBackgroundOpacity", getGbsettingsSectionsDesignOrderListbackgroundopacity(section, type));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddressNoaddressaddbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "noAddressAddButton"));
    }

    public static int getGbsettingsSectionsDesignAddressNoaddressiconcolor(String section, DesignType type) {
        // The empty-address icon defaults to white, as do the cards and orders icons and the
        // option background and border colors.
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "noAddressIconColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressNoaddresstitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "noAddressTitleFont"));
    }

    public static int getGbsettingsSectionsDesignAddressOptionbackgroundcolor(String section, DesignType type) {
        // Unselected and selected option backgrounds both default to white, so without settings
        // the two states differ only by their radio and text colors.
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "optionBackgroundColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsDesignAddressOptionbordercolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "optionBorderColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsDesignAddressOptionradiocolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "optionRadioColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignAddressOptionselectedbackgroundcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "optionSelectedBackgroundColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsDesignAddressOptionselectedradiocolor(String section, DesignType type) {
        // The key read is optionRadioSelectedColor, with the words in a different order from the
        // method name. A rename of either must leave the JSON key as it is.
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "optionRadioSelectedColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressPagetitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "pageTitleFont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddressSavebutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "saveButton"));
    }

    public static GBSettingsShape getGbsettingsSectionsDesignAddressShape(String section, DesignType type) {
        // Builds the shape model from address.shape, or from the global shape, with
        // ShapeType.SHARP as its default type.
        return new GBSettingsShape(getGbsettingsSectionsDesignAddressShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignAddressShapeNode(String section, DesignType type) {
        // Prefers the address sub-object's own shape and otherwise uses
        // Settings.getGbsettingsShape, so an address block without a shape inherits the app-wide
        // one. The same fallback is repeated for cards, checkout, order, reward, visual and the
        // design root.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressSubtitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "subtitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignAddressTextfont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignAddress(section, type), "textFont"));
    }

    public static int getGbsettingsSectionsDesignAddressTextoptioncolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "textOptionColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignAddressTextoptionselectedcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignAddress(section, type), "textOptionSelectedColor", Color.BLACK);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignAddtocartbutton(String section, DesignType type) {
        // Read from the design root rather than from a sub-object, like the buy, pay-now,
        // quick-buy, see-bag and share buttons.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(section, type), "addToCartButton"));
    }

    public static int getGbsettingsSectionsDesignAvatarbackgroundcolor(String section, DesignType type) {
        // Solid fallback for avatarBackgroundColor. The gradient below is read from a separate
        // key, and nothing here chooses between the two.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "avatarBackgroundColor", Color.BLACK);
    }

    public static GBSettingsGradient getGbsettingsSectionsDesignAvatarbackgroundcolorgradient(String section, DesignType type) {
        return new GBSettingsGradient(Settings.getObject(getGbsettingsSectionsDesign(section, type), "avatarBackgroundColorGradient"));
    }

    public static int getGbsettingsSectionsDesignAvatarcolor(String section, DesignType type) {
        // Avatar foreground defaults to white, in contrast to the black background default above.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "avatarColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsDesignBannerBackgroundColor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "bannerBackgroundColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignBannerfont(String section, DesignType type) {
        // Uses the font builder so that 18 is supplied as the default size when bannerFont does
        // not set one.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "bannerFont")).setDefaultSize(18).build();
    }

    public static int getGbsettingsSectionsDesignBordercolor(String section, DesignType type) {
        // Defaults to Color.TRANSPARENT, so no border color shows unless one is configured.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "borderColor", Color.TRANSPARENT);
    }

    public static boolean getGbsettingsSectionsDesignBuyButtonFloatingEnabled(String section, DesignType type) {
        // The floating buy button is disabled when the key is missing.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "buyButtonFloatingEnabled", false);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignBuybutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(section, type), "buyButton"));
    }

    /**
     * Private hub for design.cards. Unlike address, infos and push, the cards list colors default
     * to fixed values rather than to the order sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignCards(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "cards");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCardsAddbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "addButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsInfosfont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "infosFont"));
    }

    public static int getGbsettingsSectionsDesignCardsListbackgroundcolor(String section, DesignType type) {
        // Defaults directly to Color.WHITE, without the order fallback used by the address list
        // color.
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "listBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsSectionsDesignCardsListbackgroundopacity(String section, DesignType type) {
        // Defaults to 1.0f, independent of order.listBackgroundOpacity.
        return Settings.getFloat(getGbsettingsSectionsDesignCards(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static int getGbsettingsSectionsDesignCardsNocardiconcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "noCardIconColor", Color.WHITE);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCardsNocardsaddbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "noCardAddButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsNocardtitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "noCardTitleFont"));
    }

    public static int getGbsettingsSectionsDesignCardsOptionbordercolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "optionBorderColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsDesignCardsOptionradiocolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "optionRadioColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCardsOptionselectedbackgroundcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "optionSelectedBackgroundColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsDesignCardsOptionselectedradiocolor(String section, DesignType type) {
        // The key is optionRadioSelectedColor, matching the address accessor, not the word order
        // of the method name.
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "optionRadioSelectedColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsPagetitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "pageTitleFont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCardsSavebutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "saveButton"));
    }

    public static GBSettingsShape getGbsettingsSectionsDesignCardsShape(String section, DesignType type) {
        return new GBSettingsShape(getGbsettingsSectionsDesignCardsShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignCardsShapeNode(String section, DesignType type) {
        // Shape fallback for cards. A missing cards.shape uses the app-wide shape, as for address.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsSubtitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "subtitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCardsTextfont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignCards(section, type), "textFont"));
    }

    public static int getGbsettingsSectionsDesignCardsTextoptionselectedcolor(String section, DesignType type) {
        // Cards exposes only the selected text option color. The address and checkout infos blocks
        // also expose an unselected one.
        return Settings.getColor(getGbsettingsSectionsDesignCards(section, type), "textOptionSelectedColor", Color.BLACK);
    }

    /**
     * Public hub for design.checkout, which nests three objects: confirm, infos and order.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckout(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "checkout");
    }

    /**
     * Two levels below the design root. Each Confirm accessor re-resolves design and checkout
     * before reading its own key.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckoutConfirm(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesignCheckout(section, type), "confirm");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutConfirmHomebutton(String section, DesignType type) {
        // The home button model wraps checkout.confirm.homeButton.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutConfirm(section, type), "homeButton"));
    }

    public static int getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(String section, DesignType type) {
        // Confirm list background defaults to white, whereas the checkout order list defaults to
        // black.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutConfirm(section, type), "listBackgroundColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(String section, DesignType type) {
        // Built with the font builder but no preset defaults. The root title, text and subtitle
        // fonts, by contrast, preset black and size 13.
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutConfirm(section, type), "subtitleFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTextfont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutConfirm(section, type), "textFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutConfirmTitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutConfirm(section, type), "titleFont")).build();
    }

    /**
     * Public hub for design.checkout.infos, which holds the buttons and option colors of the
     * checkout form.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckoutInfos(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesignCheckout(section, type), "infos");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosApplybutton(String section, DesignType type) {
        // Like the other Infos buttons, wraps the named child of checkout.infos.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "applyButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "blockTitleFont")).build();
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosButtonbackgroundcolor(String section, DesignType type) {
        // Checkout infos colors default to black, including the option background, unlike the
        // address and cards option backgrounds, which default to white.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "buttonBackgroundColor", Color.BLACK);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosCustomerbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "customerButton"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosHintcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "hintColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "listBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(String section, DesignType type) {
        // Defaults to 1.0f. There is no order fallback here, unlike the account infos opacity.
        return Settings.getFloat(getGbsettingsSectionsDesignCheckoutInfos(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifybutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "modifyButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosModifycardbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "modifyCardButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosNewaddressbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "newAddressButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosNewcardbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "newCardButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "oneClickButton"));
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(String section, DesignType type) {
        // Option background and selected background both default to black, so without settings the
        // selected state is not shown by its background.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "optionBackgroundColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "optionBorderColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "optionRadioColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "optionSelectedBackgroundColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosPaymentfieldtextcolor(String section, DesignType type) {
        // Payment field text color defaults to black like the other checkout infos colors.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "paymentFieldTextColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSalepricefont(String section, DesignType type) {
        // Sale price font of the checkout form, read from checkout.infos rather than the design
        // root.
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "salePriceFont")).build();
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutInfosSaveaddressbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "saveAddressButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "subtitleFont")).build();
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "textOptionColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTextfont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "textFont")).build();
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(String section, DesignType type) {
        // Selected and unselected text option colors both default to black.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "textOptionSelectedColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "titleOptionColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutInfosTitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutInfos(section, type), "titleFont")).build();
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(String section, DesignType type) {
        // Title option colors also default to black in both states.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "titleOptionSelectedColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosTogglecolor(String section, DesignType type) {
        // The only Color.GRAY default in the class. It marks the unselected toggle against the
        // black selected default below.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "toggleColor", Color.GRAY);
    }

    public static int getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutInfos(section, type), "toggleSelectedColor", Color.BLACK);
    }

    /**
     * design.checkout.order, which is separate from the design.order object read by
     * getGbsettingsSectionsDesignOrder.
     */
    public static JsonNode getGbsettingsSectionsDesignCheckoutOrder(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesignCheckout(section, type), "order");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "blockTitleFont")).build();
    }

    public static GBSettingsButton getGbsettingsSectionsDesignCheckoutOrderCheckoutbutton(String section, DesignType type) {
        // Checkout button model from checkout.order.checkoutButton.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "checkoutButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemsubtitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "itemSubtitleFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderItemtitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "itemTitleFont")).build();
    }

    public static int getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(String section, DesignType type) {
        // Defaults to black, whereas design.order.listBackgroundColor defaults to white.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutOrder(section, type), "listBackgroundColor", Color.BLACK);
    }

    public static float getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(String section, DesignType type) {
        // Defaults to 1.0f, with no chain to other objects.
        return Settings.getFloat(getGbsettingsSectionsDesignCheckoutOrder(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSalepricefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "salePriceFont")).build();
    }

    public static int getGbsettingsSectionsDesignCheckoutOrderSeparatorcolor(String section, DesignType type) {
        // Defaults to black, without the section separator fallback used by design.order.
        return Settings.getColor(getGbsettingsSectionsDesignCheckoutOrder(section, type), "separatorColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderStrikepricefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "strikePriceFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderSubtitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "subtitleFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignCheckoutOrderTextfont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignCheckoutOrder(section, type), "textFont")).build();
    }

    public static GBSettingsShape getGbsettingsSectionsDesignCheckoutShape(String section, DesignType type) {
        // One shape shared by the checkout confirm, infos and order blocks, read from
        // checkout.shape.
        return new GBSettingsShape(getGbsettingsSectionsDesignCheckoutShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignCheckoutShapeNode(String section, DesignType type) {
        // A missing checkout.shape falls back to the app-wide shape, as for the other blocks.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesignCheckout(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    /**
     * Private hub for design.classic.
     */
    private static JsonNode getGbsettingsSectionsDesignClassic(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "classic");
    }

    public static int getGbsettingsSectionsDesignClassicListbackgroundcolor(String section, DesignType type) {
        // Classic list background defaults to white.
        return Settings.getColor(getGbsettingsSectionsDesignClassic(section, type), "listBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsSectionsDesignClassicListbackgroundopacity(String section, DesignType type) {
        return Settings.getFloat(getGbsettingsSectionsDesignClassic(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static int getGbsettingsSectionsDesignClassicSeparatorcolor(String section, DesignType type) {
        // The classic separator defaults to white rather than to a global separator setting.
        return Settings.getColor(getGbsettingsSectionsDesignClassic(section, type), "separatorColor", Color.WHITE);
    }

    public static ThumbFormat getGbsettingsSectionsDesignClassicThumbformat(String section, DesignType type) {
        // Defaults to CIRCLE, while the design root and similar thumb formats default to SQUARE.
        return Settings.getThumbFormat(getGbsettingsSectionsDesignClassic(section, type), "thumbFormat", ThumbFormat.CIRCLE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignClassicTitlefont(String section, DesignType type) {
        // Presets 20 as the default size, as the visual title font does.
        return Builder(Settings.getObject(getGbsettingsSectionsDesignClassic(section, type), "titleFont")).setDefaultSize(20).build();
    }

    public static int getGbsettingsSectionsDesignClosePopupIconColor(String section, DesignType type) {
        // When closePopupIconColor is missing, the icon takes the item subtitle font's color. That
        // font is built before the read, so it is resolved on every call even when the key exists.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "closePopupIconColor", getGbsettingsSectionsDesignItemSubtitlefont(section, type).getColor());
    }

    public static String getGbsettingsSectionsDesignCustomcss(String section, DesignType type) {
        // Falls back to the app-wide CSS from Settings.getGbsettingsCustomcss when the section
        // defines none.
        return Settings.getString(getGbsettingsSectionsDesign(section, type), "customCss", Settings.getGbsettingsCustomcss());
    }

    public static JsonNode getGbsettingsSectionsDesignDescriptionBottom(String section, DesignType type) {
        // Public so callers can read other keys of descriptionBottom beyond its template.
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "descriptionBottom");
    }

    public static String getGbsettingsSectionsDesignDescriptionBottomTemplate(String section, DesignType type) {
        // Template string defaults to the empty string rather than null.
        return Settings.getString(getGbsettingsSectionsDesignDescriptionBottom(section, type), "template", "");
    }

    public static JsonNode getGbsettingsSectionsDesignDescriptionTop(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "descriptionTop");
    }

    public static String getGbsettingsSectionsDesignDescriptionTopTemplate(String section, DesignType type) {
        // Same empty-string default as the bottom description template.
        return Settings.getString(getGbsettingsSectionsDesignDescriptionTop(section, type), "template", "");
    }

    public static boolean getGbsettingsSectionsDesignDisplaycontact(String section, DesignType type) {
        // Contact display is off when the key is missing.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "displayContact", false);
    }

    public static boolean getGbsettingsSectionsDesignDisplaypushhistory(String section, DesignType type) {
        // Push history display is off when the key is missing.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "displayPushHistory", false);
    }

    public static int getGbsettingsSectionsDesignDropdowncolor(String section, DesignType type) {
        // Dropdown color defaults to black.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "dropdownColor", Color.BLACK);
    }

    /**
     * Public hub for design.emptyScreen, covering its icon, texts and buttons.
     */
    public static JsonNode getGbsettingsSectionsDesignEmptyscreen(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "emptyScreen");
    }

    public static int getGbsettingsSectionsDesignEmptyscreenBackgroundcolor(String section, DesignType type) {
        // Defaults to Color.TRANSPARENT, so the section's background shows through when none is
        // configured.
        return Settings.getColor(getGbsettingsSectionsDesignEmptyscreen(section, type), "backgroundColor", Color.TRANSPARENT);
    }

    public static GBIconImage getGbsettingsSectionsDesignEmptyscreenIcon(String section, DesignType type) {
        // Icon model built from emptyScreen.icon.
        return new GBIconImage(Settings.getObject(getGbsettingsSectionsDesignEmptyscreen(section, type), "icon"));
    }

    public static int getGbsettingsSectionsDesignEmptyscreenIconcolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignEmptyscreen(section, type), "iconColor", Color.BLACK);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignEmptyscreenLoginbutton(String section, DesignType type) {
        // Login, register and shop buttons all wrap children of emptyScreen.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignEmptyscreen(section, type), "loginButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignEmptyscreenRegisterbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignEmptyscreen(section, type), "registerButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignEmptyscreenShopbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignEmptyscreen(section, type), "shopButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignEmptyscreenSubtitleFont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignEmptyscreen(section, type), "subtitleFont")).build();
    }

    public static int getGbsettingsSectionsDesignEmptyscreenTextcolor(String section, DesignType type) {
        // Empty-screen text color defaults to black.
        return Settings.getColor(getGbsettingsSectionsDesignEmptyscreen(section, type), "textColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignEmptyscreenTitleFont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignEmptyscreen(section, type), "titleFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignHeadertitlefont(String section, DesignType type) {
        // Header title font uses the builder with no preset defaults, unlike the root title font.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "headerTitleFont")).build();
    }

    public static HorizontalAlign getGbsettingsSectionsDesignHorizontalAlign(String section, DesignType type) {
        // Horizontal alignment defaults to LEFT when horizontalAlign is missing.
        return Settings.getHorizontalAlign(getGbsettingsSectionsDesign(section, type), "horizontalAlign", HorizontalAlign.LEFT);
    }

    /**
     * Private hub for design.infos. Its list colors and fonts fall back to the order sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignInfos(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "infos");
    }

    public static int getGbsettingsSectionsDesignInfosBackgroundColor(String section, DesignType type) {
        // Reads infosBackgroundColor from the design root, not from the infos sub-object used by
        // the neighbouring Infos accessors.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "infosBackgroundColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignInfosInfosfont(String section, DesignType type) {
        // Builds the font from infos.infosFont and passes the order sub-object's infosFont as the
        // second constructor argument, so both nodes are resolved on each call.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignInfos(section, type), "infosFont"), getGbsettingsSectionsDesignOrderInfosfont(section, type));
    }

    public static int getGbsettingsSectionsDesignInfosListbackgroundcolor(String section, DesignType type) {
        // Chain: infos.listBackgroundColor, then order.listBackgroundColor, then Color.WHITE.
        return Settings.getColor(getGbsettingsSectionsDesignInfos(section, type), "listBackgroundColor", getGbsettingsSectionsDesignOrderListbackgroundcolor(section, type));
    }

    public static float getGbsettingsSectionsDesignInfosListbackgroundopacity(String section, DesignType type) {
        // Chain: infos.listBackgroundOpacity, then order.listBackgroundOpacity, then 1.0f.
        return Settings.getFloat(getGbsettingsSectionsDesignInfos(section, type), "listBackgroundOpacity", getGbsettingsSectionsDesignOrderListbackgroundopacity(section, type));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignInfosPasswordbutton(String section, DesignType type) {
        // Password and save buttons wrap children of design.infos.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignInfos(section, type), "passwordButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignInfosSavebutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignInfos(section, type), "saveButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignInfosTextfont(String section, DesignType type) {
        // Pairs infos.textFont with order.textFont in the same way as the infos font above.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignInfos(section, type), "textFont"), getGbsettingsSectionsDesignOrderTextfont(section, type));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSalepricefont(String section, DesignType type) {
        // Item fonts come from design.item via getGbsettingsSectionsItemobject, not from the root
        // salePriceFont that getGbsettingsSectionsDesignSalePriceFont reads.
        return Builder(Settings.getObject(getGbsettingsSectionsItemobject(section, type), "salePriceFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemStrikepricefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsItemobject(section, type), "strikePriceFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemSubtitlefont(String section, DesignType type) {
        // This font's color also serves as the default for closePopupIconColor.
        return Builder(Settings.getObject(getGbsettingsSectionsItemobject(section, type), "subtitleFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignItemTitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsItemobject(section, type), "titleFont")).build();
    }

    public static int getGbsettingsSectionsDesignLinkcolor(String section, DesignType type) {
        // Link color defaults to Color.BLUE, the only blue default in the class.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "linkColor", Color.BLUE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignLinkfont(String section, DesignType type) {
        // Presets black and size 14 for linkFont, which differs from the size 13 preset on the
        // root text fonts.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "linkFont"))
                .setDefaultColor(Color.BLACK)
                .setDefaultSize(14).build();
    }

    public static int getGbsettingsSectionsDesignListbackgroundcolor(String section, DesignType type) {
        // Defaults to Color.TRANSPARENT at the root, while most sub-object list backgrounds
        // default to white.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "listBackgroundColor", Color.TRANSPARENT);
    }

    public static int getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(String section, DesignType type) {
        // Combines the root list color and opacity through UiUtils.addOpacity. With neither key
        // set, this gives Color.TRANSPARENT with opacity 1.0f. Each of the two reads resolves the
        // design node separately.
        return UiUtils.addOpacity(getGbsettingsSectionsDesignListbackgroundcolor(section, type), getGbsettingsSectionsDesignListbackgroundopacity(section, type));
    }

    public static float getGbsettingsSectionsDesignListbackgroundopacity(String section, DesignType type) {
        return Settings.getFloat(getGbsettingsSectionsDesign(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static GBSettingsMargin getGbsettingsSectionsDesignMargin(String section, DesignType type, boolean useDefaultBrickValue) {
        // useDefaultBrickValue is passed unchanged to GBSettingsMargin along with the resolved
        // node.
        return new GBSettingsMargin(getGbsettingsSectionsDesignMarginNode(section, type), useDefaultBrickValue);
    }

    private static JsonNode getGbsettingsSectionsDesignMarginNode(String section, DesignType type) {
        // Falls back to the margin child of the settings root rather than to a shared getter, as
        // the shape helpers do.
        JsonNode margin = Settings.getObject(getGbsettingsSectionsDesign(section, type), "margin");
        if (margin == null)
            margin = Settings.getObject(Settings.getGbsettings(), "margin");
        return margin;
    }

    public static GBSettingsFont getGbsettingsSectionsDesignNoStockFont(String section, DesignType type) {
        // Out-of-stock font read from the design root; the similar block has its own noStockFont.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "noStockFont")).build();
    }

    /**
     * Private hub for design.order. Several other accessors use it for fallbacks: address, infos
     * and push list colors and opacities, the infos fonts and the reward separator. A change here
     * therefore affects them too.
     */
    private static JsonNode getGbsettingsSectionsDesignOrder(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "order");
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderBuyagainbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "buyAgainButton"));
    }

    public static boolean getGbsettingsSectionsDesignOrderBuyagainbuttonenabled(String section, DesignType type) {
        // Buy-again button is disabled when the key is missing, even if its button model is
        // configured.
        return Settings.getBool(getGbsettingsSectionsDesignOrder(section, type), "buyAgainButtonEnabled", false);
    }

    public static int getGbsettingsSectionsDesignOrderIconcolor(String section, DesignType type) {
        // Order icon defaults to white.
        return Settings.getColor(getGbsettingsSectionsDesignOrder(section, type), "iconColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderInfosfont(String section, DesignType type) {
        // Plain font model from order.infosFont; it is also the fallback paired with
        // infos.infosFont.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "infosFont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderInstructionsbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "instructionsButton"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderInvoicebutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "invoiceButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemSalePricefont(String section, DesignType type) {
        // Item price fonts for orders use distinct keys, itemSalePriceFont and
        // itemStrikePriceFont, not salePriceFont.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "itemSalePriceFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemStrikePricefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "itemStrikePriceFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemSubtitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "itemSubtitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemTextfont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "itemTextFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderItemTitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "itemTitleFont"));
    }

    public static int getGbsettingsSectionsDesignOrderListbackgroundcolor(String section, DesignType type) {
        // Defaults to white and is the last step of the address, infos and push list color chains.
        return Settings.getColor(getGbsettingsSectionsDesignOrder(section, type), "listBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsSectionsDesignOrderListbackgroundopacity(String section, DesignType type) {
        // Defaults to 1.0f and is the last step of the address, infos and push opacity chains.
        return Settings.getFloat(getGbsettingsSectionsDesignOrder(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static int getGbsettingsSectionsDesignOrderNoordericoncolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignOrder(section, type), "noOrderIconColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderNoordertitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "noOrderTitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderPagetitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "pageTitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderPricefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "priceFont"));
    }

    public static int getGbsettingsSectionsDesignOrderSeparatorcolor(String section, DesignType type) {
        // Falls back to the section-level separator from
        // Settings.getGbsettingsSectionsSeparatorcolor(section). This value in turn is the default
        // for the reward separator.
        return Settings.getColor(getGbsettingsSectionsDesignOrder(section, type), "separatorColor", Settings.getGbsettingsSectionsSeparatorcolor(section));
    }

    public static GBSettingsShape getGbsettingsSectionsDesignOrderShape(String section, DesignType type) {
        // Order shape model with ShapeType.SHARP as its default type.
        return new GBSettingsShape(getGbsettingsSectionsDesignOrderShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignOrderShapeNode(String section, DesignType type) {
        // A missing order.shape falls back to the app-wide shape.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderShopbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "shopButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderSubtitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "subtitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderTextfont(String section, DesignType type) {
        // Plain font model from order.textFont; it is also the fallback paired with
        // infos.textFont.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "textFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignOrderTitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "titleFont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignOrderTrackingbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignOrder(section, type), "trackingButton"));
    }

    public static String getGbsettingsSectionsDesignPagetitle(String section, DesignType type) {
        // Page title string defaults to the empty string.
        return Settings.getString(getGbsettingsSectionsDesign(section, type), "pageTitle", "");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPagetitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesign(section, type), "pageTitleFont"));
    }

    public static GBSettingsButton getGbsettingsSectionsDesignPaynowbutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(section, type), "payNowButton"));
    }

    /**
     * Public hub for design.placeholder.
     */
    public static JsonNode getGbsettingsSectionsDesignPlaceholder(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "placeholder");
    }

    public static GBSettingsImage getGbsettingsSectionsDesignPlaceholderImage(String section, DesignType type) {
        // Image model from placeholder.image.
        return new GBSettingsImage(Settings.getObject(getGbsettingsSectionsDesignPlaceholder(section, type), "image"));
    }

    public static Boolean getGbsettingsSectionsDesignPopupReminderEnabled(String section, DesignType type) {
        // Returned as a boxed Boolean, filled from getBool with false as the default.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "popupReminderEnabled", false);
    }


    /**
     * Private hub for design.push. Its list colors fall back to the order sub-object.
     */
    private static JsonNode getGbsettingsSectionsDesignPush(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "push");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPushDatefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignPush(section, type), "dateFont"));
    }

    public static int getGbsettingsSectionsDesignPushListbackgroundcolor(String section, DesignType type) {
        // Chain: push.listBackgroundColor, then order.listBackgroundColor, then Color.WHITE.
        return Settings.getColor(getGbsettingsSectionsDesignPush(section, type), "listBackgroundColor", getGbsettingsSectionsDesignOrderListbackgroundcolor(section, type));
    }

    public static float getGbsettingsSectionsDesignPushListbackgroundopacity(String section, DesignType type) {
        // Chain: push.listBackgroundOpacity, then order.listBackgroundOpacity, then 1.0f.
        return Settings.getFloat(getGbsettingsSectionsDesignPush(section, type), "listBackgroundOpacity", getGbsettingsSectionsDesignOrderListbackgroundopacity(section, type));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPushTextfont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignPush(section, type), "textFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsDesignPushTitlefont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignPush(section, type), "titleFont"));
    }

    public static int getGbsettingsSectionsDesignQuantityBackgroundColor(String section, DesignType type) {
        // Quantity background defaults to white and quantity text to black.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "quantityBackgroundColor", Color.WHITE);
    }

    public static boolean getGbsettingsSectionsDesignQuantityEnabled(String section, DesignType type) {
        // Quantity control is disabled when the key is missing.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "quantityEnabled", false);
    }

    public static int getGbsettingsSectionsDesignQuantitycolor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "quantityColor", Color.BLACK);
    }

    public static GBSettingsButton getGbsettingsSectionsDesignQuickBuyButton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(section, type), "quickBuyButton"));
    }

    public static boolean getGbsettingsSectionsDesignQuickBuyEnabled(String section, DesignType type) {
        // Quick buy is disabled when the key is missing, independent of its button model.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "quickBuyEnabled", false);
    }

    /**
     * Private hub for design.reward, shared by the Reward accessors at the end of the class.
     */
    private static JsonNode getGbsettingsSectionsDesignReward(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "reward");
    }

    public static GBSettingsShape getGbsettingsSectionsDesignRewardShape(String section, DesignType type) {
        // Reward shape model with ShapeType.SHARP as its default type.
        return new GBSettingsShape(getGbsettingsSectionsDesignRewardShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignRewardShapeNode(String section, DesignType type) {
        // A missing reward.shape falls back to the app-wide shape.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSalePriceFont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "salePriceFont")).build();
    }

    public static GBSettingsButton getGbsettingsSectionsDesignSeeBagButton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(section, type), "seeBagButton"));
    }

    public static int getGbsettingsSectionsDesignSeparatorcolor(String section, DesignType type) {
        // Falls back to the global separator color from Settings.getGbsettingsSeparatorcolor, not
        // to the section-level one used by the order separator.
        return Settings.getColor(getGbsettingsSectionsDesign(section, type), "separatorColor", Settings.getGbsettingsSeparatorcolor());
    }

    public static SeparatorType getGbsettingsSectionsDesignSeparatortype(String section, DesignType type) {
        // Separator type falls back to the global Settings.getGbsettingsSeparatortype.
        return Settings.getSeparatorType(getGbsettingsSectionsDesign(section, type), "separatorType", Settings.getGbsettingsSeparatortype());
    }

    public static GBSettingsShape getGbsettingsSectionsDesignShape(String section, DesignType type) {
        // Shape of the design root itself, with ShapeType.SHARP as its default type.
        return new GBSettingsShape(getGbsettingsSectionsDesignShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignShapeNode(String section, DesignType type) {
        // A missing design.shape falls back to the app-wide shape.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesign(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    public static GBSettingsButton getGbsettingsSectionsDesignSharebutton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesign(section, type), "shareButton"));
    }

    public static boolean getGbsettingsSectionsDesignSharingenabled(String section, DesignType type) {
        // Unlike the other boolean flags read from the design root, this one defaults to true.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "sharingEnabled", true);
    }

    public static Integer getGbsettingsSectionsDesignShowBagPopupDelay(String section, DesignType type) {
        // Returns 24 as a boxed Integer when showBagPopupDelay is missing.
        return Settings.getInt(getGbsettingsSectionsDesign(section, type), "showBagPopupDelay", 24);
    }

    public static boolean getGbsettingsSectionsDesignShowNavBarTitle(String section, DesignType type) {
        // The navigation bar title is hidden when the key is missing.
        return Settings.getBool(getGbsettingsSectionsDesign(section, type), "showNavBarTitle", false);
    }

    public static int getGbsettingsSectionsDesignSimilarBackgroundcolor(String section, DesignType type) {
        // Similar block background defaults to white.
        return Settings.getColor(getGbsettingsSectionsDesignSimilarObject(section, type), "backgroundColor", Color.WHITE);
    }

    public static boolean getGbsettingsSectionsDesignSimilarDisplay(String section, DesignType type) {
        // Defaults to true, so the similar block is shown unless display is explicitly set.
        return Settings.getBool(getGbsettingsSectionsDesignSimilarObject(section, type), "display", true);
    }

    public static HorizontalAlign getGbsettingsSectionsDesignSimilarHorizontalalign(String section, DesignType type) {
        // Alignment of the similar block, defaulting to LEFT like the root alignment.
        return Settings.getHorizontalAlign(getGbsettingsSectionsDesignSimilarObject(section, type), "horizontalAlign", HorizontalAlign.LEFT);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarItemtitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignSimilarObject(section, type), "itemTitleFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarNoStockFont(String section, DesignType type) {
        // Separate from the root noStockFont, so the two blocks can be styled independently.
        return Builder(Settings.getObject(getGbsettingsSectionsDesignSimilarObject(section, type), "noStockFont")).build();
    }

    /**
     * Public hub for design.similar, used by the Similar accessors and by the similar thumb format
     * reader.
     */
    public static JsonNode getGbsettingsSectionsDesignSimilarObject(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "similar");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarSalepricefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignSimilarObject(section, type), "salePriceFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarStrikepricefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignSimilarObject(section, type), "strikePriceFont")).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSimilarTitlefont(String section, DesignType type) {
        return Builder(Settings.getObject(getGbsettingsSectionsDesignSimilarObject(section, type), "titleFont")).build();
    }

    public static int getGbsettingsSectionsDesignSlideshowBackgroundcolor(String section, DesignType type) {
        // Slideshow background defaults to Color.RED.
        return Settings.getColor(getGbsettingsSectionsDesignSlideshowObject(section, type), "backgroundColor", Color.RED);
    }

    public static DisplayMode getGbsettingsSectionsDesignSlideshowDisplaymode(String section, DesignType type) {
        // Reads displayMode as a string defaulting to cover, then maps it through
        // DisplayMode.getDisplayMode.
        return DisplayMode.getDisplayMode(Settings.getString(getGbsettingsSectionsDesignSlideshowObject(section, type), "displayMode", "cover"));
    }

    /**
     * Public hub for design.slideshow; the pager object is nested inside it.
     */
    public static JsonNode getGbsettingsSectionsDesignSlideshowObject(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "slideshow");
    }

    public static int getGbsettingsSectionsDesignSlideshowPagerBackgroundcolor(String section, DesignType type) {
        // Pager background defaults to Color.TRANSPARENT, with a separate opacity key.
        return Settings.getColor(getGbsettingsSectionsDesignSlideshowPagerObject(section, type), "backgroundColor", Color.TRANSPARENT);
    }

    public static float getGbsettingsSectionsDesignSlideshowPagerBackgroundopacity(String section, DesignType type) {
        // Opacity key for the pager is backgroundOpacity, not listBackgroundOpacity.
        return Settings.getFloat(getGbsettingsSectionsDesignSlideshowPagerObject(section, type), "backgroundOpacity", 1.0f);
    }

    public static JsonNode getGbsettingsSectionsDesignSlideshowPagerObject(String section, DesignType type) {
        // Public hub for design.slideshow.pager.
        return Settings.getObject(getGbsettingsSectionsDesignSlideshowObject(section, type), "pager");
    }

    public static int getGbsettingsSectionsDesignSlideshowPagerOncolor(String section, DesignType type) {
        // Reads slideshow.pager directly instead of calling the pager hub above; both reach the
        // same node.
        return Settings.getColor(Settings.getObject(getGbsettingsSectionsDesignSlideshowObject(section, type), "pager"), "onColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsDesignStrikePriceFont(String section, DesignType type) {
        // Root strike price font with no preset defaults.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "strikePriceFont")).build();
    }


    public static GBSettingsFont getGbsettingsSectionsDesignSubtitlefont(String section, DesignType type) {
        // Presets black and size 13 for the root subtitle font, the same values as the root text
        // and title fonts.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "subtitleFont"))
                .setDefaultColor(Color.BLACK)
                .setDefaultSize(13).build();
    }

    public static GBSettingsFont getGbsettingsSectionsDesignSubtotalpricefont(String section, DesignType type) {
        // Subtotal price font with no preset defaults.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "subtotalPriceFont")).build();
    }

    public static TemplateType getGbsettingsSectionsDesignTemplate(String section, DesignType type) {
        // No default is passed, so what a missing template gives is decided by
        // Settings.getTemplateType.
        return Settings.getTemplateType(getGbsettingsSectionsDesign(section, type), "template");
    }

    public static String getGbsettingsSectionsDesignTextalign(String section, DesignType type) {
        // Alignment is read from inside the textFont object, not from the design root, and
        // defaults to left. The title alignment below reads titleAlign from the root instead.
        return Settings.getString(Settings.getObject(getGbsettingsSectionsDesign(section, type), "textFont"), "textAlign", "left");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignTextfont(String section, DesignType type) {
        // Presets black and size 13 for textFont. The same node also supplies textAlign above.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "textFont"))
                .setDefaultColor(Color.BLACK)
                .setDefaultSize(13).build();
    }

    public static ThumbFormat getGbsettingsSectionsDesignThumbformat(String section, DesignType type) {
        // Root thumb format defaults to SQUARE.
        return Settings.getThumbFormat(getGbsettingsSectionsDesign(section, type), "thumbFormat", ThumbFormat.SQUARE);
    }

    public static String getGbsettingsSectionsDesignTitlealign(String section, DesignType type) {
        // Title alignment defaults to left and is read from the design root.
        return Settings.getString(getGbsettingsSectionsDesign(section, type), "titleAlign", "left");
    }

    public static GBSettingsFont getGbsettingsSectionsDesignTitlefont(String section, DesignType type) {
        // Presets black and size 13 for the root title font.
        return Builder(Settings.getObject(getGbsettingsSectionsDesign(section, type), "titleFont"))
                .setDefaultColor(Color.BLACK)
                .setDefaultSize(13).build();
    }

    /**
     * Private hub for design.visual.
     */
    private static JsonNode getGbsettingsSectionsDesignVisual(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "visual");
    }

    public static SettingsConstants.EffectImage getGbsettingsSectionsDesignVisualEffectimage(String section, DesignType type) {
        // No default is passed, so a missing effectImage is handled inside
        // Settings.getEffectImage.
        return Settings.getEffectImage(getGbsettingsSectionsDesignVisual(section, type), "effectImage");
    }

    public static GBSettingsGradient getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(String section, DesignType type) {
        // Gradient model from visual.effectImageBackgroundColorGradient.
        return new GBSettingsGradient(Settings.getObject(getGbsettingsSectionsDesignVisual(section, type), "effectImageBackgroundColorGradient"));
    }

    public static int getGbsettingsSectionsDesignVisualListbackgroundcolor(String section, DesignType type) {
        // Visual list background defaults to white.
        return Settings.getColor(getGbsettingsSectionsDesignVisual(section, type), "listBackgroundColor", Color.WHITE);
    }

    public static float getGbsettingsSectionsDesignVisualListbackgroundopacity(String section, DesignType type) {
        return Settings.getFloat(getGbsettingsSectionsDesignVisual(section, type), "listBackgroundOpacity", 1.0f);
    }

    public static GBSettingsShape getGbsettingsSectionsDesignVisualShape(String section, DesignType type) {
        // Visual shape model with ShapeType.SHARP as its default type.
        return new GBSettingsShape(getGbsettingsSectionsDesignVisualShapeNode(section, type), ShapeType.SHARP);
    }

    private static JsonNode getGbsettingsSectionsDesignVisualShapeNode(String section, DesignType type) {
        // A missing visual.shape falls back to the app-wide shape.
        JsonNode shape = Settings.getObject(getGbsettingsSectionsDesignVisual(section, type), "shape");
        if (shape == null)
            shape = Settings.getGbsettingsShape();
        return shape;
    }

    public static GBSettingsFont getGbsettingsSectionsDesignVisualTitlefont(String section, DesignType type) {
        // Presets 20 as the default size, as the classic title font does.
        return Builder(Settings.getObject(getGbsettingsSectionsDesignVisual(section, type), "titleFont")).setDefaultSize(20).build();
    }

    /**
     * Public hub for design.item, the source of the Item fonts above.
     */
    public static JsonNode getGbsettingsSectionsItemobject(String section, DesignType type) {
        return Settings.getObject(getGbsettingsSectionsDesign(section, type), "item");
    }

    public static GBSettingsFont getGbsettingsSectionsRewardCodeFont(String section, DesignType type) {
        // Reward fonts are plain models built from children of design.reward, with no builder
        // defaults.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "codeFont"));
    }

    public static GBSettingsButton getGbsettingsSectionsRewardCopyButton(String section, DesignType type) {
        // Copy and shop buttons wrap children of design.reward.
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "copyButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsRewardInfosFont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "infosFont"));
    }

    public static int getGbsettingsSectionsRewardListBackgroundColor(String section, DesignType type) {
        // Reward list background defaults to black, unlike the white defaults of the order,
        // address and cards lists.
        return Settings.getColor(getGbsettingsSectionsDesignReward(section, type), "listBackgroundColor", Color.BLACK);
    }

    public static int getGbsettingsSectionsRewardNoRewardIconColor(String section, DesignType type) {
        // The empty-reward icon defaults to black, whereas the order, address and cards empty
        // icons default to white.
        return Settings.getColor(getGbsettingsSectionsDesignReward(section, type), "noRewardIconColor", Color.BLACK);
    }

    public static GBSettingsFont getGbsettingsSectionsRewardNoRewardTitleFont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "noRewardTitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsRewardPageTitleFont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "pageTitleFont"));
    }

    public static int getGbsettingsSectionsRewardSeparatorColor(String section, DesignType type) {
        // Three-step chain: reward.separatorColor, then order.separatorColor, then the section's
        // separator color from Settings.
        return Settings.getColor(getGbsettingsSectionsDesignReward(section, type), "separatorColor", getGbsettingsSectionsDesignOrderSeparatorcolor(section, type));
    }

    public static GBSettingsButton getGbsettingsSectionsRewardShopButton(String section, DesignType type) {
        return new GBSettingsButton(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "shopButton"));
    }

    public static GBSettingsFont getGbsettingsSectionsRewardSubtitleFont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "subtitleFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsRewardTextFont(String section, DesignType type) {
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "textFont"));
    }

    public static int getGbsettingsSectionsRewardThumbBackgroundColor(String section, DesignType type) {
        // Both reward thumb colors default to white, so without settings the thumb border matches
        // its background.
        return Settings.getColor(getGbsettingsSectionsDesignReward(section, type), "rewardThumbBackgroundColor", Color.WHITE);
    }

    public static int getGbsettingsSectionsRewardThumbBorderColor(String section, DesignType type) {
        return Settings.getColor(getGbsettingsSectionsDesignReward(section, type), "rewardThumbBorderColor", Color.WHITE);
    }

    public static GBSettingsFont getGbsettingsSectionsRewardThumbFont(String section, DesignType type) {
        // Thumb font from reward.rewardThumbFont.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "rewardThumbFont"));
    }

    public static GBSettingsFont getGbsettingsSectionsRewardTitleFont(String section, DesignType type) {
        // Title font from reward.titleFont, built without defaults.
        return new GBSettingsFont(Settings.getObject(getGbsettingsSectionsDesignReward(section, type), "titleFont"));
    }

}
