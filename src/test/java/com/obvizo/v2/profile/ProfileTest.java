/*
 * Exercises the logged-in profile area end to end: each test opens a screen from the launcher's
 * profile section, acts on its views, then reads the server's state through the /__test endpoints
 * to check what was saved. ShopStandIn is started once for the class. Before every test the server
 * state is reset, a push token is stored in the app's preferences and the demo user is logged in
 * through the app's user manager. The helpers at the end carry the shared flow: click finds a view
 * by its text and clicks it, open turns the recorded start request into a built activity, and
 * until pumps the main looper until a check holds.
 */
package com.obvizo.v2.profile;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.common.views.GBCardNumberEditText;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField;
import com.obvizo.v2.commerce.core.users.profile.views.ShopRadioButtonContainer;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import io.card.payment.CardIOActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Profile tests, each from the launcher's "profile" section with the demo user logged in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    /**
     * Held in a field rather than a local, so the listener's reachability does not end with the
     * setup method's frame while the request is still running.
     */
    static GBApiUserManager.GBApiUserListener sLoginListener;

    /** The push token the push service gave the device (the app holds no code of its own that asks for one). */
    static final String DEVICE_TOKEN = "device-token-push";

    /**
     * Runs before every test, so each one starts from the server's reset data with the demo user
     * logged in; the tests read that user back as id 501.
     */
    @Before
    public void loginDemo() throws Exception {
        // Reset first, so edits, deletions and subscriptions made by an earlier test do not leak
        // into this one.
        call("POST", "/__test/reset");
        // commit() writes synchronously, so the token is in the preferences before the login
        // starts; the push settings test later finds its subscription under this same token.
        RuntimeEnvironment.getApplication().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, 0)
                .edit().putString("deviceToken", DEVICE_TOKEN).commit();
        // A one-element array lets the anonymous listener write the outcome. It holds "pending"
        // until a callback runs, then null on success or the failure message.
        final String[] result = {"pending"};
        // The request holds its listener weakly: keep it reachable until it answers.
        sLoginListener = new GBApiUserManager.GBApiUserListener() {
                    public void onRequestSuccess() {
                        result[0] = null;
                    }

                    public void onRequestFailed(String errorMessage) {
                        result[0] = errorMessage;
                    }
                };
        GBApiCommerceUserManager.instance().doInternLogin(RuntimeEnvironment.getApplication(), "demo@shop.example", "demo1234",
                sLoginListener);
        // Pumps the looper until either callback has fired; the next assertion then turns a
        // failure message into a test failure that shows it.
        until(() -> !"pending".equals(result[0]));
        assertNull(result[0]);
        assertTrue(GBApiUserManager.instance().isLoggedIn());
    }

    @Test
    public void menuInfosAndDeleteAccount() throws Exception {
        // launch opens the launcher on its profile section. The greeting and the points need the
        // user data to arrive, hence the longer waits here.
        HomeRootActivity home = launch("profile");
        assertTrue(Screens.waitForText(home, "Hello Demo!", 20000));
        assertTrue(Screens.waitForText(home, "120 points", 20000));
        List<String> menu = Screens.texts(home.getWindow().getDecorView());
        // Every menu entry must appear among the texts of the whole window; the list itself is the
        // failure message.
        for (String b : new String[]{"My rewards", "My orders", "My information", "My addresses", "My cards", "Contact us", "Log out"}) {
            assertTrue(menu.toString(), menu.contains(b));
        }
        Activity infos = open(home, "My information");
        assertTrue(Screens.waitForText(infos, "Shopper", 10000));
        // fields() returns the window's EditTexts in layout order. Here 0 is first name, 1 last
        // name, 2 email, 3 birthday and 4 phone, as the saved values and the date check below
        // show.
        fields(infos).get(0).setText("Jane");
        fields(infos).get(1).setText("Doe");
        fields(infos).get(2).setText("jane@shop.example");
        fields(infos).get(4).setText("+33699999999");
        click(infos, "Save");
        // The screen finishing marks the save as done before the server state is read.
        assertTrue(waitFinished(infos));
        JSONObject user = user("501");
        JSONObject customer = user.getJSONObject("customer");
        // The birthday was left untouched, so bday is an empty string and the expected line ends
        // with a space: "Jane" + " " + "Doe" + " " + email + " " + phone + " " + "".
        assertEquals("Jane Doe jane@shop.example +33699999999 ", customer.getString("first_name") + " " + customer.getString("last_name")
                + " " + user.getString("email") + " " + customer.getString("phone") + " " + customer.getString("bday"));

        infos = open(home, "My information");
        assertTrue(Screens.waitForText(infos, "Doe", 10000));
        // The birthday field is covered by an overlay view; clicking that overlay opens the date
        // picker dialog read on the next line.
        click(infos, infos.findViewById(R.id.profile_infos_birthday_field).findViewById(com.obvizo.v2.R.id.view_overlay));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (1991, 2, 3) is 3 March 1991: the field shows
        // 03/03/1991 and the server stores 1991-03-03.
        picker.updateDate(1991, 2, 3);
        click(infos, picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("03/03/1991", fields(infos).get(3).getText().toString());
        click(infos, "Save");
        assertTrue(waitFinished(infos));
        // The first name is checked again to prove the second save kept the earlier edit.
        assertEquals("Jane 1991-03-03", user("501").getJSONObject("customer").getString("first_name") + " "
                + user("501").getJSONObject("customer").getString("bday"));

        infos = open(home, "My information");
        click(infos, "Delete my account");
        // Confirms the deletion dialog with its positive button.
        click(infos, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(waitFinished(infos));
        // user() returns null once the server no longer holds id 501.
        assertNull(user("501"));
        assertTrue(!GBApiUserManager.instance().isLoggedIn());
        // Back on the profile section: the logged-out landing.
        assertTrue(waitFor(() -> home.findViewById(R.id.login_login_button) != null, 10000));
    }

    @Test
    public void addresses() throws Exception {
        HomeRootActivity home = launch("profile");
        Activity list = open(home, "My addresses");
        assertTrue(Screens.waitForText(list, "20 quai Saint-Antoine", 10000));
        String shown = Screens.texts(list.getWindow().getDecorView()).toString();
        // indexOf on the joined texts checks display order: 8 rue Oberkampf must come before 20
        // quai Saint-Antoine.
        assertTrue(shown, shown.indexOf("8 rue Oberkampf") < shown.indexOf("20 quai Saint-Antoine"));
        click(list, "20 quai Saint-Antoine");
        // Tapping an address row must change the server's default_shipping_address, here to 7002.
        until(() -> "7002".equals(user("501").getJSONObject("customer").getString("default_shipping_address")));
        assertEquals("7002", user("501").getJSONObject("customer").getString("default_shipping_address"));

        Activity form = open(list, "Add an address");
        Spinner countries = form.findViewById(R.id.profile_add_address_country_field).findViewById(com.obvizo.v2.R.id.field_spinner);
        // The country spinner fills after the screen opens; five entries means the list has loaded
        // before Spain is searched for.
        until(() -> countries.getCount() == 5);
        int spain = -1;
        // Linear search by label; spain keeps -1 when no entry reads Spain.
        for (int i = 0; i < countries.getCount(); i++) if ("Spain".equals(String.valueOf(countries.getItemAtPosition(i)))) spain = i;
        countries.setSelection(spain);
        // One idle pass lets the selection's listeners run before the other fields are filled.
        idle();
        text(form, R.id.profile_add_address_address_field, "Calle Mayor 1");
        text(form, R.id.profile_add_address_city_field, "Madrid");
        text(form, R.id.profile_add_address_zipcode_field, "28013");
        Spinner states = form.findViewById(R.id.profile_add_address_state_field).findViewById(com.obvizo.v2.R.id.field_spinner);
        // Waits until the state spinner shows Comunidad de Madrid, which the server stores as MD
        // below.
        until(() -> "Comunidad de Madrid".equals(String.valueOf(states.getSelectedItem())));
        click(form, "Save address");
        assertTrue(waitFinished(form));
        // The two existing addresses occupy indexes 0 and 1, so the new one is at index 2.
        JSONObject added = user("501").getJSONObject("customer").getJSONArray("addresses").getJSONObject(2);
        assertEquals("Calle Mayor 1 28013 Madrid MD ES Demo", added.getString("street") + " " + added.getString("zipcode") + " "
                + added.getString("city") + " " + added.getString("state") + " " + added.getString("country") + " " + added.getString("first_name"));

        list = open(home, "My addresses");
        assertTrue(Screens.waitForText(list, "Calle Mayor 1", 10000));
        // delete() switches the list into edit mode and taps the delete control inside that
        // address's row.
        delete(list, "Calle Mayor 1");
        // The count is back to the original two once the deletion has reached the server.
        until(() -> user("501").getJSONObject("customer").getJSONArray("addresses").length() == 2);
        assertEquals(2, user("501").getJSONObject("customer").getJSONArray("addresses").length());
        assertTrue(!Screens.texts(list.getWindow().getDecorView()).toString().contains("Calle Mayor 1"));
    }

    @Test
    public void cards() throws Exception {
        HomeRootActivity home = launch("profile");
        Activity list = open(home, "My cards");
        // find() matches substrings, so 4444 picks the card row whose text contains those digits.
        assertTrue(Screens.waitForText(list, "4444", 10000));
        click(list, "4444");
        // Tapping a card must make it the cards' default_source on the server.
        until(() -> "card_mc4444".equals(user("501").getJSONObject("cards").getString("default_source")));
        delete(list, "4242");
        until(() -> user("501").getJSONObject("cards").getJSONArray("cards").length() == 1);

        Activity add = open(list, "Add a card");
        // The permission is granted before the tap on the card field's right indicator, which must
        // then start CardIOActivity.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(add, ((GBCardNumberEditText) add.findViewById(R.id.card_number)).getRightIndicator());
        // getNextStartedActivity consumes the recorded intent. The scan never runs, and the fields
        // are typed by hand below.
        assertEquals(CardIOActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        List<EditText> f = fields(add);
        // fields() order on this screen is number, holder name, expiry, then security code.
        f.get(0).setText("4242424242424242");
        f.get(1).setText("Demo Shopper");
        f.get(2).setText("12/30");
        f.get(3).setText("123");
        click(add, "Add a card");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The server declines this card, so the toast carries its message and the card count stays
        // at one.
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user("501").getJSONObject("cards").getJSONArray("cards").length());
    }

    @Test
    public void ordersDetailAndBuyAgain() throws Exception {
        HomeRootActivity home = launch("profile");
        Activity list = open(home, "My orders");
        assertTrue(Screens.waitForText(list, "N°#A-9001", 10000));
        RecyclerView recycler = list.findViewById(R.id.orders_recycler);
        // The first page holds ten orders.
        assertEquals(10, recycler.getAdapter().getItemCount());
        // A scroll far past the end must make the list load more, taking the count from 10 to 12.
        recycler.scrollBy(0, 100000);
        until(() -> recycler.getAdapter().getItemCount() == 12);
        // Back to the top, so the first order row is laid out and can be found by its text.
        recycler.scrollToPosition(0);
        Activity detail = open(list, "N°#A-9001");
        assertTrue(Screens.waitForText(detail, "Shipped", 10000));
        RecyclerView rows = detail.findViewById(R.id.orders_recycler);
        StringBuilder seen = new StringBuilder();
        // Only rows the RecyclerView has laid out are in the view tree, so each position is
        // scrolled to and its visible texts are appended; seen ends up holding the whole detail.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            idle();
            seen.append(Screens.texts(detail.getWindow().getDecorView()));
        }
        for (String t : new String[]{"Standard delivery", "Shipping address", "20 quai Saint-Antoine", "Leave it with the concierge",
                "Classic T-shirt", "Canvas tote bag", "x2", "Subtotal", "Total"}) {
            assertTrue(t + " not in " + seen, seen.indexOf(t) >= 0);
        }
        // Back to position 0 before looking for Buy again.
        rows.scrollToPosition(0);
        idle();
        click(detail, "Buy again");
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The started intent must carry sectionId bag.
        assertEquals("bag", shadowOf(detail).getNextStartedActivity().getStringExtra("sectionId"));
        String bags = call("GET", "/__test/state").getJSONArray("bags").toString();
        // The server's bags must now hold the order's lines, variant 1012 twice and 1031 once,
        // matched against the raw JSON text.
        assertTrue(bags, bags.contains("\"variant_id\":\"1012\",\"quantity\":2") && bags.contains("\"variant_id\":\"1031\",\"quantity\":1"));
    }

    @Test
    public void pushHistoryAndSettings() throws Exception {
        HomeRootActivity home = launch("profile");
        Activity history = open(home, "Notifications");
        assertTrue(Screens.waitForText(history, "Your order A-9012 has shipped", 10000));
        assertTrue(Screens.waitForText(history, "Winter sale", 1000));
        // No entry containing journal may be listed.
        assertTrue(!Screens.texts(history.getWindow().getDecorView()).toString().contains("journal"));
        ListView list = history.findViewById(com.obvizo.v2.R.id.list);
        // find returns the TextView. The loop climbs to the ListView's direct child, the row that
        // performItemClick and getPositionForView expect.
        View row = find(list, "the linen shirt is here");
        while (row.getParent() != list) row = (View) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        until(() -> shadowOf(history).peekNextStartedActivity() != null);
        // The item click starts the product detail; it is built from the recorded intent so the
        // product name can be awaited.
        Activity product = Robolectric.buildActivity(CatalogProductDetailActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertTrue(Screens.waitForText(product, "Linen shirt", 10000));

        // Nothing in the app opens the settings screen: it is started as its activity's starter does.
        ProfileCustomerPushActivity.startActivity(home, "profile", true);
        // The starter's recorded intent is read from the launcher's shadow and built into the
        // settings screen.
        Activity settings = Robolectric.buildActivity(ProfileCustomerPushActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Toggles New arrivals, then checks that Sales is on screen before saving.
        click(settings, "New arrivals");
        assertTrue(Screens.waitForText(settings, "Sales", 1000));
        click(settings, "Save");
        // The subscription appears on the server keyed by the DEVICE_TOKEN stored before login.
        until(() -> call("GET", "/__test/state").getJSONObject("push_subscriptions").has(DEVICE_TOKEN));
        JSONObject mine = call("GET", "/__test/state").getJSONObject("push_subscriptions").getJSONObject(DEVICE_TOKEN);
        // Entries 10, 11, 12 and 20 must all be true after the save, with the account's user_id
        // 501.
        assertEquals("true true true true 501", mine.getBoolean("10") + " " + mine.getBoolean("11") + " " + mine.getBoolean("12") + " "
                + mine.getBoolean("20") + " " + mine.getString("user_id"));
    }

    @Test
    public void loyaltyRewards() throws Exception {
        HomeRootActivity home = launch("profile");
        assertTrue(Screens.waitForText(home, "120 points", 20000));
        Activity list = open(home, "My rewards");
        assertTrue(Screens.waitForText(list, "Expires on", 10000));
        assertTrue(Screens.waitForText(list, "15% off", 1000));
        Activity detail = open(list, "15% off");
        assertTrue(Screens.waitForText(detail, "LOYAL15", 10000));
        // Copy code must place exactly the code in the clipboard's first item.
        click(detail, "Copy code");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LOYAL15", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // region helpers
    static void idle() throws InterruptedException {
        // Advances the main looper's clock by 50 ms, running every task due by then, then sleeps
        // 50 ms of real time so other threads can post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /** Clicks the view showing the text, then starts the activity the click asked for. */
    static Activity open(Activity from, String text) throws Exception {
        // The click runs the listener; Robolectric records the requested start instead of
        // launching it.
        click(from, text);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + text, next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup() creates, starts and resumes the activity, so its views exist before the test
        // looks for them.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void click(Activity activity, String text) throws Exception {
        // Waits for the text and fails with every text on screen. The match is by substring, and
        // the first visible one in depth-first order is used.
        assertTrue(text + " not in " + Screens.texts(activity.getWindow().getDecorView()), Screens.waitForText(activity, text, 10000));
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        click(activity, view);
    }

    static void click(Activity activity, View view) throws Exception {
        view.performClick();
        // Four idle passes, 200 ms of looper time, let posted work and quick replies settle after
        // the click.
        for (int i = 0; i < 4; i++) idle();
    }

    /**
     * Depth-first search. Any view that is not VISIBLE cuts off its whole subtree, and the first
     * TextView whose text contains the substring wins.
     */
    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Every EditText in the window, in depth-first layout order. Tests index into this list, so a
     * layout change shifts the indexes.
     */
    static List<EditText> fields(Activity activity) {
        List<EditText> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * fieldId names the GBProfileBasicField wrapper, not the EditText inside it.
     */
    static void text(Activity activity, int fieldId, String value) {
        ((GBProfileBasicField) activity.findViewById(fieldId)).getEditText().setText(value);
    }

    static boolean waitFinished(Activity activity) throws Exception {
        // until() asserts on timeout, so this only ever returns true; the boolean lets callers
        // wrap it in assertTrue.
        until(activity::isFinishing);
        return true;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Runs the main looper until the check holds (fails after 30 s). */
    static void until(Check check) throws Exception {
        // Up to 300 idle passes, calling ok() again on each one, so the check must be repeatable.
        // A check that throws ends the test with that exception.
        for (int i = 0; i < 300 && !check.ok(); i++) idle();
        // Checked once more, so a timeout fails here against the current state.
        assertTrue(check.ok());
    }

    /** Deletes the row showing the text, in the list's delete mode. */
    static void delete(Activity list, String text) throws Exception {
        // Edit turns on the list's delete mode before the row's delete control is tapped.
        click(list, "Edit");
        View row = find(list.getWindow().getDecorView(), text);
        while (!(row instanceof ShopRadioButtonContainer)) row = (View) row.getParent();
        click(list, row.findViewById(R.id.btn_left_delete_container));
    }

    /** The user as the server holds it, or null. */
    static JSONObject user(String id) throws Exception {
        // Reads the full state on each call; ids are compared as strings.
        JSONArray users = call("GET", "/__test/state").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (id.equals(users.getJSONObject(i).getString("id"))) return users.getJSONObject(i);
        }
        return null;
    }

    static JSONObject call(String method, String path) throws Exception {
        // Paths are joined onto the shop API base URL.
        HttpURLConnection c = (HttpURLConnection) new URL("https://shop-api.example" + path).openConnection();
        c.setRequestMethod(method);
        // Statuses of 400 and up are read from the error stream, so their JSON body still comes
        // back. Any body that is not one JSON object makes the parse throw.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
    // endregion
}
