/*
 * A CommerceAPIResponse filled from stored JSON instead of an HTTP reply: it is flagged as cached,
 * initDataWithJson runs the same readJSONData path, and count holds only what setCount stores.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import org.json.JSONObject;

public class CacheCommerceAPIResponse extends CommerceAPIResponse
{
  private int count;
  public  CacheCommerceAPIResponse()
  {
    super();
    isCache = true;
  }

  public int getCount() {
    return count;
  }

  public void initDataWithJson(JSONObject json, boolean isList, Class classType)
  {
    setJsonResponse(json);
    readJSONData(json, isList, classType);
  }

  public void setCount(int count)
  {
    this.count = count;
  }
}
