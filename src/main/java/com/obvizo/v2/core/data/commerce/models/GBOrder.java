/*
 * Builds an order model in one pass over its JSON and answers checkout questions from the lists
 * that pass derives. The constructor replaces absent nested objects with empty ones, so the
 * shipping method, payment services, transaction and voucher holders start non-null, while pricing
 * details and both addresses can stay null. The shipping helpers all read
 * availableShippingMethods, listShippingMethodIDS and listShippingTypes, which only the
 * constructor fills. Parceling writes the JSON string and the local update flag, and the creator
 * rebuilds the order through the same constructor. The statistics fields are therefore not carried
 * across a parcel.
 */
package com.obvizo.v2.core.data.commerce.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBCustomerAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An order (checkout order and order history):
 * {"id", "order_number", "user_id", "status", "created_at", "email", "first_name", "last_name",
 *  "phone", "company", "vat_number", "customer_note", "promo_code", "accept_terms",
 *  "ready_to_pay", "subtotal", "total", "discount", "shipping_cost",
 *  "pricing_details": {"tax_amount", "shipping": {"tax_amount"}},
 *  "shipping_address": {address}, "billing_address": {address}, "shipping_address_id",
 *  "billing_address_id", "shipping_method": {shipping method}, "items": [order item],
 *  "available_shipping_methods": [shipping method], "shipping_types": ["TRANSPORT", "PICKUP"],
 *  "available_payment_methods": {"services": [...]}, "tracking_url", "invoice_url",
 *  "has_receipt", "transaction": {"payment_method"}, "mercadopago": {"url"}}.
 */
public class GBOrder extends AbsCommerceBaseModel implements Parcelable {

    /**
     * The order states known to the app; UNKNOWN catches any status the shop sends that has no
     * match.
     */
    public enum GBOrderStatusType {
        ONGOING, PENDING, PAID, OFFLINEPAYMENT, FULFILLED, DELIVERED, CANCELLED, REFUND, RECOVERED, EXPIRED, UNKNOWN;

        /**
         * Matches the raw status to a constant name, ignoring case, and also accepts the one-L
         * spelling of cancelled. For example "paid" gives PAID, "Canceled" gives CANCELLED, and
         * "refunded" or null gives UNKNOWN.
         */
        static GBOrderStatusType fromValue(String value) {
            if (value != null) {
                for (GBOrderStatusType type : values()) {
                    if (type.name().equalsIgnoreCase(value)) {
                        return type;
                    }
                }
                if ("CANCELED".equalsIgnoreCase(value)) {
                    return CANCELLED;
                }
            }
            return UNKNOWN;
        }
    }

    /** Taxes of the order: {"tax_amount" (-1 when unknown), "shipping": {"tax_amount"}}. */
    public static class PricingDetails {
        private final double taxAmount;
        public final double discount;
        public final ShippingPricing shipping;

        PricingDetails(JSONObject json) {
            // The -1 default lets callers tell a missing tax apart from a real tax of 0.
            taxAmount = optDouble(json, "tax_amount", -1);
            // This is the discount inside "pricing_details", read apart from the order-level
            // "discount" field.
            discount = optDouble(json, "discount", 0);
            JSONObject shippingJson = json.optJSONObject("shipping");
            // Uses an empty object when "shipping" is absent, so shipping is never null and its
            // tax falls back to 0.
            shipping = new ShippingPricing(shippingJson != null ? shippingJson : new JSONObject());
        }

        public double getTaxAmount() {
            return taxAmount;
        }
    }

    public static class ShippingPricing {
        public final double tax_amount;

        ShippingPricing(JSONObject json) {
            tax_amount = optDouble(json, "tax_amount", 0);
        }
    }

    /** How the order was paid: {"payment_method"}. */
    public static class TransactionOrderInfo {
        private final String paymentMethod;

        TransactionOrderInfo(JSONObject json) {
            paymentMethod = optString(json, "payment_method", "");
        }

        public String getPaymentMethodAsString() {
            return paymentMethod;
        }
    }

    /** The MercadoPago voucher of an offline payment: {"url"}. */
    public static class MercadoPagoOrderInfos {
        private final String url;

