package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GBCustomerStripeData {

    List<GBCustomerSource> sources = new ArrayList<>();
    String defaultSource;
    String customer;

    public GBCustomerStripeData(JSONObject data) {
        // Sources are only filled from "cards"; without that key the list stays empty.
        JSONArray cards = data.optJSONArray("cards");
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                sources.add(new GBCustomerSource(cards.optJSONObject(i)));
            }
        }
        // Both ids are read with an empty-string default rather than null.
        customer = Utils.retrieveStringValueFromJsonObject(data, "customer", "");
        defaultSource = Utils.retrieveStringValueFromJsonObject(data, "default_source", "");
    }

    /**
     * Gets the default stripe card selected.
     *
     */
    public GBCustomerSource getDefaultCustomerSource() {
        // Returns null when no card's id matches default_source, including when it is empty.
        return getStripeCardBySourceId(getDefaultSource());
    }


    public String getDefaultSource() {
        return defaultSource;
    }

    /**
     * Gets stripe cards.
     *
     * @return the cards
     */
    public List getSources() {
        return sources;
    }

    /**
     * Gets customer stripe card filtered by id.
     *
     * @param id the source id to filter
     * @return the customer stripe card if exists, null if no customer stripe have the id
     */
    public GBCustomerSource getStripeCardBySourceId(String id) {
        // An invalid id or a null list returns null without scanning the list.
        if (Utils.isStringValid(id) && sources != null) {
            for (GBCustomerSource stripeCard : sources) {
                // Ids match case-insensitively, and the first matching card wins.
                if (stripeCard != null && stripeCard.getId().equalsIgnoreCase(id)) {
                    return stripeCard;
                }
            }
        }
        return null;
    }

    public void setDefaultSource(String defaultSource) {
        this.defaultSource = defaultSource;
    }

    public void setSources(List sources) {
        this.sources = sources;
    }
}
