// Stand-in for the shop's backend, used for runs and tests: payment services and payments
// (offline, sandbox, Stripe intent and status, PayPal and MercadoPago with their authorization pages).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.server.ShopServer.ApiError;
import stubs.server.ShopServer.Req;
import stubs.server.ShopServer.Res;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static stubs.server.Store.obj;
import static stubs.server.Store.str;

final class PaymentApi {

    private static final String PAY = "/commerceapi/v1\\.4/front/payment/([^/]+)/order/([^/]+)/";
    private final Store store;
    private final BagOrderApi orders;

    PaymentApi(Store store, BagOrderApi orders) {
        this.store = store;
        this.orders = orders;
    }

    void register(ShopServer s) {
        s.add("GET", "/commerceapi/v1\\.4/front/payment/([^/]+)/availableServices/?", r -> Res.json(store.paymentServices()));
        s.add("POST", PAY + "offline/pay/?", r -> {
            ObjectNode o = payable(r, "offline");
            store.completePayment(o, "offline", "OFFLINEPAYMENT");
            return Res.json(store.paymentResponse(o, "SUCCESS"));
        });
        s.add("POST", PAY + "sandbox/pay/?", r -> {
            ObjectNode o = payable(r, "sandbox");
            store.completePayment(o, "sandbox", "PAID");
            return Res.json(store.paymentResponse(o, "SUCCESS"));
        });
        // Stripe: the intent is made, but Stripe itself is not served: the order stays unpaid
        // (FAILED status) unless a test pays it (POST /__test/orders/{id}/pay).
        s.add("POST", PAY + "automatic/pay/?", r -> {
            ObjectNode o = payable(r, "stripe_elements", "stripe", "cb_oneclick");
            // The intent id and client secret are built here from random hex in the
            // pi_..._secret_... shape that Stripe uses, so Stripe itself has no record of them.
            // Stripe issues its own id and secret when an intent is created through its API, and
            // it would not accept this secret if its real SDK tried to confirm the payment.
            String id = "pi_" + store.randomHex(12);
            Store.child(o, "payment").put("method", "stripe").put("intent", id).put("intent_label", str(r.body, "payment_label"));
            return Res.json(obj().put("id", id).put("client_secret", id + "_secret_" + store.randomHex(12))
                    .put("status", "requires_payment_method").put("amount", store.orderJson(o).path("total").asDouble())
                    .put("currency", str(store.shop, "currency")));
        });
        s.add("GET", PAY + "cb/getPaymentStatus/?", r -> {
            ObjectNode o = orders.order(r, r.group(2));
            String st = str(o, "status");
            return Res.json(store.paymentResponse(o, "PAID".equals(st) || "FULFILLED".equals(st) ? "SUCCESS"
                    : "OFFLINEPAYMENT".equals(st) ? "OFFLINEPAYMENT" : "FAILED"));
        });
        s.add("POST", PAY + "(?:sca/)?cb/pay/?", r -> {
            payable(r, "stripe", "cb_oneclick", "stripe_elements");
            throw new ApiError(402, "2030", "shopErrorPaymentCardDeclined", "Card payments are not served by the stand-in");
        });
        s.add("POST", PAY + "paypal/v2/transaction/?", this::paypalCreate);
        s.add("PATCH", PAY + "paypal/v2/transaction/([^/]+)/?", this::paypalExecute);
        s.add("POST", PAY + "mercado/createPayment/?", this::mercadoCreate);
        s.add("POST", PAY + "mercado/executePayment/?", this::mercadoExecute);
        s.add("GET", "/__pay/paypal/checkoutnow/?", this::paypalPage);
        s.add("GET", "/__pay/mercadopago\\.com/checkout/?", this::mercadoPage);
        // A real MercadoPago ticket voucher carries the payment code the shopper pays with. This
        // page only shows the order id and a fixed sentence.
        s.add("GET", "/__pay/mercadopago\\.com/voucher/([^/]+)/?", r -> Res.html("<html><body><h1>Payment voucher</h1><p>Order "
                + r.group(1) + ": pay this ticket at any agency.</p></body></html>"));
    }

    /** The order, if it can be paid now with one of these services. */
    private ObjectNode payable(Req r, String... services) {
        ObjectNode o = orders.order(r, r.group(2));
        boolean offered = false;
        for (JsonNode s : store.seed.path("payment").withArray("services")) {
            for (String wanted : services) {
                offered |= s.asText().equalsIgnoreCase(wanted);
            }
        }
        if (!offered) {
            throw new ApiError(400, "2033", "shopErrorPaymentNotFound", "Payment service " + services[0] + " is not offered");
        }
        ApiError problem = store.payProblem(o);
        if (problem != null) {
            throw problem;
        }
        return o;
    }

