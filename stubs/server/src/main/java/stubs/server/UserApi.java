// Stand-in for the shop's backend, used for runs and tests: users and tokens (login, register,
// refresh, anonymous token, profile, passwords and mails), addresses, saved cards, loyalty, geo, push.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.server.ShopServer.ApiError;
import stubs.server.ShopServer.Req;
import stubs.server.ShopServer.Res;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static stubs.server.Store.obj;
import static stubs.server.Store.str;
import static stubs.server.Store.strOr;

final class UserApi {

    private static final String USER = "/userapi/v2/([^/]+)/user/";
    private static final String FRONT = "/commerceapi/v1\\.4/front/";
    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    void register(ShopServer s) {
        s.add("POST", USER + "login/?", this::login);
        s.add("POST", USER + "customer/register/?", this::registerUser);
        s.add("POST", USER + "expiredtoken/?", r -> {
            String token = str(r.body, "token");
            if (token != null) {
                store.tokens.remove(token);
            }
            return Res.json(obj().put("stat", "ok"));
        });
        s.add("POST", USER + "refresh/?", this::refresh);
        s.add("GET", FRONT + "auth/([^/]+)/recognize/?", r -> {
            String uuid = r.header("JWT-Uuid");
            if (uuid == null) {
                throw new ApiError(400, "2101", "shopErrorTokenInvalid", "The JWT-Uuid header is required");
            }
            return withToken(obj().put("token", store.issueToken(null, uuid, "anonymous")).put("uuid", uuid));
        });
        s.add("POST", "/commerceapi/v1\\.4/mail/([^/]+)/mail/pwdreset/?", this::forgotMail);
        s.add("POST", USER + "([^/]+)/pwdreset/?", this::resetPassword);
        s.add("POST", USER + "([^/]+)/pwdchange/?", this::changePassword);
        s.add("GET", USER + "([^/]+)/?", r -> Res.json(store.userJson(store.requireUser(r, r.group(2)), null)));
        s.add("PATCH", USER + "([^/]+)/?", this::updateUser);
        s.add("DELETE", USER + "([^/]+)/?", r -> {
            ObjectNode u = store.requireUser(r, r.group(2));
            store.users.remove(str(u, "id"));
            store.revokeUserTokens(str(u, "id"));
            return Res.json(obj().put("stat", "ok"));
        });
        s.add("PATCH", USER + "([^/]+)/customer/?", this::defaultAddress);
        s.add("GET", USER + "([^/]+)/address/?", r -> {
            ArrayNode list = Store.arr();
            store.requireUser(r, r.group(2)).withArray("addresses").forEach(a -> list.add(store.addressJson(a)));
            return Res.json(obj().set("results", list));
        });
        s.add("POST", USER + "([^/]+)/address/?", this::addAddress);
        s.add("DELETE", USER + "([^/]+)/address/([^/]+)/?", this::deleteAddress);
        s.add("GET", USER + "([^/]+)/sca/cardsList/?", r -> Res.json(obj().set("data", store.cardsJson(store.requireUser(r, r.group(2))))));
        s.add("POST", USER + "([^/]+)/sca/setDefaultCard/?", r -> {
            ObjectNode u = store.requireUser(r, r.group(2));
            JsonNode card = card(u, str(r.body, "card_id"));
            u.put("default_card", str(card, "id"));
            return Res.json(card);
        });
        s.add("DELETE", USER + "([^/]+)/sca/deleteCard/([^/]+)/?", r -> {
            ObjectNode u = store.requireUser(r, r.group(2));
            JsonNode card = card(u, r.group(3));
            ArrayNode cards = u.withArray("cards");
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i) == card) {
                    cards.remove(i);
                    break;
                }
            }
            if (r.group(3).equals(str(u, "default_card"))) {
                u.put("default_card", cards.size() > 0 ? str(cards.get(0), "id") : "");
            }
            return Res.json(obj().set("data", store.cardsJson(u)));
        });
        s.add("POST", USER + "([^/]+)/cb/setup_intent/?", r -> {
            ObjectNode u = store.requireUser(r, r.group(2));
            String id = "seti_" + store.randomHex(12);
            u.withArray("setup_intents").add(id);
            return Res.json(obj().put("id", id).put("client_secret", id + "_secret_" + store.randomHex(12)));
        });
        s.add("POST", USER + "([^/]+)/communication/?", r -> pushToken(r, true));
        s.add("DELETE", USER + "([^/]+)/communication/?", r -> pushToken(r, false));

        s.add("GET", FRONT + "loyalty/([^/]+)/program/?", r -> Res.json(Store.child(store.seed, "loyalty")));
        s.add("GET", "/userapi/v2/front/loyalty/([^/]+)/user/([^/]+)/?",
                r -> Res.json(obj().put("points_count", store.requireUser(r, r.group(2)).path("loyalty_points").asInt(0))));
        s.add("GET", FRONT + "loyalty/([^/]+)/user/([^/]+)/rewards/?", r -> {
            List<JsonNode> rewards = new ArrayList<>();
            store.requireUser(r, r.group(2)).withArray("rewards").forEach(rewards::add);
            return Res.json(page(r, rewards, 10));
        });
        s.add("GET", FRONT + "loyalty/([^/]+)/user/([^/]+)/rewards/([^/]+)/?", r -> {
            for (JsonNode reward : store.requireUser(r, r.group(2)).withArray("rewards")) {
                if (r.group(3).equals(str(reward, "id"))) {
                    return Res.json(reward);
                }
            }
            throw new ApiError(404, "2004", "shopErrorRewardNotFound", "Unknown reward " + r.group(3));
        });

        s.add("GET", FRONT + "shipping/countries/([^/]+)/?", r -> {
            ArrayNode list = Store.arr();
            for (JsonNode c : store.seed.withArray("countries")) {
                list.add(obj().put("country_code", str(c, "code")).put("country_name", str(c, "name"))
                        .put("region_code", str(c, "code")).put("region_name", str(c, "name")).put("nb_regions", c.withArray("regions").size()));
            }
            return Res.json(obj().set("results", list));
        });
        s.add("GET", FRONT + "geo/regions/([^/]+)/?", r -> {
            ArrayNode list = Store.arr();
            JsonNode c = country(r.group(1));
            if (c != null) {
                for (JsonNode reg : c.withArray("regions")) {
                    list.add(obj().put("country_code", str(c, "code")).put("country_name", str(c, "name"))
                            .put("region_code", reg.get(0).asText()).put("region_name", reg.get(1).asText()).put("nb_regions", 0));
                }
            }
            return Res.json(obj().set("results", list));
        });
        s.add("GET", FRONT + "geo/regions/([^/]+)/([^/]+)/?", r -> {
            JsonNode c = country(r.group(1));
            String best = null;
            if (c != null) {
                for (Iterator<String> it = c.path("zip").fieldNames(); it.hasNext(); ) {
                    String prefix = it.next();
                    if (r.group(2).startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
            }
            if (best == null) {
                throw new ApiError(404, "2004", "shopErrorRegionNotFound", "No region for " + r.group(1) + " " + r.group(2));
            }
            String code = c.path("zip").path(best).asText();
            return Res.json(obj().put("country_code", str(c, "code")).put("region_code", code));
        });

        s.add("GET", "/pushapi/history/?", this::pushHistory);
        s.add("GET", "/pushapi/settings/?", r -> Res.json(obj().set("results", pushSettings(deviceKey(r)))));
        s.add("GET", "/pushapi/subscribeAutoPush/?", this::subscribe);
    }

    // region users
    private static boolean validEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 8) {
            throw new ApiError(400, "2008", "shopErrorPasswordTooShort", "The password must hold at least 8 characters");
        }
    }

    private Res login(Req r) {
        ObjectNode u = store.userByEmail(str(r.body, "email"));
        if (u == null || !String.valueOf(str(r.body, "password")).equals(str(u, "password"))) {
            throw new ApiError(401, "2001", "shopErrorWrongCredentials", "Wrong email or password");
        }
        return withToken(store.userJson(u, store.issueToken(str(u, "id"), r.header("JWT-Uuid"), "user")));
    }

    /** The reply, with its new token also in a "JWT" header (the app reads the body's "token"). */
    private static Res withToken(ObjectNode body) {
        return Res.json(body).header("JWT", str(body, "token"));
    }

    private Res registerUser(Req r) {
        String email = str(r.body, "email");
        if (!validEmail(email)) {
            throw new ApiError(400, "2006", "shopErrorEmailRequired", "A valid email is required");
        }
        checkPassword(str(r.body, "password"));
        if (store.userByEmail(email) != null) {
            throw new ApiError(409, "2002", "shopErrorEmailAlreadyUsed", "An account already exists for " + email);
        }
        ObjectNode u = obj().put("id", store.nextId()).put("email", email).put("password", str(r.body, "password"))
                .put("phone", strOr(r.body, "phone", "")).put("created_at", Store.now()).put("loyalty_points", 0)
                .put("accept_terms", r.body.path("accept_terms").asBoolean(false));
        u.putObject("customer").put("id", store.nextId()).put("first_name", strOr(r.body, "first_name", ""))
                .put("last_name", strOr(r.body, "last_name", "")).put("phone", strOr(r.body, "phone", "")).put("bday", "");
        u.putArray("addresses");
        u.putArray("cards");
        u.putArray("rewards");
        for (String kind : new String[]{"shipping_address", "billing_address"}) {
            JsonNode a = r.body.get(kind);
            if (a != null && a.isObject() && a.size() > 0) {
                ObjectNode address = store.addressJson(a).put("id", store.nextId()).put("is_shipping", kind.startsWith("shipping"));
                u.withArray("addresses").add(address);
                if (str(u, "default_shipping_address") == null) {
                    u.put("default_shipping_address", str(address, "id"));
                }
            }
        }
        store.users.put(str(u, "id"), u);
        return withToken(store.userJson(u, store.issueToken(str(u, "id"), r.header("JWT-Uuid"), "user")));
    }

    /** Form (or JSON) email + token: a new token for a known token of that user, even expired. */
    private Res refresh(Req r) {
        ObjectNode old = store.tokens.get(String.valueOf(str(r.body, "token")));
        ObjectNode u = old == null ? null : store.users.get(str(old, "sub"));
        if (u == null || !"user".equals(str(old, "kind")) || !String.valueOf(str(u, "email")).equalsIgnoreCase(str(r.body, "email"))) {
            throw new ApiError(401, "2101", "shopErrorTokenInvalid", "This token can't be refreshed");
        }
        store.tokens.remove(str(old, "token"));
        return withToken(obj().put("token", store.issueToken(str(u, "id"), str(old, "uuid"), "user")));
    }

    private Res updateUser(Req r) {
        ObjectNode u = store.requireUser(r, r.group(2));
        String email = str(r.body, "email");
        if (email != null) {
            ObjectNode other = store.userByEmail(email);
            if (!validEmail(email) || (other != null && other != u)) {
                throw new ApiError(409, "2002", "shopErrorEmailAlreadyUsed", "This email can't be used");
            }
            u.put("email", email);
        }
        if (r.body.has("newphone")) {
            u.put("phone", strOr(r.body, "newphone", ""));
            Store.child(u, "customer").put("phone", strOr(r.body, "newphone", ""));
        }
        JsonNode c = r.body.path("customer");
        for (String k : new String[]{"first_name", "last_name", "bday"}) {
            if (c.has(k)) {
                if (k.equals("bday") && str(c, k) != null) {
                    try {
                        LocalDate.parse(str(c, k));
                    } catch (Exception e) {
                        throw new ApiError(400, "2012", "shopErrorInvalidDate", "bday must be yyyy-MM-dd");
                    }
                }
                Store.child(u, "customer").put(k, strOr(c, k, ""));
            }
        }
        return Res.json(store.userJson(u, null));
    }

    private Res defaultAddress(Req r) {
        ObjectNode u = store.requireUser(r, r.group(2));
        for (String k : new String[]{"default_shipping_address", "default_billing_address"}) {
            if (r.body.has(k)) {
                String id = r.body.get(k).asText();
                if (store.findAddress(u, id) == null) {
                    throw new ApiError(404, "2004", "shopErrorAddressNotFound", "Unknown address " + id);
                }
                u.put("default_shipping_address", id);
            }
        }
        return Res.json(store.customerJson(u));
    }

    private Res addAddress(Req r) {
        ObjectNode u = store.requireUser(r, r.group(2));
        for (String k : new String[]{"first_name", "last_name", "street", "zipcode", "city", "country"}) {
            if (str(r.body, k) == null) {
                throw new ApiError(400, "2013", "shopErrorFieldRequired", k + " is required").ids(List.of(k));
            }
        }
        ObjectNode a = store.addressJson(r.body).put("id", store.nextId());
        u.withArray("addresses").add(a);
        if (str(u, "default_shipping_address") == null) {
            u.put("default_shipping_address", str(a, "id"));
        }
        return Res.json(store.addressJson(a));
    }

    private Res deleteAddress(Req r) {
        ObjectNode u = store.requireUser(r, r.group(2));
        ArrayNode list = u.withArray("addresses");
        for (int i = 0; i < list.size(); i++) {
            if (r.group(3).equals(str(list.get(i), "id"))) {
                list.remove(i);
                if (r.group(3).equals(str(u, "default_shipping_address"))) {
                    u.put("default_shipping_address", list.size() > 0 ? str(list.get(0), "id") : "");
                }
                return Res.json(obj().put("stat", "ok").put("id", r.group(3)));
            }
        }
        throw new ApiError(404, "2004", "shopErrorAddressNotFound", "Unknown address " + r.group(3));
    }

    private static JsonNode card(ObjectNode u, String id) {
        for (JsonNode c : u.withArray("cards")) {
            if (str(c, "id").equalsIgnoreCase(String.valueOf(id))) {
                return c;
            }
        }
        throw new ApiError(404, "2004", "shopErrorCardNotFound", "Unknown card " + id);
    }

    private Res pushToken(Req r, boolean add) {
        ObjectNode u = store.requireUser(r, r.group(2));
        String value = str(r.body, "value");
        ArrayNode tokens = u.withArray("push_tokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (tokens.get(i).asText().equals(value)) {
                tokens.remove(i);
            }
        }
        if (add && value != null) {
            tokens.add(value);
        }
        return Res.json(obj().put("stat", "ok"));
    }
    // endregion

    // region passwords
    private Res forgotMail(Req r) {
        String email = str(r.body, "email");
        if (!validEmail(email)) {
            throw new ApiError(400, "2006", "shopErrorEmailRequired", "A valid email is required");
        }
        ObjectNode u = store.userByEmail(email);
        if (u != null) {
            String token = store.issueToken(str(u, "id"), null, "reset");
            store.mails.add(obj().put("type", "pwdreset").put("to", email).put("user_id", str(u, "id")).put("token", token)
                    .put("link", "https://accounts.example/reset-password?user_id=" + str(u, "id") + "&jwt=" + token).put("sent_at", Store.now()));
        }
        return Res.json(obj().put("stat", "ok"));
    }

    /** Headers JWT (the token of the mail link, or a user token) and JWT-User-Id; body {"newpwd"}. */
    private Res resetPassword(Req r) {
        ObjectNode t = store.tokens.get(String.valueOf(r.header("JWT")));
        if (t == null || !r.group(2).equals(str(t, "sub")) || t.path("exp").asLong() <= System.currentTimeMillis() / 1000) {
            throw new ApiError(401, "2101", "shopErrorTokenInvalid", "The reset link is not valid any more");
        }
        ObjectNode u = store.users.get(r.group(2));
        checkPassword(str(r.body, "newpwd"));
        u.put("password", str(r.body, "newpwd"));
        store.revokeUserTokens(r.group(2));
        return Res.json(obj().put("stat", "ok"));
    }

    private Res changePassword(Req r) {
        ObjectNode u = store.requireUser(r, r.group(2));
        if (!String.valueOf(str(r.body, "oldpwd")).equals(str(u, "password"))) {
            throw new ApiError(403, "2003", "shopErrorWrongPassword", "The current password is wrong");
        }
        String pwd = str(r.body, "newpwd");
        checkPassword(pwd);
        if (pwd.equals(str(u, "password"))) {
            throw new ApiError(400, "2007", "shopPasswordMustBeDifferent", "The new password must differ from the current one");
        }
        u.put("password", pwd);
        String uuid = str(store.tokens.get(r.header("JWT")), "uuid");
        store.revokeUserTokens(str(u, "id"));
        return withToken(obj().put("stat", "ok").put("token", store.issueToken(str(u, "id"), uuid, "user")));
    }
    // endregion

    // region loyalty, geo, push helpers
    /** {"count", "results", "next" (absolute, only when more)} of one page (page, per_page). */
    private static ObjectNode page(Req r, List<JsonNode> all, int defPerPage) {
        int perPage = Math.max(1, r.intParam("per_page", defPerPage));
        int page = Math.max(1, r.intParam("page", 1));
        ObjectNode out = obj().put("count", all.size());
        ArrayNode results = out.putArray("results");
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            results.add(all.get(i));
        }
        if (page * perPage < all.size()) {
            StringBuilder next = new StringBuilder(r.base()).append(r.path).append("?");
            r.query.forEach((k, vs) -> {
                if (!k.equals("page")) {
                    vs.forEach(v -> next.append(k).append('=').append(java.net.URLEncoder.encode(v, java.nio.charset.StandardCharsets.UTF_8)).append('&'));
                }
            });
            out.put("next", next.append("page=").append(page + 1).toString());
        }
        return out;
    }

    private JsonNode country(String code) {
        for (JsonNode c : store.seed.withArray("countries")) {
            if (code.equalsIgnoreCase(str(c, "code"))) {
                return c;
            }
        }
        return null;
    }

    private Res pushHistory(Req r) {
        String userId = r.param("user_id");
        boolean commerceOnly = "commerce".equals(r.param("type"));
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode p : store.seed.path("push").withArray("history")) {
            String owner = str(p, "user_id");
            if ((owner == null || owner.equals(userId)) && (!commerceOnly || "commerce".equals(str(p, "type")))) {
                list.add(p);
            }
        }
        return Res.json(page(r, list, 20));
    }

    private static String deviceKey(Req r) {
        String key = r.param("token");
        if (key == null || key.isEmpty()) {
            key = r.header("X-Device-Token");
        }
        if (key == null) {
            key = r.header("X-Device-Id");
        }
        return key != null ? key : "unknown-device";
    }

    private ArrayNode pushSettings(String key) {
        ObjectNode mine = store.pushSubscriptions.get(key);
        ArrayNode list = Store.arr();
        for (JsonNode p : store.seed.path("push").withArray("settings")) {
            ObjectNode item = p.deepCopy();
            if (mine != null && mine.has(str(p, "id"))) {
                item.put("enabled", mine.get(str(p, "id")).asBoolean());
            }
            list.add(item);
        }
        return list;
    }

    /** ?webzine_id&subscribe_ids=["id",..]&unsubscribe_ids=[..]&token&user_id. */
    private Res subscribe(Req r) {
        String key = r.param("token");
        if (key == null || key.isEmpty()) {
            throw new ApiError(400, "2014", "shopErrorGeneric", "token is required");
        }
        ObjectNode mine = store.pushSubscriptions.computeIfAbsent(key, k -> obj());
        for (String[] kind : new String[][]{{"subscribe_ids", "true"}, {"unsubscribe_ids", "false"}}) {
            String raw = r.param(kind[0]);
            if (raw == null || raw.isEmpty()) {
                continue;
            }
            try {
                for (JsonNode id : ShopServer.JSON.readTree(raw)) {
                    mine.put(id.asText(), Boolean.parseBoolean(kind[1]));
                }
            } catch (Exception e) {
                throw new ApiError(400, "2014", "shopErrorGeneric", kind[0] + " must be a JSON array");
            }
        }
        if (r.param("user_id") != null) {
            mine.put("user_id", r.param("user_id"));
        }
        return Res.json(obj().put("stat", "ok").set("results", pushSettings(key)));
    }
    // endregion
}
