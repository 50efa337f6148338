// Stand-in for the shop's backend, used for runs and tests: the catalog (shop infos, product
// lists with paging, search, product and variant details, variant by options, aggregate, option values).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.server.ShopServer.ApiError;
import stubs.server.ShopServer.Req;
import stubs.server.ShopServer.Res;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.server.Store.obj;
import static stubs.server.Store.str;

final class CatalogApi {

    private static final String FRONT = "/commerceapi/v1\\.4/front/";
    private final Store store;

    CatalogApi(Store store) {
        this.store = store;
    }

    void register(ShopServer s) {
        s.add("GET", FRONT + "front_url/([^/]+)/?", r -> Res.json(store.shop));
        s.add("GET", FRONT + "front_url/([^/]+)/item_by_slug/([^/]+)(?:/variant/([^/]+))?/?", this::bySlug);
        s.add("GET", FRONT + "([^/]+)/items/?", this::list);
        s.add("GET", FRONT + "([^/]+)/items/([^/]+)/?", this::item);
        s.add("GET", FRONT + "([^/]+)/items/([^/]+)/variant/([^/]+)/?", r -> Res.json(store.variantJson(variant(r.group(2), r.group(3)))));
        s.add("POST", FRONT + "([^/]+)/aggregate/?", this::aggregate);
        s.add("GET", FRONT + "([^/]+)/options/?", this::optionValues);
    }

    private ObjectNode product(String id) {
        ObjectNode p = store.products.get(id);
        if (p == null) {
            throw new ApiError(404, "2004", "shopErrorItemNotFound", "Unknown product " + id);
        }
        return p;
    }

    private ObjectNode variant(String productId, String variantId) {
        ObjectNode v = store.variants.get(variantId);
        if (v == null || (productId != null && !productId.equals(str(v, "product_id")))) {
            throw new ApiError(404, "2004", "shopErrorItemNotFound", "Unknown variant " + variantId + " of product " + productId);
        }
        return v;
    }

    private Res bySlug(Req r) {
        for (ObjectNode p : store.products.values()) {
            if (r.group(2).equalsIgnoreCase(str(p, "slug"))) {
                return Res.json(store.variantJson(r.group(3) != null ? variant(str(p, "id"), r.group(3)) : store.defaultVariant(p)));
            }
        }
        throw new ApiError(404, "2004", "shopErrorItemNotFound", "No product with slug " + r.group(2));
    }

    /** Product detail; with "option=<option id or name>:<value>" parameters, the matching variant. */
    private Res item(Req r) {
        ObjectNode p = product(r.group(2));
        List<String> selection = r.params("option");
        if (selection.isEmpty()) {
            return Res.json(store.variantJson(store.defaultVariant(p)));
        }
        ObjectNode best = null;
        for (JsonNode v : p.withArray("variants")) {
            boolean match = true;
            for (String sel : selection) {
                int i = sel.indexOf(':');
                String key = i < 0 ? sel : sel.substring(0, i);
                String value = i < 0 ? "" : sel.substring(i + 1);
                String optId = store.optionNames.containsKey(key) ? key : idOfOptionName(key);
                match &= value.equalsIgnoreCase(str(v.path("options"), optId));
            }
            if (match && (best == null || (best.path("stock").asInt(-1) == 0 && v.path("stock").asInt(-1) != 0))) {
                best = (ObjectNode) v;
            }
        }
        if (best == null) {
            throw new ApiError(404, "2004", "shopErrorItemNotFound", "No variant for " + selection);
        }
        return Res.json(store.variantJson(best));
    }

