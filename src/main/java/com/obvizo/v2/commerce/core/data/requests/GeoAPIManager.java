/*
 * Fetches geographic region lists, either the shipping countries or the states of one country,
 * from the commerce API on the shared thread pool and hands the parsed GBGeoRegion list to a
 * listener. Each request is a GeoRunnable. For country requests with caching enabled, run() tries
 * the caches first. Otherwise doNetworkRequest performs a GET, parses the "results" array and may
 * store the list in the in-memory cache before notifying. The listener is held weakly, so a
 * collected listener gets no callback, and the callback runs on the thread executing the runnable.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBGeoRegion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoAPIManager
{
  private static final String TAG = GeoAPIManager.class.getSimpleName();

  private static GeoAPIManager mInstance = null;

  public static interface GeoAPIManagerListener {
    void onRequestResponse(List<GBGeoRegion> listRegions, boolean isCountry);
  }

  private GeoAPIManager()
  {

  }

  /**
   * Lazily creates the single shared instance; synchronized so concurrent first calls cannot build
   * two.
   */
  public synchronized static GeoAPIManager instance()
  {
    if (mInstance == null)
    {
      mInstance = new GeoAPIManager();
    }

    return mInstance;
  }

  public void getShippingCountries(GeoAPIManagerListener listener)
  {
    // Country lists are read from and saved to the in-memory cache, and a non-2XX reply is retried
    // up to twice, so at most three requests are made.
    GeoRunnable runnable = new GeoRunnable(GeoAPIUtils.getShippingCountriesUrl(), listener, true);
    runnable.saveInMemoryCache();
    runnable.setMaxRetries(2);
    GBThreadPoolExecutor.instance().execute(runnable);
  }

  public void getStates(GeoAPIManagerListener listener, String countryCode)
  {
    // State lookups have no caching and no retries: a single non-2XX response ends the request
    // without a callback.
    GBThreadPoolExecutor.instance().execute(new GeoRunnable(GeoAPIUtils.getRegionsUrl(countryCode), listener, false));
  }

  private class GeoRunnable extends DownloadRunnable
  {
    private WeakReference mListenerRef;
    private boolean mSaveInCache;
    private boolean mSaveInMemoryCache;
    private boolean mIsCountries;
    private int mMaxRetries = 0;

    GeoRunnable(String url, GeoAPIManagerListener listener, boolean isCountries)
    {
      super(0, url);

      mListenerRef = new WeakReference(listener);
      mIsCountries = isCountries;
    }

    private void doNetworkRequest(int retry)
    {
      HttpResult response = GBNetworkManager.instance().get(mUrl, null);

      try
      {
        if (!response.is2XX())
        {
          GBLog.e(TAG, "Error in geo request." );
          // Retry if needed.
          if (mMaxRetries > 0 && retry < mMaxRetries)
          {
            // Retries recursively: with mMaxRetries 2, attempts 0, 1 and 2 run, and after the
            // third failure the method returns without notifying the listener.
            doNetworkRequest(retry + 1);
          }
          return;
        }

        try {
          JSONObject bodyJsonObject = null;
          try {
            bodyJsonObject = new JSONObject(Utils.getTextFromStream(response.getDownloadStream()));
          } catch (Exception e) {
            // An unreadable body is replaced by an object without "results", so parseJson yields
            // an empty list and the listener is still called with it.
            bodyJsonObject = new JSONObject("{\"stat\" : \"ko\"}");
          }

          GBLog.d(TAG, bodyJsonObject.toString());
          List listRegions = parseJson(bodyJsonObject);

          if (mSaveInCache)
            CommerceCacheManager.getInstance().saveGeoCountriesJson(bodyJsonObject);
          // The list is stored even when empty, and run() treats an empty in-memory list as a
          // miss.
          if (mSaveInMemoryCache)
            CommerceCacheManager.getInstance().saveGeoCountriesInMemory(listRegions);

          notifyRequestFinished(listRegions, mIsCountries);
        } catch (Exception e) {
          // Parsing or cache failures are only logged; the listener is not called.
          GBLog.e(TAG, "error while parsing json while geo", e);
        }
      }
      catch (Exception e)
      {
        GBLog.e(TAG, "Error on geo request", e );
      }
    }

    private void notifyRequestFinished(List listRegions, boolean isCountry)
    {
      if (mListenerRef.get() != null)
        ((GeoAPIManagerListener) mListenerRef.get()).onRequestResponse(listRegions, isCountry);
    }

    private List parseJson(JSONObject bodyJsonObject)
    {
      List listRegions = new ArrayList<GBGeoRegion>();

      if (bodyJsonObject.has("results"))
      {
        JSONArray arrayRegions = bodyJsonObject.optJSONArray("results");
        for (int i = 0; i < arrayRegions.length(); ++i)
        {
          GBGeoRegion region = new GBGeoRegion(arrayRegions.optJSONObject(i));
          listRegions.add(region);
        }
      }

      return listRegions;
    }

    @Override
    public void run()
    {
      // Cached JSON is consulted only when both the disk-cache flag and the country flag are set;
      // a valid entry is parsed and delivered with no network call.
      if (mSaveInCache && mIsCountries)
      {
        JSONObject geoCountriesJson = CommerceCacheManager.getInstance().getGeoCountriesJsonIfValid();
        if (geoCountriesJson != null)
        {
          // Use json cache.
          List listCountries = parseJson(geoCountriesJson);
          notifyRequestFinished(listCountries, mIsCountries);
          return;
        }
      }
      if (mSaveInMemoryCache && mIsCountries)
      {
        List listCountries = CommerceCacheManager.getInstance().getGeoCountriesFromMemory();
        if (!listCountries.isEmpty())
        {
          notifyRequestFinished(listCountries, mIsCountries);
          return;
        }
      }

      doNetworkRequest(0);
    }

    public GeoRunnable saveInMemoryCache()
    {
      mSaveInMemoryCache = true;
      return this;
    }

    public GeoRunnable setMaxRetries(int maxRetries)
    {
      mMaxRetries = maxRetries;
      return this;
    }
  }
}
