/*
 * Runs one long scenario through each payment label in turn and checks, after each, the
 * confirmation text and the status of the last order. pay() clicks a label and presses proceed on
 * the open checkout. external() finishes the flows that open an authorization activity: it loads
 * the page, follows its approve link and starts the callback screen. Setup and teardown come from
 * a CheckoutTest held in a field. The steps share state: the controller of the checkout open at
 * the time, the Stripe test flag and the shop's orders.
 */
package com.obvizo.v2.checkout;

import static com.obvizo.v2.checkout.CheckoutTest.assertSuccess;
import static com.obvizo.v2.checkout.CheckoutTest.checkoutFromBag;
import static com.obvizo.v2.checkout.CheckoutTest.click;
import static com.obvizo.v2.checkout.CheckoutTest.controller;
import static com.obvizo.v2.checkout.CheckoutTest.http;
import static com.obvizo.v2.checkout.CheckoutTest.idle;
import static com.obvizo.v2.checkout.CheckoutTest.last;
import static com.obvizo.v2.checkout.CheckoutTest.login;
import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.checkout.CheckoutTest.openCheckout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obvizo.v2.R;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentExternalAuthorizationActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.payment.mercadopago.core.activities.MercadoPagoPaymentExternalAuthorizationActivity;
import com.stripe.android.Stripe;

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

/** The payments, each chosen in a checkout opened from the bag's Checkout button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h6000dp", instrumentedPackages = "io.card.payment")
public class PaymentsTest {

    /**
     * A CheckoutTest instance whose reset and close this class borrows.
     */
    private final CheckoutTest mCheckout = new CheckoutTest();

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Before
    public void reset() throws Exception {
        mCheckout.reset();
    }

    @After
    public void close() {
        mCheckout.close();
    }

    @Test
    public void offlineStripePaypalMercadoPagoAndGooglePay() throws Exception {
        login();
        CommerceCheckoutActivity co = pay(openCheckout(), "Pay later");
        assertSuccess("Order confirmed", "Your order has been placed. You will pay for it as agreed with the shop. A confirmation email is on its way to demo@shop.example.");
        // Pay later leaves the order in OFFLINEPAYMENT.
        assertEquals("OFFLINEPAYMENT", last().getString("status"));

        co = pay(openCheckout(), "Credit card");
        // Waits up to 20 seconds for the decline. If it never shows, the assertion message lists
        // the screen's texts.
        assertTrue(Screens.texts(co.getWindow().getDecorView()).toString(), Screens.waitForText(co, "Your card was declined.", 20000));
        assertEquals("ONGOING", last().getString("status"));
        Stripe.paidForTests = true; // and Stripe tells the shop server (its webhook)
        // Pays the order on the shop side by its id, taken from the last order, before proceeding
        // again on the same checkout.
        http("POST", "/__test/orders/" + last().getString("id") + "/pay", "{}");
        // The finally block turns paidForTests back off even when an assertion fails, so later
        // steps and tests do not see Stripe succeed.
        try {
            // Proceeding again on the checkout still open now confirms the order as PAID.
            co.findViewById(R.id.view_order_proceed_button).performClick();
            assertSuccess("Order confirmed");
            assertEquals("PAID", last().getString("status"));
        } finally {
            Stripe.paidForTests = false;
        }

        // Unpaid: the user leaves each checkout (its order is deleted) and tries another way.
        co = pay(openCheckout(), "Other payment methods");
        assertTrue(Screens.waitForText(co, "The payment failed.", 20000));
        // Ends the failed checkout through the shared controller, so the next attempt starts fresh
        // from the bag.
        controller.pause().stop().destroy();
        HomeRootActivity bag = launch("bag");  // its own Google Pay button: the message shows on the bag
        assertTrue(Screens.waitForText(bag, "Canvas tote bag", 15000));
        bag.findViewById(R.id.btn_gpay).performClick();
        // The bag's own Google Pay button shows the payment-not-found text from Languages within 3
        // seconds.
        assertTrue(Screens.waitForText(bag, Languages.getShopErrorPaymentNotFound(), 3000));
        co = pay(checkoutFromBag(), "Google Pay");
        assertTrue(Screens.waitForText(co, "The payment failed.", 20000));
        // Google Pay chosen inside a checkout fails as well, and that order stays ONGOING.
        assertEquals("ONGOING", last().getString("status"));
        controller.pause().stop().destroy();

        // Paypal and then Mercado Pago open an authorization activity; external() completes each
        // one and the order ends PAID.
        pay(checkoutFromBag(), "Paypal");
        external(CommercePaymentExternalAuthorizationActivity.class, R.id.view_webview);
        assertSuccess("Order confirmed");
        assertEquals("PAID", last().getString("status"));
        pay(openCheckout(), "Mercado Pago");
        // The web view id comes from the Mercado Pago module's own R class.
        external(MercadoPagoPaymentExternalAuthorizationActivity.class, com.obvizo.v2.payment.mercadopago.R.id.view_payment_webview);
        assertSuccess("Order confirmed");
        assertEquals("PAID", last().getString("status"));
    }

    /** Picks the payment and proceeds. */
    static CommerceCheckoutActivity pay(CommerceCheckoutActivity co, String label) throws Exception {
        // Clicks the label, waits 3 seconds for the choice to apply, then presses proceed without
        // waiting for the outcome; callers wait for that themselves.
        click(co.getWindow().getDecorView(), label);
        idle(3000);
        co.findViewById(R.id.view_order_proceed_button).performClick();
        return co;
    }

    /** Shows the authorization page the app opened, follows its approval link, and runs the callback screen. */
    static void external(Class<? extends Activity> type, int webViewId) throws Exception {
        // A one-element array so the lambda can store the intent it polls for.
        Intent[] auth = {null};
        // Polls for up to 20 seconds. Each poll takes the next started intent off Robolectric's
        // queue, and the first one that is not null is kept.
        assertTrue(Screens.waitFor(() -> (auth[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
        assertEquals(type.getName(), auth[0].getComponent().getClassName());
        // Builds and sets up the authorization activity from the captured intent, since
        // Robolectric records the start but does not create the activity.
        Activity page = Robolectric.buildActivity(type, auth[0]).setup().get();
        WebView web = page.findViewById(webViewId);
        // Fetches the page at EXTRA_URL in JSON form by appending "&format=json", so EXTRA_URL
        // must already carry a query string, and reads approve_url from the reply.
        String url = new JSONObject(http("GET", auth[0].getStringExtra("EXTRA_URL") + "&format=json", null)).getString("approve_url");
        // Handing approve_url to the page's WebViewClient must return true, meaning the client
        // takes over the load; that step starts the callback activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Loads the callback's class by name and builds and sets it up, so its handling of the
        // result runs; the cast is unchecked.
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(callback.getComponent().getClassName()), callback).setup();
    }
}
