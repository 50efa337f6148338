/*
 * Records which variant IDs belong to a catalog section, with the section's total count and the
 * time the list was stored, so a cached page of IDs can be served and aged out. getItemJsonString
 * writes sectionId, timestamp, totalCount and variantIds, and the JSONObject constructor reads the
 * same keys back. setListVariantIds and refreshTimestamp stamp the current time, and clear() marks
 * the entry invalid.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommerceCatalogCacheCorrespondency extends AbsCommerceBaseModel
{
  private static final String TAG = CommerceCatalogCacheCorrespondency.class.getSimpleName();

  private String sectionId;
  private long timestamp;
  private List<String> listVariantIds;
  private int totalCount;

  /**
   * timestamp starts at 0 here, so shouldRenewCache sees an age equal to the current epoch
   * milliseconds and reports stale for any smaller validity.
   */
  public CommerceCatalogCacheCorrespondency(String sectionId, List<String> listVariantIds)
  {
    super();
    this.sectionId = sectionId;
    this.listVariantIds = listVariantIds;
    this.totalCount = 0;
  }

  public CommerceCatalogCacheCorrespondency(JSONObject jsonObject)
  {
		super();
		// With a null JSON object every field keeps its default, and the ID list is created later
		// by getListVariantIds.
		if (jsonObject != null)
		{
      sectionId = jsonObject.optString("sectionId");
      timestamp = jsonObject.optLong("timestamp");
      totalCount = jsonObject.optInt("totalCount");

      listVariantIds = new ArrayList<String>();
      JSONArray arrayBundles = jsonObject.optJSONArray("variantIds");

      if (arrayBundles != null)
      {
        for (int i = 0; i < arrayBundles.length(); i++)
        {
          listVariantIds.add(arrayBundles.optString(i));
        }
      }
		}
	}

	public void addVariantId(String id)
  {
    getListVariantIds().add(id);
  }

  public void clear()
  {
    timestamp = -1;
    getListVariantIds().clear();
    totalCount = 0;
  }

  @Override
  public String getItemJsonString() {
    String jsonText = "";
    try {
      // Create
      JSONObject jsonObject = new JSONObject();

      // Fill
      jsonObject.put("sectionId", sectionId);
      jsonObject.put("timestamp", timestamp);
      jsonObject.put("totalCount", totalCount);

      JSONArray arrayBundles = new JSONArray();

      if (listVariantIds != null && !listVariantIds.isEmpty())
      {
        for (String id : listVariantIds)
        {
          arrayBundles.put(id);
        }
      }
      jsonObject.put("variantIds", arrayBundles);

      // Build string
      jsonText = jsonObject.toString();
    } catch (JSONException e) {
      GBLog.e(TAG, e.getMessage(), e);
    }
    // Empty string if building the JSON failed.
    return jsonText;
  }

  public List<String> getListVariantIds()
  {
    if (listVariantIds == null)
      listVariantIds = new ArrayList<String>();
    return listVariantIds;
  }

  public List<String> getListVariantIds(int pageIndex, int pageSize)
  {
    List<String> results;
    List<String> listAllVariantIds = getListVariantIds();

    // Example: with 25 IDs and pageSize 10 there are 3 pages, so pageIndex 5 is clamped to 2 and
    // IDs 20 to 24 are returned. An empty list gives pageSize 0, a page count of 0 from the NaN
    // ceiling, and an empty sublist. A negative pageIndex is not clamped and makes subList throw.
    if (pageSize <= 0 || pageSize > listAllVariantIds.size()) // Get all
      pageSize = listAllVariantIds.size();
    int pageCount = (int) Math.ceil((double) getListVariantIds().size() / pageSize); // Last page

    if (pageIndex >= pageCount)
      pageIndex = Math.max(pageCount - 1, 0);

    // Get sublist by index
    results = listAllVariantIds.subList(pageIndex * pageSize , Math.min((pageIndex + 1) * pageSize, listAllVariantIds.size()));
    // The result is a subList view backed by the stored list, not a copy.
    return results;
  }

  public int getTotalCount()
  {
    return totalCount;
  }

  public void refreshTimestamp()
  {
    timestamp = Calendar.getInstance().getTimeInMillis();
  }

  public void setListVariantIds(List<String> listVariantIds)
  {
    this.listVariantIds = listVariantIds;
    refreshTimestamp();
  }

  public void setTotalCount(int totalCount)
  {
    this.totalCount = totalCount;
  }

  /**
   * The -1 set by clear() forces renewal; otherwise the entry is stale once its age in
   * milliseconds exceeds validityMs, and an age exactly equal still counts as valid.
   */
  public boolean shouldRenewCache(long validityMs)
  {
    // Timestamp already set?
    if (timestamp <= -1)
      return true;
    else
    {
      // Check validity
      long currentMs = Calendar.getInstance().getTimeInMillis();
      return currentMs - timestamp > validityMs;
    }
  }
}
