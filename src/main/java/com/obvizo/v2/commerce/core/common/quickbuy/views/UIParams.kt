/*
 * Groups a section id and the quick-buy button settings into one immutable value.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.views

import com.obvizo.v2.core.data.models.settings.GBSettingsButton

data class UIParams (val sectionId: String,
                     val quickBuyButtonSettings: GBSettingsButton)
