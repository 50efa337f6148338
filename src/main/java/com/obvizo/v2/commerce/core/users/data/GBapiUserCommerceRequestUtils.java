package com.obvizo.v2.commerce.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserClassicRequestUtils;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.data.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**@brief Classe regroupant les diverses requetes utiles pour ObviZo API. Elles regroupent les URLs et les bodys des requetes */
public abstract class GBapiUserCommerceRequestUtils {

    private static final String TAG = GBApiUserClassicRequestUtils.class.getSimpleName();

    /************ MISC ****************/
    /**
     * @param date Format a Calendar under the date yyyy-MM-dd format for Api
     * @return The date under the format String
     */
    private static String formatCalendarToApi(final Calendar date) {
        // The quoted dashes are literal separators and MM, dd are zero-padded, so the result is
        // always a four-digit year, two-digit month and two-digit day joined by hyphens. A new
        // formatter is built on every call, so no SimpleDateFormat instance is shared between
        // threads.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd", Locale.US);
        return sdf.format(date.getTime());
    }

    /********************** Headers, body and urls *************************/

    /**
     * @return The URL for adding an address to an existing user account */
    public static String getAddAddressUrl() {
        // Every user-scoped URL reads the current user id when it is built. If that id is null,
        // String.format writes the text "null" into the path.
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/address/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @param addressId The id of the address
     * @return The url of the address */
    public static String getAddressUrl(final String addressId) {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/address/%s/", Settings.getWebzineid(), GBAppUser.instance().getUserId(), addressId);
    }

    /**
     * @return The cards list url */
    public static String getCardsListUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/sca/cardsList", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The URL for deleting a specific card according cardId parameter */
    public static String getDeleteCardUrl(final String cardId) {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/sca/deleteCard/%s", Settings.getWebzineid(), GBAppUser.instance().getUserId(), cardId);
    }

    /**
     * @return The delete user URL */
    public static String getDeleteUserUrl() {
        // This gives the same URL as getGetUserUrl and getUpdateUserUrl.
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The get user URL */
    public static String getGetUserUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The HTTP params map for refresh user token */
    public static Map getHttpParamsForRefreshToken(final String email, final String token) {
        final Map params = new HashMap();
        params.put("email", email);
        params.put("token", token);
        return params;
    }

    /**
     * @param firstName  The shipping address first name
     * @param lastName   The shipping address last name
     * @param company    The shipping address company name
     * @param vatNumber  The vat number of the company
     * @param street     The shipping address street
     * @param extra      Extra shipping address info
     * @param zipcode    The shipping address zipcode
     * @param city       The shipping address city
     * @param country    The shipping address country
     * @param state      The shipping address state
     * @param isShipping true if the address to add will be a shipping address, false if billing address
     * @return A JSONObject containing all informations to add a new address to the user account */
    public static JSONObject getJsonParamsForAddAdress(final String firstName, final String lastName, final String company, final String vatNumber, final String street, final String extra, final String zipcode, final String city, final String country, final String state, final boolean isShipping) {
        // Every key is always present. A value that fails Utils.isStringValid is sent as an empty
        // string rather than left out, so the body shape never changes.
        final JSONObject params = new JSONObject();
        try {
            params.put("is_shipping", isShipping);
            params.put("first_name", (Utils.isStringValid(firstName)) ? firstName : "");
            params.put("last_name", (Utils.isStringValid(lastName)) ? lastName : "");
            params.put("street", (Utils.isStringValid(street)) ? street : "");
            params.put("city", (Utils.isStringValid(city)) ? city : "");
            params.put("zipcode", (Utils.isStringValid(zipcode)) ? zipcode : "");
            params.put("state", (Utils.isStringValid(state)) ? state : "");
            params.put("country", (Utils.isStringValid(country)) ? country : "");
            params.put("extra", (Utils.isStringValid(extra)) ? extra : "");
            params.put("company", (Utils.isStringValid(company)) ? company : "");
            params.put("vat_number", (Utils.isStringValid(vatNumber)) ? vatNumber : "");
        } catch (JSONException e) {
        }
        // If a put throws, the exception is swallowed and the keys already added are returned.
        return params;
    }

    /**
     * @return A JSONObject containing all informations to delete an address from the API*/
    public static JSONObject getJsonParamsForDeleteAddress() {
        return new JSONObject();
    }

    /**
     * @param email    The email address associated to the user account
     * @param password The password paired to the user account
     * @return A JSONObject containing all the information for the login */
    public static JSONObject getJsonParamsForLogin(final String email, final String password) {
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param email The email address associated to the user account
     * @param token The user token to expire
     * @return A JSONObject containing all the information for the logout */
    public static JSONObject getJsonParamsForLogout(final String email, final String token) {
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("token", token);
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param oldPassword The old password clear text
     * @param newPassword The new password clear text
     * @return A JSONObject containing all informations for password change */
    public static JSONObject getJsonParamsForPasswordChange(final String oldPassword, final String newPassword) {
        final JSONObject params = new JSONObject();
        try {
            // Unlike the address body, invalid passwords are left out rather than sent as empty
            // strings, so the object can be empty.
            if (Utils.isStringValid(oldPassword)) {
                params.put("oldpwd", oldPassword);
            }
            if (Utils.isStringValid(newPassword)) {
                params.put("newpwd", newPassword);
            }
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param email    The email the user wants
     * @param password The password the user wants
     * @return A JSONObject containing all informations for register process */
    public static JSONObject getJsonParamsForRegister(final String email, final String password) {
        final JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
            // Registration always declares that the terms are accepted. The caller must make sure
            // the user agreed before calling.
            params.put("accept_terms", true);
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param email the user email for the forgot process
     * @return A JSONObject containing the email for the forget password process */
    public static JSONObject getJsonParamsForSendForgotMailUrl(final String email) {
        final JSONObject params = new JSONObject();
        try {
            // An invalid email gives an empty object, not an empty "email" value.
            if (Utils.isStringValid(email)) {
                params.put("email", email);
            }
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param cardId the id of the card to set as default
     * @return An object containing the cardId for the card to set as default*/
    public static JSONObject getJsonParamsForSetDefaultCard(final String cardId) {
        final JSONObject params = new JSONObject();
        try {
            params.put("card_id", cardId);
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param addressId The address id to set as default address
     * @param isBilling true if the type of the wanted address is billing, false if is shipping
     * @return A JSONObject containing the default address id for the user. Which address to update depend of the isBilling */
    public static JSONObject getJsonParamsForUpdateDefaultAddress(final String addressId, final boolean isBilling) {
        final JSONObject params = new JSONObject();
        try {
            // The id is sent as a JSON number, so "42" becomes 42. A null or non-numeric id makes
            // Integer.valueOf throw. The broad catch then returns an empty object.
            params.put((isBilling) ? "default_billing_address" : "default_shipping_address", Integer.valueOf(addressId));
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * @param firstName The new user firstname
     * @param lastName  The new user lastname
     * @param email     The new user email
     * @param phone     The new user phone number
     * @param date      The new user birthday date
     * @return The json object for the update of information of the user account */
    public static JSONObject getJsonParamsForUpdateInfos(final String firstName, final String lastName, final String email, final String phone, final Calendar date) {
        // Only fields that differ from the loaded customer are sent (a null stored value counts as
        // different). This needs a loaded customer.
        final GBCustomer customer = GBAppUser.instance().getCustomer();
        final JSONObject user = new JSONObject();
        final JSONObject params = new JSONObject();

        try {
            // first_name, last_name and bday go into the nested "customer" object. newphone and
            // email stay at the top level of the body.
            if (Utils.isStringValid(firstName)) {
                if (!firstName.equals(customer.getFirstName())) {
                    user.put("first_name", firstName);
                }
            }
            if (Utils.isStringValid(lastName)) {
                if (!lastName.equals(customer.getLastName())) {
                    user.put("last_name", lastName);
                }
            }
            // A null phone is sent as an empty "newphone". A non-null phone is sent only when it
            // differs, so an unchanged phone is left out entirely.
            if (phone == null) {
                params.put("newphone", "");
            } else if (!phone.equals(customer.getPhone())) {
                params.put("newphone", phone);
            }
            if (Utils.isStringValid(email)) {
                if (!email.equals(customer.getEmail())) {
                    params.put("email", email);
                }
            }

            if (date != null) {
                // The birthday is compared in its formatted yyyy-MM-dd form, so a Calendar on the
                // same day at a different time counts as unchanged.
                final String newBday = formatCalendarToApi(date);
                if (Utils.isStringValid(newBday) && !newBday.equals(customer.getBday())) {
                    user.put("bday", newBday);
                }
            }

            // The nested "customer" object is attached only when it holds at least one change. If
            // nothing changed, the result can be an empty object.
            if (user.length() != 0) {
                params.put("customer", user);
            }
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * @param token the new push token
     * @return A JSONObject containing the new push token in order to further send notification */
    public static JSONObject getJsonParamsForUpdatePushToken(final String token) {
        final JSONObject json = new JSONObject();
        try {
            // The communication channel is fixed to "ANDROID" and the token goes in "value".
            json.put("comtype", "ANDROID");
            json.put("value", token);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * @return the login URL */
    public static String getLoginUrl() {
        // Login, logout, refresh and register URLs carry no user id, because they are called
        // before the user id is known or are tied to the token.
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/login", Settings.getWebzineid());
    }

    /**
     * @return The logout URL */
    public static String getLogoutUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/expiredtoken", Settings.getWebzineid());
    }

    /**
     * @return The password change URL */
    public static String getPasswordChangeUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/pwdchange", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The headers for refreshing anonymous user JWT token */
    public static Map getRefreshTokenAnonymHeaders() {
        final Map headersArray = new HashMap();
        // An anonymous refresh identifies the caller by the device udid only, with no JWT header.
        headersArray.put("JWT-Uuid", StatsManager.getInstance().getDeviceUdid());
        return headersArray;
    }

    /**
     * @return The url for refreshing anonymous user JWT token*/
    public static String getRefreshTokenAnonymUrl() {
        // This URL and the forgot-mail URL use the commerce API host and version, not the userapi
        // v2 host used elsewhere.
        return String.format("https://commerce.ww-api.com/commerceapi/v1.4/front/auth/%s/recognize/", Settings.getWebzineid());
    }

    /**
     * @return The URL for refreshing user JWT token */
    public static String getRefreshTokenUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/refresh", Settings.getWebzineid());
    }

    /**
     * @return The register URL */
    public static String getRegisterUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/customer/register", Settings.getWebzineid());
    }

    /**
     * @param userId the Id of the user you need to reset the password
     * @return The URL for reset the password of the user according to the id parameter */
    public static String getResetPasswordUrl(final String userId) {
        // The user id is passed in rather than read from GBAppUser, so this URL can be built for a
        // user other than the current one.
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/pwdreset", Settings.getWebzineid(), userId);
    }

    /**
     * @return The URL for asking a reset password mail */
    public static String getSendForgotMailUrl() {
        return String.format("https://commerce.ww-api.com/commerceapi/v1.4/mail/%s/mail/pwdreset/", Settings.getWebzineid());
    }

    /**
     * @return The URL for setting a saved card as the default card */
    public static String getSetDefaultCardUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/sca/setDefaultCard", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The URL for asking a setup intent for the user*/
    public static String getSetupIntent() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/cb/setup_intent/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The URL for updating customer informations on server API */
    public static String getUpdateCustomerUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/customer", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The URL for updating the push token for further push notification reception */
    public static String getUpdatePushTokenUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/communication/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

    /**
     * @return The URL for updating some user informations*/
    public static String getUpdateUserUrl() {
        return String.format("https://userv2.ww-api.com/userapi/v2/%s/user/%s/", Settings.getWebzineid(), GBAppUser.instance().getUserId());
    }

}
