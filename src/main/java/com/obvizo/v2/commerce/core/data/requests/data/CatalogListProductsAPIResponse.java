/*
 * A list response that also records the catalog's total item count.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import org.json.JSONObject;

public class CatalogListProductsAPIResponse extends CommerceAPIResponse
{
  private int count;

  public int getCount()
  {
    return count;
  }

  @Override
  protected void readJSONData(JSONObject json, boolean isList, Class classType)
  {
    super.readJSONData(json, isList, classType);

    // Runs after super so the list is already filled; with no numeric "count" field and 12
    // results, count becomes 12.
    count = json.optInt("count", getListDataResponse().size());
  }
}
