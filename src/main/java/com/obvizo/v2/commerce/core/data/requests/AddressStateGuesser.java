/*
 * Maps a country code and postal code to a region code such as "FR-IDF" or "US-CA", either locally
 * or through a remote lookup. getState sends "US" to numeric range checks and "FR" to a two-digit
 * département table, and returns null for any other country or any unmatched code.
 * isLocallyDetected reports exactly those two countries, which lets a caller choose between the
 * synchronous getState and getShippingStateFromCountryZipcode. That method asks a geo endpoint and
 * delivers its answer through ShippingStateListener. All members are static and hold no mutable
 * state.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;

import org.json.JSONObject;

public abstract class AddressStateGuesser {

    /**
     * Log tag shared by the network failure path and the parse failure in getUSState.
     */
    private static final String TAG = AddressStateGuesser.class.getSimpleName();

    /**
     * Each array lists the two-digit département prefixes of one region. getFranceState scans them
     * in declaration order and returns the code tied to the first array that contains the prefix.
     * Prefix "20" is handled before any of these arrays, and a prefix absent from all of them
     * gives null.
     */
    private static final String[] AUVERGNE_RHONE_ALPES = { "01", "03", "07", "15", "26", "38", "42", "43", "63", "69", "73", "74" };
    private static final String[] BOURGOGNE_FRANCHE_COMTE = { "21", "25", "39", "58", "70", "71", "89", "90" };
    private static final String[] BRETAGNE = { "22", "29", "35", "56" };
    private static final String[] CENTRE_VAL_DE_LOIRE = { "18", "28", "36", "37", "41", "45" };
    private static final String[] GRAND_EST = { "08", "10", "51", "52", "54", "55", "57", "67", "68", "88" };
    private static final String[] HAUT_DE_FRANCE = { "02", "59", "60", "62", "80" };
    private static final String[] ILE_DE_FRANCE = { "75", "77", "78", "91", "92", "93", "94", "95" };
    private static final String[] NORMANDIE = { "14", "27", "50", "61", "76" };
    private static final String[] NOUVELLE_AQUITAINE = { "16", "17", "19", "23", "24", "33", "40", "47", "64", "79", "86", "87" };
    private static final String[] OCCITANIE = { "09", "11", "12", "30", "31", "32", "34", "46", "48", "65", "66", "81", "82" };
    private static final String[] PAYS_DE_LA_LOIRE = { "44", "49", "53", "72", "85" };
    private static final String[] PROVENCE_ALPES_COTE_DAZUR = { "04", "05", "06", "13", "83", "84" };

    /**
     * Returns the region for a French postal code from its first two characters alone. Returns
     * null when the code is shorter than two characters or when the prefix is in no table.
     */
    private static String getFranceState(String zipcode) {
        if (zipcode.length() < 2) {
            return null;
        }
        // Example: "75008" gives "75", which is in ILE_DE_FRANCE, so "FR-IDF" is returned; "13001"
        // gives "13" and "FR-PAC". Only the prefix is used, so the remaining characters are never
        // checked.
        String departement = zipcode.substring(0, 2);

        // Corsica
        if (departement.contentEquals("20")) {
            return "FR-COR";
        }
        // ARA
        for (String dept : AUVERGNE_RHONE_ALPES) {
            if (dept.contentEquals(departement)) {
                return "FR-ARA";
            }
        }
        // BFC
        for (String dept : BOURGOGNE_FRANCHE_COMTE) {
            if (dept.contentEquals(departement)) {
                return "FR-BFC";
            }
        }
        // BRE
        for (String dept : BRETAGNE) {
            if (dept.contentEquals(departement)) {
                return "FR-BRE";
            }
        }
        // CVL
        for (String dept : CENTRE_VAL_DE_LOIRE) {
            if (dept.contentEquals(departement)) {
                return "FR-CVL";
            }
        }
        // GES
        for (String dept : GRAND_EST) {
            if (dept.contentEquals(departement)) {
                return "FR-GES";
            }
        }
        // HDF
        for (String dept : HAUT_DE_FRANCE) {
            if (dept.contentEquals(departement)) {
                return "FR-HDF";
            }
        }
        // IDF
        for (String dept : ILE_DE_FRANCE) {
            if (dept.contentEquals(departement)) {
                return "FR-IDF";
            }
        }
        // NOR
        for (String dept : NORMANDIE) {
            if (dept.contentEquals(departement)) {
                return "FR-NOR";
            }
        }
        // NAQ
        for (String dept : NOUVELLE_AQUITAINE) {
            if (dept.contentEquals(departement)) {
                return "FR-NAQ";
            }
        }
        // OCC
        for (String dept : OCCITANIE) {
            if (dept.contentEquals(departement)) {
                return "FR-OCC";
            }
        }
        // PDL
        for (String dept : PAYS_DE_LA_LOIRE) {
            if (dept.contentEquals(departement)) {
                return "FR-PDL";
            }
        }
        // PAC
        for (String dept : PROVENCE_ALPES_COTE_DAZUR) {
            if (dept.contentEquals(departement)) {
                return "FR-PAC";
            }
        }
        // Reached for any prefix that no array lists, for example one starting with "97", and for
        // prefixes that are not digits.
        return null;
    }

    /**
     * Asynchronous lookup: builds the URL with GeoAPIUtils and requests it through
     * GBNetworkManager, and sends nothing when listener is null. The listener is called only when
     * the JSON response has a "region_code" key, and it receives that field's string value. A null
     * response, or one without the key, is only logged, so the listener gets no callback at all on
     * failure.
     */
    public static void getShippingStateFromCountryZipcode(final String country, final String zipcode, final ShippingStateListener listener) {
        if (listener != null) {
            GBNetworkManager.instance().getAsJsonObject(GeoAPIUtils.getShippingRegionFromCountryZipcodeUrl(country, zipcode), new GBNetworkManager.RequestResponseListener() {
                @Override
                public void onRequestResponse(JSONObject json) {
                    if (json != null && json.has("region_code")) {
                        listener.onStateFound(json.optString("region_code"));
                    } else {
                        GBLog.e(TAG, "No response for country : " + country + " and zipcode : " + zipcode);
                    }
                }
            });
        }
    }

    /**
     * Synchronous local lookup. Returns null when Utils.isStringValid rejects the zipcode, and for
     * any country other than "US" or "FR". Example: ("US", "02108") goes to getUSState and yields
     * "US-MA", while ("DE", "10115") yields null with no lookup.
     */
    public static String getState(String country, String zipcode) {
        if (!Utils.isStringValid(zipcode)) {
            return null;
        }
        switch(country) {
            case "US":
                return getUSState(zipcode);
            case "FR":
                return getFranceState(zipcode);
            default:
                return null;
        }

    }

    /**
     * True only for the two countries that getState can resolve, so it mirrors the cases of the
     * switch in getState and must be kept in step with it when a country is added.
     */
    public static boolean isLocallyDetected(String country) {
        return Utils.isStringValid(country) && (country.contentEquals("US") || country.contentEquals("FR"));
    }

    /**
     * Parses the whole postal code as an int and returns the state of the first range, in the
     * order tested, that contains it. Leading zeros vanish in parsing, so "02108" becomes 2108 and
     * falls in 1000..2799 for "US-MA", and "00901" becomes 901 for "US-PR".
     */
    private static String getUSState(String zipcode) {
        try {
            // Any non-numeric input, such as a ZIP+4 "12345-6789" or a code with spaces, throws
            // NumberFormatException here. The catch logs it and the method returns null.
            int postal = Integer.parseInt(zipcode);
            if (postal >= 35000 && postal <= 36999) {
                return "US-AL";
            } else if (postal >= 99500 && postal <= 99999) {
                return "US-AK";
            } else if (postal >= 71600 && postal <= 72999) {
                return "US-AR";
            } else if (postal >= 85000 && postal <= 86999) {
                return "US-AZ";
            } else if (postal >= 90000 && postal <= 96699) {
                return "US-CA";
            } else if (postal >= 80000 && postal <= 81999) {
                return "US-CO";
            } else if (postal >= 6000 && postal <= 6999) {
                return "US-CT";
            } else if (postal >= 20000 && postal <= 20599) {
                return "US-DC";
            } else if (postal >= 19700 && postal <= 19999) {
                return "US-DE";
            } else if (postal >= 32000 && postal <= 34999) {
                return "US-FL";
            } else if (postal >= 30000 && postal <= 31999) {
                return "US-GA";
            } else if (postal >= 96700 && postal <= 96999) {
                return "US-HI";
            } else if (postal >= 50000 && postal <= 52999) {
                return "US-IA";
            } else if (postal >= 83200 && postal <= 83999) {
                return "US-ID";
            } else if (postal >= 60000 && postal <= 62999) {
                return "US-IL";
            } else if (postal >= 46000 && postal <= 47999) {
                return "US-IN";
            } else if (postal >= 66000 && postal <= 67999) {
                return "US-KS";
            } else if (postal >= 40000 && postal <= 42999) {
                return "US-KY";
            } else if (postal >= 70000 && postal <= 71599) {
                return "US-LA";
            } else if (postal >= 1000 && postal <= 2799) {
                return "US-MA";
            } else if (postal >= 20600 && postal <= 21999) {
                return "US-MD";
            } else if (postal >= 3900 && postal <= 4999) {
                return "US-ME";
            } else if (postal >= 48000 && postal <= 49999) {
                return "US-MI";
            } else if (postal >= 55000 && postal <= 56999) {
                return "US-MN";
            } else if (postal >= 63000 && postal <= 65999) {
                return "US-MO";
            } else if (postal >= 38600 && postal <= 39999) {
                return "US-MS";
            } else if (postal >= 59000 && postal <= 59999) {
                return "US-MT";
            } else if (postal >= 27000 && postal <= 28999) {
                return "US-NC";
            } else if (postal >= 58000 && postal <= 58999) {
                return "US-ND";
            } else if (postal >= 68000 && postal <= 69999) {
                return "US-NE";
            } else if (postal >= 3000 && postal <= 3899) {
                return "US-NH";
            } else if (postal >= 7000 && postal <= 8999) {
                return "US-NJ";
            } else if (postal >= 87000 && postal <= 88499) {
                return "US-NM";
            } else if (postal >= 88900 && postal <= 89999) {
                return "US-NV";
            } else if (postal >= 10000 && postal <= 14999) {
                return "US-NY";
            } else if (postal >= 43000 && postal <= 45999) {
                return "US-OH";
            } else if (postal >= 73000 && postal <= 74999) {
                return "US-OK";
            } else if (postal >= 97000 && postal <= 97999) {
                return "US-OR";
            } else if (postal >= 15000 && postal <= 19699) {
                return "US-PA";
            } else if (postal >= 300 && postal <= 999) {
                return "US-PR";
            } else if (postal >= 2800 && postal <= 2999) {
                return "US-RI";
            } else if (postal >= 29000 && postal <= 29999) {
                return "US-SC";
            } else if (postal >= 57000 && postal <= 57999) {
                return "US-SD";
            } else if (postal >= 37000 && postal <= 38599) {
                return "US-TN";
            } else if (postal >= 75000 && postal <= 79999 || postal >= 88500 && postal <= 88599) {
                return "US-TX";
            } else if (postal >= 84000 && postal <= 84999) {
                return "US-UT";
            } else if (postal >= 22000 && postal <= 24699) {
                return "US-VA";
            } else if (postal >= 5000 && postal <= 5999) {
                return "US-VT";
            } else if (postal >= 98000 && postal <= 99499) {
                return "US-WA";
            } else if (postal >= 53000 && postal <= 54999) {
                return "US-WI";
            } else if (postal >= 24700 && postal <= 26999) {
                return "US-WV";
            } else if (postal >= 82000 && postal <= 83199) {
                return "US-WY";
            }

        } catch (Exception ex) {
            GBLog.e(TAG, ex.getMessage());
        }
        // Reached both when parsing fails and when the number lies in no range, e.g. "00100"
        // parses to 100, which is below every range tested.
        return null;
    }

    /**
     * Callback for getShippingStateFromCountryZipcode. onStateFound receives the "region_code"
     * string from the geo response.
     */
    public interface ShippingStateListener {
        void onStateFound(String shippingState);
    }
}