    private static String join(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String returnUrl(Req r, ObjectNode o) {
        String url = str(r.body, "return_url");
        return url != null ? url : "https://store.example/payment?orderId=" + str(o, "id") + "&sectionId=bag";
    }

    /** {"return_url"} gives PENDING with the authorization page in final_redirect_url. */
    private Res paypalCreate(Req r) {
        ObjectNode o = payable(r, "paypal");
        String tx = "PAYID-" + store.randomHex(8).toUpperCase();
        Store.child(o, "payment").put("method", "paypal").put("paypal_token", tx).put("return_url", returnUrl(r, o));
        return Res.json(store.paymentResponse(o, "PENDING")
                .put("final_redirect_url", r.base() + "/__pay/paypal/checkoutnow?token=" + tx).put("transaction_id", tx));
    }

    /** PATCH .../transaction/{token}/ {"payer_id"}: SUCCESS when the payer approved. */
    private Res paypalExecute(Req r) {
        ObjectNode o = payable(r, "paypal");
        if (!r.group(3).equals(str(o.path("payment"), "paypal_token"))) {
            throw new ApiError(404, "2034", "shopErrorPaymentNotFound", "Unknown PayPal transaction " + r.group(3));
        }
        if (str(r.body, "payer_id") == null) {
            throw new ApiError(402, "2031", "shopErrorPaymentAuthFailed", "The payer did not approve the payment");
        }
        store.completePayment(o, "paypal", "PAID");
        return Res.json(store.paymentResponse(o, "SUCCESS"));
    }

    private ObjectNode orderOfPayment(String key, String value) {
        for (ObjectNode o : store.orders.values()) {
            if (value != null && value.equals(str(o.path("payment"), key))) {
                return o;
            }
        }
        throw new ApiError(404, "2034", "shopErrorPaymentNotFound", "Unknown payment " + value);
    }

    /** The PayPal approval page; ?format=json gives the two callback URLs instead. */
    private Res paypalPage(Req r) {
        ObjectNode o = orderOfPayment("paypal_token", r.param("token"));
        String back = str(o.path("payment"), "return_url");
        // PayPal's own checkout page makes the payer log in before approving. This page approves
        // with a single link, and the PayerID it hands back is made from the order id ("PAYER"
        // plus the id) rather than issued by PayPal.
        String approve = join(back, "PayerID=PAYER" + str(o, "id") + "&token=" + enc(r.param("token")));
        String cancel = join(back, "token=" + enc(r.param("token")) + "&cancel=1");
        if ("json".equals(r.param("format"))) {
            return Res.json(obj().put("approve_url", approve).put("cancel_url", cancel));
        }
        return Res.html("<html><body><h1>PayPal (stand-in)</h1><p>Order " + str(o, "order_number") + ", "
                + store.orderJson(o).path("total").asDouble() + " " + str(store.shop, "currency") + "</p>"
                + "<p><a id=\"approve\" href=\"" + approve + "\">Pay now</a></p>"
                + "<p><a id=\"cancel\" href=\"" + cancel + "\">Cancel</a></p></body></html>");
    }

    private Res mercadoCreate(Req r) {
        ObjectNode o = payable(r, "mercadopago");
        String pref = "PREF-" + store.randomHex(8);
        Store.child(o, "payment").put("method", "mercadopago").put("preference_id", pref).put("return_url", returnUrl(r, o));
        return Res.json(store.paymentResponse(o, "PENDING")
                .put("final_redirect_url", r.base() + "/__pay/mercadopago.com/checkout?pref_id=" + pref).put("preference_id", pref));
    }

    /** The MercadoPago page (its path holds "mercadopago.com", which the app's web view keeps inside). */
    private Res mercadoPage(Req r) {
        String pref = r.param("pref_id");
        ObjectNode o = orderOfPayment("preference_id", pref);
        String back = str(o.path("payment"), "return_url");
        String common = "external_reference=" + enc(str(o, "id")) + "&preference_id=" + enc(pref) + "&collection_id=" + (1000000 + Integer.parseInt(str(o, "id")));
        // The three links stand for the outcomes MercadoPago reports after a card or cash-ticket
        // payment. Here no payment is taken and the shopper simply picks one. The collection_id is
        // also derived from the order id instead of being issued by MercadoPago; order 42 gives
        // 1000042.
        String card = join(back, common + "&collection_status=approved&payment_type=credit_card");
        String ticket = join(back, common + "&collection_status=pending&payment_type=ticket");
        String reject = join(back, common + "&collection_status=rejected&payment_type=credit_card");
        if ("json".equals(r.param("format"))) {
            return Res.json(obj().put("approve_url", card).put("ticket_url", ticket).put("reject_url", reject));
        }
        return Res.html("<html><body><h1>MercadoPago (stand-in)</h1><p>Order " + str(o, "order_number") + "</p>"
                + "<p><a id=\"approve\" href=\"" + card + "\">Pay by card</a></p>"
                + "<p><a id=\"ticket\" href=\"" + ticket + "\">Pay cash (ticket)</a></p>"
                + "<p><a id=\"reject\" href=\"" + reject + "\">Card refused</a></p></body></html>");
    }

    /** {"collection_id","collection_status","external_reference","payment_type","preference_id"}. */
    private Res mercadoExecute(Req r) {
        ObjectNode o = payable(r, "mercadopago");
        if (!r.group(2).equals(str(r.body, "external_reference")) || str(r.body, "preference_id") == null
                || !str(r.body, "preference_id").equals(str(o.path("payment"), "preference_id"))) {
            throw new ApiError(400, "2034", "shopErrorPaymentNotFound", "external_reference / preference_id do not match the order");
        }
        String status = String.valueOf(str(r.body, "collection_status")).toLowerCase();
        if (status.equals("approved")) {
            store.completePayment(o, "mercadopago", "PAID");
            return Res.json(store.paymentResponse(o, "SUCCESS"));
        }
        if (status.equals("pending") || status.equals("in_process")) {
            store.completePayment(o, "mercadopago", "OFFLINEPAYMENT");
            Store.child(o, "payment").put("voucher_url", r.base() + "/__pay/mercadopago.com/voucher/" + str(o, "id"));
            return Res.json(store.paymentResponse(o, "OFFLINEPAYMENT").put("voucher_url", str(o.path("payment"), "voucher_url")));
        }
        throw new ApiError(402, "2032", "shopErrorPaymentCardDeclined", "MercadoPago refused the payment (" + status + ")");
    }
}
