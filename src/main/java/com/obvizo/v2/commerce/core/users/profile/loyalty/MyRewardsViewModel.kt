/*
 * Holds the rewards screen state as a StateFlow that starts at Loading. loadRewards collects
 * repository results for the current user and page and publishes them as Success.
 */
package com.obvizo.v2.commerce.core.users.profile.loyalty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obvizo.v2.commerce.core.data.repository.LoyaltyRepository
import com.obvizo.v2.commerce.core.data.requests.data.Reward
import com.obvizo.v2.core.users.data.GBAppUser
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MyRewardsViewModel : ViewModel() {

    private val _myRewardsState = MutableStateFlow<MyRewardsUiState>(MyRewardsUiState.Loading)
    val myRewardsUiState: StateFlow<MyRewardsUiState> = _myRewardsState

    /**
     * Fetch the rewards list
     * @param page the page of rewards to load
     */
    fun loadRewards(page : Int = 1) {
        viewModelScope.launch {
            // A missing user id becomes an empty string instead of stopping the request.
            LoyaltyRepository.getRewardsList(GBAppUser.instance().userId ?: "", page).collect {
                // A failed network response does not replace rewards already shown
                if(it.isCache || it.isSuccess || (_myRewardsState.value !is MyRewardsUiState.Success)) {
                    // Items that are not Reward are dropped, and each accepted result replaces the
                    // whole list, so loading page 2 does not add to page 1.
                    _myRewardsState.emit(MyRewardsUiState.Success(it.listDataResponse.filterIsInstance<Reward>()))
                }
            }
        }
    }
}
