package com.obvizo.v2.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.obvizo.v2.R;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** J8: fast checkout (enabled in the commerce infos) from the launcher, with the bag filled as the detail screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h6000dp", instrumentedPackages = "io.card.payment")
public class FastCheckoutTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @After
    public void classicAgain() throws Exception {
        http("POST", "/__test/reset", "{}");
        reloadInfos(false);
    }

    @Test
    public void j8ShippingTypesSingleFormDifferentBillingAndTestPayment() throws Exception {
        http("POST", "/__test/reset", "{}");
        http("POST", "/__test/shop", "{\"fast_checkout_enabled\":true}");
        HomeRootActivity home = Robolectric.buildActivity(HomeRootActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class).putExtra("sectionId", "shop")).setup().get();
        idle(1500);
        reloadInfos(true);
        AtomicReference<GBVariant> tote = new AtomicReference<>();
        CommerceRepository.getInstance().loadVariantDetails("103", "1031", r -> tote.set((GBVariant) r.getDataResponse()));
        for (int i = 0; i < 100 && tote.get() == null; i++) idle(100);
        CommerceRepository.getInstance().addToCartRequest(tote.get(), 2, BagActionType.ADD);
        idle(3000);
        CommerceCheckoutActivity.Companion.startActivity(home, "bag");
        CommerceCheckoutActivity co = Robolectric.buildActivity(CommerceCheckoutActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View root = co.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.waitForText(co, "Proceed to payment", 10000));
        assertTrue(co.getCheckoutFragment() instanceof CommerceFastCheckoutFragment);

        // The single form: contact details, then the address under the shipping type.
        type(root, R.id.view_tv_email_field, "fay@example.com");
        type(root, R.id.view_tv_firstname_field, "Fay");
        type(root, R.id.view_tv_lastname_field, "Fast");
        type(root, R.id.view_tv_phonenumber_field, "+33600000001");
        idle(2500);

        // Pickup: the shop's address and the map pinned on it.
        root.findViewWithTag("TYPE_PICKUP").performClick();
        idle(2500);
        CommerceFastCheckoutPickupExtraView pickup = find(root, CommerceFastCheckoutPickupExtraView.class);
        assertNotNull(pickup);
        assertEquals(View.VISIBLE, pickup.getVisibility());
        assertTrue(pickup.pickupDescription.getText().toString().contains("12 rue des Lilas"));
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        pickup.pickupMap.getMapAsync(map::set);
        idle(200);
        assertEquals("Obvizo Demo SAS", map.get().getMarkers().get(0).getTitle());
        assertEquals("ship-pickup", order().getJSONObject("shipping_method").getString("id"));
        CommerceFastCheckoutUserFormContainer address = find(root, CommerceFastCheckoutUserFormContainer.class);
        assertEquals(View.GONE, address.viewContainer.getVisibility());

        // Transport, then the zip-code delivery with a Paris address.
        root.findViewWithTag("TYPE_TRANSPORT").performClick();
        idle(2500);
        assertEquals(View.VISIBLE, address.viewContainer.getVisibility());
        View form = root.findViewById(R.id.view_userform_shipping);
        type(form, R.id.view_tv_address_field, "3 rue de la Paix");
        type(form, R.id.view_tv_zipcode_field, "75002");
        type(form, R.id.view_tv_city_field, "Paris");
        idle(3000);
        assertEquals("ship-std", order().getJSONObject("shipping_method").getString("id"));
        root.findViewWithTag("TYPE_ZIPCODE").performClick();
        idle(3000);
        assertEquals("ship-local", order().getJSONObject("shipping_method").getString("id"));

        // A different billing address.
        ((CompoundButton) root.findViewById(R.id.view_userform_shipping_toggle).findViewById(R.id.view_toggle_switch)).setChecked(true);
        idle(1500);
        View billing = root.findViewById(R.id.view_userform_billing);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_userform_billing_container).getVisibility());
        type(billing, R.id.view_tv_address_field, "1 avenue Foch");
        type(billing, R.id.view_tv_city_field, "Lyon");
        type(billing, R.id.view_tv_zipcode_field, "69002");
        idle(3000);

        ((CompoundButton) root.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        idle(1500);
        click(root, "Test payment");
        idle(1000);
        click(root, "Proceed to payment");
        idle(3000);
        Intent next = shadowOf(co).getNextStartedActivity();
        assertNotNull(Screens.texts(root).toString(), next);
        CommercePaymentSuccessActivity success = Robolectric.buildActivity(CommercePaymentSuccessActivity.class, next).setup().get();
        assertTrue(Screens.waitForText(success, "Order confirmed", 5000));
        JSONObject paid = order();
        assertEquals("PAID", paid.getString("status"));
        assertEquals("ship-local", paid.getJSONObject("shipping_method").getString("id"));
        assertEquals("fay@example.com", paid.getString("email"));
        assertEquals("3 rue de la Paix", paid.getJSONObject("shipping_address").getString("street"));
        assertEquals("1 avenue Foch", paid.getJSONObject("billing_address").getString("street"));
        assertEquals("FR-IDF", paid.getJSONObject("shipping_address").getString("state"));  // the states picked from the zip codes
        assertEquals("FR-ARA", paid.getJSONObject("billing_address").getString("state"));
        assertEquals(24.5 * 2 + 6.0, paid.getDouble("total"), 0.001);
    }

    static void reloadInfos(boolean fast) throws Exception {
        CommerceRepository.getInstance().loadCommerceBaseInfos();
        for (int i = 0; i < 100; i++) {
            GBCommerceBaseInfos infos = (GBCommerceBaseInfos) CommerceRepository.getInstance().getCommerceInfos().getValue();
            if (infos != null && Boolean.valueOf(fast).equals(infos.isFastCheckoutEnabled)) return;
            idle(100);
        }
        throw new AssertionError("commerce infos not reloaded");
    }

    /** The checkout order made in this test (seed orders have 4-character ids). */
    static JSONObject order() throws Exception {
        JSONArray all = new JSONObject(http("GET", "/__test/state", null)).getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").length() > 4) return all.getJSONObject(i);
        }
        throw new AssertionError("no order on the server");
    }

    static String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop-api.example" + path).openConnection();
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

    static void click(View root, String text) {
        View v = text(root, text);
        while (v != null && !v.isClickable()) v = (View) v.getParent();
        assertNotNull(text, v);
        v.performClick();
    }

    static View text(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = text(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
