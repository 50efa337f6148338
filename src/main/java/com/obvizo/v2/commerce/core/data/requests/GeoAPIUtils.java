/*
 * Builds the commerce API URLs for geographic lookups by formatting caller values into fixed
 * templates with String.format; country and zip codes are inserted as given, without URL encoding.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.data.Settings;

public abstract class GeoAPIUtils
{
 static String getRegionsUrl(String codeCountry)
 {
   return String.format("https://store-api.example/commerceapi/v1.4/front/geo/regions/%s/", codeCountry);
 }

 static String getShippingCountriesUrl()
 {
   return String.format("https://store-api.example/commerceapi/v1.4/front/shipping/countries/%s/", Settings.getWebzineid());
 }

 static String getShippingRegionFromCountryZipcodeUrl(String codeCountry, String zipCode)
 {
   return String.format("https://store-api.example/commerceapi/v1.4/front/geo/regions/%s/%s/", codeCountry, zipCode);
 }
}
