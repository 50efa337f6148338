package com.obvizo.v2.checkout;

import static com.obvizo.v2.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.stripe.android.Stripe;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Checkout jobs (J7-J9) from the launcher, with the bag filled through the app's bag classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h6000dp", instrumentedPackages = "io.card.payment")
public class CheckoutTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Test
    public void j7GuestCheckoutWithPromoTermsAndTestPayment() throws Exception {
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        View form = root.findViewById(R.id.view_userform_billing);
        type(form, R.id.view_tv_email_field, "ann@example.com");
        type(form, R.id.view_tv_firstname_field, "Ann");
        type(form, R.id.view_tv_lastname_field, "Guest");
        type(form, R.id.view_tv_address_field, "3 rue de la Paix");
        type(form, R.id.view_tv_zipcode_field, "75002");
        type(form, R.id.view_tv_city_field, "Paris");
        type(form, R.id.view_tv_phonenumber_field, "+33600000000");
        type(form, R.id.view_tv_company_field, "Ann Co");
        idle(500);
        type(form, R.id.view_tv_vat_number_field, "FR123");
        idle(3000);
        click(root, "Test payment");
        idle(1000);
        click(root, "Proceed to payment");
        assertTrue(Screens.texts(root).toString(), Screens.waitForText(co, "Please accept the terms", 5000));

        ((CompoundButton) root.findViewById(R.id.view_toggle_container).findViewById(R.id.view_toggle_switch)).setChecked(true);
        GBMatEditText code = root.findViewById(R.id.view_edt_entercode_input);
        code.getEditText().setText("BADCODE");
        root.findViewById(R.id.view_btn_apply_coupon).performClick();
        assertTrue(Screens.waitForText(co, "This promo code is not valid.", 5000));
        code.getEditText().setText("WELCOME10");
        root.findViewById(R.id.view_btn_apply_coupon).performClick();
        assertTrue(Screens.waitForText(co, "-4,90 €", 5000));

        ((CompoundButton) root.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        idle(1500);
        click(root, "Proceed to payment");
        idle(3000);
        Intent next = shadowOf(co).getNextStartedActivity();
        assertNotNull(Screens.texts(root).toString(), next);
        ActivityController<CommercePaymentSuccessActivity> success = Robolectric.buildActivity(CommercePaymentSuccessActivity.class, next).setup();
        assertTrue(Screens.waitForText(success.get(), "Order confirmed", 5000));
        success.pause().stop().destroy();
        JSONObject order = newOrders().getJSONObject(0);
        assertEquals("PAID", order.getString("status"));
        assertEquals("WELCOME10", order.getString("promo_code"));
        assertEquals(49.0, order.getDouble("total"), 0.001);
        assertEquals("ann@example.com", order.getString("email"));
        assertEquals("Ann Co FR123 +33600000000 FR-IDF", order.getString("company") + " " + order.getString("vat_number") + " "
                + order.getString("phone") + " " + order.getJSONObject("billing_address").getString("state"));
    }

    @Test
    public void j7LoggedInAddressesPickupSlotNoteAndLeaving() throws Exception {
        login();
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        assertTrue(Screens.waitForText(co, "8 rue Oberkampf", 5000));
        root.findViewById(R.id.view_shipping_address_container).findViewById(R.id.view_btn_modify).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(co).getNextStartedActivityForResult();
        assertEquals(CommerceCheckoutCustomerActivity.class.getName(), pick.intent.getComponent().getClassName());
        CommerceCheckoutCustomerActivity customer = Robolectric.buildActivity(CommerceCheckoutCustomerActivity.class, pick.intent).setup().get();
        assertTrue(Screens.waitForText(customer, "20 quai Saint-Antoine", 5000));
        click(customer.getWindow().getDecorView(), find(customer.getWindow().getDecorView(), "20 quai Saint-Antoine"));
        assertTrue(customer.isFinishing());
        shadowOf(co).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(customer).getResultIntent());
        assertTrue(Screens.waitForText(co, "20 quai Saint-Antoine", 5000));

        click(root, "Pickup at the shop - Free");
        idle(3000);
        type(root, R.id.view_tv_customer_note_field, "Ring twice");
        idle(3000);
        JSONObject order = newOrders().getJSONObject(0);
        assertEquals("7002", order.getString("shipping_address_id"));
        assertEquals("ship-pickup", order.getJSONObject("shipping_method").getString("id"));
        assertTrue(order.toString(), order.getJSONObject("shipping_method").getJSONObject("selected_delivery_subslot").length() > 0);
        assertEquals("Ring twice", order.getString("customer_note"));

        co.onBackPressed();
        controller.pause().stop().destroy();
        idle(3000);
        assertEquals(0, newOrders().length());
    }

    /** J9, run by PaymentsTest in a JVM of its own (after the J7 tests it does not get its success screen). */
    public void j9OfflineStripePaypalMercadoPagoAndNoGooglePay() throws Exception {
        login();
        CommerceCheckoutActivity co = pay("Pay later");
        assertFalse(Screens.texts(co.getWindow().getDecorView()).contains("Google Pay"));
        assertSuccess("OFFLINEPAYMENT");

        co = pay("Credit card");
        assertTrue(Screens.texts(co.getWindow().getDecorView()).toString(), Screens.waitForText(co, "Your card was declined.", 20000));
        assertEquals("ONGOING", last().getString("status"));
        Stripe.paidForTests = true; // and Stripe tells the shop server (its webhook)
        http("POST", "/__test/orders/" + last().getString("id") + "/pay", "{}");
        try {
            co.findViewById(R.id.view_order_proceed_button).performClick();
            assertSuccess("PAID");
        } finally {
            Stripe.paidForTests = false;
        }

        co = pay("Other payment methods");
        assertTrue(Screens.waitForText(co, "The payment failed.", 20000));

        pay("Paypal");
        external(CommercePaymentExternalAuthorizationActivity.class, R.id.view_webview);
        assertSuccess("PAID");
        pay("Mercado Pago");
        external(MercadoPagoPaymentExternalAuthorizationActivity.class, com.obvizo.v2.payment.mercadopago.R.id.view_payment_webview);
        assertSuccess("PAID");
    }

    /** Opens a checkout, picks the payment and proceeds. */
    static CommerceCheckoutActivity pay(String label) throws Exception {
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        click(root, label);
        idle(3000);
        root.findViewById(R.id.view_order_proceed_button).performClick();
        return co;
    }

    /** Shows the authorization page the app opened, follows its approval link, and runs the callback screen. */
    static void external(Class<? extends Activity> type, int webViewId) throws Exception {
        idle(3000);
        Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), auth.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, auth).setup().get();
        WebView web = page.findViewById(webViewId);
        String url = new JSONObject(http("GET", auth.getStringExtra("EXTRA_URL") + "&format=json", null)).getString("approve_url");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(callback.getComponent().getClassName()), callback).setup();
        idle(4000);
    }

    static void assertSuccess(String status) throws Exception {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++, idle(100)) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CommercePaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(status, last().getString("status"));
    }

    static JSONObject last() throws Exception {
        JSONArray all = newOrders();
        return all.getJSONObject(all.length() - 1);
    }

    static ActivityController<CommerceCheckoutActivity> controller;

    /** The launcher with two tote bags in the bag (as the detail screen adds them), then the checkout the bag opens. */
    static CommerceCheckoutActivity openCheckout() throws Exception {
        HomeRootActivity home = launch("shop");
        idle(2000);
        GBVariant tote = new GBVariant(new JSONObject(http("GET", "/commerceapi/v1.4/front/1234/items/103/variant/1031/", null)));
        CommerceRepository.getInstance().addToCartRequest(tote, 2, BagActionType.ADD);
        idle(3000);
        CommerceCheckoutActivity.Companion.startActivity(home, "bag");
        controller = Robolectric.buildActivity(CommerceCheckoutActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CommerceCheckoutActivity co = controller.get();
        assertTrue(Screens.waitForText(co, "Proceed to payment", 10000));
        return co;
    }

    static GBApiUserManager.GBApiUserListener sLoginListener;

    static void login() throws Exception {
        final String[] result = {"pending"};
        // The request holds its listener weakly: keep it reachable until it answers.
        sLoginListener = new GBApiUserManager.GBApiUserListener() {
                    public void onRequestSuccess() { result[0] = null; }
                    public void onRequestFailed(String errorMessage) { result[0] = errorMessage; }
                };
        GBApiCommerceUserManager.instance().doInternLogin(RuntimeEnvironment.getApplication(), "demo@shop.example", "demo1234",
                sLoginListener);
        for (int i = 0; i < 300 && "pending".equals(result[0]); i++) idle(100);
        assertNull(result[0]);
    }

    @After
    public void logout() throws Exception {
        if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        if (GBApiUserManager.instance().isLoggedIn()) {
            GBApiCommerceUserManager.instance().doLogout(RuntimeEnvironment.getApplication(), new GBApiUserManager.GBApiUserListener() {
                public void onRequestSuccess() { }
                public void onRequestFailed(String errorMessage) { }
            });
            idle(1000);
        }
    }

    @Before
    public void reset() throws Exception {
        http("POST", "/__test/reset", "{}");
        CommerceRepository.getInstance().resetData();
    }

    static JSONArray newOrders() throws Exception {
        JSONArray all = new JSONObject(http("GET", "/__test/state", null)).getJSONArray("orders");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").length() > 4) out.put(all.getJSONObject(i));
        }
        return out;
    }

    static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("https:") ? path : "https://shop-api.example" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static void type(View root, int id, String text) {
        ((GBProfileBasicField) root.findViewById(id)).getEditText().setText(text);
    }

    /** Taps the clickable view holding the given text. */
    static void click(View root, String text) {
        click(root, find(root, text));
    }

    static void click(View root, View v) {
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        assertNotNull(Screens.texts(root).toString(), v);
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
