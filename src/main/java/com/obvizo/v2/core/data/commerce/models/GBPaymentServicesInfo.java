/*
 * Reads the shop's payment services from JSON, turning each service name into a PaymentType.
 * Unknown names and repeats are dropped, and services and listServicesNames are kept in step with
 * each other. The Stripe check combines the parsed services with the publishable key.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The payment services of the shop (GET .../payment/{wid}/availableServices/, and an order's
 * "available_payment_methods"): {"services": ["stripe", "paypal", ...],
 * "platform_public_key" (Stripe publishable key), "stripe_account_id" (connected account)}.
 */
public class GBPaymentServicesInfo extends AbsCommerceBaseModel {

    public enum PaymentType {
        STRIPE("stripe"),
        STRIPE_ELEMENTS("stripe_elements"),
        CB_ONECLICK("cb_oneclick"),
        PAYPAL("paypal"),
        MERCADOPAGO("mercadopago"),
        SANDBOX("sandbox"),
        OFFLINE("offline"),
        GPAY("gpay"),
        ONECLICK("oneclick"),
        CLASSIC("classic"),
        UNKNOWN("unknown");

        public final String serviceName;

        PaymentType(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getServiceName() {
            return serviceName;
        }

        /** The type of a service name (or constant name), UNKNOWN when none matches. */
        public static PaymentType getTypeByName(String name) {
            // Accepts either the lowercase service name or the constant name, ignoring case. For
            // example "stripe_elements" and "STRIPE_ELEMENTS" both give STRIPE_ELEMENTS, while
            // "cb_oneclick" stays apart from ONECLICK.
            if (name != null) {
                for (PaymentType type : values()) {
                    if (type.serviceName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    public String platformPublicKey;
    public String stripeAccountId;
    public List<PaymentType> services = new ArrayList<>();
    /**
     * Parallel to services: entry i is the canonical service name of services entry i.
     */
    public List<String> listServicesNames = new ArrayList<>();

    public GBPaymentServicesInfo(JSONObject jsonObject) {
        super(jsonObject);
        platformPublicKey = optString(mJsonObject, "platform_public_key");
        stripeAccountId = optString(mJsonObject, "stripe_account_id");
        JSONArray servicesJson = mJsonObject.optJSONArray("services");
        if (servicesJson != null) {
            for (int i = 0; i < servicesJson.length(); i++) {
                // A non-string or missing entry becomes a string that matches no name, so it ends
                // up UNKNOWN.
                PaymentType type = PaymentType.getTypeByName(servicesJson.optString(i));
                // Skips UNKNOWN and repeats. For example ["paypal", "PAYPAL", "bitcoin"] gives
                // [PAYPAL] and ["paypal"].
                if (type != PaymentType.UNKNOWN && !services.contains(type)) {
                    services.add(type);
                    // Stores the canonical lowercase name, so the input "PAYPAL" is listed as
                    // "paypal".
                    listServicesNames.add(type.serviceName);
                }
            }
        }
    }

    public String getPlatformPublicKey() {
        return platformPublicKey;
    }

    public String getStripeAccountId() {
        return stripeAccountId;
    }

    public List<PaymentType> getServices() {
        return services;
    }

    /** Stripe can be used: a card service is offered and the publishable key is known. */
    public boolean isStripeAvailable() {
        boolean hasStripeService = services.contains(PaymentType.STRIPE)
                || services.contains(PaymentType.STRIPE_ELEMENTS)
                || services.contains(PaymentType.CB_ONECLICK);
        // Any one of the three card services is enough, but an empty or null key makes Stripe
        // unavailable.
        return hasStripeService && platformPublicKey != null && !platformPublicKey.isEmpty();
    }
}
