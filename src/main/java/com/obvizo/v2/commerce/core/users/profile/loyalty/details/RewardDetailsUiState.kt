/*
 * Snapshot of the details screen; a null reward means no reward is available to show.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import com.obvizo.v2.commerce.core.data.requests.data.Reward

data class RewardDetailsUiState(
    val reward: Reward?
)
