/*
 * Each test reaches a login form from the launcher or a link, fills it through submit, then checks
 * both the app's session and the server's record of the user. submit reports a rejected form as
 * the toast text and success as null, so every error case compares strings and every success
 * asserts null. assertLoggedIn ties the saved JWT, the token manager and the server's token list
 * together, then waits for the device's push token to reach the account.
 */
package com.obvizo.v2.users;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obvizo.v2.Screens;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.commerce.core.users.data.JWTokenManager;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login landing of each template, email/password login and its errors, short sign-up with terms (and their links), logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Users {

    @Test
    public void profileSectionShowsTheLandingOfEachTemplate() {
        // The template is written into the login settings in place before each launch, so each
        // pass shows a different landing; "Short", for example, must show
        // UserLoginV2ShortFragment.
        for (String template : new String[]{"Long", "Short", "Social"}) {
            ((ObjectNode) Settings.getGbsettings().get("login")).put("template", template.toLowerCase());
            HomeRootActivity home = launch("profile");
            Object shown = home.getSupportFragmentManager().findFragmentById(com.obvizo.v2.R.id.home_root_activity_container);
            assertEquals("UserLoginV2" + template + "Fragment", shown.getClass().getSimpleName());
            // Every template's login button must carry the shop's connect label.
            assertTrue(template, Screens.texts(home.findViewById(R.id.login_login_button)).contains(Languages.getShopConnect()));
        }
    }

    /** The form lies over the launcher, which Android pauses and stops meanwhile, as on a device. */
    @Test
    public void loginShowsErrorsThenLogsInAndOut() throws Exception {
        ActivityController<HomeRootActivity> launcher = Screens.launcher();
        HomeRootActivity home = launcher.get();
        Screens.tapTab(home, "profile");
        LoginOrSignupV2Activity login = clickOpens(home, home.findViewById(R.id.login_login_button), LoginOrSignupV2Activity.class);
        launcher.pause().stop();
        // Each bad input must yield its own toast: the email one first, then the password length
        // message for a minimum of 8, once for "demo12" and once for "demo 1234".
        assertEquals(Languages.getShopErrorEmailRequired(), submit(login, "demo@shop", DEMO_PWD));
        assertEquals(Languages.getPasswordLengthError(8), submit(login, DEMO, "demo12"));
        assertEquals(Languages.getPasswordLengthError(8), submit(login, DEMO, "demo 1234"));
        // The wrong-credentials text is read by key, with ? when the key has no text.
        assertEquals(Languages.getLanguageByKey("shopErrorWrongCredentials", "?"), submit(login, DEMO, "wrong-password"));
        // After all these errors the user is still logged out.
        assertFalse(GBApiUserManager.instance().isLoggedIn());
        assertNull(submit(login, DEMO, DEMO_PWD));
        assertLoggedIn(DEMO);

        // Back in the launcher, its profile section shows the account menu: My orders, then log out from it.
        launcher.restart().resume();
        // Once the launcher resumes, its profile section must show the logout entry of the account
        // menu.
        assertTrue(Screens.waitForText(home, Languages.getLogout(), 10000));
        viewWithText(home, Languages.getProfileMyOrders()).performClick();
        // Screens.next takes the screen started by My orders, checked to be
        // ProfileCustomerActivity.
        Screens.next(home, ProfileCustomerActivity.class);
        viewWithText(home, Languages.getLogout()).performClick();
        // Logout asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> home.findViewById(R.id.login_login_button) != null, 10000));
        assertFalse(GBApiUserManager.instance().isLoggedIn());
        // Logging out must leave no push tokens on the server's record of the user.
        assertEquals(0, serverUser(DEMO).getJSONArray("push_tokens").length());

        // A second login shows the account menu again.
        login = clickOpens(home, home.findViewById(R.id.login_login_button), LoginOrSignupV2Activity.class);
        launcher.pause().stop();
        // The second login on a fresh form must also succeed and bring the menu back.
        assertNull(submit(login, DEMO, DEMO_PWD));
        launcher.restart().resume();
        assertTrue(Screens.waitForText(home, Languages.getLogout(), 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // text measured as drawn, so a tap finds its link
    public void shortSignUpNeedsTheTermsThenLogsIn() throws Exception {
        HomeRootActivity home = launch("profile");
        // Sign-up opens the same activity class as login, from its own button.
        LoginOrSignupV2Activity signUp = clickOpens(home, home.findViewById(R.id.login_signup_button), LoginOrSignupV2Activity.class);
        // Each link label, tapped inside the terms text, must open RootingPrivacyActivity with
        // FRAGMENT_TYPE TOS or PRIVACY.
        for (String[] link : new String[][]{{Languages.getShopLoginTos(), "TOS"}, {Languages.getShopLoginPrivacy(), "PRIVACY"}}) {
            Screens.tapText(signUp.findViewById(R.id.signup_terms_text), link[0]);
            Intent page = shadowOf(signUp).getNextStartedActivity();
            assertEquals(RootingPrivacyActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(link[1], page.getStringExtra("FRAGMENT_TYPE"));
        }
        String email = "new.shopper@shop.example";
        // Without the terms box checked, submit returns the terms toast and the server still has
        // no such user.
        assertEquals(Languages.getYouMustAcceptTermsToSignup(), submit(signUp, email, "newpass123"));
        assertNull(serverUser(email));
        ((CheckBox) signUp.findViewById(R.id.signup_terms_checkbox)).setChecked(true);
        // With the box checked, the same input creates and logs in the account, and the server
        // records accept_terms as true.
        assertNull(submit(signUp, email, "newpass123"));
        assertLoggedIn(email);
        assertTrue(serverUser(email).getBoolean("accept_terms"));
    }

    @Test
    public void loginScreenOfAProfileScreenClosesOnceLoggedIn() throws Exception {
        // Opening a profile URL while logged out lands on GBLoginActivity, which leads to the
        // login form.
        GBLoginActivity gate = Screens.link("https://store.example/profile/orders", GBLoginActivity.class);
        assertNull(submit(clickOpens(gate, gate.findViewById(R.id.login_login_button), LoginOrSignupV2Activity.class), DEMO, DEMO_PWD));
        // Once the form succeeds, GBLoginActivity finishes by itself with RESULT_OK.
        assertTrue(waitFor(gate::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    /** Fills the form and taps its button; returns the toast shown, or null when the form closed. */
    static String submit(LoginOrSignupV2Activity form, String email, String password) throws InterruptedException {
        // Reset first, so a toast from an earlier submit is never taken as this one's answer.
        ShadowToast.reset();
        ((GBTextField) form.findViewById(R.id.login_login_edit)).setText(email);
        ((GBTextField) form.findViewById(R.id.login_password_edit)).setText(password);
        form.findViewById(R.id.login_login_or_register_button).performClick();
        // The wait's result is ignored: after a toast, the form finishing or the timeout, the
        // latest toast is returned, null when none was shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || form.isFinishing(), 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Token and user stored, and the device's push token registered on the account. */
    static void assertLoggedIn(String email) throws Exception {
        assertTrue(GBApiUserManager.instance().isLoggedIn());
        assertEquals(email, GBAppUser.instance().getEmail());
        String token = GBApiUserManager.instance().getSavedJWT();
        // The saved JWT must be non-empty and the one the token manager currently uses.
        assertTrue(token.length() > 0 && token.equals(JWTokenManager.instance().getCurrentJwToken()));
        assertTrue(server("GET", "/__test/state").getJSONArray("tokens").toString().contains(token));
        // Push registration is awaited because it may land after login completes. Checked
        // exceptions from the server read become an AssertionError inside the lambda.
        assertTrue(waitFor(() -> {
            try {
                return serverUser(email).getJSONArray("push_tokens").toString().contains(DEVICE_TOKEN);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
    }
}
