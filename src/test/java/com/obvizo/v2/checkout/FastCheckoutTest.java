/*
 * Drives the fast checkout screen under Robolectric, with the shop's fast_checkout_enabled setting
 * switched on before each test, and checks both the UI and the order that last() reads back. Each
 * test types or clicks through the CheckoutTest helpers and then waits with idle before reading
 * the order, so the assertions rely on those waits. State is held in singletons, the user manager
 * and CommerceRepository. reset() clears them before each test and close() runs CheckoutTest's
 * teardown after it.
 */
package com.obvizo.v2.checkout;

import static com.obvizo.v2.checkout.CheckoutTest.assertSuccess;
import static com.obvizo.v2.checkout.CheckoutTest.click;
import static com.obvizo.v2.checkout.CheckoutTest.find;
import static com.obvizo.v2.checkout.CheckoutTest.http;
import static com.obvizo.v2.checkout.CheckoutTest.idle;
import static com.obvizo.v2.checkout.CheckoutTest.last;
import static com.obvizo.v2.checkout.CheckoutTest.login;
import static com.obvizo.v2.checkout.CheckoutTest.openCheckout;
import static com.obvizo.v2.checkout.CheckoutTest.proceed;
import static com.obvizo.v2.checkout.CheckoutTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.obvizo.v2.R;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.CommerceFastCheckoutFragment;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView;
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutUserFormContainer;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** Fast checkout (the shop's setting, given to the stand-in before the app starts), opened from the bag's Checkout button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h6000dp", instrumentedPackages = "io.card.payment")
public class FastCheckoutTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; after that, each test's reset() returns the shop to
        // its starting data through the /__test/ endpoints rather than restarting it.
        ShopStandIn.start();
    }

    @Before
    public void reset() throws Exception {
        // The reset runs first and the fast checkout setting comes after it; in the reverse order
        // the reset could undo the setting before the app starts.
        http("POST", "/__test/reset", "{}");
        http("POST", "/__test/shop", "{\"fast_checkout_enabled\":true}");
        // Clears the logged-in user and the commerce data held by singletons, so a previous test's
        // login, bag or order does not leak into this one.
        GBApiUserManager.instance().doLocalLogout();
        CommerceRepository.getInstance().resetData();
    }

    @After
    public void close() {
        // Delegates to CheckoutTest's teardown through a new instance, so both classes close their
        // screens the same way.
        new CheckoutTest().close();
    }

    /** A logged-in customer without a phone, whose names the order holds, types one: the names stay on the order. */
    @Test
    public void phoneTypedKeepsTheNames() throws Exception {
        // This account must have no phone on file: the next assertion needs the phone field to be
        // shown.
        login("other@shop.example", "other1234");
        View root = openCheckout().getWindow().getDecorView();
        EditText phone = ((GBProfileBasicField) root.findViewById(R.id.view_tv_phone_number_field)).getEditText();
        assertTrue(phone.isShown());
        // Focus comes before the text, as it would when a user types. idle(2500) then leaves time
        // for the change to reach the order before last() reads it.
        phone.requestFocus();
        phone.setText("+33699999999");
        idle(2500);
        JSONObject order = last();
        // The order holds the typed phone and still joins to "Other Customer", which shows that
        // saving the phone did not wipe the names.
        assertEquals("+33699999999", order.getString("phone"));
        assertEquals("Other Customer", order.getString("first_name") + " " + order.getString("last_name"));
    }

    @Test
    public void shippingTypesSingleFormDifferentBillingAndTestPayment() throws Exception {
        // There is no login here, so the form is filled as a guest, with email and names typed in.
        CommerceCheckoutActivity co = openCheckout();
        View root = co.getWindow().getDecorView();
        // Confirms that the shop setting took effect: the checkout hosts the fast checkout
        // fragment.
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
        // Shipping types are found by their view tags. After the pickup click, the extra view must
        // be visible and its text must contain the shop's street.
        CommerceFastCheckoutPickupExtraView pickup = find(root, CommerceFastCheckoutPickupExtraView.class);
        assertNotNull(pickup);
        assertEquals(View.VISIBLE, pickup.getVisibility());
        assertTrue(pickup.pickupDescription.getText().toString().contains("12 rue des Lilas"));
        // getMapAsync hands the map over in a callback. The AtomicReference keeps it, and
        // idle(200) lets the callback run first; without that wait, map.get() would still be null.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        pickup.pickupMap.getMapAsync(map::set);
        idle(200);
        assertEquals("Obvizo Demo SAS", map.get().getMarkers().get(0).getTitle());
        // Pickup sets ship-pickup on the order and hides the address container, since this type
        // asks for no delivery address.
        assertEquals("ship-pickup", last().getJSONObject("shipping_method").getString("id"));
        CommerceFastCheckoutUserFormContainer address = find(root, CommerceFastCheckoutUserFormContainer.class);
        assertEquals(View.GONE, address.viewContainer.getVisibility());

        // Transport, then the zip-code delivery with a Paris address.
        root.findViewWithTag("TYPE_TRANSPORT").performClick();
        idle(2500);
        // Choosing transport shows the address container again.
        assertEquals(View.VISIBLE, address.viewContainer.getVisibility());
        View form = root.findViewById(R.id.view_userform_shipping);
        type(form, R.id.view_tv_address_field, "3 rue de la Paix");
        type(form, R.id.view_tv_zipcode_field, "75002");
        type(form, R.id.view_tv_city_field, "Paris");
        // With the full Paris address typed, transport gives ship-std. Switching to the zip-code
        // type then yields ship-local, using the address already entered.
        idle(3000);
        assertEquals("ship-std", last().getJSONObject("shipping_method").getString("id"));
        root.findViewWithTag("TYPE_ZIPCODE").performClick();
        idle(3000);
        assertEquals("ship-local", last().getJSONObject("shipping_method").getString("id"));

        // A different billing address.
        ((CompoundButton) root.findViewById(R.id.view_userform_shipping_toggle).findViewById(R.id.view_toggle_switch)).setChecked(true);
        // Checking the switch inside the shipping toggle opens the billing form. Its fields are
        // typed within view_userform_billing, so the same field ids do not reach the shipping
        // form.
        idle(1500);
        View billing = root.findViewById(R.id.view_userform_billing);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_userform_billing_container).getVisibility());
        type(billing, R.id.view_tv_address_field, "1 avenue Foch");
        type(billing, R.id.view_tv_city_field, "Lyon");
        type(billing, R.id.view_tv_zipcode_field, "69002");
        idle(3000);

        ((CompoundButton) root.findViewById(R.id.view_accept_order_terms).findViewById(R.id.view_checkbox)).setChecked(true);
        // The terms checkbox is checked before "Test payment" is chosen and the order is placed.
        idle(1500);
        click(root, "Test payment");
        idle(1000);
        proceed(root);
        idle(3000);
        // The expected thank-you text carries the order number, read from the last order when the
        // argument is built.
        assertSuccess("Order confirmed", "Thank you for your order " + last().getString("order_number") + "!");
        JSONObject paid = last();
        assertEquals("PAID", paid.getString("status"));
        assertEquals("ship-local", paid.getJSONObject("shipping_method").getString("id"));
        assertEquals("fay@example.com", paid.getString("email"));
        assertEquals("3 rue de la Paix", paid.getJSONObject("shipping_address").getString("street"));
        assertEquals("1 avenue Foch", paid.getJSONObject("billing_address").getString("street"));
        assertEquals("FR-IDF", paid.getJSONObject("shipping_address").getString("state"));  // the states picked from the zip codes
        assertEquals("FR-ARA", paid.getJSONObject("billing_address").getString("state"));
        // Worked total: 24.5 * 2 + 6.0 = 55.0, compared within 0.001 because the amount is a
        // double.
        assertEquals(24.5 * 2 + 6.0, paid.getDouble("total"), 0.001);
    }
}
