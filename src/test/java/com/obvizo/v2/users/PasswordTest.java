/*
 * Follows the two ways a password changes. One is a reset mail requested from the forgot-password
 * screen, whose link opens the app's login screen for a new password; the other is a change made
 * from the profile's information screen while logged in. Each flow ends by reading the stored
 * password back from the server's state. The profile change also checks that the app's token was
 * replaced by one the server still lists.
 */
package com.obvizo.v2.users;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.obvizo.v2.Screens;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.data.JWTokenManager;
import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileActionScreenActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.users.activities.GBLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Password mail, new password from the mail's link, password change from the profile. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends Users {

    @Test
    public void passwordMailThenNewPasswordFromItsLink() throws Exception {
        HomeRootActivity home = launch("profile");
        LoginOrSignupV2Activity login = clickOpens(home, home.findViewById(R.id.login_login_button), LoginOrSignupV2Activity.class);
        // The forgot-password screen opens from the login form's own button.
        LoginForgotPasswordV2Activity forgot = clickOpens(login, login.findViewById(R.id.login_forgot_pass_button), LoginForgotPasswordV2Activity.class);
        ((GBTextField) forgot.findViewById(R.id.login_login_edit)).setText(DEMO);
        forgot.findViewById(R.id.view_btn_send).performClick();
        // The screen finishes once the request is sent, and the success toast confirms it.
        assertTrue(waitFor(forgot::isFinishing, 10000));
        assertEquals(Languages.getShopSuccessSendPassword(), ShadowToast.getTextOfLatestToast());
        // The first mail in the server's state must be addressed to the demo user; its link is
        // used next.
        JSONObject mail = server("GET", "/__test/state").getJSONArray("mails").getJSONObject(0);
        assertEquals(DEMO, mail.getString("to"));

        // The mail's link opens the app's login screen, which shows the new-password form.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(mail.getString("link"))).addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager must resolve the link to GBLoginActivity through the manifest.
        assertEquals(GBLoginActivity.class.getName(), home.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Robolectric does not launch what it resolves, so the activity is built from the link
        // intent pointed at it explicitly.
        GBLoginActivity reset = Robolectric.buildActivity(GBLoginActivity.class, link.setClass(home, GBLoginActivity.class)).setup().get();
        ((GBTextField) reset.findViewById(R.id.login_password_edit)).setText("fresh-pass-1");
        ((GBTextField) reset.findViewById(R.id.login_confirm_password_edit)).setText("fresh-pass-1");
        // Both password fields hold the same new value before the change is sent.
        reset.findViewById(R.id.view_btn_change_pass).performClick();
        assertTrue(waitFor(reset::isFinishing, 10000));
        // The server's state holds the password as plain text, so it is compared directly.
        assertEquals("fresh-pass-1", serverUser(DEMO).getString("password"));
    }

    @Test
    public void passwordChangeFromTheProfile() throws Exception {
        HomeRootActivity home = launch("profile");
        LoginOrSignupV2Activity login = clickOpens(home, home.findViewById(R.id.login_login_button), LoginOrSignupV2Activity.class);
        // Logs in through the form first; the My information entry appears in the menu once logged
        // in.
        assertNull(LoginTest.submit(login, DEMO, DEMO_PWD));
        assertTrue(Screens.waitForText(home, Languages.getProfileMyInfo(), 10000));
        // The token before the change, compared with the one after it below.
        String before = JWTokenManager.instance().getCurrentJwToken();

        ProfileCustomerActivity infos = clickOpens(home, viewWithText(home, Languages.getProfileMyInfo()), ProfileCustomerActivity.class);
        // The password button on the information screen opens the change screen.
        ProfileActionScreenActivity change = clickOpens(infos, infos.findViewById(R.id.profile_infos_password_button), ProfileActionScreenActivity.class);
        field(change, R.id.profile_current_password_field).setText(DEMO_PWD);
        field(change, R.id.profile_new_password_field).setText("other-pass-2");
        field(change, R.id.profile_repeat_new_password_field).setText("other-pass-2");
        change.findViewById(R.id.profile_save_button).performClick();
        assertTrue(waitFor(change::isFinishing, 10000));
        assertEquals(Languages.getShopChangePasswordSuccess(), ShadowToast.getTextOfLatestToast());
        assertEquals("other-pass-2", serverUser(DEMO).getString("password"));
        // The reply's token replaced the stored one (the server revoked the old ones).
        String after = JWTokenManager.instance().getCurrentJwToken();
        assertNotEquals(before, after);
        assertTrue(server("GET", "/__test/state").getJSONArray("tokens").toString().contains(after));
    }

    /**
     * ids name GBProfileBasicField wrappers; the EditText inside them receives the text.
     */
    private static EditText field(Activity activity, int id) {
        return ((GBProfileBasicField) activity.findViewById(id)).getEditText();
    }
}