        MercadoPagoOrderInfos(JSONObject json) {
            url = optString(json, "url", "");
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The following fields keep the values read by the constructor; only the public ones can be
     * changed afterwards.
     */
    private String orderNumber;
    public String userId;
    private String status;
    private String createdAt;

    public String email;
    public String firstName;
    public String lastName;
    public String phone;
    public String company;
    public String vatNumber;
    public String customerNote;
    public String promoCode;
    public boolean acceptTerms;
    public boolean readyToPay;

    private double subtotal;
    private double total;
    public double discount;
    private double shippingCost;
    public PricingDetails pricingDetails;

    public GBCustomerAddress shippingAddress;
    public GBCustomerAddress billingAddress;
    public String shippingAddressId;
    public String billingAddressId;

    public GBShippingMethod shippingMethod;
    /**
     * The parsed order items, in array order, with non-object entries left out.
     */
    private List<GBVariantOrder> items = new ArrayList<>();
    public List<GBShippingMethod> availableShippingMethods = new ArrayList<>();
    /**
     * Holds the id of each offered method in the same order as availableShippingMethods;
     * isShippingMethodValid checks against it.
     */
    public List<String> listShippingMethodIDS = new ArrayList<>();
    public List<GBShippingMethod.ShippingType> listShippingTypes = new ArrayList<>();
    /**
     * Holds each offered method's type name once, in first-seen order; unlike listShippingTypes it
     * does not filter out UNKNOWN.
     */
    public List<String> availableShippingTypes = new ArrayList<>();
    public GBPaymentServicesInfo availablePaymentMethods;

    private String trackingUrl;
    private String invoiceUrl;
    public boolean hasReceipt;
    private TransactionOrderInfo transactionOrderInfo;
    private MercadoPagoOrderInfos mercadoPagoOrderInfos;

    /** Local only: the order holds changes not sent yet. */
    public boolean toUpdateOnServer;
    /**
     * These two are set only through the setters and are not written to the parcel, so a rebuilt
     * order has them null.
     */
    private StatsManager.PaymentMethod statsPaymentMethod;
    private StatsManager.CheckoutPath statsCheckoutPath;

    public GBOrder(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject json = mJsonObject;
        // Text fields given a default fall back to ""; userId, status, createdAt and the address
        // ids are read without one.
        orderNumber = optString(json, "order_number", "");
        userId = optString(json, "user_id");
        status = optString(json, "status");
        createdAt = optString(json, "created_at");

        email = optString(json, "email", "");
        firstName = optString(json, "first_name", "");
        lastName = optString(json, "last_name", "");
        phone = optString(json, "phone", "");
        company = optString(json, "company", "");
        vatNumber = optString(json, "vat_number", "");
        customerNote = optString(json, "customer_note", "");
        promoCode = optString(json, "promo_code", "");
        acceptTerms = optBoolean(json, "accept_terms", false);
        readyToPay = optBoolean(json, "ready_to_pay", false);

        // The -1 default lets getSubtotal signal a missing subtotal, while total, discount and
        // shipping cost fall back to 0.
        subtotal = optDouble(json, "subtotal", -1);
        total = optDouble(json, "total", 0);
        discount = optDouble(json, "discount", 0);
        shippingCost = optDouble(json, "shipping_cost", 0);
        JSONObject pricing = json.optJSONObject("pricing_details");
        // Stays null when "pricing_details" is absent, so callers of getPricingDetails must check
        // for null.
        pricingDetails = pricing != null ? new PricingDetails(pricing) : null;

        // readAddress turns both an absent key and an empty object into a null address.
        shippingAddress = readAddress(json.optJSONObject("shipping_address"));
        billingAddress = readAddress(json.optJSONObject("billing_address"));
        shippingAddressId = optString(json, "shipping_address_id");
        billingAddressId = optString(json, "billing_address_id");

        JSONObject method = json.optJSONObject("shipping_method");
        // An empty object stands in for a missing method, so shippingMethod is set even when
        // nothing is chosen yet.
        shippingMethod = new GBShippingMethod(method != null ? method : new JSONObject());

        // Entries that are not objects are skipped, so the items list can be shorter than the
        // array.
        JSONArray itemsJson = json.optJSONArray("items");
        if (itemsJson != null) {
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject item = itemsJson.optJSONObject(i);
                if (item != null) {
                    items.add(new GBVariantOrder(item));
                }
            }
        }

        // Each offered method adds itself, its id, and its type name unless that name is already
        // listed.
        JSONArray methods = json.optJSONArray("available_shipping_methods");
        if (methods != null) {
            for (int i = 0; i < methods.length(); i++) {
                JSONObject methodJson = methods.optJSONObject(i);
                if (methodJson != null) {
                    GBShippingMethod shipping = new GBShippingMethod(methodJson);
                    availableShippingMethods.add(shipping);
                    listShippingMethodIDS.add(shipping.id);
                    if (!availableShippingTypes.contains(shipping.shippingType.name())) {
                        availableShippingTypes.add(shipping.shippingType.name());
                    }
                }
            }
        }
        // The types the shop ships with; without the list, the types of the offered methods.
        for (String typeName : optStringList(json, "shipping_types")) {
            // addShippingType drops UNKNOWN and repeats, so a list that names the same type twice
            // yields it once.
            addShippingType(GBShippingMethod.ShippingType.getType(typeName));
        }
        // The fallback also runs when "shipping_types" is present but none of its entries survived
        // the filter. For example, an all-unknown list falls back to the types of the offered
        // methods.
        if (listShippingTypes.isEmpty()) {
            for (GBShippingMethod shipping : availableShippingMethods) {
                addShippingType(shipping.shippingType);
            }
        }

        JSONObject payments = json.optJSONObject("available_payment_methods");
        // Never null after construction, although it may hold no services.
        availablePaymentMethods = new GBPaymentServicesInfo(payments != null ? payments : new JSONObject());

        trackingUrl = optString(json, "tracking_url", "");
        invoiceUrl = optString(json, "invoice_url", "");
        hasReceipt = optBoolean(json, "has_receipt", false);
        JSONObject transaction = json.optJSONObject("transaction");
        // The transaction and voucher holders are always built, with "" fields when their keys are
        // missing.
        transactionOrderInfo = new TransactionOrderInfo(transaction != null ? transaction : new JSONObject());
        JSONObject mercadoPago = json.optJSONObject("mercadopago");
        mercadoPagoOrderInfos = new MercadoPagoOrderInfos(mercadoPago != null ? mercadoPago : new JSONObject());
    }

