/*
 * Reads the shop's configuration JSON into typed fields in a single constructor pass. Every field
 * set here except price_format ends up non-null. Strings default to "", enums parse
 * case-insensitively with fallbacks, and the address, geo point, time zone and date formats are
 * always built, from empty JSON when absent. The base class keeps the source JSON so the object
 * can be cached and rebuilt.
 */
package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/**
 * The shop's settings and texts (GET .../front/front_url/{webzine id}):
 * policies ("privacy_policy", "privacy_policy_title", "terms_of_services",
 * "terms_of_services_title", "refund_policy", "refund_policy_title"), money ("currency",
 * "currency_display_symbol", "price_format", "tax_mode": "TAX_INCL"|"TAX_EXCL", "weight_unit"),
 * dates ("timezone", "date_format", "hour_format"), identity ("legal_name", "contact_mail",
 * "commerce_address", "geo_code"), switches ("fast_checkout_enabled", "guest_order_enabled",
 * "delivery_slots_enabled", "discounts_code_available", "loyalty_program_enabled") and checkout
 * fields ("customer_note_visibility", "company_visibility", "vat_number_visibility",
 * "phone_number_visibility": "HIDDEN"|"OPTIONAL"|"MANDATORY").
 */
public class GBCommerceBaseInfos extends AbsCommerceBaseModel {

    public enum FieldVisibility {
        HIDDEN, OPTIONAL, MANDATORY;

        /**
         * Matches names case-insensitively, so "mandatory" gives MANDATORY; null or an unmatched
         * value returns the given fallback.
         */
        static FieldVisibility fromValue(String value, FieldVisibility fallback) {
            if (value != null) {
                for (FieldVisibility visibility : values()) {
                    if (visibility.name().equalsIgnoreCase(value)) {
                        return visibility;
                    }
                }
            }
            return fallback;
        }
    }

    public enum TaxMode {
        TAX_INCL, TAX_EXCL, UNKNOWN;

