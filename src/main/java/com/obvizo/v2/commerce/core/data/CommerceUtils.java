/*
 * Formats values shown to shoppers using the commerce settings that CommerceRepository currently
 * holds: prices, weights, the shop country, the shop time zone, order status labels and tax mode
 * labels. When those settings are absent, it falls back to the device locale, the device time zone
 * or plain String.valueOf output. Price formatting first builds a DecimalFormat from the shop's
 * separators and precision, then places the currency on the side the shop asks for. Status and tax
 * labels come from Languages, and the shipping type picks local-pickup or delivery wording for
 * some statuses.
 */
package com.obvizo.v2.commerce.core.data;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod;
import com.obvizo.v2.core.data.languages.Languages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CommerceUtils {

    /**
     * The fallback is the device country's display name in the device language, such as "France"
     * under Locale.FRANCE. A country set in the shop address replaces it when
     * Utils.isStringNonNull accepts it.
     */
    public static String getDefaultCountryString()
    {
       String countryCode = Locale.getDefault().getDisplayCountry(Locale.getDefault());
       GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();
       if (infos != null && Utils.isStringNonNull(infos.commerce_address.country))
           return infos.commerce_address.country;

       return countryCode;
    }

    public static String getFormattedPrice(double price)
    {
        return getFormattedPrice(CommerceRepository.getInstance().getCommerceInfos().getValue(), price);
    }

    /**
     * With no settings, the raw double is returned, so 12.5 becomes "12.5". With settings but no
     * price_format, the device-locale number format is used and no currency is added.
     */
    public static String getFormattedPrice(GBCommerceBaseInfos infos, double price)
    {
        if (infos == null)
            return String.valueOf(price);

        DecimalFormat decimalFormat = getPriceDecimalFormat(infos);

        String priceStr = decimalFormat.format(price);
        if (infos.price_format == null)
            return priceStr;

        // The display symbol is preferred; the ISO-style currency field is used only when the
        // symbol is empty or invalid.
        String currency = Utils.isStringValid(infos.currency_display_symbol) ? infos.currency_display_symbol : infos.currency;
        // Any currency_position other than "RIGHT" or "LEFT" leaves the number without currency.
        // Example: 1234.5 formatted as "1.234,50" with symbol "€" and RIGHT gives "1.234,50 €".
        switch (infos.price_format.currency_position) {
            case "RIGHT":
                priceStr = priceStr + " " + currency;
                break;
            case "LEFT":
                priceStr = currency + " " + priceStr;
                break;
        }

        return priceStr;
    }

    /**
     * The number is never rounded or localised. A weight of 2.0 with unit "kg" gives "2.0 kg", and
     * without shop settings or a valid unit it gives just "2.0".
     */
    public static String getFormattedWeight(double weight) {
        String weightStr = String.valueOf(weight);
        GBCommerceBaseInfos infos = CommerceRepository.getInstance().getCommerceInfos().getValue();

        if (infos == null)
            return weightStr;

        String weight_unit = infos.weight_unit;

        if (Utils.isStringValid(weight_unit))
            weightStr += ' ' + weight_unit;

        return weightStr;
    }

    /**
     * Without price_format, this returns the plain device-locale NumberFormat.
     */
    private static DecimalFormat getPriceDecimalFormat(GBCommerceBaseInfos infos)
    {
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

        if (infos.price_format != null)
        {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();

            // Only the first character of each separator string is used. An empty or null decimal
            // separator becomes '.', and an empty or null grouping separator becomes a space.
            symbols.setDecimalSeparator(infos.price_format.decimal_sep != null && !infos.price_format.decimal_sep.isEmpty() ? infos.price_format.decimal_sep.charAt(0) : '.');
            symbols.setGroupingSeparator(infos.price_format.thousand_sep != null && !infos.price_format.thousand_sep.isEmpty() ? infos.price_format.thousand_sep.charAt(0) : ' ');

            StringBuilder formatPrice = new StringBuilder();
            // The pattern always uses '.' because DecimalFormat pattern syntax fixes it; the
            // chosen symbol replaces it only in the output. A precision of 2 builds "0.##".
            if (infos.price_format.decimal_precision > 0) {
                formatPrice.append("0.");
                for (int i = 0; i < infos.price_format.decimal_precision; i++) {
                    formatPrice.append("#");
                }
            }

            decimalFormat = new DecimalFormat(formatPrice.toString(), symbols);
            // Grouping is switched on here because the built pattern has no grouping comma. With
            // thousand_sep "." and decimal_sep ",", 1234.5 at precision 2 prints "1.234,50".
            decimalFormat.setGroupingSize(3);
            decimalFormat.setGroupingUsed(true);
            // Setting the minimum and maximum fraction digits to the same value forces exactly
            // that many decimals, padding "##" positions with zeros.
            decimalFormat.setMinimumFractionDigits(infos.price_format.decimal_precision);
            decimalFormat.setMaximumFractionDigits(infos.price_format.decimal_precision);
        }

        return decimalFormat;
    }

    /**
     * This always reports false, so no caller gets shipping taxes from it.
     */
    public static boolean hasShippingTaxes() {
       return  false;
    }

    public static TimeZone getShopTimeZone()
    {
        TimeZone timeZone = TimeZone.getDefault();
        if(CommerceRepository.getInstance().getCommerceInfos().getValue() != null)
        {
            // An empty region keeps the device time zone. An unknown region id makes
            // TimeZone.getTimeZone return GMT.
            String timeZoneString = CommerceRepository.getInstance().getCommerceInfos().getValue().gbCommerceTimezone.getRegion();
            if (!timeZoneString.equalsIgnoreCase(""))
                timeZone = TimeZone.getTimeZone(timeZoneString);
        }

        return timeZone;
    }

    /**
     * Unlisted statuses return an empty string. A null statusType throws NullPointerException at
     * the switch.
     */
    public static String getStatus(GBOrder.GBOrderStatusType statusType, GBShippingMethod.ShippingType shippingType) {
        String statusName = "";
        switch (statusType) {
            case ONGOING:
                statusName = Languages.getCommerceOrderStatusOngoing();
                break;
            case CANCELLED:
                statusName = Languages.getCommerceOrderStatusCancelled();
                break;
            case DELIVERED:
                statusName = (shippingType == GBShippingMethod.ShippingType.PICKUP) ? Languages.getCommerceOrderStatusDeliveredLocalPickup() : Languages.getCommerceOrderStatusDelivered();
                break;
            case FULFILLED:
                // ZIPCODE shipping shows a "delivering" label once the order is fulfilled. PICKUP
                // gets the local-pickup wording, and any other type gets the generic fulfilled
                // label.
                if (shippingType == GBShippingMethod.ShippingType.ZIPCODE) {
                    statusName = Languages.getCommerceOrderStatusDelivering();
                }
                else {
                    statusName = shippingType == GBShippingMethod.ShippingType.PICKUP ? Languages.getCommerceOrderStatusFulfilledLocalPickup() : Languages.getCommerceOrderStatusFulfilled();
                }
                break;
            case REFUND:
                statusName = Languages.getCommerceOrderStatusRefund();
                break;
            case OFFLINEPAYMENT:
                statusName =  Languages.getCommerceOrderStatusOfflinePayment();
                break;
            case PAID:
                statusName = Languages.getCommerceOrderStatusPaid();
                break;
            case PENDING:
                statusName = (shippingType == GBShippingMethod.ShippingType.PICKUP) ? Languages.getCommerceOrderStatusPendingLocalPickup() : Languages.getCommerceOrderStatusPending();
                break;
            case RECOVERED:
                statusName = Languages.getCommerceOrderStatusRecovered();
                break;
            case EXPIRED:
                statusName = Languages.getCommerceOrderStatusExpired();
                break;
            default:
                break;
        }
        return statusName;
    }

    /**
     * Only TAX_INCL yields the "taxes included" label. TAX_EXCL, UNKNOWN and missing shop settings
     * all yield "taxes excluded".
     */
    public static String getTaxesModeString() {
       GBCommerceBaseInfos infos =  CommerceRepository.getInstance().getCommerceInfos().getValue();
       if (infos != null) {
           switch (infos.tax_mode) {
               case TAX_INCL:
                   return Languages.getCommerceCheckoutTaxesIncl();
               case TAX_EXCL:
               case UNKNOWN:
                   return Languages.getCommerceCheckoutTaxesExcl();
           }
       }
       return Languages.getCommerceCheckoutTaxesExcl();
    }
}
