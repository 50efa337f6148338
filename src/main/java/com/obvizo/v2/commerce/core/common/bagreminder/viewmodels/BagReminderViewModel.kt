/*
 * Exposes the shared bag repository data from the CommerceRepository singleton, plus a cell height
 * LiveData for bag reminder items.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData

class BagReminderViewModel(application: Application) : AndroidViewModel(application) {

    val mCommerceBagRepositoryData: CommerceBagRepositoryData

    val itemCellHeight: MutableLiveData<Int>

    init {
        val bagRepository = CommerceRepository.getInstance().bagRepository
        mCommerceBagRepositoryData = bagRepository
        itemCellHeight = MutableLiveData()
        // Seeded with 0 so observers receive a value before any height is posted.
        itemCellHeight.value = 0
    }
}
