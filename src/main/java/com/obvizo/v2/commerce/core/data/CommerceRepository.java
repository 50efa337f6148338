/*
 * A process-wide singleton that keeps commerce state for the UI in LiveData holders and in keyed
 * sub-repositories, and runs the network calls that fill them. Callers get the instance, call a
 * load method (bag, catalog products, option values, variants, orders, payment services) and
 * observe the matching holder, which the response callback updates. Bag changes go through
 * addToCartRequest: when there is no network the change is queued in the bag repository, and
 * updateServerWithOfflineData replays that queue later. Both construction and resetData rebuild
 * the holders and, for commerce API users, start loading base infos and the bag. Keyed
 * sub-repositories are created on first use through the parent's getRepositoryData and
 * setRepositoryData.
 */
package com.obvizo.v2.commerce.core.data;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.repository.CatalogListRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CatalogProductDetailsRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData;
import com.obvizo.v2.commerce.core.data.repository.OrderListRepositoryData;
import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogProductAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CommerceAPIUtils;
import com.obvizo.v2.commerce.core.data.requests.OrdersAPIManager;
import com.obvizo.v2.commerce.core.data.requests.PaymentAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CacheCommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CatalogListProductsAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceFilters;
import com.obvizo.v2.commerce.core.data.requests.data.OptionValuesAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.data.requests.interfaces.PaymentServicesInfosListener;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.repository.RepositoryDataManager;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBBagVariant;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse;
import com.obvizo.v2.core.data.commerce.models.GBPaymentServicesInfo;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommerceRepository extends RepositoryDataManager {

	private static final String TAG = CommerceRepository.class.getSimpleName();

	/**
	 * volatile makes the double-checked locking in getInstance hand out only a fully constructed
	 * instance.
	 */
	private static volatile CommerceRepository mInstance;

	//LiveData
	private MutableLiveData<GBCommerceBaseInfos> mCommerceInfos;
	private MutableLiveData<GBPaymentServicesInfo> mPaymentServices;
	private MutableLiveData mGeoCountries;
	private MutableLiveData<GBPaymentResponse> mPaymentResponse;

	//Repositories
	private CommerceBagRepositoryData mBagRepository;

	private CommerceRepository() {
		initLiveDatas();
	}

	/**
	 * The outer null check skips the lock once the instance exists. The inner check stops two
	 * threads that both passed the outer check from each building an instance.
	 */
	public static CommerceRepository getInstance() {
		if (mInstance == null) {
			synchronized (CommerceRepository.class) {
				if (mInstance == null) {
					mInstance = new CommerceRepository();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Replaces every holder, the bag repository included, with a new object. Observers still
	 * attached to the old LiveData objects receive no later values, so they must read the getters
	 * again after resetData.
	 */
	private void initLiveDatas() {
		mCommerceInfos = new MutableLiveData<>();
		mGeoCountries = new MutableLiveData<>();
		mPaymentServices = new MutableLiveData<>();

		mBagRepository = new CommerceBagRepositoryData();
		mPaymentResponse = new MutableLiveData<>();

		// Only commerce API users load anything here. Otherwise the holders stay empty until a
		// load method is called.
		if (GBApiUserManager.isCommerceAPI()) {
			loadCommerceBaseInfos();
			loadCommerceBag();
		}
	}

	//region Bag Management
	public void addToCartRequest(@NonNull final GBBagVariant bagItem, @NonNull final BagRequestType requestType, final BagActionType bagActionType) {
		// Passes the item's own offline flag, so replaying a queued item goes through the offline
		// branches of the main overload.
		addToCartRequest(
				bagItem.getVariant(),
				bagItem.getQuantityChanged(),
				bagItem.getQuantity(),
				requestType,
				bagItem.isOffline(),
				bagActionType,
				null
		);
	}

	/**
	 * Sends the total quantity for the variant to the bag API. The callback forwards the response
	 * to the caller's listener, reconciles the offline queue, shows a banner and clears the
	 * loading and editing flags.
	 */
	public void addToCartRequest(@NonNull final GBVariant variant, final int quantityChanged, final int totalQuantity, @NonNull final BagRequestType requestType, final boolean fromOffline, final BagActionType bagActionType, final CommerceAPIManagerListener listener) {
		mBagRepository.setIsLoadingDisplayed(true);
		BagAPIManager.addToCart(variant.getId(), totalQuantity, requestType, new CommerceAPIManagerListener() {
			// Kept as a field of the anonymous listener because the nested Runnable reads it after
			// it is reassigned, and a local variable captured by the Runnable would have to be
			// effectively final.
			public boolean isSuccess = false;
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				if (listener != null) {
					listener.onRequestResponse(response);
				}

				// Created if missing (checkIfExists false), so the setIsAddingToCartValue call
				// further down never gets null.
				final CatalogProductDetailsRepositoryData productRepository = getProductDetailsRepositoryData(
						CatalogProductDetailsRepositoryData.getRepositoryKey(((AbsCommerceBaseModel) variant.product).id),
						false
				);
				isSuccess = response.isSuccess();
				if (isSuccess) {
					//If Added/Removed successfully from Cart
					if (fromOffline) {
						mBagRepository.removeFromOfflineData(variant.getId());
					}
					// The bag is reloaded only once the offline queue is empty. For example, when
					// three queued items are replayed, the first two successes leave items in the
					// queue and skip the reload; the third empties the queue, reloads the bag and
					// clears the updating flag.
					if (!mBagRepository.hasOfflineItems()) {
						loadCommerceBag();
						mBagRepository.setIsUpdatingOfflineData(false);
					}
				} else if (!GBNetworkManager.isNetworkAvailable() && !fromOffline) {
					//If failed because of No Network
					mBagRepository.addToCartOfflineMode(totalQuantity, variant, requestType, bagActionType);
					isSuccess = true;
				} else if (GBNetworkManager.isNetworkAvailable() && fromOffline) {
					//If failed Server request from Network loading offline data
					mBagRepository.removeFromOfflineData(variant.getId());
					// A replayed offline item that failed while online is removed from the queue
					// rather than kept for another replay.
					mBagRepository.setIsUpdatingOfflineData(false);
				}

				if (isSuccess) {
					Utils.doVibration();
				}

				// The error part of the response goes to the banner manager whether or not the
				// request succeeded.
				BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());

				// Banner display is posted to the main looper because this callback is not
				// guaranteed to run there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						// Replayed offline items never show a banner.
						if (!fromOffline) {
							//If normal stream of adding to bag (not offline)
							if (isSuccess) {
								// Only ADD actions show the success message. Other successful
								// actions hide any banner that is showing.
								if (!fromOffline && bagActionType == BagActionType.ADD) {
									BannerMessageManager.BannerMessageData data = new BannerMessageManager.BannerMessageData(Languages.getCommerceDetailsAddToCartSuccess(), BannerMessageManager.InfoBannerType.SUCCESS);
									BannerMessageManager.getInstance().displayMessage(data);
								} else {
									BannerMessageManager.getInstance().hideBanner();
								}
							} else {
								// The failure banner appears only when the network is available at
								// the moment the runnable runs.
								if (GBNetworkManager.isNetworkAvailable()) {
									BannerMessageManager.getInstance().displayMessage(BannerMessageManager.InfoBannerType.ERROR, Languages.getCommerceDetailsAddToCartFailed());
								}
							}
						}
					}
				});

				// These flag resets run directly in the callback and do not wait for the posted
				// banner runnable, so they can take effect before the banner appears.
				productRepository.setIsAddingToCartValue(false);
				CommerceRepository.this.mBagRepository.setIsLoadingDisplayed(false);
				CommerceRepository.getInstance().getBagRepository().setIsBagEditingQuantity(false);
			}
		});
	}

	/**
	 * Defaults the request type to PUT.
	 */
	public void addToCartRequest(@NonNull final GBVariant variant, final int totalQuantity, final BagActionType bagActionType) {
		addToCartRequest(variant, totalQuantity, BagRequestType.PUT, bagActionType);
	}

	public void addToCartRequest(@NonNull final GBVariant variant, final int totalQuantity, final BagRequestType requestType, final BagActionType bagActionType) {
		// Treats the whole total as the changed quantity and sends it with no offline flag and no
		// listener.
		addToCartRequest(variant, totalQuantity, totalQuantity, requestType, false, bagActionType, null);
	}

	/**
	 * Returns the variant's stock minus the quantity already in the bag. For example, stock 10
	 * with 3 in the bag gives 7. Expects the bag LiveData to hold a value, because its items are
	 * read directly.
	 */
	public int getAvailableStockForBagVariant(String variantId) {
		List<GBBagVariant> listVariants = mBagRepository.getGbBagLive().getValue().getItems() == null ? new ArrayList<>() : mBagRepository.getGbBagLive().getValue().getItems();
		for (GBBagVariant item : listVariants) {
			if (item.getVariant().getId().equals(variantId) && item.getVariant().getStock() != GBVariant.UNLIMITED_STOCK) {
				return item.getVariant().getStock() - item.getQuantity();
			}
		}
		// Returned when the variant is not in the bag or has unlimited stock.
		return -2;
	}

	public CommerceBagRepositoryData getBagRepository() {
		return mBagRepository;
	}
	//endregion

	//region Catalog Management
	public CatalogListRepositoryData getCatalogListRepositoryData(String sectionId, boolean checkIfExists) {
		// The key comes from the section id, so repeated calls for one section reach the same
		// repository object.
		String id = CatalogAPIManager.getSectionCacheId(sectionId);
		CatalogListRepositoryData catalogListRepositoryData = (CatalogListRepositoryData)getRepositoryData(id);
		// With checkIfExists true this only looks the repository up and may return null. With
		// false it creates and registers one.
		if (catalogListRepositoryData == null && !checkIfExists) {
			catalogListRepositoryData = new CatalogListRepositoryData(id);
			setRepositoryData(id, catalogListRepositoryData);
		}
		return catalogListRepositoryData;
	}

	/**
	 * Option values are posted only for a successful OptionValuesAPIResponse. On failure the
	 * repository keeps what it had.
	 */
	public void loadOptionValues(final String sectionId) {
		CatalogAPIManager.getOptionValues(CatalogAPIManager.getOptionValuesURL(sectionId), sectionId, new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				CatalogListRepositoryData repository = getCatalogListRepositoryData(sectionId, false);
				if (response.isSuccess() && response instanceof OptionValuesAPIResponse) {
					repository.postOptionValues(((OptionValuesAPIResponse)response).getMapOptions());
				}
			}
		});
	}

	public void loadVariantDetailsByOptionSelection(@NonNull final String productId, @NonNull List optionValuesList, @Nullable final CommerceVariantLoadingListener loadingListener) {
		// On invalid input the listener is still told loading finished, so a caller's loading
		// state does not stay stuck.
		if (!Utils.isStringValid(productId) || optionValuesList == null) {
			if (loadingListener != null) {
				loadingListener.loadingFinished();
			}
			GBLog.e(TAG, "Invalid data on loading Variant Details by its Option selection");
			return;
		}
		String url = CatalogProductAPIManager.getVariantDetailsByOptionSelectionURL(productId, optionValuesList);
		CatalogProductAPIManager.getVariantDetails(url, new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				CatalogProductDetailsRepositoryData productDetailsRepositoryData = getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
				GBVariant variant = null;
				// On failure the variant stays null, and selectVariant still receives that null.
				if (response.isSuccess()) {
					variant = (GBVariant) response.getDataResponse();
				}

				productDetailsRepositoryData.selectVariant(variant);
				if (loadingListener != null) {
					loadingListener.loadingFinished();
				}

			}
		});
	}
	//endregion

	//region Order Management
	public OrderListRepositoryData getOrderRepositoryData(String orderId, boolean checkIfExists) {
		// The order id is used directly as the key, while catalog lists go through
		// getSectionCacheId first.
		OrderListRepositoryData orderListRepositoryData = (OrderListRepositoryData)getRepositoryData(orderId);
		if (orderListRepositoryData == null && !checkIfExists) {
			orderListRepositoryData = new OrderListRepositoryData(orderId);
			setRepositoryData(orderId, orderListRepositoryData);
		}
		return orderListRepositoryData;
	}

	public void loadOrders(final String tabId, final int page, final int pageSize, final boolean firstCall) {
		getOrderRepositoryData(tabId, false).setIsLoading(true);
		String url = CommerceAPIUtils.getListOfOrdersUrl(page, pageSize);
		final OrderListRepositoryData orderListRepositoryData = getOrderRepositoryData(tabId, false);
		// On the first call for page 1, with no orders loaded yet, cached orders are shown
		// straight away. hasMorePages is set to false so paging waits for the server answer.
		if (page == 1 && firstCall && (orderListRepositoryData.getOrders().getValue() == null || ((List)orderListRepositoryData.getOrders().getValue()).isEmpty())) {
			JSONObject jsonObject = CommerceCacheManager.getInstance().getJsonWithFilename("orders_cache");
			if(jsonObject != null && jsonObject.length() > 0) {
				CacheCommerceAPIResponse cacheResponse = new CacheCommerceAPIResponse();
				cacheResponse.initDataWithJson(jsonObject, true, GBOrder.class);
				orderListRepositoryData.setHasMorePages(false);
				orderListRepositoryData.addLoadedOrders(cacheResponse.getListDataResponse(), page, true);
			}
		}

		OrdersAPIManager.getOrderList(new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				if (response != null) {
					if (response.isSuccess()) {
						if (page == 1 && response.getListDataResponse() != null && !response.getListDataResponse().isEmpty()) {
							// Only a non-empty first page is saved, so an empty result never
							// overwrites the cache.
							CommerceCacheManager.getInstance().saveJsonWithFilename("orders_cache", response.getJsonResponse());
						}
						// More pages exist only when the response carries a next-page value.
						orderListRepositoryData.setHasMorePages(Utils.isStringNonNull(response.getNextPage()));
						orderListRepositoryData.addLoadedOrders(response.getListDataResponse(), page, firstCall);
					}
					// A cached response leaves the loading flag on, so the loading state lasts
					// until the network response arrives.
					if (!response.isCache()) {
						orderListRepositoryData.setIsLoading(false);
					}
				} else {
					// A null response still ends loading.
					orderListRepositoryData.setIsLoading(false);
				}

			}
		}, url);
	}

	/**
	 * The given LiveData receives the order on success and null on any failure or null response.
	 */
	public void loadOrderDetails(@NonNull final MutableLiveData liveData, @NonNull String orderId, @NonNull String endpoint) {
		String url = CommerceAPIUtils.getOrderDetailsUrl(endpoint);
		OrdersAPIManager.getOrderDetails(new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				if (response != null && response.isSuccess()) {
					liveData.postValue((GBOrder)response.getDataResponse());
				} else {
					liveData.postValue(null);
				}
			}
		}, url);
	}
	//endregion

	//region Product Variant Management
	public CatalogProductDetailsRepositoryData getProductDetailsRepositoryData(String key, boolean checkIfExists) {
		// Same lazy create-and-register rule as the catalog and order lookups, keyed by the string
		// the caller passes in.
		CatalogProductDetailsRepositoryData productDetailsRepositoryData = (CatalogProductDetailsRepositoryData)getRepositoryData(key);
		if (productDetailsRepositoryData == null && !checkIfExists) {
			productDetailsRepositoryData = new CatalogProductDetailsRepositoryData(key);
			setRepositoryData(key, productDetailsRepositoryData);
		}
		return productDetailsRepositoryData;
	}

	public interface CommerceVariantLoadingListener {
		void loadingFinished();
	}

	/**
	 * On failure the product repository is told loading failed, instead of receiving a null
	 * variant as in the option-selection path.
	 */
	public void loadVariantDetails(String productId, String variantId) {
		loadVariantDetails(productId, variantId, new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				CatalogProductDetailsRepositoryData productDetailsRepositoryData = getProductDetailsRepositoryData(CatalogProductDetailsRepositoryData.getRepositoryKey(productId), false);
				if (response.isSuccess()) {
					productDetailsRepositoryData.selectVariant((GBVariant)response.getDataResponse());
				} else {
					productDetailsRepositoryData.notifyFailedLoadingProductLoading(productId);
				}
			}
		});
	}

	/**
	 * Leaves all response handling to the caller's listener.
	 */
	public void loadVariantDetails(String productId, String variantId, CommerceAPIManagerListener listener) {
		CatalogProductAPIManager.getVariantDetails(CatalogProductAPIManager.getVariantDetailsURL(productId, variantId), listener);
	}
	//endregion

	public void updateServerWithOfflineData() {
		// Without network nothing is sent and the queue is kept for a later call.
		if (!GBNetworkManager.isNetworkAvailable()) {
			return;
		}
		// This flag is cleared in the addToCartRequest callback, once a success empties the queue
		// or a replay fails while online.
		mBagRepository.setIsUpdatingOfflineData(true);
		List<GBBagVariant> offlineBagVariants = mBagRepository.getListOfflineVariants();
		if (!offlineBagVariants.isEmpty()) {
			for (GBBagVariant variant : offlineBagVariants) {
				// Each queued item goes through the GBBagVariant overload with the request and
				// action types recorded when it was queued.
				addToCartRequest(variant, variant.getOfflineRequestType(), variant.getOfflineBagActionType());
			}
		}
	}

	public LiveData<GBCommerceBaseInfos> getCommerceInfos() {
		return mCommerceInfos;
	}

	public LiveData<GBPaymentServicesInfo> getPaymentServices() {
		return mPaymentServices;
	}

	/**
	 * Unlike the other getters this returns the mutable holder, so callers can set values on it
	 * directly.
	 */
	public MutableLiveData<GBPaymentResponse> getPaymentResponse() {
		return mPaymentResponse;
	}

	/**
	 * Turns loading on before the request; the callback turns it off only for a non-cache
	 * response.
	 */
	public void loadProducts(final String tabId, final int page, CommerceFilters filters, final boolean firstCall, boolean onlySaleProducts) {
		getCatalogListRepositoryData(tabId, false).setIsLoading(true);
		String requestURL = CatalogAPIManager.getProductsURL(tabId, page, filters);
		CatalogAPIManager.getProducts(requestURL, new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				CatalogListRepositoryData catalogListRepositoryData = getCatalogListRepositoryData(tabId, false);
				if (response.isSuccess()) {
					catalogListRepositoryData.setHasMorePages(Utils.isStringNonNull(response.getNextPage()));
					catalogListRepositoryData.addLoadedVariants(response.getListDataResponse(), page, firstCall);
					// The total count is read from either response type that carries one. Any
					// other successful response leaves the total unchanged.
					if (response instanceof CatalogListProductsAPIResponse) {
						catalogListRepositoryData.setTotalVariants(((CatalogListProductsAPIResponse)response).getCount());
					} else if (response instanceof CacheCommerceAPIResponse) {
						catalogListRepositoryData.setTotalVariants(((CacheCommerceAPIResponse)response).getCount());
					}
				}
				// Cache responses keep loading on until the network result replaces them.
				if (!response.isCache()) {
					catalogListRepositoryData.setIsLoading(false);
				}

			}
		}, tabId, onlySaleProducts, onlySaleProducts, false);
	}

	public void loadPaymentServices() {
		PaymentAPIManager.getPaymentInfos(new PaymentServicesInfosListener() {
			@Override
			public void onPaymentServicesInfos(GBPaymentServicesInfo paymentServicesInfo) {
				// postValue is used because this callback may run off the main thread.
				mPaymentServices.postValue(paymentServicesInfo);
			}
		});
	}

	public void loadCommerceBaseInfos() {
		CatalogAPIManager.getCommerceInfos( new CommerceAPIManagerListener() {
			@Override
			public void onRequestResponse(CommerceAPIResponse response) {
				// Failures are ignored, so observers keep the previous infos.
				if (response.isSuccess()) {
					mCommerceInfos.postValue((GBCommerceBaseInfos)response.getDataResponse());

				}
			}
		});
	}

	public void loadCommerceBag() {
		if (GBApiUserManager.isCommerceAPI()) {
			// When the holder is empty, the cached bag is shown first so the UI has content before
			// the server answers.
			if (mBagRepository.getGbBagLive().getValue() == null) {
				mBagRepository.setGBBag(CommerceCacheManager.getInstance().getCommerceBag());
			}

			// The server bag is not fetched while offline changes are queued, so the response
			// cannot overwrite local unsent changes. The current bag is passed back to setGBBag
			// instead.
			if (!mBagRepository.hasOfflineItems()) {
				BagAPIManager.getBag(new CommerceAPIManagerListener() {
					@Override
					public void onRequestResponse(CommerceAPIResponse response) {
						if (response.isSuccess()) {
							GBBag gbBag = (GBBag)response.getDataResponse();
							mBagRepository.setGBBag(gbBag);
						} else {
							BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());
							// On failure the current bag is set again rather than cleared.
							mBagRepository.setGBBag(mBagRepository.getGbBagLive().getValue());
						}
					}
				});
			} else {
				mBagRepository.setGBBag(mBagRepository.getGbBagLive().getValue());
			}
		}
	}

	public void resetData() {
		// Goes through the same rebuild as construction, including the commerce API reloads.
		initLiveDatas();
	}

	/**
	 * Sends a PATCH with quantity 0 for each id and gives the caller's listener to every request.
	 * Nothing is sent when the bag has not been loaded or the list is null.
	 */
	public void removeProductsNotFoundBag(List<String> mVariantsId, CommerceAPIManagerListener listener) {
		if (mBagRepository.getGbBagLive().getValue() == null || mVariantsId == null) {
			return;
		}
		for(String variantId : mVariantsId) {
			BagAPIManager.addToCart(variantId, 0, BagRequestType.PATCH, listener);
		}
	}

	public void setPaymentResponse(GBPaymentResponse gbPayload) {
		// setValue must run on the main thread. Posting it lets this method be called from any
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mPaymentResponse.setValue(gbPayload);
			}
		});
	}
}
