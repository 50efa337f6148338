/*
 * Sends checkout requests to the commerce API: creating, recovering, patching and deleting an
 * order, and registering a customer during checkout. Each request method builds its JSON body on
 * the caller's thread, then hands a DownloadRunnable to the shared GBThreadPoolExecutor. There an
 * AuthJWTRequests call runs, and CommerceAPIResponse.handleAPIResponse parses the reply, usually
 * as a GBOrder. The listener is called from that worker, so callers cannot assume it runs on their
 * own thread. Order URLs are built from the commerce base URL and Settings.getWebzineid().
 * postOrder and recreateOrder call each other to replace an order that blocks the creation of a
 * new one.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.Settings;

import java.util.TimeZone;

import org.json.JSONObject;

public abstract class CheckoutAPIManager {

    private static final String TAG = "CheckoutAPIManager";

    /** The account creation holds its listener weakly, so the latest one is kept here. */
    private static GBApiUserManager.GBApiUserListener sRegisterListener;

    /**
     * Builds the endpoint for one order. For orderId "42" it yields the commerce base URL followed
     * by /commerceapi/v1.4/front/checkout/<webzine id>/order/42/. String.format inserts the id as
     * given, with no URL encoding.
     */
    private static String getOrderURL(String orderId) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
                + String.format("/commerceapi/v1.4/front/checkout/%s/order/%s/", Settings.getWebzineid(), orderId);
    }

    /**
     * Endpoint that asks the server to rebuild a bag from an existing order, used by recoverOrder.
     * It sits under /front/bag/ rather than /front/checkout/.
     */
    private static String getRecoverOrderURL(String orderId) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
                + String.format("/commerceapi/v1.4/front/bag/%s/recover/%s/", Settings.getWebzineid(), orderId);
    }

    /**
     * Collection endpoint with no order id, used by postOrder to create orders with a POST.
     */
    private static String postOrderURL() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false)
                + String.format("/commerceapi/v1.4/front/checkout/%s/order/", Settings.getWebzineid());
    }

    /**
     * Sends an authenticated DELETE with no body and the current UTM parameters. The reply is
     * parsed as a GBOrder and passed to the listener as is, whether it succeeded or failed.
     */
    public static void deleteOrder(String orderId, CommerceAPIManagerListener listener) {
        final String url = getOrderURL(orderId);
        final DownloadRunnable runnable = new DownloadRunnable(1, url) {
            @Override
            public void run() {
                final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.delete(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());
                listener.onRequestResponse(response);
            }
        };

        GBThreadPoolExecutor.instance().execute(runnable);
    }

    /**
     * Sends the checkout contact and address form as one PATCH on the order. email, phone and both
     * flags are always sent, with an empty string replacing any text that Utils.isStringValid
     * rejects. Each address object is added only when non-null. If building the body throws, the
     * error is logged and the listener is never called.
     */
    public static void patchOrderAddressChanged(String orderId, String email, GBCustomerAddress shippingAddress, GBCustomerAddress billingAddress, String phone, boolean accept_terms, boolean shipping_differs_from_billing, final CommerceAPIManagerListener listener) {
        JSONObject paramsJSON = new JSONObject();

        try {
            if (shippingAddress != null) {
                // Sets the flag on the caller's own address object before it is serialized, so the
                // change remains visible to the caller after this call.
                shippingAddress.isShipping = true;
                paramsJSON.put("shipping_address", shippingAddress.getJSONObject());
            }

            if (billingAddress != null) {
                paramsJSON.put("billing_address", billingAddress.getJSONObject());
            }

            paramsJSON.put("email", Utils.isStringValid(email) ? email : "");

            // For a fast checkout shipping address, the customer's name comes from that address.
            // JSONObject.put replaces existing keys, so a non-fast billing address below
            // overwrites these names. For example, a fast shipping address named Ann with a
            // standard billing address named Bob sends first_name Bob.
            if (shippingAddress != null && shippingAddress.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
                paramsJSON.put("first_name", Utils.isStringValid(shippingAddress.firstName) ? shippingAddress.firstName : "");
                paramsJSON.put("last_name", Utils.isStringValid(shippingAddress.lastName) ? shippingAddress.lastName : "");
            }

            if (billingAddress != null) {

                // A fast billing address contributes only company and VAT number, leaving any
                // names set from the shipping address in place. Any other billing address supplies
                // all four fields.
                if (billingAddress.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
                    paramsJSON.put("company", Utils.isStringValid(billingAddress.company) ? billingAddress.company : "");
                    paramsJSON.put("vat_number", Utils.isStringValid(billingAddress.vatNumber) ? billingAddress.vatNumber : "");

                } else {
                    paramsJSON.put("first_name", Utils.isStringValid(billingAddress.firstName) ? billingAddress.firstName : "");
                    paramsJSON.put("last_name", Utils.isStringValid(billingAddress.lastName) ? billingAddress.lastName : "");
                    paramsJSON.put("company", Utils.isStringValid(billingAddress.company) ? billingAddress.company : "");
                    paramsJSON.put("vat_number", Utils.isStringValid(billingAddress.vatNumber) ? billingAddress.vatNumber : "");
                }
            }
            paramsJSON.put("phone", Utils.isStringValid(phone) ? phone : "");

            paramsJSON.put("accept_terms", accept_terms);

            paramsJSON.put("shipping_differs_from_billing", shipping_differs_from_billing);

            final String url = getOrderURL(orderId);

            // The PATCH runs off the caller's thread, and the listener receives the GBOrder
            // response from the worker.
            final DownloadRunnable runnable = new DownloadRunnable(1, url) {
                @Override
                public void run() {

                    final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());
                    listener.onRequestResponse(response);
                }
            };

            GBThreadPoolExecutor.instance().execute(runnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Points the order at a saved address by id, sending each address key as an empty object next
     * to its matching *_id key. With shippingValue true, the id is set for shipping, and also for
     * billing when billing_same_as_shipping is false. With shippingValue false, only the billing
     * id is set. company and vat_number are sent empty in every case.
     */
    public static void patchOrderAddressIdChanged(String orderId, boolean shippingValue, String addressId, final CommerceAPIManagerListener listener, boolean billing_same_as_shipping) {
        JSONObject paramsJSON = new JSONObject();

        try {
            if (shippingValue) {
                paramsJSON.put("shipping_address", new JSONObject());
                paramsJSON.put("shipping_address_id", addressId);

                if (!billing_same_as_shipping) {
                    paramsJSON.put("billing_address", new JSONObject());
                    paramsJSON.put("billing_address_id", addressId);
                }
            } else {
                paramsJSON.put("billing_address", new JSONObject());
                paramsJSON.put("billing_address_id", addressId);
            }

            paramsJSON.put("company", "");
            paramsJSON.put("vat_number", "");

            final String url = getOrderURL(orderId);

            final DownloadRunnable runnable = new DownloadRunnable(1, url) {
                @Override
                public void run() {

                    final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());
                    listener.onRequestResponse(response);
                }
            };

            GBThreadPoolExecutor.instance().execute(runnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sends paramsJSON unchanged as the PATCH body; patchOrderShippingMethod builds its body and
     * delegates here. There is no try block because no JSON is built in this method.
     */
    public static void patchOrderParams(String orderId, JSONObject paramsJSON, final CommerceAPIManagerListener listener) {
        final String url = getOrderURL(orderId);

        final DownloadRunnable runnable = new DownloadRunnable(1, url) {
            @Override
            public void run() {

                final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());
                listener.onRequestResponse(response);
            }
        };

        GBThreadPoolExecutor.instance().execute(runnable);
    }

    /**
     * Applies a promo code and sends the device's default time zone id with any backslash removed,
     * so an id such as Europe/Paris goes out unchanged. This request uses the two-argument
     * AuthJWTRequests.patch, so no UTM parameters are passed, unlike the other order patches.
     */
    public static void patchOrderPromoCode(String orderId, String promoCode, final CommerceAPIManagerListener listener) {
        JSONObject paramsJSON = new JSONObject();

        try {
            paramsJSON.put("promo_code", promoCode);
            paramsJSON.put("timezone", TimeZone.getDefault().getID().replace("\\", ""));

            final String url = getOrderURL(orderId);

            final DownloadRunnable runnable = new DownloadRunnable(1, url) {
                @Override
                public void run() {

                    final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON), GBOrder.class, false, new CommerceAPIResponse());
                    listener.onRequestResponse(response);
                }
            };

            GBThreadPoolExecutor.instance().execute(runnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Selects or clears the order's shipping method. With a valid id, the body is shipping_method:
     * {id, selected_delivery_subslot}, and the subslot is included only when one is given. With a
     * null or invalid id, shipping_method is sent as an explicit JSON null.
     */
    public static void patchOrderShippingMethod(String orderId, String shippingMethodId, GBDeliverySlots shippingSubSlot, CommerceAPIManagerListener listener) {
        JSONObject paramsJSON = new JSONObject();

        try {

            JSONObject shippingMethodJSON = new JSONObject();
            if (Utils.isStringValid(shippingMethodId)) {
                shippingMethodJSON.put("id", shippingMethodId);

                if (shippingSubSlot != null) {
                    shippingMethodJSON.put("selected_delivery_subslot", shippingSubSlot.getJSONObject());
                }
                paramsJSON.put("shipping_method", shippingMethodJSON);
            } else { // delete shipping method
                // JSONObject.NULL is required here, because putting a Java null would remove the
                // key instead of sending an explicit null.
                paramsJSON.put("shipping_method", JSONObject.NULL);
            }

            patchOrderParams(orderId, paramsJSON, listener);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * PATCH whose body holds only accept_terms. The reply is parsed as a GBOrder like the other
     * order patches.
     */
    public static void patchOrderTermsOfService(String orderId, boolean accept_terms, final CommerceAPIManagerListener listener) {
        JSONObject paramsJSON = new JSONObject();

        try {
            paramsJSON.put("accept_terms", accept_terms);

            final String url = getOrderURL(orderId);

            final DownloadRunnable runnable = new DownloadRunnable(1, url) {
                @Override
                public void run() {

                    final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());
                    listener.onRequestResponse(response);
                }
            };

            GBThreadPoolExecutor.instance().execute(runnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Attaches the order to a logged-in user and their saved addresses. Each id is added only when
     * Utils.isStringValid accepts it, so if every argument is rejected the PATCH body is an empty
     * object.
     */
    public static void patchOrderUserLoggedinChanged(String orderId,
                                                     String userId,
                                                     String shippingAddressId,
                                                     String billingAddressId,
                                                     final CommerceAPIManagerListener listener) {
        JSONObject parametersJSON = new JSONObject();

        try {
            if (Utils.isStringValid(shippingAddressId)) {
                parametersJSON.put("shipping_address", new JSONObject());
                parametersJSON.put("shipping_address_id", shippingAddressId);
            }

            if (Utils.isStringValid(billingAddressId)) {
                parametersJSON.put("billing_address", new JSONObject());
                parametersJSON.put("billing_address_id", billingAddressId);
            }

            if (Utils.isStringValid(userId)) {
                // user id
                parametersJSON.put("user_id", userId);

                // Accept terms for connected user
                parametersJSON.put("accept_terms", true);
            }

            final String url = getOrderURL(orderId);

            final DownloadRunnable runnable = new DownloadRunnable(1, url) {
                @Override
                public void run() {
                    final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, parametersJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());
                    listener.onRequestResponse(response);
                }
            };

            GBThreadPoolExecutor.instance().execute(runnable);

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Creates an order from the bag with a POST. The connected user id is read from GBAppUser at
     * call time, and when present, accept_terms is sent as true for that user. real_quantities
     * comes from the bag's order items.
     */
    public static void postOrder(GBBag pBag, final CommerceAPIManagerListener listener) {
        final JSONObject parametersJSON = new JSONObject();
        final String connectedUserId = GBAppUser.instance().getUserId();
        final String url = postOrderURL();

        try {
            parametersJSON.put("bag_id", pBag.id);
            parametersJSON.put("origin", "ANDROID");

            if (Utils.isStringValid(connectedUserId)) {
                // user id
                parametersJSON.put("user_id", connectedUserId);

                // Accept terms for connected user
                parametersJSON.put("accept_terms", true);
            }

            parametersJSON.put("real_quantities", pBag.getJsonOrderItems());

        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        // If building the body throws, the error is only logged, and the POST still goes out with
        // whatever keys were added before the failure.
        final DownloadRunnable runnable = new DownloadRunnable(1, url) {
            @Override
            public void run() {

                final CommerceAPIResponse commerceAPIResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, parametersJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());

                if (!commerceAPIResponse.isSuccess()) {

                    // an existing order blocks the creation: delete it and post again
                    final String orderId = commerceAPIResponse.getJsonResponse().optString("order_id");
                    // Only a failure whose JSON reply names an order_id triggers the retry. The
                    // listener then receives the outcome of recreateOrder instead of this
                    // response.
                    if (Utils.isStringValid(orderId)) {
                        recreateOrder(pBag, orderId, listener);
                        return;
                    }
                }

                listener.onRequestResponse(commerceAPIResponse);
            }
        };

        GBThreadPoolExecutor.instance().execute(runnable);
    }

    /**
     * Asks the server to rebuild a bag from the given order, identifying the device by
     * StatsManager.getDeviceUdid(). The reply is parsed as a GBBag, not a GBOrder.
     */
    public static void recoverOrder(String orderId, final CommerceAPIManagerListener listener) {
        final String url = getRecoverOrderURL(orderId);

        JSONObject parametersJSON = new JSONObject();

        try {
            parametersJSON.put("uuid", StatsManager.getDeviceUdid());
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        final DownloadRunnable runnable = new DownloadRunnable(1, url) {
            @Override
            public void run() {
                final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, parametersJSON, UTMParamsManager.getInstance().getUTMParams(), -1), GBBag.class, false, new CommerceAPIResponse());

                // On success, the bag id and bag are stored in the repository and saved to the
                // cache before the listener runs, so the listener sees the recovered bag as
                // current. A success that carries no data takes the error branch and shows a
                // banner.
                if (response.isSuccess() && response.getDataResponse() != null) {
                    CommerceRepository.getInstance().getBagRepository().setBagId(((GBBag) response.getDataResponse()).id);
                    CommerceRepository.getInstance().getBagRepository().setGBBag((GBBag) response.getDataResponse());

                    CommerceCacheManager.getInstance().saveCommerceBag((GBBag) response.getDataResponse());
                } else {
                    // display error banner
                    BannerMessageManager.getInstance().onAPIResponse(response.getErrorResponse());
                }

                listener.onRequestResponse(response);
            }
        };
        GBThreadPoolExecutor.instance().execute(runnable);
    }

    /**
     * Deletes the blocking order; if the delete succeeds, it calls postOrder again with the same
     * bag and listener. That call rebuilds the body and can repeat this cycle if the server
     * reports another order_id. If the delete fails, its response goes to the listener.
     */
    private static void recreateOrder(GBBag pBag, String orderId, final CommerceAPIManagerListener listener) {
        final String url = getOrderURL(orderId);

        final DownloadRunnable runnable = new DownloadRunnable(1, url) {
            @Override
            public void run() {

                final CommerceAPIResponse response = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.delete(mUrl, null, UTMParamsManager.getInstance().getUTMParams(), -1), GBOrder.class, false, new CommerceAPIResponse());

                if (response.isSuccess()) {
                    postOrder(pBag, listener);
                } else {
                    listener.onRequestResponse(response);
                }
            }
        };

        GBThreadPoolExecutor.instance().execute(runnable);
    }

    /**
     * Creates a customer account from the checkout form through
     * GBApiCommerceUserManager.doInternCreate. billingAddress must be non-null even when
     * hasbillingAdress is false: it is modified before the try block and supplies the first and
     * last name. A null shippingAddress fails inside the try and is reported as a failure. The
     * listener gets a CommerceAPIResponse built here rather than parsed from HTTP.
     */
    public static void registerUser(String email, String password, String phone, GBCustomerAddress shippingAddress, GBCustomerAddress billingAddress, boolean hasbillingAdress, final CommerceAPIManagerListener listener) {
        billingAddress.isShipping = false;
        JSONObject user = new JSONObject();
        final CommerceAPIResponse apiResponse = new CommerceAPIResponse();

        try {
            if (hasbillingAdress) {
                user.put("billing_address", billingAddress.getJSONObject());
            }

            user.put("shipping_address", shippingAddress.getJSONObject());

            user.put("email", email);

            user.put("password", password);

            user.put("first_name", billingAddress.firstName);

            user.put("last_name", billingAddress.lastName);

            user.put("phone", Utils.isStringValid(phone) ? phone : "");

            // The new listener is stored in sRegisterListener before it is handed over, replacing
            // any earlier one. Both callbacks complete the same apiResponse, and on success it
            // carries the GBAppUser customer as it stands at that moment.
            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), user, sRegisterListener = new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestFailed(String error) {
                    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
                }

                @Override
                public void onRequestSuccess() {
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }
            });


        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
            apiResponse.setSuccess(false);
            listener.onRequestResponse(apiResponse);
        }
    }

    /**
     * Same account creation as registerUser but without addresses; the names come from the
     * arguments. The error string passed to onRequestFailed is not copied into the response, so
     * callers only see success or failure.
     */
    public static void registerUserNoAddress(String email, String password, String phone, String firstName, String lastName, final CommerceAPIManagerListener listener) {

        JSONObject user = new JSONObject();
        final CommerceAPIResponse apiResponse = new CommerceAPIResponse();

        try {
            user.put("email", email);

            user.put("password", password);

            user.put("first_name", firstName);

            user.put("last_name", lastName);

            user.put("phone", Utils.isStringValid(phone) ? phone : "");

            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), user, sRegisterListener = new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestFailed(String error) {
                    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
                }

                @Override
                public void onRequestSuccess() {
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }
            });


        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
            apiResponse.setSuccess(false);
            listener.onRequestResponse(apiResponse);
        }
    }
}
