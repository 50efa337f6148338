package com.obvizo.v2.core.data.commerce.models;

import org.json.JSONObject;

/** A Stripe payment intent made by the shop for an order: {"id", "client_secret"}. */
public class GBStripePaymentIntent extends AbsCommerceBaseModel {

    public String clientSecret;

    public GBStripePaymentIntent() {
    }

    public GBStripePaymentIntent(JSONObject jsonObject) {
        super(jsonObject);
        clientSecret = optString(mJsonObject, "client_secret");
    }
}
