// Stand-in for the shop's backend, used for runs and tests: bags (with stock checks), checkout
// orders (created from the bag, patched with addresses, shipping, slots and promo codes), order history.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.server.ShopServer.ApiError;
import stubs.server.ShopServer.Req;
import stubs.server.ShopServer.Res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubs.server.Store.obj;
import static stubs.server.Store.str;
import static stubs.server.Store.strOr;

final class BagOrderApi {

    private static final String FRONT = "/commerceapi/v1\\.4/front/";
    private final Store store;

    BagOrderApi(Store store) {
        this.store = store;
    }

    void register(ShopServer s) {
        s.add("GET", FRONT + "bag/([^/]+)/bag/([^/]+)/?", r -> {
            ObjectNode t = token(r);
            ObjectNode user = t == null ? null : store.tokenUser(t);
            return Res.json(store.bagJson(store.bagFor(r.group(2), user == null ? null : str(user, "id"))));
        });
        s.add("GET", FRONT + "bag/([^/]+)/bag/([^/]+)/([^/]+)/?", r -> {
            store.requireUser(r, r.group(3));
            return Res.json(store.bagJson(store.bagFor(r.group(2), r.group(3))));
        });
        s.add("PUT", FRONT + "bag/([^/]+)/item/([^/]+)/([^/]+)/?", r -> bagItem(r, true));
        s.add("PATCH", FRONT + "bag/([^/]+)/item/([^/]+)/([^/]+)/?", r -> bagItem(r, false));
        s.add("POST", FRONT + "bag/([^/]+)/repeat/([^/]+)/?", this::repeat);
        s.add("POST", FRONT + "bag/([^/]+)/recover/([^/]+)/?", this::recover);
        s.add("POST", FRONT + "checkout/([^/]+)/order/?", this::postOrder);
        s.add("PATCH", FRONT + "checkout/([^/]+)/order/([^/]+)/?", this::patchOrder);
        s.add("GET", FRONT + "checkout/([^/]+)/order/([^/]+)/?", r -> Res.json(store.orderJson(order(r, r.group(2)))));
        s.add("DELETE", FRONT + "checkout/([^/]+)/order/([^/]+)/?", r -> {
            ObjectNode o = order(r, r.group(2));
            ongoing(o);
            store.orders.remove(str(o, "id"));
            return Res.json(store.orderJson(o).put("status", "CANCELLED"));
        });
        s.add("GET", FRONT + "checkout/([^/]+)/orders/([^/]+)/?", this::history);
        s.add("GET", FRONT + "checkout/([^/]+)/orders/([^/]+)/order/([^/]+)/?", r -> {
            store.requireUser(r, r.group(2));
            ObjectNode o = store.orders.get(r.group(3));
            if (o == null || !r.group(2).equals(str(o, "user_id"))) {
                throw new ApiError(404, "2004", "shopErrorOrderNotFound", "Unknown order " + r.group(3));
            }
            return Res.json(store.orderJson(o));
        });
    }

    /** The token of a bag/checkout request (required unless settings.require_token_for_bag is false). */
    private ObjectNode token(Req r) {
        if (!store.settings.path("require_token_for_bag").asBoolean(true) && r.header("JWT") == null) {
            return null;
        }
        return store.requireToken(r);
    }

    private static String uuid(Req r, ObjectNode token) {
        String u = str(r.body, "uuid");
        if (u == null) {
            u = r.header("JWT-Uuid");
        }
        if (u == null && token != null) {
            u = str(token, "uuid");
        }
        return u != null ? u : "unknown-device";
    }

    private static String userId(ObjectNode token) {
        return token != null && "user".equals(str(token, "kind")) ? str(token, "sub") : null;
    }