        /**
         * Case-insensitive like FieldVisibility, but a missing or unmatched value always maps to
         * UNKNOWN, not to one of the two modes.
         */
        static TaxMode fromValue(String value) {
            if (value != null) {
                for (TaxMode mode : values()) {
                    if (mode.name().equalsIgnoreCase(value)) {
                        return mode;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /** The shop's time zone ("timezone": an id such as "Europe/Paris"; empty = the device's). */
    public static class GBCommerceTimezone {
        private final String region;

        GBCommerceTimezone(String region) {
            // Null becomes "" so callers only test for emptiness.
            this.region = region != null ? region : "";
        }

        public String getRegion() {
            return region;
        }
    }

    /** The shop's date patterns ("date_format", "hour_format", SimpleDateFormat patterns). */
    public static class GBCommerceDateTimeFormat {
        private final String dateFormat;
        private final String hourDateFormat;

        GBCommerceDateTimeFormat(String dateFormat, String hourDateFormat) {
            this.dateFormat = dateFormat;
            this.hourDateFormat = hourDateFormat;
        }

        public String getDateFormat() {
            return dateFormat;
        }

        public String getHourDateFormat() {
            return hourDateFormat;
        }
    }

    public String privacy_policy;
    public String privacy_policy_title;
    public String terms_of_services;
    public String terms_of_services_title;
    public String refund_policy;
    public String refund_policy_title;

    public String currency;
    public String currency_display_symbol;
    public GBPriceFormat price_format;
    public TaxMode tax_mode;
    public String weight_unit;

    public GBCommerceTimezone gbCommerceTimezone;
    public GBCommerceDateTimeFormat gbCommerceDateTimeFormat;

    public String legal_name;
    public String contact_mail;
    public GBAddress commerce_address;
    public GBGeoPoint geo_code;

    public Boolean isFastCheckoutEnabled;
    public Boolean guest_order_enabled;
    public Boolean delivery_slots_enabled;
    public boolean discountsCodeAvailable;
    public boolean loyalty_program_enabled;

    public FieldVisibility customer_note_visibility;
    public FieldVisibility company_visibility;
    public FieldVisibility vat_number_visibility;
    public FieldVisibility phone_number_visibility;

    public GBCommerceBaseInfos(JSONObject jsonObject) {
        super(jsonObject);
        privacy_policy = optString(mJsonObject, "privacy_policy", "");
        privacy_policy_title = optString(mJsonObject, "privacy_policy_title", "");
        terms_of_services = optString(mJsonObject, "terms_of_services", "");
        terms_of_services_title = optString(mJsonObject, "terms_of_services_title", "");
        refund_policy = optString(mJsonObject, "refund_policy", "");
        refund_policy_title = optString(mJsonObject, "refund_policy_title", "");

        currency = optString(mJsonObject, "currency", "");
        currency_display_symbol = optString(mJsonObject, "currency_display_symbol", "");
        JSONObject priceFormatJson = mJsonObject.optJSONObject("price_format");
        // The one nested object left null when absent, so price formatting code must check it.
        price_format = priceFormatJson != null ? new GBPriceFormat(priceFormatJson) : null;
        // A missing "tax_mode" yields UNKNOWN, never null.
        tax_mode = TaxMode.fromValue(optString(mJsonObject, "tax_mode"));
        weight_unit = optString(mJsonObject, "weight_unit", "");

        gbCommerceTimezone = new GBCommerceTimezone(optString(mJsonObject, "timezone", ""));
        // Falls back to "dd/MM/yyyy" and "HH:mm" when the shop sends no pattern.
        gbCommerceDateTimeFormat = new GBCommerceDateTimeFormat(
                optString(mJsonObject, "date_format", "dd/MM/yyyy"),
                optString(mJsonObject, "hour_format", "HH:mm"));

        legal_name = optString(mJsonObject, "legal_name", "");
        contact_mail = optString(mJsonObject, "contact_mail", "");
        JSONObject addressJson = mJsonObject.optJSONObject("commerce_address");
        // Always built, from empty JSON if absent, so its parts are "" and toString gives "".
        commerce_address = new GBAddress(addressJson != null ? addressJson : new JSONObject());
        JSONObject geoJson = mJsonObject.optJSONObject("geo_code");
        // Also built even without "geo_code", so the field is never null.
        geo_code = new GBGeoPoint(geoJson != null ? geoJson : new JSONObject());

        // These Boolean fields cannot be null because the fallback is false; a value org.json
        // cannot read as a boolean also gives false.
        isFastCheckoutEnabled = optBoolean(mJsonObject, "fast_checkout_enabled", false);
        guest_order_enabled = optBoolean(mJsonObject, "guest_order_enabled", false);
        delivery_slots_enabled = optBoolean(mJsonObject, "delivery_slots_enabled", false);
        // The result is unboxed into a primitive; with a non-null fallback this cannot throw.
        discountsCodeAvailable = optBoolean(mJsonObject, "discounts_code_available", false);
        loyalty_program_enabled = optBoolean(mJsonObject, "loyalty_program_enabled", false);

        // Each checkout field is OPTIONAL when its key is missing, null or unrecognised, so it
        // shows without being required.
        customer_note_visibility = FieldVisibility.fromValue(optString(mJsonObject, "customer_note_visibility"), FieldVisibility.OPTIONAL);
        company_visibility = FieldVisibility.fromValue(optString(mJsonObject, "company_visibility"), FieldVisibility.OPTIONAL);
        vat_number_visibility = FieldVisibility.fromValue(optString(mJsonObject, "vat_number_visibility"), FieldVisibility.OPTIONAL);
        phone_number_visibility = FieldVisibility.fromValue(optString(mJsonObject, "phone_number_visibility"), FieldVisibility.OPTIONAL);
    }
}
