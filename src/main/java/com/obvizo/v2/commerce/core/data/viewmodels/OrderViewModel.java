/*
 * Serves an order list screen for one section: initialize ties the view model to that section's
 * order list data in CommerceRepository, and the orders, paging and further page loads go through
 * that object and CommerceRepository.loadOrders. The filter status is not stored, so callers pass
 * it again to loadMore and reloadList.
 */
package com.obvizo.v2.commerce.core.data.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.repository.OrderListRepositoryData;

public class OrderViewModel extends AndroidViewModel {

    private String sectionId;
    private boolean isInitialized = false;

    private OrderListRepositoryData mOrderListRepositoryData;

    public OrderViewModel(@NonNull Application application) {
        super(application);
    }

    public OrderListRepositoryData getCatalogListRepository() {
        return mOrderListRepositoryData;
    }

    public LiveData getCommerceBaseInfos() {
        return CommerceRepository.getInstance().getCommerceInfos();
    }

    public LiveData getOrdersList() {
        return mOrderListRepositoryData.getOrders();
    }

    public boolean hasMorePages() {
        return mOrderListRepositoryData.hasMorePages();
    }

    /**
     * The guarded block runs once: it binds the section and either reuses the existing order data
     * or creates it and loads page 1. The load after the guard runs on every call with the given
     * status and the first section id, so newly created data gets page 1 requested both by
     * reloadList and by that load.
     */
    public void initialize(String sectionId, int filterStatus) {
        if (!isInitialized) {
            isInitialized = true;
            this.sectionId = sectionId;
            mOrderListRepositoryData = CommerceRepository.getInstance().getOrderRepositoryData(sectionId, false);
            if (mOrderListRepositoryData == null) {
                mOrderListRepositoryData = (OrderListRepositoryData) CommerceRepository.getInstance().getRepositoryData(sectionId);
                reloadList(filterStatus);
            }
        }
        CommerceRepository.getInstance().loadOrders(this.sectionId, 1, filterStatus, true);
    }

    public void loadMore(int filterStatus) {
        // Requests the next page, e.g. current page 4 gives page 5, passing false where reloadList
        // passes true.
        if (mOrderListRepositoryData.hasMorePages()) {
            CommerceRepository.getInstance().loadOrders(sectionId, mOrderListRepositoryData.getCurrentPage() + 1,  filterStatus, false);
        }
    }

    public void reloadList(int filterStatus) {
        CommerceRepository.getInstance().loadOrders(sectionId, 1,  filterStatus, true);
    }


}
