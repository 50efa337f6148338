// Stand-in for the shop's backend, used for runs and tests: the in-memory shop (seeded from
// seed.json), its tokens, and the JSON shapes the app's models read (GBVariant, GBBag, GBOrder, ...).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.server.ShopServer.ApiError;
import stubs.server.ShopServer.Req;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {

    static final String MEDIA_BASE = "https://shop-api.example/media/";
    static final String SITE = "https://store.example";

    private final Path seedPath;
    private final SecureRandom random = new SecureRandom();
    private int counter;

    ObjectNode seed;
    ObjectNode settings;
    ObjectNode shop;
    final Map<String, ObjectNode> products = new LinkedHashMap<>();
    final Map<String, ObjectNode> variants = new LinkedHashMap<>();
    final Map<String, String> optionNames = new LinkedHashMap<>();
    final Map<String, ObjectNode> promos = new LinkedHashMap<>();
    final Map<String, ObjectNode> users = new LinkedHashMap<>();
    final Map<String, ObjectNode> bags = new LinkedHashMap<>();
    final Map<String, ObjectNode> orders = new LinkedHashMap<>();
    final Map<String, ObjectNode> tokens = new LinkedHashMap<>();
    final Map<String, ObjectNode> pushSubscriptions = new LinkedHashMap<>();
    final List<ObjectNode> mails = new ArrayList<>();

    Store(Path seedPath) throws Exception {
        this.seedPath = seedPath;
        load();
    }

    // region seed
    synchronized void load() throws Exception {
        seed = (ObjectNode) ShopServer.JSON.readTree(seedPath.toFile());
        counter = 10000;
        settings = child(seed, "settings").deepCopy();
        shop = child(seed, "shop").deepCopy();
        products.clear();
        variants.clear();
        optionNames.clear();
        promos.clear();
        users.clear();
        bags.clear();
        orders.clear();
        tokens.clear();
        pushSubscriptions.clear();
        mails.clear();
        child(seed, "options").fields().forEachRemaining(e -> optionNames.put(e.getKey(), e.getValue().asText()));
        for (JsonNode p : seed.withArray("products")) {
            ObjectNode product = p.deepCopy();
            products.put(str(product, "id"), product);
            for (JsonNode v : product.withArray("variants")) {
                ((ObjectNode) v).put("product_id", str(product, "id"));
                variants.put(str(v, "id"), (ObjectNode) v);
            }
        }
        for (JsonNode pc : seed.withArray("promo_codes")) {
            promos.put(str(pc, "code").toUpperCase(Locale.ROOT), pc.deepCopy());
        }
        for (JsonNode u : seed.withArray("users")) {
            ObjectNode user = u.deepCopy();
            users.put(str(user, "id"), user);
            for (JsonNode reward : user.withArray("rewards")) {
                ObjectNode promo = obj().put("code", str(reward, "promo_code"))
                        .put("type", "PERCENT".equals(str(reward, "promo_type")) ? "PERCENT" : "FIXED")
                        .put("value", reward.path("promo_value").asDouble())
                        .put("min_subtotal", reward.path("promo_subtotal_min").asDouble(0))
                        .put("max_subtotal", reward.path("promo_subtotal_max").asDouble(-1))
                        .put("min_items", reward.path("condition_number_of_products").asInt(0))
                        .put("valid_until", str(reward, "promo_validity_end"))
                        .put("user_id", str(user, "id"));
                promos.put(str(reward, "promo_code").toUpperCase(Locale.ROOT), promo);
            }
        }
        for (JsonNode o : seed.withArray("orders")) {
            ObjectNode order = o.deepCopy();
            ArrayNode items = arr();
            for (JsonNode line : order.withArray("items")) {
                ObjectNode v = variants.get(line.get(0).asText());
                items.add(obj().put("variant_id", line.get(0).asText()).put("quantity", line.get(1).asInt())
                        .put("price", v.path("price").asDouble()).put("compare_at", v.path("compare_at").asDouble()));
            }
            order.set("items", items);
            ObjectNode user = users.get(str(order, "user_id"));
            if (user != null) {
                fillOrderCustomer(order, user);
            }
            orders.put(str(order, "id"), order);
        }
    }

    String nextId() {
        return String.valueOf(++counter);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
    // endregion

    // region json helpers
    static ObjectNode obj() {
        return JsonNodeFactory.instance.objectNode();
    }

    /** The object field of a node, made when absent. */
    static ObjectNode child(ObjectNode n, String key) {
        JsonNode c = n.get(key);
        return c instanceof ObjectNode ? (ObjectNode) c : n.putObject(key);
    }

    static ArrayNode arr() {
        return JsonNodeFactory.instance.arrayNode();
    }

    /** Text of a field, null when absent, JSON null, or empty. */
    static String str(JsonNode n, String key) {
        JsonNode v = n == null ? null : n.get(key);
        if (v == null || v.isNull() || v.isContainerNode()) {
            return null;
        }
        String s = v.asText();
        return s.isEmpty() ? null : s;
    }

    static String strOr(JsonNode n, String key, String def) {
        String s = str(n, key);
        return s != null ? s : def;
    }

    static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static boolean isPast(String date) {
        return date != null && date.length() >= 10 && LocalDate.parse(date.substring(0, 10)).isBefore(LocalDate.now());
    }
    // endregion

    // region tokens and authentication
    /** Issues a token: a user token (userId) or an anonymous one (device uuid). */
    String issueToken(String userId, String uuid, String kind) {
        long exp = System.currentTimeMillis() / 1000 + settings.path("token_ttl_seconds").asLong(3600);
        ObjectNode payload = obj().put("kind", kind).put("exp", exp);
        if (userId != null) {
            payload.put("sub", userId);
        }
        if (uuid != null) {
            payload.put("uuid", uuid);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes())
                + "." + b64.encodeToString(payload.toString().getBytes()) + "." + randomHex(16);
        ObjectNode info = payload.deepCopy();
        info.put("token", token).put("issued_at", now());
        tokens.put(token, info);
        return token;
    }

    int expireTokens(String userId, String token) {
        int n = 0;
        for (ObjectNode t : tokens.values()) {
            if ((userId == null || userId.equals(str(t, "sub"))) && (token == null || token.equals(str(t, "token")))) {
                t.put("exp", 0);
                n++;
            }
        }
        return n;
    }

    void revokeUserTokens(String userId) {
        tokens.values().removeIf(t -> userId.equals(str(t, "sub")));
    }

    /**
     * The valid token of a request (header JWT). Missing, unknown and expired tokens get the error
     * codes the app answers by renewing its token (AuthJWTRequests: 1999, 2101, 2103, 3104).
     */
    ObjectNode requireToken(Req r) {
        String token = r.header("JWT");
        if (token == null) {
            throw new ApiError(401, "1999", "shopErrorAuthRequired", "Authentication required: no JWT header");
        }
        ObjectNode t = tokens.get(token);
        if (t == null || "reset".equals(str(t, "kind"))) {
            throw new ApiError(401, "2101", "shopErrorTokenInvalid", "Unknown token");
        }
        if (t.path("exp").asLong() <= System.currentTimeMillis() / 1000) {
            throw new ApiError(401, "2103", "shopErrorTokenExpired", "Token expired");
        }
        String headerUser = r.header("JWT-User-Id");
        if (headerUser != null && !headerUser.equals(str(t, "sub"))) {
            throw new ApiError(403, "3104", "shopErrorTokenMismatch", "Token does not belong to user " + headerUser);
        }
        return t;
    }

    /** The user of a user route: a valid user token of that very user. */
    ObjectNode requireUser(Req r, String userId) {
        ObjectNode t = requireToken(r);
        if (!"user".equals(str(t, "kind")) || userId == null || !userId.equals(str(t, "sub"))) {
            throw new ApiError(403, "3104", "shopErrorTokenMismatch", "A token of user " + userId + " is required");
        }
        ObjectNode user = users.get(userId);
        if (user == null) {
            throw new ApiError(404, "2004", "shopErrorUserNotFound", "Unknown user " + userId);
        }
        return user;
    }

    /** The user of a token, or null for an anonymous token. */
    ObjectNode tokenUser(ObjectNode token) {
        return "user".equals(str(token, "kind")) ? users.get(str(token, "sub")) : null;
    }
    // endregion

    // region catalog json
    static ObjectNode media(String name) {
        return obj().put("id", name).put("url", MEDIA_BASE + name + ".png").put("width", 800).put("height", 800);
    }

    /** The variant a product is shown with: the first one in stock, else the first. */
    ObjectNode defaultVariant(ObjectNode product) {
        ObjectNode first = null;
        for (JsonNode v : product.withArray("variants")) {
            if (first == null) {
                first = (ObjectNode) v;
            }
            int stock = v.path("stock").asInt(-1);
            if (stock != 0) {
                return (ObjectNode) v;
            }
        }
        return first;
    }

    ObjectNode variantJson(ObjectNode v) {
        ObjectNode product = products.get(str(v, "product_id"));
        ObjectNode j = obj();
        j.put("id", str(v, "id"));
        j.put("price", v.path("price").asDouble());
        j.put("compare_at", v.path("compare_at").asDouble(0));
        j.put("stock", v.path("stock").asInt(-1));
        j.put("sku", strOr(v, "sku", "SKU-" + str(v, "id")));
        ArrayNode optionValues = j.putArray("option_values");
        List<String> labels = new ArrayList<>();
        int position = 1;
        for (JsonNode opt : product.withArray("options")) {
            String optId = str(opt, "id");
            String label = str(v.path("options"), optId);
            optionValues.add(obj().<ObjectNode>set("option", obj().put("id", optId).put("name", optionNames.get(optId))
                    .put("position", position++)).put("label", label));
            labels.add(label);
        }
        j.put("options_text", String.join(" / ", labels));
        j.set("media", media(strOr(v, "image", product.withArray("images").path(0).asText("placeholder"))));
        j.set("product", productJson(product));
        return j;
    }

    ObjectNode productJson(ObjectNode p) {
        ObjectNode j = obj();
        j.put("id", str(p, "id"));
        j.put("title", str(p, "title"));
        j.put("slug", str(p, "slug"));
        j.put("summary", strOr(p, "summary", ""));
        j.put("description", strOr(p, "description", ""));
        j.put("url", SITE + "/product/" + str(p, "slug"));
        j.put("highlight", p.path("highlight").asBoolean(false));
        j.set("collections", p.withArray("collections").deepCopy());
        j.set("tags", p.withArray("tags").deepCopy());
        j.put("created_at", str(p, "created_at"));
        ArrayNode slides = j.putArray("slides");
        p.withArray("images").forEach(i -> slides.add(media(i.asText())));
        ArrayNode options = j.putArray("options");
        for (JsonNode opt : p.withArray("options")) {
            options.add(obj().put("id", str(opt, "id")).put("name", optionNames.get(str(opt, "id")))
                    .set("values", opt.withArray("values").deepCopy()));
        }
        ArrayNode combinations = j.putArray("combinations");
        for (JsonNode v : p.withArray("variants")) {
            if (v.path("options").size() > 0) {
                combinations.add(v.path("options").deepCopy());
            }
        }
        ArrayNode similar = j.putArray("similar_products");
        for (JsonNode sid : p.withArray("similar")) {
            ObjectNode sp = products.get(sid.asText());
            if (sp == null) {
                continue;
            }
            ObjectNode dv = defaultVariant(sp);
            similar.add(obj().put("id", str(sp, "id")).put("variant_id", str(dv, "id")).put("title", str(sp, "title"))
                    .put("price", dv.path("price").asDouble()).put("compare_at", dv.path("compare_at").asDouble(0))
                    .put("stock", dv.path("stock").asInt(-1))
                    .set("thumbnails", media(sp.withArray("images").path(0).asText("placeholder"))));
        }
        j.put("show_similar_products", similar.size() > 0);
        j.put("pdf", strOr(p, "pdf", ""));
        j.put("pdf_name", strOr(p, "pdf_name", ""));
        return j;
    }
    // endregion

    // region bags
    ObjectNode newBag(String uuid, String userId) {
        ObjectNode bag = obj().put("id", nextId()).put("uuid", uuid).put("user_id", userId)
                .put("created_at", now()).put("updated_at", now());
        bag.putArray("items");
        bags.put(str(bag, "id"), bag);
        return bag;
    }

    ObjectNode bagOfUser(String userId) {
        for (ObjectNode b : bags.values()) {
            if (userId.equals(str(b, "user_id"))) {
                return b;
            }
        }
        return null;
    }

    ObjectNode bagOfDevice(String uuid) {
        for (ObjectNode b : bags.values()) {
            if (uuid != null && uuid.equals(str(b, "uuid")) && str(b, "user_id") == null) {
                return b;
            }
        }
        return null;
    }

    /** The bag of a token: the user's (taking over the device's lines) or the device's. */
    ObjectNode bagFor(String uuid, String userId) {
        if (userId == null) {
            ObjectNode bag = bagOfDevice(uuid);
            return bag != null ? bag : newBag(uuid, null);
        }
        ObjectNode userBag = bagOfUser(userId);
        ObjectNode deviceBag = bagOfDevice(uuid);
        if (userBag == null) {
            if (deviceBag != null) {
                deviceBag.put("user_id", userId);
                return deviceBag;
            }
            return newBag(uuid, userId);
        }
        if (deviceBag != null && deviceBag != userBag) {
            for (JsonNode line : deviceBag.withArray("items")) {
                ObjectNode mine = bagLine(userBag, str(line, "variant_id"));
                if (mine != null) {
                    mine.put("quantity", mine.path("quantity").asInt() + line.path("quantity").asInt());
                } else {
                    userBag.withArray("items").add(line.deepCopy());
                }
            }
            bags.remove(str(deviceBag, "id"));
        }
        return userBag;
    }

    ObjectNode bagLine(ObjectNode bag, String variantId) {
        for (JsonNode line : bag.withArray("items")) {
            if (variantId.equals(str(line, "variant_id"))) {
                return (ObjectNode) line;
            }
        }
        return null;
    }

    /** Adds (add=true) or sets a quantity, checking the stock when it grows; returns the line. */
    ObjectNode addToBag(ObjectNode bag, String variantId, int quantity, boolean add) {
        ObjectNode v = variants.get(variantId);
        if (v == null) {
            throw new ApiError(404, "3001", "shopErrorItemNotFound", "Unknown variant " + variantId).ids(List.of(variantId));
        }
        ObjectNode line = bagLine(bag, variantId);
        int old = line == null ? 0 : line.path("quantity").asInt();
        int wanted = add ? old + quantity : quantity;
        int stock = v.path("stock").asInt(-1);
        if (wanted > old && stock != -1 && wanted > stock) {
            throw new ApiError(409, "2005", "shopErrorOutOfStock", stock == 0 ? "This product is out of stock"
                    : "Only " + stock + " left in stock").ids(List.of(variantId)).with("available_stock", String.valueOf(stock));
        }
        if (line == null) {
            line = obj().put("id", variantId).put("variant_id", variantId).put("quantity", 0).put("created_at", now());
            if (wanted > 0) {
                bag.withArray("items").add(line);
            }
        }
        line.put("quantity", wanted);
        if (wanted <= 0) {
            ArrayNode items = bag.withArray("items");
            for (int i = 0; i < items.size(); i++) {
                if (variantId.equals(str(items.get(i), "variant_id"))) {
                    items.remove(i);
                    break;
                }
            }
        }
        bag.put("updated_at", now());
        return line;
    }

    ObjectNode bagLineJson(ObjectNode line) {
        ObjectNode v = variants.get(str(line, "variant_id"));
        int quantity = line.path("quantity").asInt();
        int stock = v == null ? 0 : v.path("stock").asInt(-1);
        ObjectNode j = obj().put("id", str(line, "variant_id")).put("variant_id", str(line, "variant_id"))
                .put("quantity", quantity).put("real_qty", stock == -1 ? quantity : Math.max(0, Math.min(quantity, stock)))
                .put("created_at", str(line, "created_at"));
        if (v != null) {
            j.put("total_price", round(v.path("price").asDouble() * quantity));
            j.put("total_strike_price", round(v.path("compare_at").asDouble(0) * quantity));
            j.set("variant", variantJson(v));
        }
        return j;
    }

    ObjectNode bagJson(ObjectNode bag) {
        ObjectNode j = obj().put("id", str(bag, "id")).put("uuid", str(bag, "uuid")).put("user_id", str(bag, "user_id"));
        ArrayNode items = j.putArray("items");
        double subtotal = 0;
        int count = 0;
        for (JsonNode line : bag.withArray("items")) {
            ObjectNode lj = bagLineJson((ObjectNode) line);
            items.add(lj);
            subtotal += lj.path("total_price").asDouble() * (lj.path("real_qty").asInt() > 0 ? 1 : 0);
            count += lj.path("real_qty").asInt();
        }
        j.put("count", count).put("subtotal", round(subtotal)).put("currency", str(shop, "currency"));
        j.put("created_at", str(bag, "created_at")).put("updated_at", str(bag, "updated_at"));
        return j;
    }
    // endregion

    // region users
    ObjectNode userByEmail(String email) {
        for (ObjectNode u : users.values()) {
            if (email != null && email.equalsIgnoreCase(str(u, "email"))) {
                return u;
            }
        }
        return null;
    }

    ObjectNode addressJson(JsonNode a) {
        ObjectNode j = obj();
        for (String k : new String[]{"id", "first_name", "last_name", "company", "vat_number", "street", "extra",
                "zipcode", "city", "state", "country", "email", "phone"}) {
            j.put(k, strOr(a, k, ""));
        }
        j.put("is_shipping", a.path("is_shipping").asBoolean(true));
        String country = strOr(a, "country", "");
        String state = strOr(a, "state", "");
        String countryLabel = country, stateLabel = state;
        for (JsonNode c : seed.withArray("countries")) {
            if (country.equalsIgnoreCase(str(c, "code"))) {
                countryLabel = str(c, "name");
                for (JsonNode reg : c.withArray("regions")) {
                    if (state.equalsIgnoreCase(reg.get(0).asText())) {
                        stateLabel = reg.get(1).asText();
                    }
                }
            }
        }
        j.put("country_label", countryLabel).put("state_label", stateLabel);
        return j;
    }

    ObjectNode findAddress(ObjectNode user, String addressId) {
        if (user == null || addressId == null) {
            return null;
        }
        for (JsonNode a : user.withArray("addresses")) {
            if (addressId.equals(str(a, "id"))) {
                return (ObjectNode) a;
            }
        }
        return null;
    }

    ObjectNode customerJson(ObjectNode u) {
        ObjectNode c = child(u, "customer").deepCopy();
        c.put("email", str(u, "email"));
        c.put("phone", strOr(c, "phone", strOr(u, "phone", "")));
        c.put("bday", strOr(c, "bday", ""));
        c.put("first_name", strOr(c, "first_name", ""));
        c.put("last_name", strOr(c, "last_name", ""));
        c.put("default_shipping_address", strOr(u, "default_shipping_address", ""));
        c.put("default_billing_address", strOr(u, "default_shipping_address", ""));
        ArrayNode addresses = c.putArray("addresses");
        u.withArray("addresses").forEach(a -> addresses.add(addressJson(a)));
        c.put("loyalty_points", u.path("loyalty_points").asInt(0));
        return c;
    }

    ObjectNode userJson(ObjectNode u, String token) {
        ObjectNode j = obj().put("id", str(u, "id")).put("email", str(u, "email")).put("phone", strOr(u, "phone", ""));
        j.put("created_at", str(u, "created_at"));
        j.set("customer", customerJson(u));
        if (token != null) {
            j.put("token", token);
        }
        return j;
    }

    ObjectNode cardsJson(ObjectNode u) {
        ObjectNode data = obj().put("customer", strOr(u, "stripe_customer", "cus_" + str(u, "id")))
                .put("default_source", strOr(u, "default_card", ""));
        data.set("cards", u.withArray("cards").deepCopy());
        return data;
    }
    // endregion

    // region orders
    void fillOrderCustomer(ObjectNode order, ObjectNode user) {
        ObjectNode c = child(user, "customer");
        for (String k : new String[]{"first_name", "last_name"}) {
            if (str(order, k) == null) {
                order.put(k, strOr(c, k, ""));
            }
        }
        if (str(order, "email") == null) {
            order.put("email", str(user, "email"));
        }
        if (str(order, "phone") == null) {
            order.put("phone", strOr(c, "phone", strOr(user, "phone", "")));
        }
        ObjectNode address = findAddress(user, strOr(order, "shipping_address_id", str(user, "default_shipping_address")));
        if (address != null && order.path("shipping_address").size() == 0) {
            order.set("shipping_address", addressJson(address));
            order.put("shipping_address_id", str(address, "id"));
            order.set("billing_address", addressJson(address));
            order.put("billing_address_id", str(address, "id"));
        }
    }

    /** The slots of a method, from today on (seed "delivery_slots"), with what paid orders took. */
    ArrayNode slotsFor(JsonNode method) {
        ArrayNode slots = arr();
        if (!method.path("slots").asBoolean(false) || !shop.path("delivery_slots_enabled").asBoolean(false)) {
            return slots;
        }
        JsonNode cfg = seed.path("delivery_slots");
        int capacity = cfg.path("capacity").asInt(3);
        for (JsonNode day : cfg.withArray("days")) {
            LocalDate date = LocalDate.now().plusDays(day.asInt());
            int hourIndex = 0;
            for (JsonNode hours : cfg.withArray("hours")) {
                String id = str(method, "id") + "-" + date.toString().replace("-", "") + "-" + hours.get(0).asText().replace(":", "");
                boolean available = true;
                for (JsonNode off : cfg.withArray("unavailable")) {
                    if (off.get(0).asInt() == day.asInt() && off.get(1).asInt() == hourIndex) {
                        available = false;
                    }
                }
                int taken = 0;
                for (ObjectNode o : orders.values()) {
                    if (!"ONGOING".equals(str(o, "status")) && id.equals(str(o.path("selected_slot"), "id"))) {
                        taken++;
                    }
                }
                slots.add(obj().put("id", id).put("date", date.toString())
                        .put("info_start", date + "T" + hours.get(0).asText() + ":00")
                        .put("info_end", date + "T" + hours.get(1).asText() + ":00")
                        .put("available", available && taken < capacity));
                hourIndex++;
            }
        }
        return slots;
    }

    /** The shipping methods an order can use, given its shipping address. */
    List<JsonNode> methodsFor(ObjectNode order) {
        List<JsonNode> list = new ArrayList<>();
        JsonNode address = order.path("shipping_address");
        String country = str(address, "country");
        String zip = strOr(address, "zipcode", "");
        for (JsonNode m : seed.withArray("shipping_methods")) {
            if (m.has("countries") && country != null) {
                boolean ok = false;
                for (JsonNode c : m.withArray("countries")) {
                    ok |= c.asText().equalsIgnoreCase(country);
                }
                if (!ok) {
                    continue;
                }
            }
            if (m.has("zipcodes") && !zip.isEmpty()) {
                boolean ok = false;
                for (JsonNode z : m.withArray("zipcodes")) {
                    ok |= zip.startsWith(z.asText());
                }
                if (!ok) {
                    continue;
                }
            }
            list.add(m);
        }
        return list;
    }

    JsonNode method(String id) {
        for (JsonNode m : seed.withArray("shipping_methods")) {
            if (str(m, "id").equals(id)) {
                return m;
            }
        }
        return null;
    }

    double shippingPrice(JsonNode m, double goods) {
        if (m == null) {
            return 0;
        }
        double free = m.path("free_over").asDouble(0);
        return free > 0 && goods >= free ? 0 : m.path("price").asDouble(0);
    }

    ObjectNode methodJson(JsonNode m, double goods) {
        ObjectNode j = obj().put("id", str(m, "id")).put("name", str(m, "name")).put("shipping_type", str(m, "shipping_type"))
                .put("price", shippingPrice(m, goods)).put("description", strOr(m, "description", ""))
                .put("delivery_time", strOr(m, "delivery_time", ""));
        j.set("delivery_slots", slotsFor(m));
        return j;
    }

    /** A promo code usable on this order, or null. */
    ObjectNode promoFor(ObjectNode order, String code, double subtotal) {
        ObjectNode promo = code == null ? null : promos.get(code.toUpperCase(Locale.ROOT));
        int items = 0;
        for (JsonNode line : order.withArray("items")) {
            items += line.path("quantity").asInt();
        }
        double max = promo == null ? -1 : promo.path("max_subtotal").asDouble(-1);
        if (promo == null || isPast(str(promo, "valid_until")) || subtotal < promo.path("min_subtotal").asDouble(0)
                || (max >= 0 && subtotal > max) || items < promo.path("min_items").asInt(0)) {
            return null;
        }
        String owner = str(promo, "user_id");
        return owner == null || owner.equals(str(order, "user_id")) ? promo : null;
    }

    double discount(ObjectNode promo, double subtotal) {
        if (promo == null) {
            return 0;
        }
        double value = promo.path("value").asDouble();
        return round("PERCENT".equals(str(promo, "type")) ? subtotal * value / 100.0 : Math.min(value, subtotal));
    }

    /** The order as GBOrder reads it, totals recomputed from items, promo, shipping and slot. */
    ObjectNode orderJson(ObjectNode o) {
        ObjectNode j = obj();
        for (String k : new String[]{"id", "order_number", "user_id", "status", "created_at", "email", "first_name",
                "last_name", "phone", "company", "vat_number", "customer_note", "promo_code", "shipping_address_id",
                "billing_address_id", "tracking_url", "invoice_url", "paid_at", "bag_id"}) {
            j.put(k, k.equals("user_id") || k.endsWith("_address_id") || k.equals("paid_at") ? str(o, k) : strOr(o, k, ""));
        }
        j.put("accept_terms", o.path("accept_terms").asBoolean(false));
        j.put("shipping_differs_from_billing", o.path("shipping_differs_from_billing").asBoolean(false));
        double subtotal = 0;
        int count = 0;
        ArrayNode items = j.putArray("items");
        for (JsonNode line : o.withArray("items")) {
            ObjectNode v = variants.get(str(line, "variant_id"));
            ObjectNode p = v == null ? null : products.get(str(v, "product_id"));
            int quantity = line.path("quantity").asInt();
            double price = line.path("price").asDouble();
            subtotal += price * quantity;
            count += quantity;
            ObjectNode item = obj().put("id", str(line, "variant_id")).put("variant_id", str(line, "variant_id"))
                    .put("price", price).put("compare_at", line.path("compare_at").asDouble(0)).put("quantity", quantity)
                    .put("total_price", round(price * quantity)).put("total_strike_price", round(line.path("compare_at").asDouble(0) * quantity));
            if (v != null) {
                ObjectNode options = item.putObject("options");
                for (JsonNode opt : p.withArray("options")) {
                    options.put(optionNames.get(str(opt, "id")), str(v.path("options"), str(opt, "id")));
                }
                item.set("product", obj().put("id", str(p, "id")).put("title", str(p, "title")).put("slug", str(p, "slug"))
                        .put("url", SITE + "/product/" + str(p, "slug")).set("slides", arr().add(media(p.withArray("images").path(0).asText()))));
                item.set("media", media(strOr(v, "image", p.withArray("images").path(0).asText())));
            }
            items.add(item);
        }
        subtotal = round(subtotal);
        boolean ongoing = "ONGOING".equals(str(o, "status"));
        String code = str(o, "promo_code");
        ObjectNode promo = ongoing ? promoFor(o, code, subtotal) : code == null ? null : promos.get(code.toUpperCase(Locale.ROOT));
        if (promo == null) {
            j.put("promo_code", "");
        }
        double discount = discount(promo, subtotal);
        JsonNode method = str(o, "shipping_method_id") == null ? null : method(str(o, "shipping_method_id"));
        double shipping = round(shippingPrice(method, subtotal - discount));
        double total = round(subtotal - discount + shipping);
        double rate = shop.path("tax_rate").asDouble(0.2);
        j.put("subtotal", subtotal).put("discount", discount).put("shipping_cost", shipping).put("total", total);
        j.put("items_count", count).put("currency", str(shop, "currency"));
        ObjectNode pricing = j.putObject("pricing_details");
        pricing.put("subtotal", subtotal).put("discount", discount).put("total", total)
                .put("tax_rate", rate).put("tax_amount", round(total - total / (1 + rate)));
        pricing.putObject("shipping").put("price", shipping).put("tax_amount", round(shipping - shipping / (1 + rate)));
        j.set("shipping_address", o.has("shipping_address") ? o.get("shipping_address") : obj());
        j.set("billing_address", o.has("billing_address") ? o.get("billing_address") : obj());
        if (method != null) {
            ObjectNode mj = methodJson(method, subtotal - discount);
            if (o.path("selected_slot").size() > 0) {
                mj.set("selected_delivery_subslot", o.get("selected_slot"));
            }
            j.set("shipping_method", mj);
        } else {
            j.putNull("shipping_method");
        }
        ArrayNode available = j.putArray("available_shipping_methods");
        ArrayNode types = j.putArray("shipping_types");
        for (JsonNode m : methodsFor(o)) {
            available.add(methodJson(m, subtotal - discount));
        }
        for (JsonNode m : seed.withArray("shipping_methods")) {
            boolean known = false;
            for (JsonNode t : types) {
                known |= t.asText().equals(str(m, "shipping_type"));
            }
            if (!known) {
                types.add(str(m, "shipping_type"));
            }
        }
        j.set("available_payment_methods", paymentServices());
        j.put("ready_to_pay", "ONGOING".equals(str(o, "status")) && payProblem(o) == null);
        // A receipt-only order (sold in the shop) has no addresses; the app then shows none.
        j.put("has_receipt", o.path("has_receipt").asBoolean(false));
        j.set("transaction", obj().put("payment_method", strOr(o.path("payment"), "method", "")));
        if (str(o.path("payment"), "voucher_url") != null) {
            j.set("mercadopago", obj().put("url", str(o.path("payment"), "voucher_url")));
        }
        return j;
    }

    ObjectNode paymentServices() {
        return child(seed, "payment").deepCopy();
    }

    /** Why an order can't be paid yet (an error), or null. */
    ApiError payProblem(ObjectNode o) {
        if (!"ONGOING".equals(str(o, "status"))) {
            return new ApiError(409, "2041", "shopErrorOrderAlreadyPaid", "Order " + str(o, "id") + " is " + str(o, "status"));
        }
        if (o.withArray("items").size() == 0) {
            return new ApiError(400, "3002", "shopErrorEmptyBag", "The order has no item");
        }
        List<String> short_ = new ArrayList<>();
        for (JsonNode line : o.withArray("items")) {
            ObjectNode v = variants.get(str(line, "variant_id"));
            int stock = v == null ? 0 : v.path("stock").asInt(-1);
            if (stock != -1 && line.path("quantity").asInt() > stock) {
                short_.add(str(line, "variant_id"));
            }
        }
        if (!short_.isEmpty()) {
            return new ApiError(409, "2005", "shopErrorOutOfStock", "Not enough stock").ids(short_);
        }
        if (str(o, "email") == null) {
            return new ApiError(400, "2006", "shopErrorEmailRequired", "An email is required");
        }
        JsonNode method = str(o, "shipping_method_id") == null ? null : method(str(o, "shipping_method_id"));
        boolean methodOk = false;
        for (JsonNode m : methodsFor(o)) {
            methodOk |= method != null && str(m, "id").equals(str(method, "id"));
        }
        if (!methodOk) {
            return new ApiError(400, "3006", "shopErrorShippingMethodRequired", "Choose a shipping method");
        }
        if (!"PICKUP".equals(str(method, "shipping_type")) && o.path("shipping_address").size() == 0) {
            return new ApiError(400, "2018", "shopErrorShippingAddressRequired", "A shipping address is required");
        }
        ArrayNode slots = slotsFor(method);
        if (slots.size() > 0) {
            String slotId = str(o.path("selected_slot"), "id");
            boolean ok = false;
            for (JsonNode s : slots) {
                ok |= str(s, "id").equals(slotId) && s.path("available").asBoolean();
            }
            if (!ok) {
                return new ApiError(400, "2016", "shopErrorDeliverySlostRequired",
                        slotId == null ? "Choose a delivery slot" : "This delivery slot is no longer available");
            }
        }
        if (!o.path("accept_terms").asBoolean(false)) {
            return new ApiError(400, "2017", "shopErrorTosRequired", "The terms of sale must be accepted");
        }
        return null;
    }

    /** Pays an order: stock taken, bag emptied, loyalty points given. */
    void completePayment(ObjectNode o, String method, String status) {
        for (JsonNode line : o.withArray("items")) {
            ObjectNode v = variants.get(str(line, "variant_id"));
            if (v != null && v.path("stock").asInt(-1) != -1) {
                v.put("stock", Math.max(0, v.path("stock").asInt() - line.path("quantity").asInt()));
            }
        }
        ObjectNode bag = bags.get(str(o, "bag_id"));
        if (bag != null) {
            for (JsonNode line : o.withArray("items")) {
                ObjectNode bl = bagLine(bag, str(line, "variant_id"));
                if (bl != null) {
                    addToBag(bag, str(line, "variant_id"), Math.max(0, bl.path("quantity").asInt() - line.path("quantity").asInt()), false);
                }
            }
        }
        ObjectNode json = orderJson(o);
        o.put("status", status).put("paid_at", now()).put("total_paid", json.path("total").asDouble());
        child(o, "payment").put("method", method);
        ObjectNode user = users.get(str(o, "user_id"));
        if (user != null) {
            user.put("loyalty_points", user.path("loyalty_points").asInt(0) + (int) json.path("total").asDouble());
        }
    }

    ObjectNode paymentResponse(ObjectNode o, String status) {
        return obj().put("status", status).put("order_num", str(o, "order_number")).put("order_id", str(o, "id"))
                .put("email", strOr(o, "email", ""));
    }
    // endregion

    /** What the server holds, for tests. */
    ObjectNode stateJson() {
        ObjectNode s = obj();
        ArrayNode b = s.putArray("bags");
        bags.values().forEach(x -> b.add(bagJson(x).put("raw_user_id", str(x, "user_id"))));
        ArrayNode o = s.putArray("orders");
        orders.values().forEach(x -> o.add(orderJson(x).<ObjectNode>set("payment", x.path("payment").deepCopy())));
        ArrayNode u = s.putArray("users");
        users.values().forEach(x -> u.add(userJson(x, null).put("password", str(x, "password")).put("accept_terms", x.path("accept_terms").asBoolean(false))
                .put("loyalty_points", x.path("loyalty_points").asInt()).<ObjectNode>set("cards", cardsJson(x))
                .<ObjectNode>set("push_tokens", x.withArray("push_tokens").deepCopy())));
        ArrayNode t = s.putArray("tokens");
        tokens.values().forEach(x -> t.add(x.deepCopy().put("expired", x.path("exp").asLong() <= System.currentTimeMillis() / 1000)));
        ObjectNode stock = s.putObject("stock");
        variants.forEach((k, v) -> stock.put(k, v.path("stock").asInt(-1)));
        ArrayNode m = s.putArray("mails");
        mails.forEach(m::add);
        ObjectNode p = s.putObject("push_subscriptions");
        pushSubscriptions.forEach(p::set);
        s.set("settings", settings);
        return s;
    }
}
