package com.obvizo.v2.commerce.core.data.cache

/**
 * Temporary cache for commerce data
 */
object CommerceMemoryCache {
    // COUNTRIES
    private var mSavedCountries = ArrayList<Countries>()
    private var mCountriesSaveTime : Long = 0

    /**
     * Delete the current list of countries
     * @return an empty list of countries
     */
    fun clearCountriesCache() : List<Countries> {
        // Clears and returns the same backing list; the save time is left unchanged.
        return mSavedCountries.apply {
            this.clear()
        }
    }

    /**
     * Save the list of countries in a class attribute
     * @param countries to save
     */
    fun saveCountries(countries: List<Countries>) {
        mSavedCountries.apply {
            clear()
            addAll(countries)
        }

        mCountriesSaveTime = System.currentTimeMillis()
    }

    /**
     * @return the values of list countries in the memory cache
     */
    fun getSavedCountries(): List<Countries> {
        return mSavedCountries
    }

    /**
     * @return if we should update the list of countries depending to the spent time from the previous update of the list
     */
    fun shouldUpdateCountriesList() : Boolean {
        // 120000 ms is two minutes; with the initial save time of 0, the first call is always
        // true.
        return System.currentTimeMillis() >= (mCountriesSaveTime + 120000L)
    }
}
