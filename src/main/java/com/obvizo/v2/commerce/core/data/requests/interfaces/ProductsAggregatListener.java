package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;

/**
 * Callback of the aggregated products request (one request for every catalog widget).
 */
public interface ProductsAggregatListener {
    public void itemsRetrieved(CatalogAPIManager.ProductsAggregatedContainer productsContainer);

    public void itemsNotRetrieved();
}
