package com.obvizo.v2.commerce.core.common

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obvizo.v2.GBApplication
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.data.commerce.models.GBCard
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.ConfirmSetupIntentParams
import com.stripe.android.model.PaymentMethodCreateParams
import java.util.Calendar

/**
 * Card helpers for the card input and the saved cards: brand detection by number prefix (brand
 * names as Stripe writes them, "Unknown" when no brand matches), number and CVC checks, brand
 * icons, and the Stripe confirmation of a new card.
 */
object StripeUtils {

    const val BRAND_AMEX = "American Express"
    const val BRAND_DISCOVER = "Discover"
    const val BRAND_JCB = "JCB"
    const val BRAND_DINERS = "Diners Club"
    const val BRAND_VISA = "Visa"
    const val BRAND_MASTERCARD = "MasterCard"
    const val BRAND_UNIONPAY = "UnionPay"
    const val BRAND_UNKNOWN = "Unknown"

    /**
     * Brand of a (possibly partial) card number; spaces are ignored.
     */
    fun getPossibleCardType(number: String?): String {
        val digits = number?.filter { it.isDigit() } ?: return BRAND_UNKNOWN
        if (digits.isEmpty()) return BRAND_UNKNOWN
        fun prefixIn(length: Int, from: Int, to: Int): Boolean =
            digits.length >= length && digits.substring(0, length).toInt() in from..to
        return when {
            prefixIn(2, 34, 34) || prefixIn(2, 37, 37) -> BRAND_AMEX
            prefixIn(4, 6011, 6011) || prefixIn(3, 644, 649) || prefixIn(2, 65, 65) -> BRAND_DISCOVER
            prefixIn(4, 3528, 3589) -> BRAND_JCB
            prefixIn(3, 300, 305) || prefixIn(3, 309, 309) || prefixIn(2, 36, 36) || prefixIn(2, 38, 39) -> BRAND_DINERS
            digits.startsWith("4") -> BRAND_VISA
            prefixIn(2, 51, 55) || prefixIn(4, 2221, 2720) -> BRAND_MASTERCARD
            prefixIn(2, 62, 62) -> BRAND_UNIONPAY
            else -> BRAND_UNKNOWN
        }
    }

    /**
     * Number of digits of a complete number of the brand.
     */
    fun getMaxCardNumberLength(brand: String?): Int = when (brand) {
        BRAND_AMEX -> 15
        BRAND_DINERS -> 14
        else -> 16
    }

    fun getMaxCvcLength(brand: String?): Int = if (brand == BRAND_AMEX) 4 else 3

    /**
     * True when the CVC has the full length of the brand (4 for American Express, else 3).
     */
    fun isCvcMaximalLength(brand: String?, cvc: String?): Boolean {
        return cvc != null && cvc.trim().length == getMaxCvcLength(brand)
    }

    /**
     * A known brand, the brand's length and the Luhn checksum.
     */
    fun isValidCardNumber(number: String?): Boolean {
        val digits = number?.filter { !it.isWhitespace() } ?: return false
        if (digits.isEmpty() || !digits.all { it.isDigit() }) return false
        val brand = getPossibleCardType(digits)
        return brand != BRAND_UNKNOWN && digits.length == getMaxCardNumberLength(brand) && isValidLuhnNumber(digits)
    }

    private fun isValidLuhnNumber(digits: String): Boolean {
        var sum = 0
        var doubled = false
        for (i in digits.length - 1 downTo 0) {
            var digit = digits[i] - '0'
            if (doubled) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
            doubled = !doubled
        }
        return sum % 10 == 0
    }

    /**
     * "MM/YY" text of the expiry field, e.g. (3, 2027) gives "03/27".
     */
    fun createDateStringFromIntegerInput(month: Int, year: Int): String {
        return String.format("%02d/%02d", month, year % 100)
    }

    /**
     * The card when the number, expiry date and CVC are valid, else null.
     */
    fun createCardObjectIfValid(number: String?, month: Int, year: Int, cvc: String?, name: String?): GBCard? {
        val card = GBCard(number = number?.filter { it.isDigit() }, exp_month = month, exp_year = DateUtils.convertTwoDigitYearToFour(year), cvc = cvc, name = name)
        return if (isValidCardNumber(card.number) && card.isDateValid() && card.isCVCValid()) card else null
    }

    /**
     * Icon of the brand; "Multi" is the several-cards icon of the card payment choice. Unknown
     * brands get the plain card icon.
     */
    fun getSvgBrandIcon(brand: String?): Drawable? {
        val drawableId = when (brand) {
            "Multi" -> R.drawable.ic_module_card_multi
            BRAND_AMEX, "amex" -> R.drawable.ic_module_card_amex
            BRAND_DISCOVER, "discover" -> R.drawable.ic_module_card_discover
            BRAND_JCB, "jcb" -> R.drawable.ic_module_card_jcb
            BRAND_DINERS, "diners" -> R.drawable.ic_module_card_diners
            BRAND_VISA, "visa" -> R.drawable.ic_module_card_visa
            BRAND_MASTERCARD, "Mastercard", "mastercard" -> R.drawable.ic_module_card_mastercard
            BRAND_UNIONPAY, "unionpay" -> R.drawable.ic_module_card_unionpay
            else -> R.drawable.ic_module_card_unknown
        }
        return ContextCompat.getDrawable(GBApplication.getAppContext(), drawableId)
    }

    /**
     * Confirms the setup intent of clientSecret with the card, so that Stripe attaches the card to
     * the customer. The result comes back to the fragment's onActivityResult (Stripe.onSetupResult).
     * Without card, secret or payment services, the fragment (a GBApiUserListener) gets a failure.
     */
    fun addCard(card: GBCard?, clientSecret: String?, fragment: Fragment) {
        val paymentServicesInfo = CommerceRepository.getInstance().paymentServices.value
        val publicKey = paymentServicesInfo?.platformPublicKey
        if (card == null || clientSecret.isNullOrEmpty() || paymentServicesInfo == null || publicKey.isNullOrEmpty()) {
            (fragment as? GBApiUserManager.GBApiUserListener)?.onRequestFailed(Languages.getErrorTitle())
            return
        }

        val context = GBApplication.getAppContext()
        PaymentConfiguration.init(context, publicKey, paymentServicesInfo.stripeAccountId)
        val stripe = Stripe(context, publicKey, paymentServicesInfo.stripeAccountId)

        val cardParams = PaymentMethodCreateParams.Card.Builder()
            .setNumber(card.number)
            .setCvc(card.cvc)
            .setExpiryMonth(card.exp_month)
            .setExpiryYear(card.exp_year)
            .build()
        val params = ConfirmSetupIntentParams.create(PaymentMethodCreateParams.create(cardParams), clientSecret)
        stripe.confirmSetupIntent(fragment, params)
    }

    object DateUtils {

        /**
         * Two-digit years are read in the 2000s.
         */
        fun convertTwoDigitYearToFour(year: Int): Int = if (year in 0..99) 2000 + year else year

        /**
         * True when the whole year is over, e.g. 2023 in 2024 (the current year has not passed).
         */
        fun hasYearPassed(year: Int, now: Calendar): Boolean {
            return convertTwoDigitYearToFour(year) < now.get(Calendar.YEAR)
        }

        /**
         * True when the month (1-12) of the year is over; a card is valid through its expiry
         * month.
         */
        fun hasMonthPassed(year: Int, month: Int, now: Calendar): Boolean {
            if (hasYearPassed(year, now)) return true
            return convertTwoDigitYearToFour(year) == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH) + 1
        }
    }
}
