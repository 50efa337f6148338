package com.obvizo.v2.checkout;

import static com.obvizo.v2.Screens.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductQuantitySelectorView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutCustomerActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.users.data.GBApiUserManager;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The classic checkout, opened from the bag's Checkout button after adding through the product screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h6000dp", instrumentedPackages = "io.card.payment")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, so a tap finds its link
public class CheckoutTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; each test resets its data instead.
        ShopStandIn.start();
    }

    /** Fresh server data and nobody logged in, as in a new process. */
    @Before
    public void reset() throws Exception {
        http("POST", "/__test/reset", "{}");
        GBApiUserManager.instance().doLocalLogout();
        CommerceRepository.getInstance().resetData();
        // Cleared so that the @After hook never touches an activity left from an earlier test.
        controller = null;
    }

    @After
    public void close() {
        // Tears the checkout down only when a test left it alive.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
    }

    @Test
    public void guestCheckoutWithPromoTermsAndTestPayment() throws Exception {
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        View form = root.findViewById(R.id.view_userform_billing);
        fill(form, "ann@example.com", "+33600000000");
        // The company and VAT fields are typed with pauses in between; the order checked at the
        // end must carry both values.
        type(form, R.id.view_tv_company_field, "Ann Co");
        idle(500);
        type(form, R.id.view_tv_vat_number_field, "FR123");
        idle(3000);
        click(root, "Pickup at the shop - Free");  // its first delivery slot is picked: the terms are still asked for
        idle(3000);
        // Proceeding before the terms are accepted must show the terms prompt instead of paying.
        click(root, "Test payment");
        idle(1000);
        proceed(root);
        assertTrue(Screens.texts(root).toString(), Screens.waitForText(co, "Please accept the terms", 5000));
        // Switches to paid delivery, so the 4,90 € line is what the promo code later takes off.
        click(root, "Standard delivery - 4,90 €");
        idle(3000);

        ((CompoundButton) root.findViewById(R.id.view_toggle_container).findViewById(R.id.view_toggle_switch)).setChecked(true);
        // Turning on the promo toggle reveals the code field. An unknown code shows the error, and
        // WELCOME10 adds a -4,90 € line.
        GBMatEditText code = root.findViewById(R.id.view_edt_entercode_input);
        code.getEditText().setText("BADCODE");
        root.findViewById(R.id.view_btn_apply_coupon).performClick();
        assertTrue(Screens.waitForText(co, "This promo code is not valid.", 5000));
        code.getEditText().setText("WELCOME10");
        root.findViewById(R.id.view_btn_apply_coupon).performClick();
        assertTrue(Screens.waitForText(co, "-4,90 €", 5000));

        // The terms line links to the terms and the privacy pages.
        View terms = root.findViewById(R.id.view_accept_order_terms);
        TextView termsText = terms.findViewById(R.id.view_tv_text);
        assertEquals("I accept the terms of use and the Privacy policy", termsText.getText().toString());
        // Each link must open the policy screen with its own FRAGMENT_TYPE, either TOS or PRIVACY,
        // and that page must show its sample text.
        assertPage(tap(co, termsText, "terms of use"), "TOS", "This terms of sale is a sample text");
        assertPage(tap(co, termsText, "Privacy policy"), "PRIVACY", "This privacy policy is a sample text");

        ((CompoundButton) terms.findViewById(R.id.view_checkbox)).setChecked(true);
        idle(1500);
        proceed(root);
        // The thank-you text uses the order number the server gave, read from the latest new
        // order.
        assertSuccess("Order confirmed", "Thank you for your order " + last().getString("order_number") + "!",
                "You will receive a confirmation email at ann@example.com shortly.");
        JSONObject order = last();
        assertEquals("PAID", order.getString("status"));
        assertEquals("WELCOME10", order.getString("promo_code"));
        // The recorded total after the promo code is 49.0, checked to within 0.001.
        assertEquals(49.0, order.getDouble("total"), 0.001);
        assertEquals("ann@example.com", order.getString("email"));
        // The four fields are joined into one string so a single assertion shows them all. The
        // test never types the billing state FR-IDF itself.
        assertEquals("Ann Co FR123 +33600000000 FR-IDF", order.getString("company") + " " + order.getString("vat_number") + " "
                + order.getString("phone") + " " + order.getJSONObject("billing_address").getString("state"));
    }

    /**
     * The sign-up form of the checkout ("Create an account"): the account is made with its phone, which shipping to
     * a different address keeps, then the order is paid.
     */
    @Test
    public void signUpAtCheckoutThenTestPayment() throws Exception {
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        fill(root.findViewById(R.id.view_userform_billing), "sam@example.com", "+33611223344");
        // Waits until the server's latest order carries the typed phone, so the billing form has
        // been sent before the shipping toggle changes it.
        assertTrue(Screens.waitFor(() -> "+33611223344".equals(orderPhone()), 10000));
        ((CompoundButton) root.findViewById(R.id.view_userform_shipping_toggle).findViewById(R.id.view_toggle_switch)).setChecked(true);
        idle(1500);
        View shipping = root.findViewById(R.id.view_userform_shipping);
        type(shipping, R.id.view_tv_firstname_field, "Sam");
        type(shipping, R.id.view_tv_lastname_field, "Ship");
        type(shipping, R.id.view_tv_address_field, "1 avenue Foch");
        type(shipping, R.id.view_tv_zipcode_field, "69002");
        type(shipping, R.id.view_tv_city_field, "Lyon");
        idle(3000);
        // Turning on the password toggle reveals the password field, which makes the checkout
        // create an account with this email.
        root.findViewById(R.id.view_password_toggle_container).findViewById(R.id.view_toggle_switch).performClick();
        idle(500);
        type(root, R.id.view_edt_password_input, "newpass123");
        ((CompoundButton) root.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        idle(3000);
        click(root, "Test payment");
        idle(1000);
        proceed(root);
        System.gc(); // the collector may run while the account is being made
        assertSuccess("Order confirmed");
        // The new account is logged in on the device once payment succeeds.
        assertTrue(GBApiUserManager.instance().isLoggedIn());
        JSONObject user = null;
        JSONArray users = state().getJSONArray("users");
        // The matching user is found by email; if several match, the last one wins.
        for (int i = 0; i < users.length(); i++) {
            if ("sam@example.com".equals(users.getJSONObject(i).getString("email"))) user = users.getJSONObject(i);
        }
        assertNotNull(user);
        assertEquals("+33611223344", user.getString("phone"));
        JSONObject order = last();
        assertEquals("PAID", order.getString("status"));
        // The order is linked to the new user's id and keeps the phone typed in billing.
        assertEquals(user.getString("id"), order.getString("user_id"));
        assertEquals("+33611223344", order.getString("phone"));
    }

    @Test
    public void loggedInAddressesPickupSlotNoteAndLeaving() throws Exception {
        login();
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        // The logged-in user's saved address is filled in without typing.
        assertTrue(Screens.waitForText(co, "8 rue Oberkampf", 5000));
        root.findViewById(R.id.view_shipping_address_container).findViewById(R.id.view_btn_modify).performClick();
        // Modify starts the customer screen for a result, which is built by hand from the recorded
        // intent.
        ShadowActivity.IntentForResult pick = shadowOf(co).getNextStartedActivityForResult();
        assertEquals(CommerceCheckoutCustomerActivity.class.getName(), pick.intent.getComponent().getClassName());
        CommerceCheckoutCustomerActivity customer = Robolectric.buildActivity(CommerceCheckoutCustomerActivity.class, pick.intent).setup().get();
        assertTrue(Screens.waitForText(customer, "20 quai Saint-Antoine", 5000));
        click(customer.getWindow().getDecorView(), find(customer.getWindow().getDecorView(), "20 quai Saint-Antoine"));
        // Tapping an address finishes the customer screen; its result is then handed back to the
        // checkout by hand.
        assertTrue(customer.isFinishing());
        shadowOf(co).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(customer).getResultIntent());
        assertTrue(Screens.waitForText(co, "20 quai Saint-Antoine", 5000));

        click(root, "Pickup at the shop - Free");
        idle(3000);
        type(root, R.id.view_tv_customer_note_field, "Ring twice");
        idle(3000);
        JSONObject order = last();
        // The server's order now points to the chosen address, 7002, and to the pickup method.
        assertEquals("7002", order.getString("shipping_address_id"));
        assertEquals("ship-pickup", order.getJSONObject("shipping_method").getString("id"));
        // The pickup method already has a delivery subslot chosen, since the test never picks one.
        assertTrue(order.toString(), order.getJSONObject("shipping_method").getJSONObject("selected_delivery_subslot").length() > 0);
        assertEquals("Ring twice", order.getString("customer_note"));

        co.onBackPressed();
        controller.pause().stop().destroy();
        idle(3000);
        // Leaving the checkout removes the order it had created, so no test-made orders remain.
        assertEquals(0, newOrders().length());
    }

    // ---- steps of a user, shared with FastCheckoutTest and PaymentsTest

    static ActivityController<CommerceCheckoutActivity> controller;

    /** Two tote bags added from their detail screen, then the checkout opened by the bag's Checkout button. */
    static CommerceCheckoutActivity openCheckout() throws Exception {
        HomeRootActivity shop = launch("accessories");
        assertTrue(Screens.waitFor(() -> product(shop.getWindow().getDecorView(), "Canvas tote bag") != null, 20000));
        product(shop.getWindow().getDecorView(), "Canvas tote bag").performClick();
        ActivityController<CatalogProductDetailActivity> screen = Robolectric.buildActivity(CatalogProductDetailActivity.class,
                shadowOf(shop).getNextStartedActivity()).setup();
        CatalogProductDetailActivity detail = screen.get();
        assertTrue(Screens.waitForText(detail, "Add to bag", 20000));
        // Index 1 is quantity 2, which makes the two tote bags.
        find(detail.getWindow().getDecorView(), CatalogProductQuantitySelectorView.class).getQuantitySpinner().setSelection(1);
        idle(300);
        click(detail.getWindow().getDecorView(), "Add to bag");
        assertTrue(Screens.waitForText(detail, "Added to your bag", 10000));
        screen.pause().stop().destroy(); // back from the detail
        return checkoutFromBag();
    }

    /** The bag section, then its Checkout button. */
    static CommerceCheckoutActivity checkoutFromBag() throws Exception {
        HomeRootActivity bag = launch("bag");
        View checkout = bag.findViewById(R.id.btn_checkout);
        // Waits until the bag has loaded the tote bag and enabled its Checkout button.
        assertTrue(Screens.waitFor(() -> checkout.isEnabled() && Screens.texts(bag.getWindow().getDecorView()).contains("Canvas tote bag"), 15000));
        while (shadowOf(bag).getNextStartedActivity() != null) continue; // the screens opened before
        checkout.performClick();
        // Kept in the static controller so that assertSuccess and the @After hook can destroy this
        // checkout.
        controller = Robolectric.buildActivity(CommerceCheckoutActivity.class, shadowOf(bag).getNextStartedActivity()).setup();
        CommerceCheckoutActivity co = controller.get();
        assertTrue(Screens.waitForText(co, "Proceed to payment", 10000));
        return co;
    }

    /** The demo user logs in from the profile section's login screen. */
    static void login() throws Exception {
        login("demo@shop.example", "demo1234");
    }

    static void login(String email, String password) throws Exception {
        HomeRootActivity profile = launch("profile");
        profile.findViewById(R.id.login_login_button).performClick();
        LoginOrSignupV2Activity form = Robolectric.buildActivity(LoginOrSignupV2Activity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((GBTextField) form.findViewById(R.id.login_login_edit)).setText(email);
        ((GBTextField) form.findViewById(R.id.login_password_edit)).setText(password);
        form.findViewById(R.id.login_login_or_register_button).performClick();
        // Passes only once the user is logged in and the login form has finished.
        assertTrue(Screens.waitFor(() -> GBApiUserManager.instance().isLoggedIn() && form.isFinishing(), 10000));
    }

    /** Fills the guest form's contact and address fields. */
    static void fill(View form, String email, String phone) {
        // Each field must be a GBProfileBasicField, as type requires.
        type(form, R.id.view_tv_email_field, email);
        type(form, R.id.view_tv_firstname_field, "Ann");
        type(form, R.id.view_tv_lastname_field, "Guest");
        type(form, R.id.view_tv_address_field, "3 rue de la Paix");
        type(form, R.id.view_tv_zipcode_field, "75002");
        type(form, R.id.view_tv_city_field, "Paris");
        type(form, R.id.view_tv_phonenumber_field, phone);
    }

    /** The success screen opens (when the payment answers) with these texts; the finished checkout goes, then the user leaves. */
    static void assertSuccess(String... texts) throws Exception {
        // A one-slot array lets the lambda store the intent it found.
        Intent[] next = {null};
        // The success screen's start is recorded on the application's shadow, not on the
        // checkout's.
        assertTrue(Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
        assertEquals(CommercePaymentSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        // A checkout that finished after payment is destroyed before the success screen is built.
        if (controller.get().isFinishing()) controller.pause().stop().destroy();
        ActivityController<CommercePaymentSuccessActivity> screen = Robolectric.buildActivity(CommercePaymentSuccessActivity.class, next[0]).setup();
        // The first text is awaited, then every text must be present. At least one text has to be
        // passed.
        assertTrue(Screens.waitForText(screen.get(), texts[0], 5000));
        List<String> shown = Screens.texts(screen.get().getWindow().getDecorView());
        for (String text : texts) assertTrue(shown.toString(), shown.contains(text));
        screen.pause().stop().destroy();
    }

    /** Taps the middle of a link of a text view, as a finger does. */
    static Intent tap(Activity from, TextView view, String label) throws Exception {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(label);
        // Exactly one clickable span must cover the label, so the tap cannot hit a neighbouring
        // link.
        assertEquals(1, text.getSpans(start, start + label.length(), ClickableSpan.class).length);
        Layout layout = view.getLayout();
        // The tap point is the middle character of the label. x is its horizontal position plus
        // the left padding, and y is the middle of its line plus the top padding.
        int line = layout.getLineForOffset(start + label.length() / 2);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(start + label.length() / 2);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make up the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        // The activity the link started, or null if none was started.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The policy page a link opened shows its text. */
    static void assertPage(Intent opened, String type, String text) throws Exception {
        assertNotNull(opened);
        assertEquals(RootingPrivacyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(type, opened.getStringExtra("FRAGMENT_TYPE"));
        RootingPrivacyActivity page = Robolectric.buildActivity(RootingPrivacyActivity.class, opened).setup().get();
        // Polls until the page's loaded HTML contains the text.
        assertTrue(Screens.waitFor(() -> html(page.getWindow().getDecorView()).contains(text), 10000));
    }

    private static String html(View v) {
        // A WebView with loaded data gives that data. Any other view gives the concatenated HTML
        // of its children, depth first, and a leaf with no data gives an empty string.
        if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.append(html(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    // ---- server state and small helpers

    static JSONObject state() throws Exception {
        return new JSONObject(http("GET", "/__test/state", null));
    }

    /** The orders made by the tests (seed orders have 4-character ids). */
    static JSONArray newOrders() throws Exception {
        JSONArray all = state().getJSONArray("orders");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // An id longer than 4 characters marks an order made during a test.
            if (all.getJSONObject(i).getString("id").length() > 4) out.put(all.getJSONObject(i));
        }
        return out;
    }

    /**
     * Checked exceptions are wrapped so the method can run inside a waitFor lambda.
     */
    static String orderPhone() {
        try {
            return last().getString("phone");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject last() throws Exception {
        JSONArray all = newOrders();
        // The most recent test-made order. With none, index -1 makes getJSONObject throw.
        return all.getJSONObject(all.length() - 1);
    }

    static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("https:") ? path : "https://shop-api.example" + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Responses of 400 and above are read from the error stream, so a failing call still
        // returns its body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void idle(long ms) throws InterruptedException {
        // Each pass moves the main looper's clock forward 50 ms and sleeps 50 ms of real time.
        // This repeats until ms of real time has passed, so replies from other threads can arrive.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Throws ClassCastException when the id is not a GBProfileBasicField.
     */
    static void type(View root, int id, String text) {
        ((GBProfileBasicField) root.findViewById(id)).getEditText().setText(text);
    }

    /** Taps "Proceed to payment" as a user can: once the overlay that takes the taps while a request is in flight is gone. */
    static void proceed(View root) throws Exception {
        View overlay = root.findViewById(R.id.view_overlay_container);
        // The overlay blocks taps while a request is in flight; a missing overlay counts as gone.
        assertTrue(Screens.waitFor(() -> overlay == null || overlay.getVisibility() != View.VISIBLE, 10000));
        click(root, "Proceed to payment");
    }

    /** Taps the clickable view holding the given text. */
    static void click(View root, String text) {
        // Clicks the nearest clickable ancestor of the first visible text that contains the
        // string.
        click(root, find(root, text));
    }

    static void click(View root, View v) {
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        // Fails with every screen text when no clickable view was found.
        assertNotNull(Screens.texts(root).toString(), v);
        v.performClick();
    }

    static View find(View v, String text) {
        // Matches a text by substring and checks only the TextView's own visibility; the first
        // match in depth-first order wins.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Unlike the text search, this search ignores visibility.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The list cell of a product. */
    static View product(View v, String title) {
        // Finds the list cell whose title matches exactly, so a partial title does not match.
        if (v instanceof CatalogListItemView && title.contentEquals(((CatalogListItemView) v).mTVTitle.getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = product(((ViewGroup) v).getChildAt(i), title);
            if (f != null) return f;
        }
        return null;
    }
}
