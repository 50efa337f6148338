/*
 * Screen states for the rewards list: still loading, or loaded with rewards.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty

import com.obvizo.v2.commerce.core.data.requests.data.Reward

sealed class MyRewardsUiState {
    object Loading : MyRewardsUiState()
    data class Success (val rewards : List<Reward>) : MyRewardsUiState()
}