    /**
     * Keeps the first-seen order and refuses UNKNOWN, so listShippingTypes only holds real,
     * distinct types.
     */
    private void addShippingType(GBShippingMethod.ShippingType type) {
        if (type != GBShippingMethod.ShippingType.UNKNOWN && !listShippingTypes.contains(type)) {
            listShippingTypes.add(type);
        }
    }

    /** An address object, or null when it is absent or empty. */
    private static GBCustomerAddress readAddress(JSONObject json) {
        // length() > 0 makes {} count as no address.
        return json != null && json.length() > 0 ? new GBCustomerAddress(json) : null;
    }

    // region order data
    public String getOrderNumber() {
        return orderNumber;
    }

    public GBOrderStatusType getStatusType() {
        // Maps the raw status again on every call; the order keeps no cached enum.
        return GBOrderStatusType.fromValue(status);
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /** The subtotal, or -1 when the shop did not send one. */
    public double getSubtotal() {
        return subtotal;
    }

    public double getTotal() {
        return total;
    }

    public double getShippingCost() {
        return shippingCost;
    }

    public PricingDetails getPricingDetails() {
        return pricingDetails;
    }

    public List<GBVariantOrder> getItems() {
        return items;
    }

    public GBCustomerAddress getShippingAddress() {
        return shippingAddress;
    }

    public GBCustomerAddress getBillingAddress() {
        return billingAddress;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public String getInvoiceUrl() {
        return invoiceUrl;
    }

    public TransactionOrderInfo getTransactionOrderInfo() {
        return transactionOrderInfo;
    }

    public MercadoPagoOrderInfos getMercadoPagoOrderInfos() {
        return mercadoPagoOrderInfos;
    }
    // endregion

    // region shipping
    /** The id of the chosen shipping method, or null. */
    public String getShippingMethodId() {
        // The null check covers later reassignment of the public field; the constructor itself
        // always sets a method.
        return shippingMethod != null ? shippingMethod.id : null;
    }

    public String getShippingMethodName() {
        // Returns "" rather than null, so callers can display it directly.
        return shippingMethod != null && shippingMethod.name != null ? shippingMethod.name : "";
    }

    /** The type of the chosen shipping method (UNKNOWN without one). */
    public GBShippingMethod.ShippingType getShippingType() {
        return shippingMethod != null ? shippingMethod.shippingType : GBShippingMethod.ShippingType.UNKNOWN;
    }

    public boolean hasShippingMethods() {
        return !availableShippingMethods.isEmpty();
    }

    public boolean hasShippingMethodSelected() {
        // A method counts as chosen only when its id is non-null and non-empty.
        String id = getShippingMethodId();
        return id != null && !id.isEmpty();
    }

    public boolean isShippingMethodValid(String shippingMethodId) {
        // Checks against the ids collected from "available_shipping_methods"; a null id is never
        // valid.
        return shippingMethodId != null && listShippingMethodIDS.contains(shippingMethodId);
    }

    /** A method is chosen and is still one of those offered for the address. */
    public boolean isSelectedShippingMethodValid() {
        return hasShippingMethodSelected() && isShippingMethodValid(getShippingMethodId());
    }

    public boolean hasShippingTypes() {
        return !listShippingTypes.isEmpty();
    }

    /**
     * Builds a new list on each call, with the matching methods in their offered order, comparing
     * enum values by identity.
     */
    public List<GBShippingMethod> getShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        List<GBShippingMethod> methods = new ArrayList<>();
        for (GBShippingMethod method : availableShippingMethods) {
            if (method.shippingType == type) {
                methods.add(method);
            }
        }
        return methods;
    }

    public boolean hasShippingMethodsWithShippingType(GBShippingMethod.ShippingType type) {
        // A null type gives false before any search is made.
        return type != null && !getShippingMethodsWithShippingType(type).isEmpty();
    }

    /** The delivery slots of an offered method (the chosen method's when it is not listed). */
    public List<GBDeliverySlots> getDeliverySlotsForShippingMethod(String shippingMethodId) {
        // Searches the offered methods first, and only then the chosen method, so a chosen method
        // missing from the offer still yields its slots. The list returned is the method's own
        // field, not a copy, so changes to it affect the order.
        if (shippingMethodId != null) {
            for (GBShippingMethod method : availableShippingMethods) {
                if (shippingMethodId.equals(method.id)) {
                    return method.deliverySlots;
                }
            }
            if (shippingMethodId.equals(getShippingMethodId())) {
                return shippingMethod.deliverySlots;
            }
        }
        // A null or unmatched id gets a fresh empty list, never null.
        return new ArrayList<>();
    }
    // endregion

    public boolean hasPaymentMethods() {
        // True only when the holder exists and at least one recognised service was parsed.
        return availablePaymentMethods != null && !availablePaymentMethods.getServices().isEmpty();
    }

    // region statistics (local only)
    /** What the purchase statistics report: the order itself. */
    public Object getStatsOrder() {
        // Purchase statistics receive the order object itself.
        return this;
    }

    public StatsManager.PaymentMethod getStatsPaymentMethod() {
        return statsPaymentMethod;
    }

    /**
     * Returns this so the two statistics setters can be chained after construction.
     */
    public GBOrder setStatsPaymentMethod(StatsManager.PaymentMethod statsPaymentMethod) {
        this.statsPaymentMethod = statsPaymentMethod;
        return this;
    }

    public StatsManager.CheckoutPath getStatsCheckoutPath() {
        return statsCheckoutPath;
    }

    public GBOrder setStatsCheckoutPath(StatsManager.CheckoutPath statsCheckoutPath) {
        this.statsCheckoutPath = statsCheckoutPath;
        return this;
    }
    // endregion

    // region Parcelable: the order travels as its JSON
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: first the JSON string, then the flag as the
        // int 1 or 0.
        dest.writeString(getItemJsonString());
        dest.writeInt(toUpdateOnServer ? 1 : 0);
    }

    public static final Creator<GBOrder> CREATOR = new Creator<GBOrder>() {
        @Override
        public GBOrder createFromParcel(Parcel source) {
            JSONObject json;
            try {
                // Any exception while parsing, including a null string, falls back to an empty
                // object. The order is then rebuilt with its defaults instead of failing.
                json = new JSONObject(source.readString());
            } catch (Exception e) {
                json = new JSONObject();
            }
            // Going through the constructor recomputes every derived list from the JSON.
            GBOrder order = new GBOrder(json);
            // Read after the string, mirroring writeToParcel.
            order.toUpdateOnServer = source.readInt() == 1;
            return order;
        }

        @Override
        public GBOrder[] newArray(int size) {
            return new GBOrder[size];
        }
    };
    // endregion
}
