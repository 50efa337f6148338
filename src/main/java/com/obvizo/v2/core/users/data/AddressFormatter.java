/*
 * Builds a multi-line postal address text from a GBCustomerAddress and leaves out blank parts. The
 * public method pairs fields through join, which drops a missing half, and sends each candidate
 * line through appendLine, which adds a newline only between kept lines. isValid decides what
 * counts as blank for both.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.data.languages.Languages;

/** The text of a postal address, one part a line. */
public class AddressFormatter {

    public static String getFormattedAddress(GBCustomerAddress address) {
        return getFormattedAddress(address, null);
    }

    /**
     * "First Last / Company / street / extra / zipcode city / state, country", then the VAT number
     * when one is given; empty parts are left out.
     */
    public static String getFormattedAddress(GBCustomerAddress address, String vatNumber) {
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        appendLine(builder, join(" ", address.firstName, address.lastName));
        appendLine(builder, address.company);
        appendLine(builder, address.street);
        appendLine(builder, address.extra);
        appendLine(builder, join(" ", address.zipcode, address.city));
        // The label wins over the code, so a state label of "null" falls back to the state code.
        String state = isValid(address.stateLabel) ? address.stateLabel : address.state;
        String country = isValid(address.countryLabel) ? address.countryLabel : address.country;
        appendLine(builder, join(", ", state, country));
        if (isValid(vatNumber)) {
            appendLine(builder, Languages.getShopVatNumber() + " : " + vatNumber);
        }
        return builder.toString();
    }

    private static String join(String separator, String first, String second) {
        if (!isValid(first)) {
            return isValid(second) ? second : "";
        }
        // Example: join(" ", "", "Paris") gives "Paris", and join(", ", "IDF", "") gives "IDF".
        return isValid(second) ? first + separator + second : first;
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (isValid(line)) {
            // The newline goes only before a later line, so the text never starts or ends with
            // one.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line.trim());
        }
    }

    private static boolean isValid(String value) {
        // The literal "null" counts as blank, so a field read as "null" from a JSON null is
        // dropped.
        return value != null && !value.trim().isEmpty() && !"null".equals(value);
    }
}
