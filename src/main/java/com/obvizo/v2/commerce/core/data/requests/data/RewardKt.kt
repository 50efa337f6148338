/*
 * Builds a Reward from a JSON object and formats its promo value for display. rewardFromJson maps
 * the promo type and condition strings onto the matching types. Any other value falls back to
 * FIXED_AMOUNT and None, and the id and raw JSON are stored on the result.
 */
@file:JvmName("RewardKt")

package com.obvizo.v2.commerce.core.data.requests.data

import com.obvizo.v2.commerce.core.data.CommerceUtils

import org.json.JSONObject

import kotlin.math.roundToInt

fun Reward.formatedPromoValue(): String = if (this.promoType == RewardPromoType.PERCENTAGE) {
    // Percentages are rounded to a whole number, so "12.5" becomes "13". A non-numeric or empty
    // promoValue throws NumberFormatException in either branch.
    this.promoValue.toDouble().roundToInt().toString()
} else {
    CommerceUtils.getFormattedPrice(this.promoValue.toDouble())
}

fun rewardFromJson(json: JSONObject) : Reward{
    val code = json.optString("promo_code")
    val name = json.optString("name")
    val promoType =
        if (json.optString("promo_type").equals("PERCENT")) RewardPromoType.PERCENTAGE
        else RewardPromoType.FIXED_AMOUNT
    val promoValue = json.optString("promo_value")
    val expDate =  json.optString("promo_validity_end")
    val conditionType = json.optString("conditions")
    val rewardConditionType = if (conditionType == "PRICE_RANGE"){
        val min = json.optInt("promo_subtotal_min")
        // A missing max becomes -1, while a missing min becomes 0.
        val max= json.optInt("promo_subtotal_max", -1)
        RewardConditionType.PriceRange(min, max)
    } else if (conditionType == "NUMBER_OF_PRODUCTS"){
        val productsNumber = json.optInt("condition_number_of_products")
        RewardConditionType.NumberOfProducts(productsNumber)
    } else {
        RewardConditionType.None
    }

    val firstReward = Reward(
        name,
        code,
        promoType,
        promoValue,
        expDate,
        rewardConditionType
    ).apply {
        id = json.optString("id", "")
        // The whole source object is kept as a string alongside the parsed fields.
        itemJsonString = json.toString()
    }
    return firstReward
}
