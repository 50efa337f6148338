/*
 * Robolectric tests of the bag, run against the shop server. Each test seeds the server's bag
 * through the app's own repository calls, drives the bag screen, the reminder popup or a bag link,
 * and checks the outcome by reading the server's state over HTTP through quantity. reset runs
 * before every test and wipes both the server and the app's repository, so no bag carries over
 * from one test to the next. The static helpers open, row, add and quantity, and reset itself, are
 * also called from BagOfflineTest, so changing their signatures affects both classes.
 */
package com.obvizo.v2.bag;

import static com.obvizo.v2.Screens.findText;
import static com.obvizo.v2.Screens.idle;
import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.ShopStandIn.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.bag.views.BagListItemView;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.common.bagreminder.fragments.BagReminderFragment;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.commerce.core.data.requests.CheckoutAPIManager;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.modules.commerce.data.types.BagActionType;
import com.obvizo.v2.modules.commerce.data.types.BagRequestType;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BagTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Before
    public void reset() throws Exception {
        // The server is reset first and the app's cached data second; idle(500) then lets the work
        // these trigger run before the test starts.
        http("POST", "/__test/reset", "{}");
        CommerceRepository.getInstance().resetData();
        idle(500);
    }

    /** The bag: list, subtotal, +/- with one PATCH after the pause, detail, checkout, remove (modify, swipe), empty state. */
    @Test
    @Config(qualifiers = "w411dp-h900dp")
    public void bagSectionFromLauncher() throws Exception {
        // With the shirt at 19.9 and the tote at 24.5, the prices the later check uses, the
        // subtotal is 2 × 19.9 + 24.5 = 64.3.
        add("101", "1011", 2);
        add("103", "1031", 1);
        HomeRootActivity activity = open("bag");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), Screens.waitForText(activity, "Canvas tote bag", 15000));
        assertTrue(Screens.waitForText(activity, CommerceUtils.getFormattedPrice(64.3), 3000));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Subtotal"));
        BagListItemView shirt = row(activity, "Classic T-shirt");
        assertEquals("2", shirt.mTvQuantity.getText().toString());
        assertEquals(View.VISIBLE, shirt.mThumbContainer.getVisibility());

        // Plus, plus, minus nets one more shirt. The change is sent once after a pause, so the
        // server still shows 2 at 400 ms and reaches 3 only later.
        shirt.mBtnPlusView.performClick();
        shirt.mBtnPlusView.performClick();
        shirt.mBtnMinusView.performClick();
        idle(400);
        assertEquals(2, quantity("1011"));  // still waiting
        // Polls the server for up to 30 × 200 ms until the single update lands.
        for (int i = 0; i < 30 && quantity("1011") != 3; i++) idle(200);
        assertEquals(3, quantity("1011"));
        // After the update the subtotal is 3 × 19.9 + 24.5 = 84.2, and the tab title counts 3 + 1
        // = 4 items.
        assertTrue(Screens.waitForText(activity, CommerceUtils.getFormattedPrice(19.9 * 3 + 24.5), 5000));
        assertTrue(Screens.waitForText(activity, "Bag (4)", 3000));

        // Tapping a row's foreground opens the product detail; the checkout button then opens
        // CommerceCheckoutActivity.
        row(activity, "Classic T-shirt").mForegroundContainer.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CatalogProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        View checkout = activity.findViewById(com.obvizo.v2.commerce.R.id.btn_checkout);
        assertTrue(checkout.isEnabled());
        checkout.performClick();
        assertEquals(CommerceCheckoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Edit mode shows a delete control on each row's left; the tote's control removes it,
        // which the server shows as quantity 0.
        click(activity, "Edit");
        BagListItemView tote = row(activity, "Canvas tote bag");
        assertEquals(View.VISIBLE, tote.mLeftDeleteContainer.getVisibility());
        tote.mLeftDeleteContainer.performClick();
        for (int i = 0; i < 30 && quantity("1031") != 0; i++) idle(200);
        assertEquals(0, quantity("1031"));
        click(activity, "OK");

        // The shirt row is found again by its title. Opening its swipe layout without animation
        // reveals its delete control. Removing the last item shows the empty state and drops the
        // count from the tab title.
        shirt = row(activity, "Classic T-shirt");
        shirt.mSwipeRevealLayout.open(false);
        shirt.mDeleteContainer.performClick();
        assertTrue(Screens.waitForText(activity, "Your bag is empty", 10000));
        assertEquals("Bag", ((TextView) activity.findViewById(com.obvizo.v2.R.id.home_root_activity_tabbar).findViewWithTag("bag")).getText().toString());
        assertEquals(0, quantity("1011"));
        // The empty bag's login prompt opens LoginOrSignupV2Activity.
        click(activity, "Log in");
        assertEquals(LoginOrSignupV2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Stock banners: a quantity above the stock is lowered on the server; some items (+ still works), then all, out of stock (checkout disabled). */
    @Test
    @Config(qualifiers = "w411dp-h900dp")
    public void stockBannerAndCheckoutButton() throws Exception {
        // Three shirts with stock then set to 1: opening the bag shows the adjustment banner, and
        // the server lowers the quantity to 1 while checkout stays enabled.
        add("101", "1011", 3);
        add("103", "1031", 1);
        http("POST", "/__test/stock", "{\"1011\": 1}");
        HomeRootActivity activity = open("bag");
        assertTrue(Screens.waitForText(activity, "adjusted to the available stock", 15000));
        for (int i = 0; i < 30 && quantity("1011") != 1; i++) idle(200);
        assertEquals(1, quantity("1011"));
        View checkout = activity.findViewById(com.obvizo.v2.commerce.R.id.btn_checkout);
        assertTrue(checkout.isEnabled());

        // The shirt at stock 0 while the tote remains: a reload shows the partial banner, and the
        // tote's plus button still raises its quantity to 2.
        http("POST", "/__test/stock", "{\"1011\": 0}");
        CommerceRepository.getInstance().loadCommerceBag();
        assertTrue(Screens.waitForText(activity, "Out of stock", 10000));
        assertTrue(Screens.waitForText(activity, "Some items in your bag are out of stock.", 3000));
        View plus = row(activity, "Canvas tote bag").mBtnPlusView;
        assertTrue(plus.isEnabled());  // the buttons work again after the adjustment
        plus.performClick();
        for (int i = 0; i < 30 && quantity("1031") != 2; i++) idle(200);
        assertEquals(2, quantity("1031"));
        // With the tote also at 0, every item is out of stock and checkout is disabled.
        http("POST", "/__test/stock", "{\"1031\": 0}");
        CommerceRepository.getInstance().loadCommerceBag();
        assertTrue(Screens.waitForText(activity, "All the items in your bag are out of stock.", 10000));
        assertFalse(checkout.isEnabled());
    }

    /** A bag link with an order id brings the unpaid order's items back into the emptied bag, once. */
    @Test
    public void bagLinkRecoversOrder() throws Exception {
        // An order is posted from the current bag through CheckoutAPIManager, and the latch waits
        // up to 10 s for its id.
        GBVariant shirt = add("101", "1011", 2);
        AtomicReference<String> order = new AtomicReference<>();
        CountDownLatch made = new CountDownLatch(1);
        CheckoutAPIManager.postOrder(CommerceRepository.getInstance().getBagRepository().getGbBagLive().getValue(), r -> {
            order.set(((GBOrder) r.getDataResponse()).id);
            made.countDown();
        });
        assertTrue(made.await(10, TimeUnit.SECONDS));
        // The bag is emptied before the link, so any items that come back can only come from the
        // order.
        empty(shirt);
        // The link carries the order id, and opening it must refill the bag with the order's 2
        // shirts.
        HomeRootActivity bag = Screens.link("https://store.example/bag?order_id=" + order.get(), HomeRootActivity.class);
        assertTrue(Screens.waitForText(bag, "Classic T-shirt", 15000));
        assertEquals(2, quantity("1011"));

        // After emptying the bag again, coming back to the bag tab must not restore the order a
        // second time.
        empty(shirt);
        Screens.tapTab(bag, "bag");
        assertTrue(Screens.waitForText(bag, "Your bag is empty", 10000));
        assertEquals(0, quantity("1011"));
    }

    /** The reminder shows once per delay over another section; its item, "see bag" and checkout buttons. */
    @Test
    public void bagReminderPopup() throws Exception {
        // Each round taps one of the popup's three buttons and expects its screen; on "See my bag"
        // the launcher must open on the bag section.
        add("101", "1011", 1);
        String[] buttons = {"Classic T-shirt", "See my bag", "Checkout"};
        String[] opened = {CatalogProductDetailActivity.class.getName(), HomeRootActivity.class.getName(), CommerceCheckoutActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            HomeRootActivity activity = open("shop");
            BagReminderFragment popup = reminder(activity);
            assertNotNull(popup);
            assertTrue(Screens.texts(popup.requireView()).toString(), Screens.texts(popup.requireView()).contains("See my bag"));
            click(popup.requireView(), buttons[i]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(opened[i], next.getComponent().getClassName());
            if (i == 1) assertEquals("bag", next.getStringExtra("sectionId"));
            idle(200);
            assertNull(reminder(activity));
            // A second shop launch within the delay must show no popup.
            assertNull(reminder(open("shop")));  // not again before the delay
            // Backdating the last display by 25 hours in the sandbox's preference file lets the
            // next round see the popup again.
            GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + "bag_reminder", 0)
                    .edit().putLong("lastReminderDisplayDate", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit();
        }
    }

    /** The launcher's bag entry counts the bag's items in stock through the bag module, following its live list. */
    @Test
    public void bagEntryCountsInStockItems() throws Exception {
        // 2 shirts + 3 of variant 1041 make "Bag (5)"; once 1041 is out of stock, the entry drops
        // to the 2 items still in stock.
        add("101", "1011", 2);
        add("104", "1041", 3);
        TextView entry = open("home").findViewById(com.obvizo.v2.R.id.home_root_activity_tabbar).findViewWithTag("bag");
        assertEquals("Bag (5)", entry.getText().toString());
        http("POST", "/__test/stock", "{\"1041\": 0}");
        CommerceRepository.getInstance().loadCommerceBag();
        assertTrue(entry.getText().toString(), Screens.waitFor(() -> entry.getText().toString().equals("Bag (2)"), 5000));
    }

    /**
     * Launches the section, then idles 300 ms so its first work can run.
     */
    static HomeRootActivity open(String section) throws Exception {
        HomeRootActivity a = launch(section);
        idle(300);
        return a;
    }

    /**
     * Polls up to 20 × 100 ms for the reminder fragment with its view built and the shirt's title
     * shown; otherwise it returns null, which the tests assert as "no popup".
     */
    static BagReminderFragment reminder(FragmentActivity activity) throws Exception {
        for (int i = 0; i < 20; i++) {
            BagReminderFragment f = (BagReminderFragment) activity.getSupportFragmentManager().findFragmentByTag(BagReminderFragment.Companion.getTAG());
            if (f != null && f.getView() != null && Screens.texts(f.getView()).contains("Classic T-shirt")) return f;
            idle(100);
        }
        return null;
    }

    /** Puts a variant in the bag the way the detail screen does (variant loaded, then added). */
    static GBVariant add(String productId, String variantId, int quantity) throws Exception {
        // The variant is loaded asynchronously, and the latch waits up to 10 s for its callback
        // before the add request is sent.
        AtomicReference<GBVariant> variant = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        CommerceRepository.getInstance().loadVariantDetails(productId, variantId, r -> {
            variant.set((GBVariant) r.getDataResponse());
            latch.countDown();
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        CommerceRepository.getInstance().addToCartRequest(variant.get(), quantity, BagActionType.ADD);
        // Polls up to 50 × 100 ms only while the server shows 0, then asserts the exact quantity.
        // For a variant already in the bag the wait ends at once, so the assertion compares
        // against the old total.
        for (int i = 0; i < 50 && quantity(variantId) == 0; i++) idle(100);
        assertEquals(quantity, quantity(variantId));
        // A further idle(500) before returning gives the app's remaining bag updates time to run.
        idle(500);
        return variant.get();
    }

    static void empty(GBVariant variant) throws Exception {
        // A quantity of 0 sent as a PATCH with the DELETE action removes the variant; the loop
        // waits for the server to show 0.
        CommerceRepository.getInstance().addToCartRequest(variant, 0, BagRequestType.PATCH, BagActionType.DELETE);
        for (int i = 0; i < 50 && quantity(variant.id) != 0; i++) idle(100);
        assertEquals(0, quantity(variant.id));
    }

    static BagListItemView row(FragmentActivity activity, String title) throws Exception {
        // Idles briefly, then searches the window's views for the row with this exact title; a
        // missing row fails with the title as the message.
        idle(100);
        BagListItemView found = find(activity.getWindow().getDecorView(), title);
        assertNotNull(title, found);
        return found;
    }

    private static BagListItemView find(View v, String title) {
        // Depth-first: the first BagListItemView whose title equals the text is returned, and a
        // view that is not a group ends its branch.
        if (v instanceof BagListItemView && title.contentEquals(((BagListItemView) v).mTvTitle.getText())) return (BagListItemView) v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            BagListItemView r = find(((ViewGroup) v).getChildAt(i), title);
            if (r != null) return r;
        }
        return null;
    }

    static void click(FragmentActivity activity, String text) throws Exception {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view around the visible text. */
    static void click(View root, String text) throws Exception {
        // The matched text view, or its nearest ancestor with a click listener, is clicked. If
        // none has a listener the climb stops at the root, which is clicked instead.
        View v = findText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(200);
    }

    /** The quantity of a variant in the server's bags. */
    static int quantity(String variantId) throws Exception {
        // Reads /__test/state and scans every bag's items. The first matching variant wins, and a
        // variant found in no bag counts as 0, which is how removal is detected.
        for (JsonNode bag : new ObjectMapper().readTree(http("GET", "/__test/state", null)).path("bags")) {
            for (JsonNode item : bag.path("items")) {
                if (variantId.equals(item.path("variant_id").asText())) return item.path("quantity").asInt();
            }
        }
        return 0;
    }
}
