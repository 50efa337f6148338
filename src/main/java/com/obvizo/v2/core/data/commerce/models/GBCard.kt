package com.obvizo.v2.core.data.commerce.models

/**
 * Represents a Card
 */
data class GBCard(val id: String = "",
                       val number: String?,
                       val exp_month: Int?,
                       val exp_year: Int?,
                       val cvc: String?,
                       val name: String?
)
