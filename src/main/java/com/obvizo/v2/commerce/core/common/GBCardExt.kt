/*
 * Checks a GBCard's number, expiry date and CVC, each in its own extension; isCardValid passes a
 * card only when all three checks pass.
 */
package com.obvizo.v2.commerce.core.common

import com.obvizo.v2.core.data.commerce.models.GBCard
import com.stripe.android.CardUtils
import com.stripe.android.cards.CardNumber
import com.stripe.android.model.CardBrand

import java.util.Calendar

fun GBCard.isNumberValid(): Boolean {
    val number = number
    // A null or empty number fails before any Stripe call is made.
    return if (number == null || number.isEmpty()) {
        false
    } else {
        // The same normalized number feeds both the Luhn checksum and the length check for the
        // brand detected from it.
        val cardNumber = CardNumber.Unvalidated(number).normalized
        CardUtils.isValidLuhnNumber(
            cardNumber
        ) && CardBrand.fromCardNumber(cardNumber).isValidCardNumberLength(cardNumber)
    }
}

fun GBCard.isValidMonth() = exp_month in 1..12

fun GBCard.isValidYear() =
    exp_year?.let { !StripeUtils.DateUtils.hasYearPassed(it.toInt(), Calendar.getInstance()) } ?: false

/**
 * Month and year are checked first and short-circuit, so the zero fallbacks below only apply once
 * both fields are known to be set.
 */
fun GBCard.isDateValid() = isValidMonth()
        && isValidYear()
        && !StripeUtils.DateUtils.hasMonthPassed(
    exp_year ?: 0,
    exp_month ?: 0,
    Calendar.getInstance()
)

fun GBCard.isCVCValid(): Boolean {
    if (cvc.isNullOrEmpty()) {
        return false
    }
    // The CVC length is judged against the card type guessed from the card number.
    return StripeUtils.isCvcMaximalLength(
        StripeUtils.getPossibleCardType(number),
        cvc
    )
}

fun GBCard.isCardValid(): Boolean {
    return (isNumberValid() && isDateValid() && isCVCValid())
}
