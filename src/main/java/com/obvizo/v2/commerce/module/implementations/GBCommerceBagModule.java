/*
 * Answers bag queries by reading the bag repository inside the CommerceRepository singleton on
 * every call, so it keeps no state of its own and always reflects the repository's current bag.
 */
package com.obvizo.v2.commerce.module.implementations;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;

public class GBCommerceBagModule implements ICommerceBagModule {

    @Override
    public int getBagVariantsCount() {
        return CommerceRepository.getInstance().getBagRepository().getListBagCount();
    }

    @Override
    @NonNull
    public MutableLiveData getLiveBagListVariants() {
        return CommerceRepository.getInstance().getBagRepository().getListBagVariants();
    }
}
