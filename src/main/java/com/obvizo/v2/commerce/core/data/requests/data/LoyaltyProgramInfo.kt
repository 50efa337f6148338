/*
 * Holds a points label and a required point count, defaulting to an empty label and -1.
 */
package com.obvizo.v2.commerce.core.data.requests.data

data class LoyaltyProgramInfo(
    val pointsLabel: String = "",
    val requiredPoints: Int = -1
)