    /** An order the token may touch: a user's order only with that user's token. */
    ObjectNode order(Req r, String id) {
        ObjectNode t = token(r);
        ObjectNode o = store.orders.get(id);
        if (o == null) {
            throw new ApiError(404, "2004", "shopErrorOrderNotFound", "Unknown order " + id);
        }
        String owner = str(o, "user_id");
        if (owner != null && t != null && !owner.equals(userId(t))) {
            throw new ApiError(403, "3104", "shopErrorTokenMismatch", "Order " + id + " belongs to another user");
        }
        return o;
    }

    static void ongoing(ObjectNode o) {
        if (!"ONGOING".equals(str(o, "status"))) {
            throw new ApiError(409, "2041", "shopErrorOrderAlreadyPaid", "Order " + str(o, "id") + " is " + str(o, "status"));
        }
    }

    /** PUT adds the quantity, PATCH sets it (0 removes the line); body {"quantity": "<n>"}. */
    private Res bagItem(Req r, boolean add) {
        ObjectNode t = token(r);
        ObjectNode bag = store.bags.get(r.group(2));
        if (bag == null) {
            bag = store.bagFor(uuid(r, t), userId(t));
        } else if (str(bag, "user_id") != null && t != null && !str(bag, "user_id").equals(userId(t))) {
            throw new ApiError(403, "3104", "shopErrorTokenMismatch", "Bag " + r.group(2) + " belongs to another user");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(r.body.path("quantity").asText().trim());
        } catch (Exception e) {
            throw new ApiError(400, "2009", "shopErrorInvalidQuantity", "quantity must be an integer");
        }
        if (quantity < 0 || (add && quantity == 0)) {
            throw new ApiError(400, "2009", "shopErrorInvalidQuantity", "Invalid quantity " + quantity);
        }
        ObjectNode line = store.addToBag(bag, r.group(3), quantity, add);
        return Res.json(store.bagLineJson(line).put("bag_id", str(bag, "id")));
    }

    /** Puts an order's items into the bag again (as far as the stock allows). */
    private Res repeat(Req r) {
        ObjectNode t = token(r);
        ObjectNode o = order(r, r.group(2));
        ObjectNode bag = store.bagFor(uuid(r, t), userId(t) != null ? userId(t) : null);
        ArrayNode skipped = Store.arr();
        for (JsonNode item : o.withArray("items")) {
            String vid = str(item, "variant_id");
            ObjectNode v = store.variants.get(vid);
            ObjectNode line = store.bagLine(bag, vid);
            int inBag = line == null ? 0 : line.path("quantity").asInt();
            int stock = v == null ? 0 : v.path("stock").asInt(-1);
            int quantity = stock == -1 ? item.path("quantity").asInt() : Math.min(item.path("quantity").asInt(), stock - inBag);
            if (quantity > 0) {
                store.addToBag(bag, vid, quantity, true);
            } else {
                skipped.add(vid);
            }
        }
        return Res.json(store.bagJson(bag).set("unavailable_ids", skipped));
    }

    /** The bag an unpaid order was made from (its lines restored if the bag was emptied). */
    private Res recover(Req r) {
        ObjectNode t = token(r);
        ObjectNode o = order(r, r.group(2));
        ObjectNode bag = store.bags.get(str(o, "bag_id"));
        if (bag == null) {
            bag = store.bagFor(uuid(r, t), userId(t));
        }
        if (bag.withArray("items").size() == 0) {
            for (JsonNode item : o.withArray("items")) {
                bag.withArray("items").add(obj().put("id", str(item, "variant_id")).put("variant_id", str(item, "variant_id"))
                        .put("quantity", item.path("quantity").asInt()).put("created_at", Store.now()));
            }
        }
        return Res.json(store.bagJson(bag));
    }

