/*
 * Builds the bag endpoint URLs and runs add-to-cart, fetch-bag and repeat-order requests on
 * GBThreadPoolExecutor, each through AuthJWTRequests with the current UTM parameters. Each request
 * is wrapped in a DownloadRunnable whose run method parses the HTTP result into a
 * CommerceAPIResponse and passes it to a CommerceAPIManagerListener. On success, fetching a bag
 * and repeating an order both save the returned GBBag to CommerceCacheManager. A repeated order
 * also updates the bag repository and stats, while adding an item only reports the parsed
 * GBBagVariant.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.json.JSONObject;

/**
 * Handling Bag requests
 */
public abstract class BagAPIManager {

	private static final String TAG = BagAPIManager.class.getSimpleName();

	/***************************************************************************
	 * API requests
	 **************************************************************************/

	/***
	 * Add an item to cart
	 */
	public static void addToCart(final String articleId, final int quantity, final BagRequestType requestType, final CommerceAPIManagerListener listener) {
		// The URL is built on the calling thread, so the bag id read from the repository is the
		// one current at call time, not when the request runs.
		String url = getAddToCartURL(articleId);
		GBThreadPoolExecutor.instance().execute(new CatalogAddToCartRunnable(url, quantity, requestType, listener));
	}

	/**
	 * Get the bag
	 */
	public static void getBag(final CommerceAPIManagerListener listener) {
		final String url = getBagURL();

		GBThreadPoolExecutor.instance().execute(new GetBagRunnable(-1, url, listener));

	}

	/**
	 * Repeat an order
	 */
	public static void repeatOrder(final String orderId, final CommerceAPIManagerListener listener) {
		String url = getRepeatOrderURL(orderId);

		// The body carries only the device udid under "uuid". If put fails, the error is logged
		// and the request is still sent with whatever the body holds.
		JSONObject paramJSON = new JSONObject();
		try {
			paramJSON.put("uuid", StatsManager.getDeviceUdid());
		} catch (Exception ex) {
			GBLog.e(TAG, ex.getMessage(), ex);
		}

		GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, url) {
			@Override
			public void run() {
				// Buy-again UTM values are set before getUTMParams is read on the next line, so
				// this request carries them.
				UTMParamsManager.getInstance().setBuyAgainUtm();
				CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBBag.class, false, new CommerceAPIResponse());
				// Success alone is not enough: the data must also be non-null before it is cast to
				// GBBag and stored in the repository and the cache, and before it is tracked as a
				// repeat-order add-to-cart when a commerce stats manager exists. Otherwise the
				// error response goes to BannerMessageManager.
				if (response.isSuccess() && response.getDataResponse() != null) {
					CommerceRepository.getInstance().getBagRepository().setGBBag((GBBag) response.getDataResponse());
					CommerceCacheManager.getInstance().saveCommerceBag((GBBag) response.getDataResponse());
					if (StatsManager.getInstance().getCommerceStatsManager() != null) {
						StatsManager.getInstance().getCommerceStatsManager().trackAddToCartRepeatOrder((GBBag) response.getDataResponse());
					}
				} else {
					BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());
				}
				// The listener is invoked on both paths, so callers of repeatOrder pass a non-null
				// one.
				listener.onRequestResponse(response);
			}
		});
	}

	/***************************************************************************
	 * Get URL bag
	 **************************************************************************/
	public static String getBagURL() {
		final String uuid = StatsManager.getInstance().getDeviceUdid();

		// For a valid user, the user id is added as the last path segment. Otherwise the bag is
		// keyed by webzine id and device udid only, e.g.
		// "/commerceapi/v1.4/front/bag/<webzine>/bag/<udid>/".
		if (GBAppUser.instance().isValid()) {
			return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/bag/%s/%s/", Settings.getWebzineid(), uuid, GBAppUser.instance().getUserId());
		} else {
			return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/bag/%s/", Settings.getWebzineid(), uuid);
		}
	}

	/***************************************************************************
	 * Get URL add to cart
	 **************************************************************************/
	public static String getAddToCartURL(String articleId) {
		// Reads the current value of the repository's bag id holder. The item path is webzine id,
		// then bag id, then article id.
		String bagId = CommerceRepository.getInstance().getBagRepository().getBagId().getValue();
		return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/item/%s/%s/", Settings.getWebzineid(), bagId, articleId);
	}

	/***************************************************************************
	 * Get Repeat Url
	 **************************************************************************/
	public static String getRepeatOrderURL(String orderId) {
		return "https://shop-api.example" + String.format("/commerceapi/v1.4/front/bag/%s/repeat/%s/", Settings.getWebzineid(), orderId);
	}

	/***************************************************************************
	 * Request to add an item to the bag
	 **************************************************************************/
	private static class CatalogAddToCartRunnable extends DownloadRunnable {

		private CommerceAPIManagerListener mListener;
		private int quantity;
		private BagRequestType requestType;

		public CatalogAddToCartRunnable(String url, int quantity, BagRequestType requestType, CommerceAPIManagerListener listener) {
			super(0, url);
			this.mListener = listener;
			this.quantity = quantity;
			this.requestType = requestType;
		}

		@Override
		public void run() {

			JSONObject paramJSON = new JSONObject();

			try {
				// Quantity is sent as a string, e.g. 2 becomes "2".
				paramJSON.put("quantity", String.valueOf(quantity));
			}
			catch (Exception ex) {
				GBLog.e(TAG, ex.getMessage(), ex);
			}

			HttpResultAuth res;
			// Only PATCH sends a PATCH request; every other BagRequestType falls through to PUT.
			switch (requestType) {
				case PATCH:
					res = AuthJWTRequests.patch(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
					break;
				default:
					res = AuthJWTRequests.put(mUrl, paramJSON, UTMParamsManager.getInstance().getUTMParams(), -1);
					break;
			}
			// The body is parsed as a single GBBagVariant, not the full bag, and neither the cache
			// nor the repository is updated here.
			CommerceAPIResponse commerceAPIResponse = CommerceAPIResponse.handleAPIResponse(res, GBBagVariant.class, false, new CommerceAPIResponse());

			// Unlike the other two requests, this listener may be null.
			if (mListener != null) {
				mListener.onRequestResponse(commerceAPIResponse);
			}

		}
	}

	private static class GetBagRunnable extends DownloadRunnable {

		private CommerceAPIManagerListener listener;

		public GetBagRunnable(int method, String url, CommerceAPIManagerListener listener) {
			super(method, url);
			this.listener = listener;
		}

		@Override
		public void run() {
			HttpResultAuth res = AuthJWTRequests.get(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1);

			CommerceAPIResponse commerceAPIResponse = new CommerceAPIResponse().handleAPIResponse(res, GBBag.class, false);

			// Only a successful response is cached, cast to the GBBag class that was requested in
			// the parse. The listener then runs on both paths.
			if (commerceAPIResponse.isSuccess()) {
				CommerceCacheManager.getInstance().saveCommerceBag((GBBag) commerceAPIResponse.getDataResponse());
			}

			listener.onRequestResponse(commerceAPIResponse);
		}
	}

}
