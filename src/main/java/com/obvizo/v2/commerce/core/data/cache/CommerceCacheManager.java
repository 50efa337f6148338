/*
 * Persists catalog data in two disk directories. variantsCache holds the bag, the shop settings,
 * one shared variant store keyed by variant id, and one id list per URL or section. commerceCache
 * holds the country JSON and any named JSON. Saving a page adds each variant to the store, then
 * records its id, a timestamp and a total count in that URL's list; reading rebuilds the variants
 * from the ids. The store carries its own timestamp, which decides whether the first sections are
 * preloaded again. Country lists also pass through CommerceMemoryCache, and their disk copy
 * expires after 30 days.
 */
package com.obvizo.v2.commerce.core.data.cache;

import androidx.annotation.Nullable;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheCorrespondency;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceCatalogCacheResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceVariantsStoreCache;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.data.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CommerceCacheManager {

    private static final String TAG = CommerceCacheManager.class.getSimpleName();

    /**
     * 30 days is 2,592,000,000 ms. An older country JSON is treated as absent.
     */
    private static final long GEO_EXPIRACY_TIME = TimeUnit.DAYS.toMillis(30);

    /**
     * A variants store stamped more than an hour ago is preloaded again.
     */
    private static final long VARIANTS_EXPIRACY_TIME = TimeUnit.HOURS.toMillis(1);

    /**
     * Holds the bag, the shop settings, the variant store file and every per-URL id list file.
     */
    private CommerceDiskCache variantsCache;
    /**
     * Holds the country JSON and the files written through saveJsonWithFilename.
     */
    private CommerceDiskCache commerceCache;
    /**
     * In-memory copy of the shared variant store. It is written to disk only by
     * saveVariantsStoreCache.
     */
    private CommerceVariantsStoreCache variantsStoreCache;

    private static CommerceCacheManager mInstance;

    /**
     * The store is loaded at construction so that getVariantById works before any preload runs.
     */
    private CommerceCacheManager()
    {
        variantsCache = new CommerceDiskCache(GBApplication.getSandboxDirPrefix() + "variants");
        commerceCache= new CommerceDiskCache(GBApplication.getSandboxDirPrefix() + "commerceGeneral");
        loadVariantsStoreCache();
    }

    /**
     * The URL string is used directly as the file name, so section id "42" maps to
     * "42.correspondancyv2".
     */
    private String getCorrespondancyFilename(String url)
    {
        return url + ".correspondancyv2";
    }

    /**
     * Never returns null. A missing or unparsable file gives an empty list for that URL, because
     * getCommerceModel returns null on failure.
     */
    private CommerceCatalogCacheCorrespondency getCorrespondancyList(String url) {
        String fileName = getCorrespondancyFilename(url);
        CommerceCatalogCacheCorrespondency correspondency = (CommerceCatalogCacheCorrespondency)variantsCache.getCommerceModel(fileName, CommerceCatalogCacheCorrespondency.class);
        if(correspondency == null)
            correspondency = new CommerceCatalogCacheCorrespondency(url, new ArrayList<String>());

        GBLog.d(TAG, "getCorrespondancyList - " + url + " sizeList: " + correspondency.getListVariantIds().size());
        return correspondency;
    }

    public static synchronized CommerceCacheManager getInstance() {
        if (mInstance == null)
            mInstance = new CommerceCacheManager();

        return mInstance;
    }

    /**
     * Valid only when saved_on is present and the age is under 30 days. Saved 10 days ago is valid
     * and 31 days ago is not. A future stamp gives a negative age and therefore counts as valid.
     */
    private static boolean isGeoDataValid(@Nullable final JSONObject data) {
        if (data != null && data.has("saved_on")) {
            final long savedOn = data.optLong("saved_on", 0);
            final long nowTime = System.currentTimeMillis();
            return nowTime - savedOn < GEO_EXPIRACY_TIME;
        }
        return false;
    }

    private void saveCorrespondancyList(String url, CommerceCatalogCacheCorrespondency correspondency)
    {
        GBLog.d(TAG, "saveCorrespondancyList - " + url + " sizeList: " + correspondency.getListVariantIds().size());
        variantsCache.saveCommerceModel(getCorrespondancyFilename(url), correspondency);
    }

    /**
     * Only updates the in-memory store; nothing is on disk until saveVariantsStoreCache runs.
     */
    private void saveGBVariant(GBVariant variant)
    {
        variantsStoreCache.addVariant(variant);
    }

    private synchronized void saveVariantsStoreCache()
    {
        variantsCache.saveCommerceModel("commerce_store_variants.correspondancy", variantsStoreCache);
    }

    /**
     * Also removes every per-URL id list, since those files live in variantsCache.
     */
    public void clearCache()
    {
        variantsCache.emptyCache();
        commerceCache.emptyCache();
        variantsStoreCache.resetData();
    }

    /**
     * Removes only the country JSON and named JSON files; the bag, settings and variants stay.
     */
    public void clearCommerceCache()
    {
        commerceCache.emptyCache();
    }

    /**
     * Returns null when no bag was saved or the file cannot be parsed.
     */
    public GBBag getCommerceBag()
    {
        return (GBBag)variantsCache.getCommerceModel("commerce_bag", GBBag.class);
    }

    public GBCommerceBaseInfos getCommerceBaseInfos()
    {
        return (GBCommerceBaseInfos)variantsCache.getCommerceModel("commerce_infos", GBCommerceBaseInfos.class);
    }

    /**
     * When the memory cache reports that it needs an update, it is cleared and the value of that
     * clear call is returned instead of the saved countries.
     */
    public List getGeoCountriesFromMemory() {
        CommerceMemoryCache commerceMemoryCache = CommerceMemoryCache.INSTANCE;
        if (commerceMemoryCache.shouldUpdateCountriesList()) {
            GBLog.i(TAG, "Geo countries of memory cache need an update");
            return commerceMemoryCache.clearCountriesCache();
        }
        GBLog.i(TAG, "Geo countries retrieved from memory cache");
        return commerceMemoryCache.getSavedCountries();
    }

    public JSONObject getGeoCountriesJsonIfValid() {
        try {
            // A missing file or bad JSON throws inside the try, so the catch turns it into null. A
            // parsed but expired document also yields null.
            JSONObject jsonObject = new JSONObject(commerceCache.getText("commerce_countries"));
            if (isGeoDataValid(jsonObject)) {
                return jsonObject;
            }

        } catch (Exception e) {
            GBLog.e("COMMERCE CACHE", "impossible to retrieve countries from cache");
            return null;
        }

        return null;
    }

    /**
     * Never returns null. A missing, empty or malformed file gives an empty JSONObject.
     */
    public JSONObject getJsonWithFilename(String filename)
    {
        String content = commerceCache.getText(filename);
        if (Utils.isStringValid(content))
        {
            try {
                return new JSONObject(content);

            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        return new JSONObject();
    }

    /**
     * Returns null when the id is not in the store.
     */
    public GBVariant getVariantById(String varId)
    {
        return variantsStoreCache.getVariant(varId);
    }

    public CommerceCatalogCacheResponse getVariantsByUrl(String url)
    {
        CommerceCatalogCacheCorrespondency correspondency = getCorrespondancyList(url);

        // Ids whose variant is missing from the store produce nulls, which are removed next. The
        // remaining variants keep the order of the saved ids.
        List<GBVariant> variants = new ArrayList();
        for(String varId : correspondency.getListVariantIds())
            variants.add(getVariantById(varId));
        variants.removeAll(Collections.singleton(null));

        CommerceCatalogCacheResponse response = new CommerceCatalogCacheResponse(correspondency.shouldRenewCache(0),
                                                                                 variants,
                                                                                 url);
        return response;
    }

    public int getVariantsCount(String url)
    {
        CommerceCatalogCacheCorrespondency correspondency = getCorrespondancyList(url);
        // For the cache case, the total count is saved and only return this value without being calculated

        return correspondency != null ? correspondency.getTotalCount() : 0;
    }

    public void initPreloadSections()
    {
        loadVariantsStoreCache();

        // Preloading runs only when the store timestamp is missing, older than an hour, or in the
        // future. The reset below is in memory only until a later saveVariantByUrl persists the
        // store.
        if(!isCacheValid()) {

            final List<String> motherSections = Settings.getCommerceCatalogSectionIds();

            variantsStoreCache.resetData();

            // At most the first 20 sections are requested, each for page 1 with 10 items. With 35
            // section ids, only indices 0 to 19 are requested.
            for (int i = 0; i < motherSections.size() && i < 20; i++) {
                final String sectionId = motherSections.get(i);
                CatalogAPIManager.getProducts(CatalogAPIManager.getProductsItemsURL(sectionId,
                                                                                    10,
                                                                                    1),
                                              new CommerceAPIManagerListener() {

                                                  @Override
                                                  public void onRequestResponse(CommerceAPIResponse apiResponse) {
                                                      // The listener only logs the response; this method
                                                      // does not write the variants itself.
                                                      if (null != apiResponse && null != apiResponse.getJsonResponse())
                                                          GBLog.d(TAG, "Preloaded Commerce Products: " + apiResponse.getJsonResponse().toString());
                                                  }
                                              }, sectionId, false, true, false, true);
            }
        }
    }

    /**
     * Requires 0 ≤ age < 1 hour. A stamp 30 minutes old is valid, and a stamp ahead of the device
     * clock is not.
     */
    public boolean isCacheValid()
    {
        return variantsStoreCache != null &&
                variantsStoreCache.getTimestampDifferenceBetweenNow() < VARIANTS_EXPIRACY_TIME &&
                variantsStoreCache.getTimestampDifferenceBetweenNow() >= 0;
    }

    /**
     * Replaces the in-memory store with the disk copy, or with an empty store when the file is
     * absent or unreadable.
     */
    public void loadVariantsStoreCache() {
        variantsStoreCache = (CommerceVariantsStoreCache)variantsCache.getCommerceModel("commerce_store_variants.correspondancy", CommerceVariantsStoreCache.class);
        if (variantsStoreCache == null)
           variantsStoreCache = new CommerceVariantsStoreCache();
    }

    public void saveCommerceBag(GBBag bag)
    {
        variantsCache.saveCommerceModel("commerce_bag", bag);
    }

    public void saveCommerceBaseInfos(GBCommerceBaseInfos baseInfos)
    {
        variantsCache.saveCommerceModel("commerce_infos", baseInfos);
    }


    /**
     * Null or empty lists are ignored. A list is stored only when the memory cache reports that it
     * needs an update; otherwise the current list stays.
     */
    public void saveGeoCountriesInMemory(List countries) {
        if (countries != null && !countries.isEmpty()) {
            CommerceMemoryCache commerceMemoryCache = CommerceMemoryCache.INSTANCE;
            if (commerceMemoryCache.shouldUpdateCountriesList()) {
                commerceMemoryCache.saveCountries(countries);
                GBLog.i(TAG, "Geo countries saved in memory cache");
            }
        }
    }

    public void saveGeoCountriesJson(JSONObject jsonObject) {
        try {
            // The caller's object is changed in place, gaining a saved_on time in ms that
            // isGeoDataValid later ages.
            jsonObject.put("saved_on", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        commerceCache.saveText(jsonObject.toString(), "commerce_countries");
    }

    public void saveJsonWithFilename(String filename, JSONObject jsonObject)
    {
        commerceCache.saveText(jsonObject.toString(), filename);
    }

    /**
     * Requires non-null variants. With clearPrevious false, ids are appended to the existing list,
     * so page 2 extends page 1. The total count is stored as given and does not depend on the list
     * size.
     */
    public void saveVariantByUrl(String url, List<GBVariant> variants, boolean clearPrevious, int totalCount)
    {
        CommerceCatalogCacheCorrespondency correspondency = getCorrespondancyList(url);

        if(clearPrevious)
            correspondency.clear();

        for(GBVariant variant : variants)
        {
            correspondency.addVariantId(variant.getId());
            saveGBVariant(variant);
        }

        correspondency.refreshTimestamp();
        // Refreshing the store stamp makes isCacheValid true for the next hour, so
        // initPreloadSections skips preloading during that time.
        variantsStoreCache.updateTimeStamp();

        correspondency.setTotalCount(totalCount);

        // The store is written before the id list, so the ids it lists already have their variants
        // on disk.
        saveVariantsStoreCache();

        saveCorrespondancyList(url, correspondency);
    }

    public void saveVariantsBySectionId(String sectionId, List<GBVariant> variants, boolean clearPrevious, int totalCount)
    {
        // The section id is used as the URL key, so a section and a URL with the same string share
        // one id list.
        saveVariantByUrl(sectionId, variants, clearPrevious, totalCount);
    }

}