    /** {"bag_id", "origin", ["user_id", "accept_terms"], "real_quantities": [{"variant_id", "quantity"}]}. */
    private Res postOrder(Req r) {
        ObjectNode t = token(r);
        ObjectNode bag = store.bags.get(str(r.body, "bag_id"));
        if (bag == null) {
            throw new ApiError(404, "3002", "shopErrorBagNotFound", "Unknown bag " + str(r.body, "bag_id"));
        }
        String userId = str(r.body, "user_id");
        ObjectNode user = userId == null ? null : store.requireUser(r, userId);
        for (ObjectNode o : store.orders.values()) {
            if ("ONGOING".equals(str(o, "status")) && str(bag, "id").equals(str(o, "bag_id"))) {
                throw new ApiError(409, "3003", "shopErrorOrderExists", "An unpaid order already exists for this bag")
                        .with("order_id", str(o, "id"));
            }
        }
        List<String[]> wanted = new ArrayList<>();
        JsonNode real = r.body.get("real_quantities");
        if (real != null && real.isArray() && real.size() > 0) {
            real.forEach(x -> wanted.add(new String[]{strOr(x, "variant_id", str(x, "id")), x.path("quantity").asText()}));
        } else if (real != null && real.isObject() && real.size() > 0) {
            real.fields().forEachRemaining(e -> wanted.add(new String[]{e.getKey(), e.getValue().asText()}));
        } else {
            bag.withArray("items").forEach(x -> wanted.add(new String[]{str(x, "variant_id"), x.path("quantity").asText()}));
        }
        List<String> unknown = new ArrayList<>();
        ArrayNode items = Store.arr();
        for (String[] w : wanted) {
            ObjectNode v = w[0] == null ? null : store.variants.get(w[0]);
            if (v == null) {
                unknown.add(String.valueOf(w[0]));
                continue;
            }
            int quantity = (int) Double.parseDouble(w[1].isEmpty() ? "0" : w[1]);
            int stock = v.path("stock").asInt(-1);
            quantity = stock == -1 ? quantity : Math.min(quantity, stock);
            if (quantity > 0) {
                items.add(obj().put("variant_id", w[0]).put("quantity", quantity).put("price", v.path("price").asDouble())
                        .put("compare_at", v.path("compare_at").asDouble(0)));
            }
        }
        if (!unknown.isEmpty()) {
            throw new ApiError(400, "3001", "shopErrorItemNotFound", "Unknown products in the bag").ids(unknown);
        }
        if (items.size() == 0) {
            throw new ApiError(400, "3002", "shopErrorEmptyBag", "Nothing in the bag can be ordered");
        }
        String id = store.nextId();
        ObjectNode o = obj().put("id", id).put("order_number", "A-" + id).put("bag_id", str(bag, "id"))
                .put("user_id", userId).put("uuid", uuid(r, t)).put("status", "ONGOING").put("created_at", Store.now())
                .put("origin", strOr(r.body, "origin", "")).put("accept_terms", r.body.path("accept_terms").asBoolean(false));
        o.set("items", items);
        if (user != null) {
            store.fillOrderCustomer(o, user);
        }
        store.orders.put(id, o);
        return Res.json(store.orderJson(o));
    }

