package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop customer of the logged user (the "customer" object of the user API):
 * {"id", "first_name", "last_name", "phone", "bday": "yyyy-MM-dd",
 *  "default_shipping_address": address id, "addresses": [address]}.
 * The e-mail is the user's.
 */
public class GBCustomer extends AbsCommerceBaseModel {

    static final String API_DATE_FORMAT = "yyyy-MM-dd";

    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String bday;
    private final String defaultAddress;
    private final List<GBCustomerAddress> addresses = new ArrayList<>();
    private GBCustomerStripeData stripeData;

    GBCustomer(JSONObject customerJson, String email, String userPhone) {
        super(customerJson != null ? customerJson : new JSONObject());
        JSONObject json = mJsonObject;
        firstName = text(json, "first_name");
        lastName = text(json, "last_name");
        String customerPhone = text(json, "phone");
        phone = !customerPhone.isEmpty() ? customerPhone : (userPhone != null ? userPhone : "");
        bday = text(json, "bday");
        defaultAddress = text(json, "default_shipping_address");
        this.email = email != null ? email : "";
        JSONArray addressesJson = json.optJSONArray("addresses");
        if (addressesJson != null) {
            for (int i = 0; i < addressesJson.length(); i++) {
                JSONObject address = addressesJson.optJSONObject(i);
                if (address != null) {
                    addresses.add(new GBCustomerAddress(address));
                }
            }
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return (firstName + " " + lastName).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /** The birthday as the API writes it ("yyyy-MM-dd"), or "". */
    public String getBday() {
        return bday;
    }

    /** The birthday written with the pattern, or "" without a (readable) birthday. */
    public String getFormattedBday(String pattern) {
        if (bday.isEmpty() || pattern == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(API_DATE_FORMAT, Locale.US).parse(bday);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }

    public List<GBCustomerAddress> getAllAddresses() {
        return addresses;
    }

    /** The id of the default shipping address, or "". */
    public String getDefaultAddress() {
        return defaultAddress;
    }

    public boolean hasAddress() {
        return !addresses.isEmpty();
    }

    /** The saved cards (set once the card list is loaded), or null. */
    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }

    public void setStripeData(GBCustomerStripeData stripeData) {
        this.stripeData = stripeData;
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }
}
