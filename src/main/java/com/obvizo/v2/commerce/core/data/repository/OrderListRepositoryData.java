/*
 * Keeps an order history that loads page by page. Each loaded page is stored by its index in the
 * inherited data, and an observer flattens all pages into one order list for observers. It also
 * tracks the current page index, whether more pages remain, and a loading flag.
 */
package com.obvizo.v2.commerce.core.data.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.core.common.repository.AbsBaseRepositoryData;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderListRepositoryData extends AbsBaseRepositoryData {

    private MutableLiveData isLoading;
    private MutableLiveData ordersList;
    private int currentPage;
    private boolean hasMorePages;

    public OrderListRepositoryData(String idSection) {
        super(idSection);
        // Sets currentPage to 0 through the same hook used on reset.
        resetRespositoryImpl();
        hasMorePages = true;

        // Loader
        isLoading = new MutableLiveData<>();
        // setValue must run on the main thread, so this constructor has to be called there.
        isLoading.setValue(false);

        // Contient les ordres de tous les chargements enregistrés
        ordersList = new MutableLiveData<List<GBOrder>>();

        // observeForever fires on every change to data without a lifecycle owner. The handler
        // rebuilds the whole list from getListData in page order and skips null pages.
        data.observeForever(new Observer<List<List<GBOrder>>>() {
            @Override
            public void onChanged(List<List<GBOrder>> list) {

                List<GBOrder> allOrders = new ArrayList<>();

                for (List<GBOrder> ordersPage : (List<List<GBOrder>>) getListData()) {
                    if (ordersPage != null)
                        allOrders.addAll(ordersPage);
                }

                ordersList.postValue(allOrders);
            }
        });
    }

    @Override
    protected void resetRespositoryImpl() {
        currentPage = 0;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public LiveData getIsLoading() {
        return isLoading;
    }

    public LiveData getOrders() {
        return ordersList;
    }

    public void setIsLoading(boolean param) {
        isLoading.postValue(param);
    }

    public void addLoadedOrders(List<GBOrder> orders, int index, boolean isRefreshing) {
        // When refreshing, resetRepository runs before the page is stored, so the new page is
        // written after the reset.
        if(isRefreshing)
            resetRepository();

        setCurrentPage(index);
        setDataOnIndex(index, orders);
    }
}