    private Res patchOrder(Req r) {
        ObjectNode o = order(r, r.group(2));
        ongoing(o);
        ObjectNode b = r.body;
        String userId = str(b, "user_id");
        if (userId != null) {
            ObjectNode user = store.requireUser(r, userId);
            o.put("user_id", userId);
            store.fillOrderCustomer(o, user);
        }
        for (String kind : new String[]{"shipping", "billing"}) {
            String key = kind + "_address", idKey = kind + "_address_id";
            if (!b.has(key) && !b.has(idKey)) {
                continue;
            }
            String addressId = str(b, idKey);
            JsonNode given = b.get(key);
            if (addressId != null) {
                ObjectNode a = store.findAddress(store.users.get(str(o, "user_id")), addressId);
                if (a == null) {
                    throw new ApiError(404, "2004", "shopErrorAddressNotFound", "Unknown address " + addressId);
                }
                o.set(key, store.addressJson(a).put("is_shipping", kind.equals("shipping")));
                o.put(idKey, addressId);
            } else if (given != null && given.isObject() && given.size() > 0) {
                ObjectNode a = store.addressJson(given).put("is_shipping", kind.equals("shipping"));
                a.put("id", "");
                o.set(key, a);
                o.remove(idKey);
            } else if (given == null || given.isNull()) {
                o.remove(key);
                o.remove(idKey);
            }
        }
        for (String k : new String[]{"email", "first_name", "last_name", "company", "vat_number", "phone", "customer_note", "timezone"}) {
            if (b.has(k)) {
                o.put(k, b.get(k).isNull() ? "" : b.get(k).asText());
            }
        }
        for (String k : new String[]{"accept_terms", "shipping_differs_from_billing"}) {
            if (b.has(k)) {
                o.put(k, b.get(k).asBoolean());
            }
        }
        if (b.has("promo_code")) {
            String code = str(b, "promo_code");
            if (code == null) {
                o.remove("promo_code");
            } else {
                double subtotal = 0;
                for (JsonNode line : o.withArray("items")) {
                    subtotal += line.path("price").asDouble() * line.path("quantity").asInt();
                }
                if (store.promoFor(o, code, subtotal) == null) {
                    throw new ApiError(400, "2010", "shopErrorPromoCodeInvalid", "Promo code " + code + " is not valid");
                }
                o.put("promo_code", code);
            }
        }
        if (b.has("shipping_method")) {
            JsonNode m = b.get("shipping_method");
            String methodId = m == null || m.isNull() ? null : str(m, "id");
            o.remove("selected_slot");
            if (methodId == null) {
                o.remove("shipping_method_id");
            } else {
                JsonNode method = null;
                for (JsonNode x : store.methodsFor(o)) {
                    method = methodId.equals(str(x, "id")) ? x : method;
                }
                if (method == null) {
                    throw new ApiError(400, "3006", "shopErrorShippingMethodInvalid", "Shipping method " + methodId + " is not available here");
                }
                o.put("shipping_method_id", methodId);
                JsonNode wantedSlot = m.get("selected_delivery_subslot");
                if (wantedSlot != null && wantedSlot.isObject() && wantedSlot.size() > 0) {
                    JsonNode slot = null;
                    for (JsonNode x : store.slotsFor(method)) {
                        boolean same = str(wantedSlot, "id") != null ? str(x, "id").equals(str(wantedSlot, "id"))
                                : str(x, "date").equals(str(wantedSlot, "date")) && str(x, "info_start").equals(str(wantedSlot, "info_start"));
                        slot = same ? x : slot;
                    }
                    if (slot == null || !slot.path("available").asBoolean()) {
                        throw new ApiError(400, "2016", "shopErrorDeliverySlostRequired", "This delivery slot is not available");
                    }
                    o.set("selected_slot", slot.deepCopy());
                }
            }
        }
        String methodId = str(o, "shipping_method_id");
        if (methodId != null && store.methodsFor(o).stream().noneMatch(x -> methodId.equals(str(x, "id")))) {
            o.remove("shipping_method_id");
            o.remove("selected_slot");
        }
        return Res.json(store.orderJson(o));
    }

    /** A user's placed orders, newest first: {"count", "results", "next"}. */
    private Res history(Req r) {
        store.requireUser(r, r.group(2));
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode o : store.orders.values()) {
            if (r.group(2).equals(str(o, "user_id")) && !"ONGOING".equals(str(o, "status"))) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((ObjectNode o) -> strOr(o, "created_at", "")).reversed());
        int perPage = Math.max(1, r.intParam("per_page", 10));
        int page = Math.max(1, r.intParam("page", 1));
        ObjectNode out = obj().put("count", list.size());
        ArrayNode results = out.putArray("results");
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
            results.add(store.orderJson(list.get(i)));
        }
        if (page * perPage < list.size()) {
            out.put("next", r.base() + r.path + "?page=" + (page + 1) + "&per_page=" + perPage);
        }
        return Res.json(out);
    }
}
