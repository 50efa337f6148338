/*
 * Builds a page of search results from an HTTP result. It reads the body as text, parses the
 * "results" array into GBVariant items, and keeps the next-page value and the total count. isOk,
 * isEmptyResult and isRequestFinished derive status from the response code, the list and the cache
 * fields. Parse failures are logged rather than thrown, so the affected fields are left unset.
 */
package com.obvizo.v2.core.data.models.settings;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.data.commerce.models.GBVariant;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBCommerceSearchResponseData {
	
	private static final String TAG = GBCommerceSearchResponseData.class.getSimpleName();

	private List    listItems;
	private String    nextPage;
	private boolean    fromCache;
	private String     noCacheUrl;
	private String    searchKeywords;
	private String    searchType;
	private int        responseCode;
	private String     body;
	private int 	   count;

	public GBCommerceSearchResponseData(HttpResult httpResult) {
		// Keywords and type are not read from the JSON; callers set them afterwards through the
		// setters.
		this.searchKeywords = "";
		this.searchType = "";
		this.responseCode = httpResult.getHTTPCode();
		if (httpResult.getDownloadStream() != null) {
			// Without a download stream the body stays null, and the JSONObject parse below then
			// fails into the outer catch.
			this.body = Utils.getTextFromStream(httpResult.getDownloadStream());
		}

		try {
			JSONObject jsonobj = new JSONObject(this.body);
			JSONArray resultsArray = jsonobj.getJSONArray("results");
			// The list is created before the loop, and an item that fails to parse is logged
			// and skipped. A missing "results" array leaves it null.
			this.listItems = new LinkedList();
			for (int i = 0; i < resultsArray.length(); i++) {
				try {
					GBVariant item = new GBVariant(resultsArray.getJSONObject(i));
					this.listItems.add(item);
				} catch (Exception e) {
					GBLog.e(TAG, e.getMessage(), e);
				}
			}

			// A missing or null "next" gives "" (optString alone turns JSON null into "null"), and
			// count defaults to 0.
			this.nextPage = jsonobj.isNull("next") ? "" : jsonobj.optString("next");
			this.count = jsonobj.optInt("count");
		} catch (Exception e) {
			GBLog.e(TAG, e.getMessage(), e);
		}
	}

	public List getListItems() {
		return this.listItems;
	}

	public String getNextPage() {
		return this.nextPage;
	}

	public String getNoCacheUrl() {
		return this.noCacheUrl;
	}

	public String getSearchKeywords() {
		return this.searchKeywords;
	}

	public String getSearchType() {
		return this.searchType;
	}

	public boolean isEmptyResult() {
		// True both when parsing failed before the list was created and when the results array was
		// empty.
		return (getListItems() == null) || (getListItems().isEmpty());
	}

	public boolean isFromCache() {
		return this.fromCache;
	}

	public boolean isOk() {
		// Accepts 2xx and 3xx codes: 200 and 399 count as OK, while 400 does not.
		return (this.responseCode >= 200) && (this.responseCode < 400);
	}

	public boolean isRequestFinished() {
		return (!isFromCache()) && (!Utils.isStringNonNull(getNoCacheUrl()));
	}

	public void setSearchKeywords(String searchKeywords) {
		this.searchKeywords = searchKeywords;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}
}
