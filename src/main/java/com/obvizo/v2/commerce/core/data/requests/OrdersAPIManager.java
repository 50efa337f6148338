/*
 * Loads orders, either a list or a single order, through AuthJWTRequests GET calls run as
 * AsyncTasks. doInBackground performs the request and turns a 2XX body into an
 * OrderListAPIResponse holding GBOrder models. onPostExecute then passes that response to the
 * listener on the main thread. A non-2XX status or any exception yields a null response, which the
 * listener still receives.
 */
package com.obvizo.v2.commerce.core.data.requests;

import android.os.AsyncTask;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.OrderListAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class OrdersAPIManager
{
	private static final String TAG = OrdersAPIManager.class.getSimpleName();
	public static void getOrderList(CommerceAPIManagerListener listener, String url)
	{
	  // isArray true reads the body's "results" array into a list; false maps the whole body to
	  // one order.
	  new OrdersListAsyncTask(listener, url, true).execute();
	}

	public static void getOrderDetails(CommerceAPIManagerListener listener, String url)
	{
	  new OrdersListAsyncTask(listener, url, false).execute();
	}

  /**
   * Delegates to the response object's own parser, so the caller chooses which subclass gets
   * filled.
   */
  private static CommerceAPIResponse handleAPIResponse(HttpResultAuth response, Class classType, boolean isList, CommerceAPIResponse newResponse){

    return newResponse.handleAPIResponse(response, classType, isList);
  }

	private static class OrdersListAsyncTask extends AsyncTask<Void, Void, CommerceAPIResponse>{

	  private int TIMEOUT = 15000;
	  private String url = null;
    private CommerceAPIManagerListener listener;
	  private boolean isArray = true;

	  OrdersListAsyncTask(CommerceAPIManagerListener listener, String url, boolean isArray){
				this.listener = listener;
				this.url = url;
        this.isArray = isArray;
			}

			@Override
			protected CommerceAPIResponse doInBackground(Void... params)
			{

				List <AbsCommerceBaseModel> result = new ArrayList<>();
        CommerceAPIResponse orderResponse = null;

        HttpResultAuth response = null;

				try
        {
          response = AuthJWTRequests.get(url , null);

					if (!response.is2XX()) {
						GBLog.w(TAG ,"Impossible to do OrdersListAsyncTask");
					} else {
            orderResponse = handleAPIResponse(response, GBOrder.class, isArray, new OrderListAPIResponse()) ;

          }
				} catch (Exception e) {
          GBLog.e(TAG,"Error while OrdersListAsyncTask ", e);
				}
				// Stays null unless the status was 2XX and no exception escaped, so listeners must
				// handle null.
				return orderResponse;
			}

			@Override
			protected void onPostExecute(CommerceAPIResponse response)
			{
				// Skipped for a null listener; the listener is held strongly until the task
				// finishes.
				if (listener != null) {
					listener.onRequestResponse(response);
				}
			}
		}
}
