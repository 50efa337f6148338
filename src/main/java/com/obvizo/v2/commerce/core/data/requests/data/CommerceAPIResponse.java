/*
 * Holds the outcome of a commerce API call: a success flag, the JSON body, an ErrorAPIResponse
 * derived from it, and either one model or a list of models with a next-page link.
 * handleAPIResponse fills it from an HttpResult body stream or an HttpResultAuth JSON body. 2XX
 * bodies go through readJSONData, which subclasses extend, while other bodies are kept only as
 * JSON. Both variants catch every exception, mark the response unsuccessful and return this, so
 * callers always get the object back.
 */
package com.obvizo.v2.commerce.core.data.requests.data;

import com.obvizo.v2.commerce.core.data.CommerceModelsFactory;
import com.obvizo.v2.core.common.banner_message.ErrorAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommerceAPIResponse
{
  private static final String TAG = CommerceAPIResponse.class.getSimpleName();
  /**
   * Public, and also exposed through isCache() and setCache(); subclasses set it for cached
   * responses.
   */
  public  boolean isCache = false;

  private String nextPage;
  private boolean isSuccess = false;
  private JSONObject jsonResponse;
  private ErrorAPIResponse errorResponse;
  private List listDataResponse;
  private AbsCommerceBaseModel dataResponse = null;


  public CommerceAPIResponse()
  {

  }

  /**
   * Static helpers that call the instance parser on newResponse, letting callers pick the subclass
   * to fill and get it back.
   */
  public static CommerceAPIResponse handleAPIResponse(HttpResult response, Class classType, boolean isList, CommerceAPIResponse newResponse)
  {
     return newResponse.handleAPIResponse(response, classType, isList);
  }

  public static CommerceAPIResponse handleAPIResponse(HttpResultAuth response, Class classType, boolean isList, CommerceAPIResponse newResponse)
  {
    return newResponse.handleAPIResponse(response, classType, isList);
  }

  public AbsCommerceBaseModel getDataResponse()
  {
    return dataResponse;
  }

  public ErrorAPIResponse getErrorResponse()
  {
    return errorResponse;
  }

  public JSONObject getJsonResponse()
  {
    return jsonResponse;
  }

  /**
   * Created lazily, so this never returns null, even before parsing or after
   * setListDataResponse(null).
   */
  public List getListDataResponse()
  {

    if (listDataResponse == null)
    {
      listDataResponse = new ArrayList();
    }

    return listDataResponse;
  }

  public String getNextPage()
  {
    return nextPage;
  }

  public CommerceAPIResponse handleAPIResponse(HttpResult response, Class classType, boolean isList)
  {

    try
    {
      // Reads the whole body stream as text before checking the status so both branches can parse
      // it; a read failure falls to the outer catch.
      String responseBody = Utils.getTextFromStream(response.getDownloadStream());

      if (response.is2XX())
      {
        try
        {
          JSONObject bodyJsonObject;
          try
          {
            bodyJsonObject = new JSONObject(responseBody);
          }
          catch (Exception e)
          {
            // A body that is not JSON is wrapped as a string under "body" with "stat" set to ko;
            // on 2XX it still goes through readJSONData and is marked successful.
            bodyJsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + JSONObject.quote(responseBody) + "}");
          }
          GBLog.d(TAG, bodyJsonObject.toString());
          readJSONData(bodyJsonObject, isList, classType);
          setSuccess(true);
        }
        catch (Exception e)
        {
          GBLog.e(TAG, "error while parsing json while doInternCreate", e);
          setSuccess(false);
        }
      }
      else
      {
        try
        {
          JSONObject bodyJsonObject;
          try
          {
            bodyJsonObject = new JSONObject(responseBody);
          }
          catch (Exception e)
          {
            bodyJsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + JSONObject.quote(responseBody) + "}");
            // setJsonResponse below rebuilds the error object from the wrapped JSON, replacing
            // this default.
            setDefaultErrorResponse();
          }
          GBLog.d(TAG, bodyJsonObject.toString());
          // Error bodies are kept as JSON only, so no models are read and the error object comes
          // from setJsonResponse.
          setSuccess(false);
          setJsonResponse(bodyJsonObject);
        }
        catch (Exception e)
        {
          GBLog.e(TAG, "error while parsing json while doInternCreate", e);
          setDefaultErrorResponse();
          setSuccess(false);
        }
      }
    }
    catch (Exception e)
    {
      GBLog.e(TAG, "Error while doInternCreate ", e);
      setSuccess(false);
    }
    return this;
  }

  public CommerceAPIResponse handleAPIResponse(HttpResultAuth response, Class classType, boolean isList)
  {
    try
    {
      // The authenticated result already exposes a JSONObject; it is turned back into text so the
      // same parse-and-fallback steps apply.
      String responseBody = response.getJsonBody().toString();

      if (response.is2XX())
      {
        try
        {
          JSONObject bodyJsonObject;
          try
          {
            bodyJsonObject = new JSONObject(responseBody);
          }
          catch (Exception e)
          {
            bodyJsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + JSONObject.quote(responseBody) + "}");
          }
          GBLog.d(TAG, bodyJsonObject.toString());
          readJSONData(bodyJsonObject, isList, classType);
          setSuccess(true);
        }
        catch (Exception e)
        {
          GBLog.e(TAG, "error while parsing json while doInternCreate", e);
          setSuccess(false);
        }
      }
      else
      {
        try
        {
          JSONObject bodyJsonObject;
          try
          {
            bodyJsonObject = new JSONObject(responseBody);
          }
          catch (Exception e)
          {
            bodyJsonObject = new JSONObject("{\"stat\" : \"ko\", \"body\" : " + JSONObject.quote(responseBody) + "}");
          }
          GBLog.d(TAG, bodyJsonObject.toString());
          setSuccess(false);
          setJsonResponse(bodyJsonObject);
        }
        catch (Exception e)
        {
          GBLog.e(TAG, "error while parsing json while doInternCreate", e);
          setSuccess(false);
        }
      }
    }
    catch (Exception e)
    {
      GBLog.e(TAG, "Error while doInternCreate ", e);
      setSuccess(false);
    }
    return this;
  }

  public boolean hasErrorData()
  {
    // Every setJsonResponse builds an ErrorAPIResponse, so its presence alone proves nothing; only
    // an errorCode above zero counts as error data.
    return errorResponse != null && errorResponse.errorCode > 0;
  }

  public boolean isCache()
  {
    return isCache;
  }

  public boolean isSuccess()
  {
    return isSuccess;
  }

  protected void readJSONData(JSONObject json, boolean isList, Class classType)
  {
    setJsonResponse(json);
    if (isList)
    {
      // List mode maps the "results" array to models of classType; a missing or JSON-null "next"
      // gives a null next page, otherwise its string value.
      setListDataResponse(CommerceModelsFactory.jsonToListObject(json.optJSONArray("results"), classType));
      setNextPage(json.isNull("next") ? null : json.optString("next", null));
    }
    else
    {
      // Single mode maps the whole body, not a nested field, to one model.
      setDataResponse(CommerceModelsFactory.jsonToObject(json, classType));
    }
  }

  public void setCache(boolean isCache)
  {
    this.isCache = isCache;
  }

  public void setDataResponse(AbsCommerceBaseModel dataResponse)
  {
    this.dataResponse = dataResponse;
  }

  public void setDefaultErrorResponse()
  {
    setErrorResponse(new ErrorAPIResponse());
  }

  public void setErrorResponse(ErrorAPIResponse errorResponse)
  {
    this.errorResponse = errorResponse;
  }

  public void setJsonResponse(JSONObject jsonResponse)
  {
    this.jsonResponse = jsonResponse;
    // Replaces errorResponse on each call, so the error data always matches the last JSON set,
    // successful bodies included.
    setErrorResponse(new ErrorAPIResponse(jsonResponse));
  }

  public void setListDataResponse(List listDataResponse)
  {
    this.listDataResponse = listDataResponse;
  }

  public void setNextPage(String nextPage)
  {
    this.nextPage = nextPage;
  }

  public CommerceAPIResponse setSuccess(boolean isSuccess)
  {
    this.isSuccess = isSuccess;
    return this;
  }

}
