package com.obvizo.v2.modules.commerce.interfaces;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

/** The bag, as seen by the core. */
public interface ICommerceBagModule {

    /** Number of items in the bag that are in stock. */
    int getBagVariantsCount();

    /** The live list of the bag items. */
    @NonNull
    MutableLiveData getLiveBagListVariants();
}
