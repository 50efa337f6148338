/*
 * Holds the reward shown on a details screen as a StateFlow of RewardDetailsUiState. The reward is
 * either handed in through setReward or fetched asynchronously from LoyaltyRepository for the
 * current user, and each update replaces the whole state.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvizo.v2.commerce.core.data.repository.LoyaltyRepository
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.core.users.data.GBAppUser

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ProfileRewardDetailsViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(RewardDetailsUiState(reward = null))
    val uiState: StateFlow<RewardDetailsUiState> = _uiState

    fun getRewardForId(rewardId: String) {
        viewModelScope.launch {
            val repository = LoyaltyRepository
            val response =
                    repository.getRewardForId(GBAppUser.instance().userId ?: "", rewardId)
            // A failed response leaves the previous state untouched, so the screen keeps whatever
            // reward it already showed, or null.
            if (response.isSuccess)
                    _uiState.value = RewardDetailsUiState(response.dataResponse as Reward?)
        }
    }
    fun setReward(reward: Reward?){
        _uiState.value = RewardDetailsUiState(reward)
    }
}
