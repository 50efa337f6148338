// Stand-in for the shop's backend, used for runs and tests: the TLS server, its routing, the
// test-only admin routes and the generated pictures. The shop work itself is in Store and the *Api classes.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The shop's backend stand-in: one HTTPS server on 127.0.0.1 answering every host name the app
 * names (routing is by path only). Start: {@code java -cp <classes>:<jackson jars> stubs.server.ShopServer
 * <keystore.p12> [port=443] [seed.json]}, or {@link #start(Path, int, Path)} from a test.
 */
public final class ShopServer {

    public static final String PASSWORD = System.getProperty("stubs.keystore.password", "changeit");
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    final Store store;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ShopServer <keystore.p12> [port=443] [seed.json] [address=127.0.0.1]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Path seed = args.length > 2 ? Paths.get(args[2]) : Paths.get("stubs/server/seed.json");
        String address = args.length > 3 ? args[3] : "127.0.0.1";
        ShopServer s = new ShopServer(Paths.get(args[0]), address, port, seed);
        System.err.println("shop stand-in listening on https://" + address + ":" + s.port() + " (seed " + seed + ")");
    }

    public static ShopServer start(Path keystore, int port, Path seed) throws Exception {
        return new ShopServer(keystore, "127.0.0.1", port, seed);
    }

    private ShopServer(Path keystore, String address, int port, Path seed) throws Exception {
        store = new Store(seed);
        new CatalogApi(store).register(this);
        BagOrderApi bagOrders = new BagOrderApi(store);
        bagOrders.register(this);
        new PaymentApi(store, bagOrders).register(this);
        new UserApi(store).register(this);
        registerTestRoutes();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(address, port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "shop-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // region routing
    interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Adds a route: method ("GET", "POST", ... or "*") and a regex matched on the whole path. */
    void add(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod().toUpperCase();
        String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if ("POST".equals(method) && override != null && !override.isBlank()) {
            method = override.trim().toUpperCase();
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Res res;
        try {
            byte[] raw = readAll(ex.getRequestBody());
            Req req = new Req(method, decode(path), ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), raw, host);
            res = dispatch(req);
        } catch (ApiError e) {
            res = Res.json(e.status, e.body());
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.json(500, new ApiError(500, "1000", "shopErrorGeneric", "Server error: " + e).body());
        }
        System.err.println("[shop-stub] " + method + " " + (host != null ? host : "") + ex.getRequestURI() + " -> " + res.status);
        try {
            Headers h = ex.getResponseHeaders();
            h.set("Content-Type", res.contentType);
            h.set("Cache-Control", "no-store");
            res.headers.forEach(h::set);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            if (res.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.body);
                }
            }
        } catch (Exception e) {
            System.err.println("[shop-stub] write failed: " + e);
        } finally {
            ex.close();
        }
    }

    private Res dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals("*") && !route.method.equals(req.method)) {
                continue;
            }
            req.matcher = m;
            if (req.path.startsWith("/media/") || req.path.startsWith("/static/")) {
                return route.handler.handle(req);
            }
            synchronized (store) {
                return route.handler.handle(req);
            }
        }
        if (pathKnown) {
            throw new ApiError(405, "1405", "shopErrorGeneric", "Method " + req.method + " not allowed on " + req.path);
        }
        throw new ApiError(404, "1404", "shopErrorGeneric", "No route for " + req.method + " " + req.path);
    }
    // endregion

    // region test routes and pictures
    private void registerTestRoutes() {
        add("GET", "/__test/state/?", r -> Res.json(store.stateJson()));
        add("POST", "/__test/reset/?", r -> {
            store.load();
            return Res.json(Store.obj().put("stat", "ok"));
        });
        // Expires every current token, or those of {"user_id"} / {"token"} when given.
        add("POST", "/__test/expire-tokens/?", r -> Res.json(Store.obj().put("expired",
                store.expireTokens(Store.str(r.body, "user_id"), Store.str(r.body, "token")))));
        // {"token_ttl_seconds": n}: lifetime of the tokens issued from now on;
        // {"per_page": n}: page size of the product lists and searches that don't give one.
        add("POST", "/__test/config/?", r -> {
            if (r.body.has("token_ttl_seconds")) {
                store.settings.put("token_ttl_seconds", r.body.get("token_ttl_seconds").asLong());
            }
            if (r.body.has("per_page")) {
                store.settings.put("per_page", r.body.get("per_page").asInt());
            }
            return Res.json(store.settings);
        });
        // {"<variant id>": stock, ...}: changes stocks (-1 = unlimited).
        add("POST", "/__test/stock/?", r -> {
            r.body.fields().forEachRemaining(e -> {
                ObjectNode v = store.variants.get(e.getKey());
                if (v != null) {
                    v.put("stock", e.getValue().asInt());
                }
            });
            return Res.json(store.stateJson().get("stock"));
        });
        // Merges the body into the shop infos (e.g. {"fast_checkout_enabled": true}).
        add("POST", "/__test/shop/?", r -> {
            store.shop.setAll(r.body);
            return Res.json(store.shop);
        });
        // Marks an order paid (the card payments are not served; only tests may pay them).
        add("POST", "/__test/orders/([^/]+)/pay/?", r -> {
            ObjectNode o = store.orders.get(r.group(1));
            if (o == null) {
                throw ApiError.notFound("order");
            }
            store.completePayment(o, Store.str(r.body, "method") != null ? Store.str(r.body, "method") : "stripe", "PAID");
            return Res.json(store.orderJson(o));
        });
        add("GET", "/(media|static)/(.+)", r -> {
            String name = r.group(2);
            int w = r.intParam("w", 800);
            int h = r.intParam("h", 800);
            if ("1".equals(r.param("json"))) {
                return Res.json(Store.obj().put("stat", "ok").set("pict", Store.obj().put("input_size", w + "x" + h)));
            }
            if (name.endsWith(".pdf")) {
                return new Res(200, "application/pdf", PDF.getBytes(StandardCharsets.US_ASCII));
            }
            byte[] png = pictures.computeIfAbsent(name + "@" + w + "x" + h, k -> picture(name, w, h));
            return new Res(200, "image/png", png);
        });
        add("GET", "/?", r -> Res.html("<html><body><h1>Shop stand-in</h1><p>See /__test/state</p></body></html>"));
    }

    /** A one-page PDF (attachments). */
    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n";

    /** A small PNG: a colour from the name, with a lighter band, so each picture differs. */
    static byte[] picture(String name, int w, int h) {
        w = Math.max(1, Math.min(w, 2000));
        h = Math.max(1, Math.min(h, 2000));
        int hash = name.hashCode();
        int r = 60 + (hash & 0x7f), g = 60 + ((hash >> 8) & 0x7f), b = 60 + ((hash >> 16) & 0x7f);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                boolean band = y > h / 3 && y < h / 2;
                for (int x = 0; x < w; x++) {
                    raw.write(band ? Math.min(255, r + 80) : r);
                    raw.write(band ? Math.min(255, g + 80) : g);
                    raw.write(band ? Math.min(255, b + 80) : b);
                }
            }
            Deflater deflater = new Deflater(9);
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            while (!deflater.finished()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, w);
            writeInt(ihdr, h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
    // endregion

    // region request, response, error
    static byte[] readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("[&?]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                // keep the raw text
            }
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return map;
    }

    /** One request: method (after X-HTTP-Method-Override), decoded path, query, headers, body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final Headers headers;
        final ObjectNode body;
        final String host;
        Matcher matcher;

        Req(String method, String path, String rawQuery, Headers headers, byte[] raw, String host) {
            this.method = method;
            this.path = path;
            this.query = parseQuery(rawQuery);
            this.headers = headers;
            this.host = host != null && !host.isEmpty() ? host : "shop-api.example";
            this.body = parseBody(new String(raw, StandardCharsets.UTF_8).trim());
        }

        /** A JSON object body, form fields, or an empty object. */
        private static ObjectNode parseBody(String text) {
            ObjectNode node = Store.obj();
            if (text.isEmpty() || text.equals("null")) {
                return node;
            }
            if (text.startsWith("{")) {
                try {
                    return (ObjectNode) JSON.readTree(text);
                } catch (Exception e) {
                    throw new ApiError(400, "1400", "shopErrorGeneric", "Body is not JSON: " + e.getMessage());
                }
            }
            parseQuery(text).forEach((k, v) -> node.put(k, v.get(0)));
            return node;
        }

        String group(int i) {
            return matcher.group(i);
        }

        String param(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> params(String name) {
            return query.getOrDefault(name, List.of());
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (Exception e) {
                return def;
            }
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null || v.isBlank() ? null : v.trim();
        }

        /** "https://<host>" as the client reached us, for absolute links (next pages, pay pages). */
        String base() {
            return "https://" + host;
        }
    }

    static final class Res {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Res json(JsonNode node) {
            return json(200, node);
        }

        static Res json(int status, JsonNode node) {
            try {
                return new Res(status, "application/json; charset=utf-8", JSON.writeValueAsBytes(node));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static Res html(String html) {
            return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        Res header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /**
     * An error reply as the app reads it (ErrorAPIResponse): error_code (string of an int),
     * error_language_var (a strings key), error_description (text), error_ids, plus extra fields.
     */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;
        final String languageVar;
        final ObjectNode extra = Store.obj();
        final ArrayNode ids = Store.arr();

        ApiError(int status, String code, String languageVar, String description) {
            super(description);
            this.status = status;
            this.code = code;
            this.languageVar = languageVar;
        }

        static ApiError notFound(String what) {
            return new ApiError(404, "2004", "shopErrorItemNotFound", "Unknown " + what);
        }

        static ApiError bad(String description) {
            return new ApiError(400, "1400", "shopErrorGeneric", description);
        }

        ApiError ids(Iterable<String> values) {
            values.forEach(ids::add);
            return this;
        }

        ApiError with(String key, String value) {
            extra.put(key, value);
            return this;
        }

        ObjectNode body() {
            ObjectNode b = Store.obj();
            b.put("stat", "ko");
            b.put("error_code", code);
            b.put("error_language_var", languageVar);
            b.put("error_description", getMessage());
            b.set("error_ids", ids);
            b.setAll(extra);
            return b;
        }
    }
    // endregion
}
