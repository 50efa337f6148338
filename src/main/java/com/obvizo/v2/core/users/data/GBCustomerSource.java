package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import org.json.JSONObject;

/**
 * A saved card of the customer (an item of "cards" in the card list):
 * {"id", "card": {"brand", "last4", "exp_month", "exp_year"}}.
 */
public class GBCustomerSource extends AbsCommerceBaseModel {

    /** What is shown of a card. */
    public static class GBSourceCard {
        private final String brand;
        private final String last4;
        private final int expMonth;
        private final int expYear;

        GBSourceCard(JSONObject json) {
            brand = json.isNull("brand") ? "" : json.optString("brand", "");
            last4 = json.isNull("last4") ? "" : json.optString("last4", "");
            expMonth = json.optInt("exp_month", 0);
            expYear = json.optInt("exp_year", 0);
        }

        public String getBrand() {
            return brand;
        }

        public String getLast4() {
            return last4;
        }

        public int getExpMonth() {
            return expMonth;
        }

        public int getExpYear() {
            return expYear;
        }
    }

    private GBSourceCard card;

    public GBCustomerSource(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject cardJson = mJsonObject.optJSONObject("card");
        card = cardJson != null ? new GBSourceCard(cardJson) : null;
    }

    public String getId() {
        return id;
    }

    public GBSourceCard getCard() {
        return card;
    }

    /** A card with an id and card details. */
    public boolean isSourceValid() {
        return id != null && !id.isEmpty() && card != null;
    }
}
