package com.obvizo.v2.core.data.commerce.models;

import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.data.languages.Languages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A way to receive an order: {"id", "name", "shipping_type": "TRANSPORT"|"PICKUP"|"ZIPCODE",
 * "price", "description", "delivery_time" (sentence), "delivery_slots": [slot],
 * "selected_delivery_subslot": slot}.
 */
public class GBShippingMethod extends AbsCommerceBaseModel {

    public enum ShippingType {
        TRANSPORT, PICKUP, ZIPCODE, UNKNOWN;

        /** The type of a name ("PICKUP", "pickup", "TYPE_PICKUP"), UNKNOWN when none matches. */
        public static ShippingType getType(String value) {
            if (value != null) {
                String name = value.startsWith("TYPE_") ? value.substring(5) : value;
                for (ShippingType type : values()) {
                    if (type.name().equalsIgnoreCase(name)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    public String name;
    public ShippingType shippingType = ShippingType.UNKNOWN;
    public double price;
    public String description;
    public String deliveryTime;
    public List<GBDeliverySlots> deliverySlots = new ArrayList<>();
    public GBDeliverySlots selectedDeliverySlot;

    public GBShippingMethod(JSONObject jsonObject) {
        super(jsonObject);
        name = optString(mJsonObject, "name", "");
        shippingType = ShippingType.getType(optString(mJsonObject, "shipping_type"));
        price = optDouble(mJsonObject, "price", 0);
        description = optString(mJsonObject, "description", "");
        deliveryTime = optString(mJsonObject, "delivery_time", "");
        JSONArray slots = mJsonObject.optJSONArray("delivery_slots");
        if (slots != null) {
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.optJSONObject(i);
                if (slot != null) {
                    deliverySlots.add(new GBDeliverySlots(slot));
                }
            }
        }
        JSONObject selectedSlot = mJsonObject.optJSONObject("selected_delivery_subslot");
        selectedDeliverySlot = selectedSlot != null ? new GBDeliverySlots(selectedSlot) : null;
    }

    public ShippingType getShippingType() {
        return shippingType;
    }

    /** "Name - 4,90 €", or "Name - Free" for a free method. */
    public String getTitleWithPrice() {
        String priceText = price > 0 ? CommerceUtils.getFormattedPrice(price) : Languages.getCommerceCheckoutFree();
        return name + " - " + priceText;
    }

    /** The description followed by the delivery time, on two lines when both exist. */
    public String getDescriptionWithDelivery() {
        if (description == null || description.isEmpty()) {
            return getShippingDeliveryTimeSentence();
        }
        String delivery = getShippingDeliveryTimeSentence();
        return delivery.isEmpty() ? description : description + "\n" + delivery;
    }

    /** The delivery time sentence sent by the shop, never null. */
    public String getShippingDeliveryTimeSentence() {
        return deliveryTime != null ? deliveryTime : "";
    }
}
