package com.obvizo.v2.users;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Base of the user tests: stand-in server, fresh data and nobody logged in, and small screen helpers. */
abstract class Users {

    static final String DEMO = "demo@shop.example";
    static final String DEMO_PWD = "demo1234";
    static final String DEVICE_TOKEN = "push-device-token-1";

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    /** Fresh server data, nobody logged in, and a push token the push service gave the device. */
    @Before
    public void reset() throws Exception {
        server("POST", "/__test/reset");
        GBApiUserManager.instance().doLocalLogout();
        RuntimeEnvironment.getApplication().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES,
                Context.MODE_PRIVATE).edit().putString("deviceToken", DEVICE_TOKEN).commit();
    }

    /** Calls a route of the stand-in (POST with an empty body) and returns its JSON reply. */
    static JSONObject server(String method, String path) throws Exception {
        return new JSONObject(ShopStandIn.http(method, path, method.equals("POST") ? "{}" : null));
    }

    /** The user with that email in the server state, or null. */
    static JSONObject serverUser(String email) throws Exception {
        JSONArray users = server("GET", "/__test/state").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (email.equals(users.getJSONObject(i).optString("email"))) return users.getJSONObject(i);
        }
        return null;
    }

    /** Clicks the view and opens the activity it started, which must be of the given class. */
    static <T extends Activity> T clickOpens(Activity from, View view, Class<T> type) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to open, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The clickable view showing the text. */
    static View viewWithText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }
}
