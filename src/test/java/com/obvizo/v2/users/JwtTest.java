package com.obvizo.v2.users;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.data.GBapiUserCommerceRequestUtils;
import com.obvizo.v2.commerce.core.users.data.JWTokenManager;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The JWT flow of the app's requests, and (issue 4) a catalog and a user request through the app's request classes. */
@RunWith(RobolectricTestRunner.class)
public class JwtTest extends Users {

    private final GBApiUserManager.GBApiUserListener mListener = new GBApiUserManager.GBApiUserListener() {
        public void onRequestSuccess() {
        }

        public void onRequestFailed(String errorMessage) {
        }
    };

    /** Logs the demo user in through the app's user manager, as the login form does. */
    private void logIn() throws Exception {
        GBApiCommerceUserManager.instance().doInternLogin(launch("profile"), DEMO, DEMO_PWD, mListener);
        assertTrue(waitFor(() -> GBApiUserManager.instance().isLoggedIn(), 10000));
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallSucceeds() throws Exception {
        logIn();
        String old = JWTokenManager.instance().getCurrentJwToken();
        server("POST", "/__test/expire-tokens");
        assertNull(GBApiCommerceUserManager.instance().doGetUserAndGetError().response);
        String renewed = JWTokenManager.instance().getCurrentJwToken();
        assertNotEquals(old, renewed);
        String tokens = server("GET", "/__test/state").getJSONArray("tokens").toString();
        assertTrue(tokens.contains(renewed));
        assertFalse(tokens.contains(old));
    }

    @Test
    public void callWithoutTokenFetchesAnAnonymousOneAndRetries() throws Exception {
        assertFalse(JWTokenManager.instance().hasJWToken());
        assertTrue(AuthJWTRequests.get(BagAPIManager.getBagURL(), null).is2XX());
        String token = JWTokenManager.instance().getCurrentJwToken();
        String tokens = server("GET", "/__test/state").getJSONArray("tokens").toString();
        assertTrue(tokens.contains(token) && tokens.contains("\"kind\":\"anonymous\""));
    }

    @Test
    public void catalogAndUserRequestsGetTheSeedData() throws Exception {
        AtomicReference<CommerceAPIResponse> products = new AtomicReference<>();
        CatalogAPIManager.getProducts(CatalogAPIManager.getProductsItemsURL("shop", 5, 1), products::set, "shop", false, false, false);
        assertTrue(waitFor(() -> products.get() != null, 10000));
        // 8 products in the section's collection: a page of 5, and a next one.
        assertEquals(5, products.get().getListDataResponse().size());
        assertTrue(((GBVariant) products.get().getListDataResponse().get(0)).getProduct().title.length() > 0);
        assertTrue(products.get().getNextPage().contains("page=2"));

        logIn();
        JSONObject user = AuthJWTRequests.get(GBapiUserCommerceRequestUtils.getGetUserUrl(), null).getJsonBody();
        assertEquals("Demo", user.getJSONObject("customer").getString("first_name"));
        assertEquals(2, GBAppUser.instance().getCustomer().getAllAddresses().size());
    }
}
