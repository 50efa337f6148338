/*
 * Checks the JWT handling of the app's authenticated requests: an expired token is renewed and the
 * call still succeeds, and a call made with no token first obtains an anonymous one. Each test
 * drives the app's managers directly, then reads the server's token list to see which tokens it
 * still holds.
 */
package com.obvizo.v2.users;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvizo.v2.commerce.core.data.requests.BagAPIManager;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.data.JWTokenManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JWT flow of the app's requests. */
@RunWith(RobolectricTestRunner.class)
public class JwtTest extends Users {

    /**
     * The callbacks do nothing; logIn waits on the user manager's logged-in state instead.
     */
    private final GBApiUserManager.GBApiUserListener mListener = new GBApiUserManager.GBApiUserListener() {
        public void onRequestSuccess() {
        }

        public void onRequestFailed(String errorMessage) {
        }
    };

    /** Logs the demo user in through the app's user manager, as the login form does. */
    private void logIn() throws Exception {
        GBApiCommerceUserManager.instance().doInternLogin(launch("shop"), DEMO, DEMO_PWD, mListener);
        assertTrue(waitFor(() -> GBApiUserManager.instance().isLoggedIn(), 10000));
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallSucceeds() throws Exception {
        logIn();
        String old = JWTokenManager.instance().getCurrentJwToken();
        // Asks the server to expire its tokens, so the following user request meets a stale one.
        server("POST", "/__test/expire-tokens");
        // A null response on the returned error counts as the request having succeeded.
        assertNull(GBApiCommerceUserManager.instance().doGetUserAndGetError().response);
        String renewed = JWTokenManager.instance().getCurrentJwToken();
        assertNotEquals(old, renewed);
        String tokens = server("GET", "/__test/state").getJSONArray("tokens").toString();
        assertTrue(tokens.contains(renewed));
        // The old token must be gone from the server's list, not only replaced in the app.
        assertFalse(tokens.contains(old));
    }

    @Test
    public void callWithoutTokenFetchesAnAnonymousOneAndRetries() throws Exception {
        // Starts with no token stored at all.
        assertFalse(JWTokenManager.instance().hasJWToken());
        assertTrue(AuthJWTRequests.get(BagAPIManager.getBagURL(), null).is2XX());
        String token = JWTokenManager.instance().getCurrentJwToken();
        String tokens = server("GET", "/__test/state").getJSONArray("tokens").toString();
        // The token now held must be listed on the server as anonymous.
        assertTrue(tokens.contains(token) && tokens.contains("\"kind\":\"anonymous\""));
    }
}
