/*
 * Result of a catalog cache lookup: the cached variants, whether the caller should refresh them,
 * and a URL, all set once in the constructor with no setters.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import java.util.List;

public class CommerceCatalogCacheResponse
{
  private boolean shouldRenewCache;
  private List listVariants;
  private String url;

  public CommerceCatalogCacheResponse(boolean shouldRenewCache, List listVariants, String url)
  {
    this.shouldRenewCache = shouldRenewCache;
    this.listVariants = listVariants;
    this.url = url;
  }

  public List getListVariants()
  {
    return listVariants;
  }

  public String getUrl()
  {
    return url;
  }

  public boolean isShouldRenewCache()
  {
    return shouldRenewCache;
  }
}
