/*
 * Fetches the available payment services with an AuthJWTRequests GET on the shared thread pool.
 * When the body is a non-empty JSON object, it is wrapped in a GBPaymentServicesInfo and passed to
 * the listener on the thread executing the runnable.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.requests.interfaces.PaymentServicesInfosListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;

import org.json.JSONObject;

public abstract class PaymentAPIManager
{
  private static final String TAG = PaymentAPIManager.class.getSimpleName();

  public static void getPaymentInfos(PaymentServicesInfosListener listener)
  {
    GBThreadPoolExecutor.instance().execute(new PaymentInfosRunnable(listener));
  }

  private static class PaymentInfosRunnable extends DownloadRunnable
  {
    private PaymentServicesInfosListener mListener;

    PaymentInfosRunnable(PaymentServicesInfosListener callback)
    {
      super(0, CommerceAPIUtils.getPaymentApiAvailableServicesUrl());

      mListener = callback;
    }

    private void notifyRequestSuccess(GBPaymentServicesInfo paymentServicesInfo)
    {
      mListener.onPaymentServicesInfos(paymentServicesInfo);
    }

    @Override
    public void run()
    {
      HttpResultAuth response = AuthJWTRequests.get(mUrl , null);

      // A non-2XX response ends the request silently; the listener gets no callback for failures.
      if (!response.is2XX())
        return;

      try
      {
          JSONObject bodyJsonObject = response.getJsonBody();
          // An empty JSON object also produces no callback, so the listener only hears about
          // success.
          if (bodyJsonObject.length() > 0)
          {
            GBPaymentServicesInfo paymentServicesInfo = new GBPaymentServicesInfo(bodyJsonObject);
            notifyRequestSuccess(paymentServicesInfo);
          }

      }
      catch (Exception e)
      {
        // Errors here, including any thrown by the model constructor or the listener, are logged
        // and swallowed.
        GBLog.e(TAG, "error while parsing json while getting payment infos", e);
      }
    }
  }
}
