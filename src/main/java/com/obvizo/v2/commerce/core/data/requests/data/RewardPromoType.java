/*
 * Kinds of promotional reward: a percentage or a fixed amount.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

public enum RewardPromoType {
    PERCENTAGE,
    FIXED_AMOUNT
}