    private String idOfOptionName(String name) {
        for (Map.Entry<String, String> e : store.optionNames.entrySet()) {
            if (e.getValue().equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        return name;
    }

    /** Products (each as its default variant) matching the query, sorted. */
    private List<ObjectNode> filter(Map<String, List<String>> query) {
        List<String> collections = split(query.get("collection"));
        List<String> tags = split(query.get("tag"));
        List<String> words = split(query.get("keyword"));
        double min = num(query.get("price_inf"), -1), max = num(query.get("price_sup"), -1);
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode p : store.products.values()) {
            ObjectNode v = store.defaultVariant(p);
            if (!collections.isEmpty() && collections.stream().noneMatch(c -> contains(p.withArray("collections"), c))) {
                continue;
            }
            if (!tags.isEmpty() && tags.stream().noneMatch(t -> contains(p.withArray("tags"), t))) {
                continue;
            }
            // The keyword is looked for in what the shopper reads: title, summary, description text, option labels.
            StringBuilder text = new StringBuilder(str(p, "title") + " " + Store.strOr(p, "summary", "") + " "
                    + Store.strOr(p, "description", "").replaceAll("<[^>]*>", " "));
            p.withArray("options").forEach(o -> o.path("values").forEach(label -> text.append(' ').append(label.asText())));
            String haystack = text.toString().toLowerCase(Locale.ROOT);
            if (!words.stream().allMatch(w -> haystack.contains(w.toLowerCase(Locale.ROOT)))) {
                continue;
            }
            double price = v.path("price").asDouble();
            if ((min >= 0 && price < min) || (max >= 0 && price > max)) {
                continue;
            }
            boolean optionsOk = true;
            for (String sel : query.getOrDefault("option", List.of())) {
                int i = sel.indexOf(':');
                if (i > 0) {
                    String optId = store.optionNames.containsKey(sel.substring(0, i)) ? sel.substring(0, i) : idOfOptionName(sel.substring(0, i));
                    optionsOk &= p.withArray("variants").toString().toLowerCase(Locale.ROOT)
                            .contains(("\"" + optId + "\":\"" + sel.substring(i + 1) + "\"").toLowerCase(Locale.ROOT));
                }
            }
            if (optionsOk) {
                out.add(p);
            }
        }
        String sort = query.containsKey("sort") ? query.get("sort").get(0).toLowerCase(Locale.ROOT) : "last_added";
        Comparator<ObjectNode> byDate = Comparator.comparing(p -> Store.strOr(p, "created_at", ""));
        Comparator<ObjectNode> byPrice = Comparator.comparingDouble(p -> store.defaultVariant(p).path("price").asDouble());
        Comparator<ObjectNode> byTitle = Comparator.comparing(p -> str(p, "title"));
        switch (sort) {
            case "first_added": out.sort(byDate); break;
            case "price_asc": case "price_low": case "price": out.sort(byPrice); break;
            case "price_desc": case "price_high": out.sort(byPrice.reversed()); break;
            case "title": case "title_asc": case "alpha_asc": out.sort(byTitle); break;
            case "title_desc": case "alpha_desc": out.sort(byTitle.reversed()); break;
            default: out.sort(byDate.reversed());
        }
        return out;
    }

    private static boolean contains(ArrayNode array, String value) {
        for (JsonNode n : array) {
            if (n.asText().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> split(List<String> values) {
        List<String> out = new ArrayList<>();
        if (values != null) {
            for (String v : values) {
                for (String part : v.split(",")) {
                    if (!part.isBlank()) {
                        out.add(part.trim());
                    }
                }
            }
        }
        return out;
    }

    private static double num(List<String> v, double def) {
        try {
            return Double.parseDouble(v.get(0));
        } catch (Exception e) {
            return def;
        }
    }

    /** A catalog page or a search: {"count", "results": [variant], "next": absolute URL if more}. */
    private Res list(Req r) {
        List<ObjectNode> all = filter(r.query);
        int perPage = Math.max(1, Math.min(100, r.intParam("per_page", r.intParam("perpage", store.settings.path("per_page").asInt(20)))));
        int page = Math.max(1, r.intParam("page", 1));
        ObjectNode out = obj().put("count", all.size());
        ArrayNode results = out.putArray("results");
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            results.add(store.variantJson(store.defaultVariant(all.get(i))));
        }
        if (page * perPage < all.size()) {
            StringBuilder next = new StringBuilder(r.base()).append(r.path).append("?");
            r.query.forEach((k, vs) -> {
                if (!k.equals("page")) {
                    vs.forEach(v -> next.append(enc(k)).append('=').append(enc(v)).append('&'));
                }
            });
            out.put("next", next.append("page=").append(page + 1).toString());
        }
        return Res.json(out);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** {"<widget id>": "<items request string>"} gives {"<widget id>": [variant, ...]}. */
    private Res aggregate(Req r) {
        ObjectNode out = obj();
        r.body.fields().forEachRemaining(e -> {
            ArrayNode list = out.putArray(e.getKey());
            String request = e.getValue().asText("");
            int i = request.indexOf('?');
            Map<String, List<String>> query = ShopServer.parseQuery(i < 0 ? "" : request.substring(i + 1));
            int perPage = 20;
            try {
                perPage = Integer.parseInt(query.get("per_page").get(0));
            } catch (Exception ignored) {
                // default size
            }
            List<ObjectNode> all = filter(query);
            for (int k = 0; k < Math.min(perPage, all.size()); k++) {
                list.add(store.variantJson(store.defaultVariant(all.get(k))));
            }
        });
        return Res.json(out);
    }

    /** ?option_names=<comma-separated names> gives {"results": {"<name>": [values]}}. */
    private Res optionValues(Req r) {
        List<String> names = Arrays.asList((r.param("option_names") == null ? "" : r.param("option_names").toLowerCase(Locale.ROOT)).split(","));
        ObjectNode results = obj();
        store.optionNames.forEach((id, name) -> {
            if (!names.contains(name.toLowerCase(Locale.ROOT))) {
                return;
            }
            ArrayNode values = results.putArray(name);
            for (ObjectNode p : store.products.values()) {
                for (JsonNode opt : p.withArray("options")) {
                    if (id.equals(str(opt, "id"))) {
                        opt.withArray("values").forEach(v -> {
                            if (!contains(values, v.asText())) {
                                values.add(v.asText());
                            }
                        });
                    }
                }
            }
        });
        return Res.json(obj().set("results", results));
    }
}
