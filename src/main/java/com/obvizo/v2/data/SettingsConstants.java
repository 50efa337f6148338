package com.obvizo.v2.data;

import android.view.Gravity;

/**
 * The value sets of the app settings. Each enum holds the string the settings file uses for it;
 * the readers in Settings turn those strings into constants, with a default when the value is
 * missing or unknown.
 */
public final class SettingsConstants {

    private SettingsConstants() {
    }

    /**
     * Finds the constant whose settings value equals the given string, ignoring case; the default
     * when none matches.
     */
    public static <E extends Enum<E> & SettingsValue> E fromValue(Class<E> type, String value, E defaultValue) {
        if (value == null)
            return defaultValue;
        for (E item : type.getEnumConstants()) {
            if (item.getValue().equalsIgnoreCase(value) || item.name().equalsIgnoreCase(value))
                return item;
        }
        return defaultValue;
    }

    /** A constant that has a string form in the settings file. */
    public interface SettingsValue {
        String getValue();
    }

    /** Section types; the value is the section "type" string of the settings file. */
    public enum ModuleType implements SettingsValue {
        COMMERCE("GBModuleTypeCommerce"),
        COMMERCE_BAG("GBModuleTypeCommercebag"),
        PROFILE_COMMERCE("GBModuleTypeCommerceprofile"),
        COMMERCE_TOS("GBModuleTypeCommercetos"),
        COMMERCE_SEARCH("GBModuleTypeCommercesearch"),
        COMMERCE_COLLECTIONS("GBModuleTypeCommercecollectionslist"),
        CLICKTO("GBModuleTypeClickto"),
        WIDGETS("GBModuleTypeWidgets"),
        NONE("");

        private final String mValue;

        ModuleType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Design templates of a section ("template" in its design block). */
    public enum TemplateType implements SettingsValue {
        CATALOG_LIST_CARD("catalog_list_card"),
        CATALOG_LIST_GRID("catalog_list_grid"),
        COMMERCE_COLLECTIONS_CLASSIC("commerce_collections_classic"),
        COMMERCE_COLLECTIONS_VISUAL("commerce_collections_visual"),
        NONE("");

        private final String mValue;

        TemplateType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** The page a policy ("GBModuleTypeCommercetos") section shows. */
    public enum Service implements SettingsValue {
        TOS_TOS("tos_tos"),
        TOS_PRIVACY("tos_privacy"),
        TOS_REFUND("tos_refund"),
        NONE("");

        private final String mValue;

        Service(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Layout of the login screen. */
    public enum LoginTemplate implements SettingsValue {
        LONG("long"),
        SHORT("short"),
        SOCIAL("social");

        private final String mValue;

        LoginTemplate(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Shape of product and collection thumbnails. */
    public enum ThumbFormat implements SettingsValue {
        SQUARE("square"),
        CIRCLE("circle"),
        RATIO_43("ratio43"),
        PORTRAIT("portrait"),
        WIDE("wide"),
        ORIGINAL_RATIO("original");

        private final String mValue;

        ThumbFormat(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    public enum HorizontalAlign implements SettingsValue {
        LEFT("left", Gravity.START),
        CENTER("center", Gravity.CENTER_HORIZONTAL),
        RIGHT("right", Gravity.END);

        private final String mValue;
        private final int mGravity;

        HorizontalAlign(String value, int gravity) {
            mValue = value;
            mGravity = gravity;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        /**
         * The gravity for this alignment; LEFT and RIGHT are relative (START, END), so they follow
         * the layout direction.
         */
        public int getGravityRTL() {
            return mGravity;
        }
    }

    /** How a slideshow image fills its frame. */
    public enum DisplayMode implements SettingsValue {
        COVER("cover"),
        CONTAIN("contain");

        private final String mValue;

        DisplayMode(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        /** "contain" gives CONTAIN; anything else, null included, COVER. */
        public static DisplayMode getDisplayMode(String value) {
            return fromValue(DisplayMode.class, value, COVER);
        }
    }

    /** Effect drawn over a collection image. */
    public enum EffectImage implements SettingsValue {
        NONE("none"),
        BLUR("blur"),
        GRADIENT("gradient"),
        OPACITY("opacity");

        private final String mValue;

        EffectImage(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Line drawn between list cells. */
    public enum SeparatorType implements SettingsValue {
        NONE("none"),
        FULL("full"),
        INSET("inset");

        private final String mValue;

        SeparatorType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Kind of a catalog filter criterion. */
    public enum FilterType implements SettingsValue {
        SORT("sort"),
        OPTIONS("options"),
        COLLECTION("collection"),
        TAG("tag"),
        PRICE("price"),
        NONE("");

        private final String mValue;

        FilterType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** How a catalog section shows its filters. */
    public enum FiltersTemplate implements SettingsValue {
        FLOATING("floating"),
        CIRCLEBAND("circleband"),
        NONE("");

        private final String mValue;

        FiltersTemplate(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Input kind of a form text field. */
    public enum FormsFieldType implements SettingsValue {
        TEXT("text"),
        MAIL("mail"),
        NUMBER("number"),
        PHONE("phone"),
        WEBSITE("website");

        private final String mValue;

        FormsFieldType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        /** TEXT for a missing or unknown value. */
        public static FormsFieldType getFormsFieldType(String value) {
            return fromValue(FormsFieldType.class, value, TEXT);
        }
    }

    /** Corner style of a settings button. */
    public enum ButtonStyleV2 implements SettingsValue {
        SQUARE("square"),
        ROUNDED("rounded"),
        SQUARE_ROUNDED("square_rounded");

        private final String mValue;

        ButtonStyleV2(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /** Style of a button built in code (not from settings). */
    public enum ButtonStyle {
        SQUARE_NORMAL
    }

    /** Template of a category (list) screen. */
    public enum CategoryTemplate {
        NONE
    }

    /** Where a cell's text sits relative to its image, which decides the corners to round. */
    public enum ContentPosition {
        BOTTOM_OF_IMAGE
    }
}
