package com.obvizo.v2.core.forms.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Country names in the language of the device, and back to their ISO 3166 codes.
 */
public class LocalizedCountries {

    private static LocalizedCountries mInstance;

    private final Map<String, String> mCodesByName = new HashMap<>();

    private LocalizedCountries() {
        for (String code : Locale.getISOCountries()) {
            Locale country = new Locale("", code);
            mCodesByName.put(country.getDisplayCountry().toLowerCase(Locale.getDefault()), code);
            mCodesByName.put(country.getDisplayCountry(Locale.ENGLISH).toLowerCase(Locale.ENGLISH), code);
        }
    }

    public static synchronized LocalizedCountries getInstance() {
        if (mInstance == null) {
            mInstance = new LocalizedCountries();
        }
        return mInstance;
    }

    /**
     * The upper-case ISO code of a country name (device language or English), or "" when the
     * name is unknown.
     */
    public String getCodeByCountryName(String countryName) {
        if (countryName == null) {
            return "";
        }
        String code = mCodesByName.get(countryName.trim().toLowerCase(Locale.getDefault()));
        if (code == null) {
            code = mCodesByName.get(countryName.trim().toLowerCase(Locale.ENGLISH));
        }
        return code == null ? "" : code;
    }
}
