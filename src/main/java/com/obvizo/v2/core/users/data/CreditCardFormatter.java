/*
 * Builds display texts for a saved card. getNumber gives the brand and the masked last four
 * digits, and getExpiry gives the expiry as MM/YY. The public methods join these on two lines or
 * with parentheses, and drop the expiry when it is missing.
 */
package com.obvizo.v2.core.users.data;

import java.util.Locale;

/** Texts of a saved card. */
public class CreditCardFormatter {

    /** Two lines: "Visa •••• 4242" and the expiry "12/30". */
    public static String getFormattedCardInfo(GBCustomerSource.GBSourceCard card) {
        if (card == null) {
            return "";
        }
        String expiry = getExpiry(card);
        return getNumber(card) + (expiry.isEmpty() ? "" : "\n" + expiry);
    }

    /** One line: "Visa •••• 4242 (12/30)". */
    public static String getOneLineCardInfo(GBCustomerSource.GBSourceCard card) {
        if (card == null) {
            return "";
        }
        String expiry = getExpiry(card);
        return getNumber(card) + (expiry.isEmpty() ? "" : " (" + expiry + ")");
    }

    private static String getNumber(GBCustomerSource.GBSourceCard card) {
        String brand = card.getBrand() != null ? card.getBrand() : "";
        String number = "\u2022\u2022\u2022\u2022 " + card.getLast4();
        return brand.isEmpty() ? number : brand + " " + number;
    }

    private static String getExpiry(GBCustomerSource.GBSourceCard card) {
        // A zero or negative month or year means no expiry, so the expiry part is left out.
        if (card.getExpMonth() <= 0 || card.getExpYear() <= 0) {
            return "";
        }
        // The year keeps two digits: month 3 and year 2030 give "03/30".
        return String.format(Locale.US, "%02d/%02d", card.getExpMonth(), card.getExpYear() % 100);
    }
}
