/*
 * Gives the profile screen one LiveData state holding the user's loyalty points and loyalty
 * program info. Nothing is loaded until getUserLoyaltyPoints is called; it then combines two
 * repository flows into that state.
 */
package com.obvizo.v2.commerce.core.users.profile.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obvizo.v2.commerce.core.data.repository.LoyaltyRepository
import com.obvizo.v2.commerce.core.data.requests.data.LoyaltyProgramInfo
import com.obvizo.v2.core.users.data.GBAppUser

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine

class ProfileViewModel : ViewModel() {
    /**
     * Stays null until both flows have emitted at least once, so observers must handle a null
     * state.
     */
    private val _profileUiState = MutableLiveData<ProfileUiState?>(null)
    val profileUiState: LiveData<ProfileUiState?> = _profileUiState

    data class ProfileUiState(
        val loyaltyPoints: Int,
        val loyaltyInfo: LoyaltyProgramInfo
    )

    fun getUserLoyaltyPoints() {
        viewModelScope.launch {

            LoyaltyRepository.getLoyaltyPointsForUser(GBAppUser.instance().userId.orEmpty())
                .combine(LoyaltyRepository.getLoyaltyInfo()) { points, info ->
                    _profileUiState.postValue(ProfileUiState(points, info))

                }.collect()
        }
    }
}
