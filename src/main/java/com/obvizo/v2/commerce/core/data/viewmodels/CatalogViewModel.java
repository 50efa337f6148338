/*
 * Holds the state for a catalog screen of one section: initialize binds the view model to that
 * section's catalog list data kept by CommerceRepository, and the list, loading flag, paging and
 * filters are all read through that object. Because the filters live in the repository data, they
 * stay with it for as long as the repository keeps it. Every product load goes through
 * CommerceRepository.loadProducts with the current filter value. initialize must run before every
 * method except getCommerceBaseInfos and getmIsFiltersDisabled, since the list data and filters
 * are assigned only there.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;

public class CatalogViewModel extends AndroidViewModel {

    private String sectionId;
    private boolean isInitialized = false;

    private MutableLiveData mCatalogFilters;
    /**
     * Set to true in the constructor; initialize loads option values only if the flag has been set
     * to false through its getter before initialize runs.
     */
    private MutableLiveData mIsFiltersDisabled = new MutableLiveData();
    private LiveData mMapAvailableOptionValues;
    private LiveData mCommerceBaseInfosLiveData;

    private CatalogListRepositoryData mCatalogListRepositoryData;

    public CatalogViewModel(@NonNull Application application) {
        super(application);
        mIsFiltersDisabled.setValue(true);
        mCommerceBaseInfosLiveData = CommerceRepository.getInstance().getCommerceInfos();
    }

    /**
     * Replaces the filters with a fresh CommerceFilters for the section and reloads from page 1,
     * passing true for areOptionsLoaded.
     */
    public void cleanFilters() {
        CommerceFilters filters = new CommerceFilters(sectionId);
        mCatalogFilters.setValue(filters);
        reloadList(true);
    }

    public MutableLiveData getCatalogFilters() {
        return mCatalogFilters;
    }

    public CatalogListRepositoryData getCatalogListRepository() {
        return mCatalogListRepositoryData;
    }

    public LiveData getCommerceBaseInfos() {
        return mCommerceBaseInfosLiveData;
    }

    public LiveData<Boolean> getIsLoading() {
        return mCatalogListRepositoryData.getIsLoading();
    }

    public LiveData getVariantsList() {
        return mCatalogListRepositoryData.getVariants();
    }

    public MutableLiveData<Boolean> getmIsFiltersDisabled() {
        return mIsFiltersDisabled;
    }

    public boolean hasMorePages() {
        return mCatalogListRepositoryData.hasMorePages();
    }

    /**
     * Runs its body once per view model; later calls, even with another section id, are ignored.
     * It reuses the section's list data when the repository already holds it, and otherwise
     * creates it through getRepositoryData and loads page 1.
     */
    public void initialize(String sectionId) {
        if (!isInitialized) {
            isInitialized = true;
            this.sectionId = sectionId;
            mCatalogListRepositoryData = CommerceRepository.getInstance().getCatalogListRepositoryData(sectionId, false);
            boolean isNewRepositoryData = mCatalogListRepositoryData == null;
            if (isNewRepositoryData) {
                mCatalogListRepositoryData = (CatalogListRepositoryData) CommerceRepository.getInstance().getRepositoryData(sectionId);
            }
            mCatalogFilters = mCatalogListRepositoryData.getCatalogFilters();
            // The filters must hold a value before reloadList below, because the load reads their
            // current value.
            if (mCatalogFilters.getValue() == null) {
                mCatalogFilters.setValue(new CommerceFilters(this.sectionId));
            }
            if (isNewRepositoryData) {
                // Reused list data keeps the products it already loaded, so only newly created
                // data triggers a load.
                reloadList(false);
            }
            mMapAvailableOptionValues = mCatalogListRepositoryData.getMapAvailableOptionValues();
            if (!(boolean)mIsFiltersDisabled.getValue()) {
                CommerceRepository.getInstance().loadOptionValues(sectionId);
            }
        }
    }

    public void loadMore() {
        // Requests the page after the current one with the current filters, e.g. current page 2
        // gives page 3, passing false where reloadList passes true.
        if (mCatalogListRepositoryData.hasMorePages()) {
            CommerceRepository.getInstance().loadProducts(sectionId, mCatalogListRepositoryData.getCurrentPage() + 1, (CommerceFilters) mCatalogFilters.getValue(), false, false);
        }
    }

    public void reloadList(boolean areOptionsLoaded) {
        CommerceRepository.getInstance().loadProducts(sectionId, 1, (CommerceFilters) mCatalogFilters.getValue(), true, areOptionsLoaded);
    }

}
