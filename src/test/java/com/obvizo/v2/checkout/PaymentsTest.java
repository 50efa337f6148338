package com.obvizo.v2.checkout;

import com.obvizo.v2.ShopStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J9: the payments, each from the launcher's checkout (steps in CheckoutTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h6000dp", instrumentedPackages = "io.card.payment")
public class PaymentsTest {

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
    public void logout() throws Exception {
        mCheckout.logout();
    }

    @Test
    public void offlineStripePaypalMercadoPagoAndNoGooglePay() throws Exception {
        mCheckout.j9OfflineStripePaypalMercadoPagoAndNoGooglePay();
    }
}
