/*
 * Parses the shop's answer to a payment request into a status, an order number, an email and a
 * redirect address. An unrecognised status is treated as a failure.
 */
package com.obvizo.v2.core.data.commerce.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The answer of a payment request: {"status": "SUCCESS"|"FAILED"|"PENDING"|"CANCELED"|
 * "OFFLINEPAYMENT", "order_num", "email", "final_redirect_url" (authorization page)}.
 */
public class GBPaymentResponse extends AbsCommerceBaseModel implements Serializable {

    public enum PaymentStatus {
        SUCCESS, FAILED, PENDING, CANCELED, OFFLINEPAYMENT;

        /**
         * Matches names ignoring case and maps the two-L spelling to CANCELED. A null or unknown
         * value, such as "error", gives FAILED.
         */
        static PaymentStatus fromValue(String value) {
            if (value != null) {
                for (PaymentStatus status : values()) {
                    if (status.name().equalsIgnoreCase(value)) {
                        return status;
                    }
                }
                if ("CANCELLED".equalsIgnoreCase(value)) {
                    return CANCELED;
                }
            }
            return FAILED;
        }
    }

    public PaymentStatus status;
    public String orderNum;
    public String email;
    public String finalRedirectUrl;

    /**
     * This no-argument constructor leaves every field null, status included.
     */
    public GBPaymentResponse() {
    }

    public GBPaymentResponse(JSONObject jsonObject) {
        super(jsonObject);
        status = PaymentStatus.fromValue(optString(mJsonObject, "status"));
        orderNum = optString(mJsonObject, "order_num");
        email = optString(mJsonObject, "email", "");
        finalRedirectUrl = optString(mJsonObject, "final_redirect_url");
    }
}
