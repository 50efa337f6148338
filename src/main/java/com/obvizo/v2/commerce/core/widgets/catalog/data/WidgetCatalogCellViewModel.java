/*
 * Keeps one cell height as LiveData that starts at 0 and only ever grows, so every observer of the
 * same ViewModel sees the tallest height reported so far.
 */
package com.obvizo.v2.commerce.core.widgets.catalog.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class WidgetCatalogCellViewModel extends AndroidViewModel {

    private MutableLiveData<Integer> mCellHeightLiveData = new MutableLiveData<>();

    public WidgetCatalogCellViewModel(Application application) {
        super(application);
        // Starting at 0 lets the first positive height replace it.
        mCellHeightLiveData.setValue(0);
    }

    public int getCellHeight() {
        if ( mCellHeightLiveData != null && mCellHeightLiveData.getValue() != null) {
            return mCellHeightLiveData.getValue();
        } else {
            return 0;
        }
    }

    public LiveData<Integer> getCellHeightLiveData() {
        return mCellHeightLiveData;
    }

    /* Only keeps the greatest height */
    public void setCellHeight(int height) {
        if (mCellHeightLiveData != null && mCellHeightLiveData.getValue() != null) {
            // A height is stored only if it is strictly greater; for example 120 then 90 keeps
            // 120, and an equal height does not notify observers.
            if (mCellHeightLiveData.getValue() < height) {
                mCellHeightLiveData.setValue(height);
            }
        }
    }
}
