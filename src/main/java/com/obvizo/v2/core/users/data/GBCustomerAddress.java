package com.obvizo.v2.core.users.data;

import org.json.JSONObject;

/**
 * A postal address of a customer or of an order: {"id", "is_shipping", "first_name",
 * "last_name", "company", "vat_number", "street", "extra", "zipcode", "city", "state" (region
 * code), "country" (country code), "state_label", "country_label", "email", "phone"}.
 * The checkout forms also fill it in locally.
 */
public class GBCustomerAddress {

    public enum CheckoutAddressType {
        CHECKOUT_ADDRESS_CLASSIC, CHECKOUT_ADDRESS_FAST
    }

    private String id;
    public boolean isShipping;
    public CheckoutAddressType checkoutAddressType = CheckoutAddressType.CHECKOUT_ADDRESS_CLASSIC;
    public String firstName;
    public String lastName;
    public String company;
    public String vatNumber;
    public String street;
    public String extra;
    public String zipcode;
    public String city;
    public String state;
    public String stateLabel;
    public String country;
    public String countryLabel;
    public String email;
    public String phone;
    /** Local only: the form holds changes not sent yet. */
    public boolean toUpdateOnServer;

    public GBCustomerAddress() {
    }

    public GBCustomerAddress(JSONObject json) {
        id = text(json, "id");
        isShipping = json.optBoolean("is_shipping", false);
        firstName = text(json, "first_name");
        lastName = text(json, "last_name");
        company = text(json, "company");
        vatNumber = text(json, "vat_number");
        street = text(json, "street");
        extra = text(json, "extra");
        zipcode = text(json, "zipcode");
        city = text(json, "city");
        state = text(json, "state");
        stateLabel = text(json, "state_label");
        country = text(json, "country");
        countryLabel = text(json, "country_label");
        email = text(json, "email");
        phone = text(json, "phone");
    }

    /** A copy of every field (the id included), or null for null. */
    public static GBCustomerAddress getCopyOf(GBCustomerAddress address) {
        if (address == null) {
            return null;
        }
        GBCustomerAddress copy = new GBCustomerAddress();
        copy.id = address.id;
        copy.isShipping = address.isShipping;
        copy.checkoutAddressType = address.checkoutAddressType;
        copy.firstName = address.firstName;
        copy.lastName = address.lastName;
        copy.company = address.company;
        copy.vatNumber = address.vatNumber;
        copy.street = address.street;
        copy.extra = address.extra;
        copy.zipcode = address.zipcode;
        copy.city = address.city;
        copy.state = address.state;
        copy.stateLabel = address.stateLabel;
        copy.country = address.country;
        copy.countryLabel = address.countryLabel;
        copy.email = address.email;
        copy.phone = address.phone;
        copy.toUpdateOnServer = address.toUpdateOnServer;
        return copy;
    }

    public String getId() {
        return id;
    }

    /** The address as the shop API takes it (the id only for a saved address). */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (id != null && !id.isEmpty()) {
                json.put("id", id);
            }
            json.put("is_shipping", isShipping);
            json.put("first_name", orEmpty(firstName));
            json.put("last_name", orEmpty(lastName));
            json.put("street", orEmpty(street));
            json.put("extra", orEmpty(extra));
            json.put("zipcode", orEmpty(zipcode));
            json.put("city", orEmpty(city));
            json.put("state", orEmpty(state));
            json.put("country", orEmpty(country));
            json.put("company", orEmpty(company));
            json.put("vat_number", orEmpty(vatNumber));
        } catch (Exception ignored) {
            // keys are never null
        }
        return json;
    }

    private static String text(JSONObject json, String key) {
        return json == null || json.isNull(key) ? "" : json.optString(key, "");
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
