/*
 * Robolectric tests of browsing against the shop server: search with paging and recent searches,
 * collection and lookbook sections, the widgets home, policy pages and deep links. Each test
 * launches a section or a link through Screens, then checks what its views, its web views or the
 * next started activity show. reset runs before every test, wiping the server and logging out
 * locally, so tests that need a login start from a guest. The helpers find views by their visible
 * text, climb to a clickable ancestor, and scroll RecyclerViews in 150-pixel steps while
 * collecting texts.
 */
package com.obvizo.v2.browse;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.link;
import static com.obvizo.v2.Screens.next;
import static com.obvizo.v2.Screens.waitFor;
import static com.obvizo.v2.ShopStandIn.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.commerce.core.search.CommerceSearchActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.core.common.views.textfield.GBTextField;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.core.users.data.GBApiUserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Search, collections, the widgets home, policy pages and deep links, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Before
    public void reset() throws Exception {
        http("POST", "/__test/reset", "{}");
        // A local logout undoes the login done in deepLinksOpenTheirScreens, so whatever runs next
        // starts as a guest.
        GBApiUserManager.instance().doLocalLogout();
    }

    @Test
    public void searchFindsLoadsMoreAndReusesRecentSearches() throws Exception {
        HomeRootActivity home = launch("search");
        EditText field = home.findViewById(com.obvizo.v2.R.id.et_search_navbar);
        // "canvas" matches the sneakers but not the jacket.
        search(field, "canvas");
        assertTrue(text(home), Screens.waitForText(home, "Canvas sneakers", 10000));
        assertFalse(Screens.texts(home.getWindow().getDecorView()).contains("Denim jacket"));

        // With 4 results per page, the one-letter search "s" shows the jacket first, and
        // "Sunglasses" appears only after scrolling loads later pages.
        http("POST", "/__test/config", "{\"per_page\": 4}");
        search(field, "s");
        assertTrue(Screens.waitForText(home, "Denim jacket", 10000));
        View list = home.findViewById(com.obvizo.v2.R.id.list_recyclerview);
        assertFalse(Screens.texts(list).contains("Sunglasses"));
        list.scrollBy(0, 20000);
        // Each poll scrolls to the bottom again, which keeps the list at its end while later pages
        // arrive.
        assertTrue(text(home), waitFor(() -> { list.scrollBy(0, 20000); return Screens.texts(list).contains("Sunglasses"); }, 10000));

        // Focusing the field shows the recent searches, newest first: "s", then "canvas".
        field.requestFocus();
        View recent = home.findViewById(com.obvizo.v2.R.id.search_section_recent_searches);
        assertTrue(waitFor(() -> recent.getVisibility() == View.VISIBLE, 2000));
        assertEquals(List.of("s", "canvas"), RecentSearchManager.getInstance().getListRecentSearchs("search"));
        // Tapping a recent entry reruns that search and puts its text back in the field.
        viewWithText(recent, "canvas").performClick();
        assertTrue(waitFor(() -> !Screens.texts(list).contains("Denim jacket") && Screens.texts(list).contains("Canvas tote bag"), 10000));
        assertEquals("canvas", field.getText().toString());

        // Dropping and regaining focus shows the recent list again; the cross on "s" removes it
        // from RecentSearchManager.
        field.clearFocus();
        field.requestFocus();
        assertTrue(waitFor(() -> Screens.texts(recent).contains("s") && Screens.texts(recent).contains("canvas"), 2000));
        viewWithText(recent, "s").findViewById(com.obvizo.v2.commerce.R.id.iv_cross).performClick();
        assertEquals(List.of("canvas"), RecentSearchManager.getInstance().getListRecentSearchs("search"));
    }

    @Test
    public void collectionsOpenTheirSections() throws Exception {
        // Tapping a collection opens a new HomeRootActivity whose sectionId names it.
        HomeRootActivity classic = launch("collections");
        assertTrue(text(classic), Screens.waitForText(classic, "Accessories", 10000));
        HomeRootActivity accessories = opens(classic, viewWithText(classic.getWindow().getDecorView(), "Accessories"), HomeRootActivity.class);
        assertEquals("accessories", accessories.getIntent().getStringExtra("sectionId"));
        assertTrue(text(accessories), Screens.waitForText(accessories, "Wool beanie", 10000));

        // The lookbook section opens its entries the same way.
        HomeRootActivity visual = launch("lookbook");
        assertTrue(text(visual), Screens.waitForText(visual, "New arrivals", 10000));
        HomeRootActivity arrivals = opens(visual, viewWithText(visual.getWindow().getDecorView(), "New arrivals"), HomeRootActivity.class);
        assertTrue(text(arrivals), Screens.waitForText(arrivals, "Denim jacket", 10000));
    }

    @Test
    public void widgetsHomeFillsEveryWidgetFromOneAggregateRequest() throws Exception {
        // The log is cleared so that the single /aggregate request counted below belongs to this
        // launch.
        ShadowLog.clear();
        HomeRootActivity home = launch("home");
        RecyclerView list = home.findViewById(com.obvizo.v2.R.id.home_root_widgets_list);
        List<String> shown = new ArrayList<>();
        // Gathers every text while scrolling the whole list, retried until the last expected
        // product is among them.
        assertTrue(waitFor(() -> { shown.clear(); shown.addAll(scrollTexts(list)); return shown.contains("Sunglasses"); }, 15000));
        for (String expected : new String[]{"Free shipping on orders over $50", "The latest pieces of the season", "Terms of service",
                "Refund policy", "See all", "Discover", "Leather wallet", "Wool beanie", "Linen shirt", "Canvas sneakers"}) {
            assertTrue(expected + " in " + shown, shown.contains(expected));
        }
        // Exactly one logged GBNetworkManager request contains /aggregate, so every widget above
        // was filled from that one call.
        assertEquals(1, ShadowLog.getLogsForTag("GBNetworkManager").stream().filter(l -> l.msg.contains("/aggregate")).count());

        // The "See all" links must open these three sections, in list order.
        assertEquals(List.of("new", "shop", "accessories"), seeAllSections(home, list));
        assertEquals("refund", opens(home, scrollTo(list, "Refund policy"), HomeRootActivity.class).getIntent().getStringExtra("sectionId"));
        assertEquals("shop", opens(home, scrollTo(list, "Shop now"), HomeRootActivity.class).getIntent().getStringExtra("sectionId"));
        assertEquals("new", opens(home, scrollTo(list, "The latest pieces of the season"), HomeRootActivity.class).getIntent().getStringExtra("sectionId"));

        // Back at the top, the first row's keyword field is filled; its left indicator opens
        // CommerceSearchActivity with the matching results.
        list.scrollToPosition(0);
        idle();
        GBTextField keyword = list.getChildAt(0).findViewById(com.obvizo.v2.commerce.R.id.keyword);
        keyword.setText("canvas");
        CommerceSearchActivity search = opens(home, keyword.getLeftIndicator(), CommerceSearchActivity.class);
        assertTrue(text(search), Screens.waitForText(search, "Canvas tote bag", 10000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // text measured as drawn, so a tap finds its link
    public void policyPagesShowTheShopTexts() throws Exception {
        // Each policy section loads its text into a web view, and html reads what was last loaded
        // there.
        String[][] pages = {{"tos", "This terms of sale is a sample text"}, {"privacy", "This privacy policy is a sample text"},
                {"refund", "This refund policy is a sample text"}};
        for (String[] page : pages) {
            HomeRootActivity home = launch(page[0]);
            assertTrue(page[0], waitFor(() -> html(home).contains(page[1]), 10000));
        }
        // The terms text on the profile landing has a "Privacy policy" link that must open
        // RootingPrivacyActivity.
        HomeRootActivity landing = launch("profile");
        Screens.tapText(landing.findViewById(com.obvizo.v2.commerce.R.id.login_terms_of_service), "Privacy policy");
        RootingPrivacyActivity rooted = next(landing, RootingPrivacyActivity.class);
        assertTrue(waitFor(() -> html(rooted).contains("This privacy policy is a sample text"), 10000));
    }

    /** Keeps the login listener of deepLinksOpenTheirScreens, as a caller does. */
    private final GBApiUserManager.GBApiUserListener mLoginListener = new GBApiUserManager.GBApiUserListener() {
        // Success needs nothing; a failed login fails the test with the error message it was
        // given.
        @Override public void onRequestSuccess() { }
        @Override public void onRequestFailed(String errorMessage) { throw new AssertionError(errorMessage); }
    };

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        // Product links by id and by slug, on different host prefixes, open the product detail; an
        // unknown slug opens NotFoundActivity.
        CatalogProductDetailActivity byId = link("https://store.example/shop/102", CatalogProductDetailActivity.class);
        assertTrue(text(byId), Screens.waitForText(byId, "Denim jacket", 10000));
        CatalogProductDetailActivity bySlug = link("https://www.store.example/product/canvas-tote", CatalogProductDetailActivity.class);
        assertTrue(text(bySlug), Screens.waitForText(bySlug, "Canvas tote bag", 10000));
        link("https://store.example/product/no-such-thing", NotFoundActivity.class);
        link("https://store.example/privacy", RootingPrivacyActivity.class);
        link("https://m.store.example/terms", RootingPrivacyActivity.class);
        // As a guest, an order link opens GBLoginActivity instead of the order.
        link("https://store.example/profile/orders/9001", GBLoginActivity.class);

        // Logging in with the demo account, then polling until isLoggedIn, lets the same order
        // link open the order itself.
        GBApiUserManager.instance().doInternLogin(launch("home"), "demo@shop.example", "demo1234", mLoginListener);
        assertTrue(waitFor(() -> GBApiUserManager.instance().isLoggedIn(), 10000));
        ProfileOrderDetailActivity order = link("https://store.example/profile/orders/9001", ProfileOrderDetailActivity.class);
        assertTrue(text(order), Screens.waitForText(order, "N°#A-9001", 10000));
        RecyclerView rows = order.findViewById(com.obvizo.v2.commerce.R.id.orders_recycler);
        // The list is scrolled to its last row before the item and the amount are checked.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue(text(order), Screens.waitForText(order, "Canvas tote bag", 2000) && Screens.waitForText(order, "62,77 €", 2000));
        // The reward and push links open their profile screens once the user is logged in.
        ProfileRewardDetailActivity reward = link("https://store.example/profile/rewards/r1", ProfileRewardDetailActivity.class);
        assertTrue(text(reward), Screens.waitForText(reward, "LOYAL15", 10000));
        link("https://store.example/profile/push", ProfileCustomerPushActivity.class);
    }

    private static void search(EditText field, String keyword) {
        // Focus, text, then an Enter key-up starts the search, and the main looper is drained
        // afterwards.
        field.requestFocus();
        field.setText(keyword);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static <T extends Activity> T opens(Activity from, View view, Class<T> type) throws Exception {
        // Clicks the view, then returns whatever Screens.next gives for the expected activity
        // type.
        view.performClick();
        return next(from, type);
    }

    private static String html(Activity activity) {
        // Joins the data of the last loadDataWithBaseURL call on each web view in the window; a
        // web view never loaded that way adds nothing.
        List<View> webViews = new ArrayList<>();
        collectWebViews(activity.getWindow().getDecorView(), webViews);
        StringBuilder out = new StringBuilder();
        for (View w : webViews) {
            if (shadowOf((WebView) w).getLastLoadDataWithBaseURL() != null) out.append(shadowOf((WebView) w).getLastLoadDataWithBaseURL().data);
        }
        return out.toString();
    }

    private static void collectWebViews(View view, List<View> out) {
        if (view instanceof WebView) out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectWebViews(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View viewWithText(View root, String text) {
        // findViewsWithText can match views that only contain the text, so an exact-text TextView
        // is preferred over the first match. The chosen view climbs to its nearest clickable
        // ancestor, and no match at all fails with every text shown.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text + " in " + Screens.texts(root));
        View view = found.get(0);
        for (View v : found) {
            if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) { view = v; break; }
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        return view;
    }

    /** Scrolls down the home, tapping each widget's "See all" once: the sections they open, in order. */
    private static List<String> seeAllSections(Activity home, RecyclerView list) throws Exception {
        List<String> sections = new ArrayList<>();
        // Adapter positions already tapped are kept, so a row that stays visible across several
        // scroll steps is tapped only once.
        Set<Integer> tapped = new HashSet<>();
        list.scrollToPosition(0);
        idle();
        // At most 200 steps of 150 pixels, stopping as soon as the list cannot scroll further
        // down.
        for (int i = 0; i < 200; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (Screens.texts(row).contains("See all") && tapped.add(list.getChildAdapterPosition(row))) {
                    sections.add(opens(home, viewWithText(row, "See all"), HomeRootActivity.class).getIntent().getStringExtra("sectionId"));
                }
            }
            if (!list.canScrollVertically(1)) break;
            list.scrollBy(0, 150);
            idle();
        }
        return sections;
    }

    private static List<String> scrollTexts(RecyclerView list) {
        // Scrolls through the whole list and returns every text seen, with repeats where the steps
        // overlap.
        List<String> out = new ArrayList<>();
        scrollTo(list, null, out);
        return out;
    }

    private static View scrollTo(RecyclerView list, String text) {
        // Fails when no row in the list shows the text.
        View found = scrollTo(list, text, new ArrayList<>());
        if (found == null) throw new AssertionError("no row shows " + text);
        return found;
    }

    private static View scrollTo(RecyclerView list, String text, List<String> seen) {
        // Starts from the top and accumulates texts step by step; it returns the view once the
        // text is seen, or null at the end or after 200 steps. A null text only collects texts.
        list.scrollToPosition(0);
        idle();
        for (int i = 0; i < 200; i++) {
            seen.addAll(Screens.texts(list));
            if (text != null && seen.contains(text)) return viewWithText(list, text);
            if (!list.canScrollVertically(1)) break;
            list.scrollBy(0, 150);
            idle();
        }
        return null;
    }

    private static String text(Activity activity) {
        // The window's texts, used as an assertion message.
        return String.valueOf(Screens.texts(activity.getWindow().getDecorView()));
    }

    private static void idle() {
        // Runs everything queued on the main looper right away.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
