/*
 * Runs commerce product searches and "load more" page fetches on AsyncTasks and hands each result
 * to a listener held through a weak reference. One shared instance tracks the URL of the HTTP call
 * in flight and the single pending task. Starting a new request cancels the pending task, and the
 * new task's background work disconnects the previous URL before fetching. When a first response
 * carries a no-cache URL, it is published as progress and then fetched again, so the listener may
 * be called twice.
 */
package com.obvizo.v2.commerce.core.search;

import android.os.AsyncTask;

import com.obvizo.v2.core.common.utils.ParamsUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.models.settings.GBCommerceSearchResponseData;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CommerceSearchManagerAPI {

	public interface OnSearchAPIResponse {
		/**
		 * isLoadMore is false for a fresh search and true for a next-page fetch.
		 */
		abstract void onAPIResponse(GBCommerceSearchResponseData searchResults, boolean isLoadMore);
	}
	
	/**************************************************
	 * 
	 * PRIVATE ATTRIBUTES
	 * 
	 **************************************************/
	
	private static CommerceSearchManagerAPI instance = null;
		
	/**
	 * This is written on background threads in doGetSearchResults and cleared on the main thread
	 * in onPostExecute, hence volatile.
	 */
	private volatile String lastUrlRequest;
	
	/**
	 * Holds at most one task; every new request replaces it after stopping the old one.
	 */
	private AsyncTask mPendingAsyncTask;

	
	/**************************************************
	 * 
	 * CONSTRUCTORS
	 * 
	 **************************************************/
	private CommerceSearchManagerAPI() {};
	
	
	/**************************************************
	 * 
	 * PRIVATE METHODS
	 * 
	 **************************************************/
	private void cleanRequest(){
		lastUrlRequest = null;
	}
	
	/**
	 * The previous HTTP connection is looked up by URL, so the URL must still be recorded when
	 * this runs; it is then cleared.
	 */
	private void disconnectLastRequest() {
        if (Utils.isStringNonNull(lastUrlRequest)){
            GBNetworkManager.instance().disconnectHTTPConnection(lastUrlRequest);
            cleanRequest();
        }
    }

	/**
	 * A running task is cancelled with interruption; finished or already cancelled tasks are left
	 * as they are, and the reference is dropped in every case.
	 */
	private void forceStopLastRequest() {
		if(mPendingAsyncTask != null && mPendingAsyncTask.getStatus() != AsyncTask.Status.FINISHED && !mPendingAsyncTask.isCancelled()){
			mPendingAsyncTask.cancel(true);
		}
		mPendingAsyncTask = null;
	}
	
	
	/**
	 * The URL is built as base + "/commerceapi/" + version + "/front/" + webzine id + "/items/".
	 */
	private String getAPISearchURL(String sectionID){
		final String COMMERCE_URL = "https://commerce.backend.example";
		final String COMMERCE_API_VERSION = "v1.4";
		final String COMMERCE_SUB_URL = "/items/";

		return COMMERCE_URL + "/commerceapi/" + COMMERCE_API_VERSION + "/front/" + Settings.getWebzineid() + COMMERCE_SUB_URL;		
    }
	
	/**
	 * Runs of whitespace become single commas, so "red  shoes" is sent as "red,shoes"; an invalid
	 * keyword string is put unchanged. The collection filter is added only when the section has a
	 * non-empty set of collection ids.
	 */
	private Map<String, Object> getAPISearchParams(String sectionID, String keywords, String searchType){
		Map<String, Object> params = new HashMap<String, Object>();
		String keywordsParams = keywords;
		if(Utils.isStringValid(keywordsParams)){
			keywordsParams = keywordsParams.replaceAll("\\s+", ",");
		}
		params.put("keyword", keywordsParams);

		Set<String> collectionsIds = Settings.getGbsettingsSectionsSearchablecollectionsids(sectionID);
		if(collectionsIds != null && !collectionsIds.isEmpty()){
			params.put("collection", ParamsUtils.getArrayParamsAsMultipleValues(collectionsIds));
		}
		
		return params;
	}
	
	/**************************************************
	 * 
	 * PUBLIC METHODS
	 * 
	 **************************************************/
	public static CommerceSearchManagerAPI getInstance() {
		// The instance is created on the first call and reused after that.
		if (instance == null) {
			instance = new CommerceSearchManagerAPI();			
		}
		return instance;
	}
		
	/**
     * Search items api caller
     */
	public GBCommerceSearchResponseData doGetSearchResults(String sectionID, String url, String searchType, String keywords, boolean setup){
		lastUrlRequest = url;
		Map<String, Object> params = null;
		if(setup){
			params = getAPISearchParams(sectionID, keywords, searchType);
		}
		HttpResult result = GBNetworkManager.instance().get(url, params, null, -1);
		GBCommerceSearchResponseData searchResultData = new GBCommerceSearchResponseData(result);
		searchResultData.setSearchKeywords(keywords);
		searchResultData.setSearchType("PRODUCT");
		return searchResultData;
	}
	
	/**
	 * This is used for follow-up URLs (next page, no-cache), which carry their own query, so no
	 * params are sent and 60000 is passed as the last argument.
	 */
	public GBCommerceSearchResponseData doGetSearchResults(String url, String keywords){
		lastUrlRequest = url;
		HttpResult result = GBNetworkManager.instance().get(url, null, null, 60000);
		GBCommerceSearchResponseData searchResultData = new GBCommerceSearchResponseData(result);
		searchResultData.setSearchKeywords(keywords);
		return searchResultData;
	}
	

	public void executeLoadMoreRequest(final GBCommerceSearchResponseData lastSearchResponse, OnSearchAPIResponse SearchAPIResponse) {
		final WeakReference<OnSearchAPIResponse> wrListener = new WeakReference<OnSearchAPIResponse>(SearchAPIResponse);
		// When there is no previous response or it has no next page, no task starts and the
		// listener is never called.
		if(lastSearchResponse != null && Utils.isStringNonNull(lastSearchResponse.getNextPage())) {
			forceStopLastRequest();
			mPendingAsyncTask = new AsyncTask<Void, GBCommerceSearchResponseData, GBCommerceSearchResponseData>() {			
				
				@Override
				protected GBCommerceSearchResponseData doInBackground(Void... params) {
					disconnectLastRequest();
					GBCommerceSearchResponseData searchResultData = doGetSearchResults(lastSearchResponse.getNextPage(), lastSearchResponse.getSearchKeywords());
					// The first page is delivered early through progress, and then the no-cache
					// URL is fetched and its result becomes the final one.
					if (!isCancelled() && Utils.isStringNonNull(searchResultData.getNoCacheUrl())) {
						publishProgress(searchResultData);
						searchResultData = doGetSearchResults(searchResultData.getNoCacheUrl(), searchResultData.getSearchKeywords());
					}
					return searchResultData;
				}

				@Override
				protected void onPostExecute(GBCommerceSearchResponseData result) {
					// The weak reference itself is never null, but its listener may have been
					// collected; in that case the result is dropped.
					if (wrListener != null && wrListener.get() != null) {	
						wrListener.get().onAPIResponse(result, true);
					}
					cleanRequest();
					super.onPostExecute(result);
				}

				@Override
				protected void onProgressUpdate(GBCommerceSearchResponseData... values) {
					super.onProgressUpdate(values);
					// Load-more progress is delivered without checking isOk, whereas the search
					// task below shows cached data only when it is OK.
					if (wrListener != null && wrListener.get() != null && values != null && values.length > 0) {
						wrListener.get().onAPIResponse(values[0], true);
					}
				}
			}.execute();
		}
	}

	public void executeSearchRequest(final String sectionID, final String searchType, final String keywords, OnSearchAPIResponse SearchAPIResponse,final boolean ttlCache) {
        final WeakReference<OnSearchAPIResponse> wrListener = new WeakReference<OnSearchAPIResponse>(SearchAPIResponse);

		// The task runs on THREAD_POOL_EXECUTOR, while load-more uses execute(), which runs on
		// AsyncTask's default serial executor.
		forceStopLastRequest();
		mPendingAsyncTask = new AsyncTask<Object, GBCommerceSearchResponseData, GBCommerceSearchResponseData>() {			
			@Override
			protected GBCommerceSearchResponseData doInBackground(Object... params) {
				disconnectLastRequest();
				// The full search URL is built for this section, and the keyword and collection
				// params are attached.
				GBCommerceSearchResponseData searchResultData = doGetSearchResults(sectionID, getAPISearchURL(sectionID), searchType, keywords, true);
				if (!isCancelled() && Utils.isStringNonNull(searchResultData.getNoCacheUrl())) {
					publishProgress(searchResultData);
					searchResultData = doGetSearchResults(searchResultData.getNoCacheUrl(), keywords);
				}
				return searchResultData;
			}

			@Override
			protected void onPostExecute(GBCommerceSearchResponseData result) {
				if (wrListener != null && wrListener.get() != null) {
					wrListener.get().onAPIResponse(result ,false);
				}
				// The URL is cleared only after delivery, so a request started meanwhile can still
				// disconnect this one.
				cleanRequest();
				super.onPostExecute(result);
			}

			//update the UI with what is in the cache, if any
			@Override
			protected void onProgressUpdate(GBCommerceSearchResponseData... values) {
				super.onProgressUpdate(values);
				if (wrListener != null && wrListener.get() != null && values != null && values.length > 0) {
					GBCommerceSearchResponseData datas = values[0];
					if (datas.isOk()) {
						wrListener.get().onAPIResponse(datas,false);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
	
	}
}
