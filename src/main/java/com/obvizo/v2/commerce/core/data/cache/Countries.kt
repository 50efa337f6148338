package com.obvizo.v2.commerce.core.data.cache

import com.obvizo.v2.core.data.commerce.models.GBGeoRegion

/**
 * The countries kept in CommerceMemoryCache are the geo regions parsed by GeoAPIManager.
 */
typealias Countries = GBGeoRegion
