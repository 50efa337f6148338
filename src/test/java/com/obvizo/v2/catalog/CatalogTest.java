package com.obvizo.v2.catalog;

import static com.obvizo.v2.Screens.findText;
import static com.obvizo.v2.Screens.idle;
import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.ShopStandIn.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductOptionsSelectorView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductQuantitySelectorView;
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductSimilarContainerView;
import com.obvizo.v2.commerce.core.catalog.detail.views.GBProductSlideshowImageView;
import com.obvizo.v2.commerce.core.catalog.list.views.CatalogListItemView;
import com.obvizo.v2.core.common.activities.OpenPhotoGalleryActivity;
import com.obvizo.v2.core.common.activities.PhotoSlideshowActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** From the launcher: catalog list (cards, grid), product detail, add to bag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CatalogTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class; each test then only resets its data.
        ShopStandIn.start();
    }

    @Before
    public void reset() throws Exception {
        // Both resets are needed: the server's data and the app's repository cache are each
        // cleared, so neither the server nor the app carries a bag or stock change into the next
        // test.
        http("POST", "/__test/reset", "{}");
        CommerceRepository.getInstance().resetData();
        idle(300);
    }

    /** The grid section ("new", 3 per page): highlight spans a row, next page on scroll, pull to refresh, tap opens the detail. */
    @Test
    public void gridSectionPagesRefreshesAndOpensDetail() throws Exception {
        HomeRootActivity home = launch("new");
        assertTrue(Screens.texts(home.getWindow().getDecorView()).toString(), Screens.waitForText(home, "Denim jacket", 20000));
        RecyclerView list = home.findViewById(R.id.list);
        // The first page of the "new" section holds three products.
        assertEquals(3, list.getAdapter().getItemCount());
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        // A span size of 2 at position 0 makes the highlight cell fill a whole row, while position
        // 1 takes a single column.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));

        // Scrolling far past the end asks for the next page; the loop then polls up to 100 times
        // at 100 ms until a fourth item arrives.
        list.scrollBy(0, 5000);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 4; i++) idle(100);
        assertEquals(4, list.getAdapter().getItemCount());

        // Stock for three variant ids drops to 0 on the server. Only a reload from the server can
        // then show "Out of stock", and the list count goes back to one page of three.
        http("POST", "/__test/stock", "{\"1021\": 0, \"1022\": 0, \"1023\": 0}");
        // The list goes back to its top first, where a downward drag acts as a refresh rather than
        // a scroll.
        list.scrollToPosition(0);
        idle(300);
        pull(home.findViewById(R.id.swipe_layout));
        assertTrue(Screens.waitForText(home, "Out of stock", 10000));
        assertEquals(3, list.getAdapter().getItemCount());

        // Under Robolectric the click only records the started intent, so the detail activity is
        // built by hand from that intent.
        cell(home, "Classic T-shirt").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CatalogProductDetailActivity.class.getName(), next.getComponent().getClassName());
        CatalogProductDetailActivity detail = Robolectric.buildActivity(CatalogProductDetailActivity.class, next).setup().get();
        // The price text uses a comma as its decimal separator, as the app shows it.
        assertTrue(Screens.waitForText(detail, "19,90", 20000));
    }

    /** The grid section on the start command's tall screen: the first page fits, the next one is asked for without a scroll. */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void gridThatFitsTheScreenLoadsItsLastPage() throws Exception {
        // On this tall screen the first three-item page does not fill the viewport, so the fourth
        // item has to arrive with no scroll at all.
        HomeRootActivity home = launch("new");
        RecyclerView list = home.findViewById(R.id.list);
        assertTrue(Screens.texts(list).toString(), Screens.waitFor(() -> list.getAdapter().getItemCount() == 4, 20000));
        assertTrue(Screens.waitForText(home, "Canvas sneakers", 5000));
    }

    /** Prices, quantity 1-10 and "10+" checked against stock, options refetch the variant (sold out), share, slideshow, similar product with attachment. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void detailShowsQuantityOptionsShareSlideshowAndSimilar() throws Exception {
        // The tall screen lays out every detail section, so the lookups that only see visible
        // views find them.
        CatalogProductDetailActivity d = openDetail("new", "Classic T-shirt");
        CatalogProductQuantitySelectorView quantity = first(d, CatalogProductQuantitySelectorView.class);
        // There are 11 spinner entries: quantities 1 to 10, plus the "10+" entry at index 10.
        assertEquals(11, quantity.getSpinnerAdapter().getCount());
        // Choosing "10+" opens a dialog for typing a quantity.
        quantity.getQuantitySpinner().setSelection(10);
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.quantity_edit);
        // A quantity of 30 is above what stock allows. The positive button keeps the dialog open
        // and rewrites the field to 25. A second value of 12 is accepted and closes the dialog.
        edit.setText("30");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertEquals("25", edit.getText().toString());
        edit.setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertFalse(dialog.isShowing());

        // The first options spinner holds sizes and the second holds colours. Picking L then Navy
        // refetches the variant, which the server reports as sold out.
        select(all(d, CatalogProductOptionsSelectorView.class).get(0).getOptionSpinner(), "L");
        select(all(d, CatalogProductOptionsSelectorView.class).get(1).getOptionSpinner(), "Navy");
        assertTrue(Screens.waitForText(d, "Out of stock", 10000));

        click(d, "Share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(d).getNextStartedActivity().getAction());
        ((ViewGroup) first(d, GBProductSlideshowImageView.class).getParent()).performClick();
        // The click lands on the slideshow image's parent, which is the view that opens the
        // slideshow.
        assertEquals(PhotoSlideshowActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // The description page's script hands a tapped image's source to the "image" bridge, which opens the gallery on it.
        WebView description = first(d, WebView.class);
        // The HTML loaded into the description must contain the handler that passes a tapped
        // image's src to the bridge.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("image.onImageClick(event.target.getAttribute('src'))"));
        // The test only has the bridge as an Object, so its method is looked up and called by
        // reflection; setAccessible lets the call succeed even if the bridge class is not public.
        Object bridge = shadowOf(description).getJavascriptInterface("image");
        Method onImageClick = bridge.getClass().getMethod("onImageClick", String.class);
        onImageClick.setAccessible(true);
        onImageClick.invoke(bridge, "https://shop-api.example/media/tee-fabric.png");
        idle(200);
        Intent gallery = shadowOf(d).getNextStartedActivity();
        assertEquals(OpenPhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the tapped image's position as "clickedIndex"; for this source it is 1.
        assertEquals(1, gallery.getIntExtra("clickedIndex", -1));

        // The similar-products row is scrolled sideways so the later cards are laid out and can be
        // found by text.
        first(d, CatalogProductSimilarContainerView.class).findViewById(R.id.list).scrollBy(2000, 0);
        idle(300);
        click(d, "Denim jacket");
        CatalogProductDetailActivity similar = Robolectric.buildActivity(CatalogProductDetailActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
        assertTrue(Screens.waitForText(similar, "119,00", 20000));
        // The "Care guide" attachment must start some activity. The assertion message shows the
        // peeked intent, then checks that one was started.
        click(similar, "Care guide");
        assertTrue(String.valueOf(shadowOf(similar).peekNextStartedActivity()), shadowOf(similar).getNextStartedActivity() != null);
    }

    /** Add to bag from the detail (banner, server bag), quick buy from a list cell (direct add; popup for a product with options). */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void addToBagFromDetailAndQuickBuy() throws Exception {
        CatalogProductDetailActivity d = openDetail("new", "Linen shirt");
        // Index 2 is quantity 3, because index 0 is quantity 1; that is the quantity the server
        // bag must hold.
        first(d, CatalogProductQuantitySelectorView.class).getQuantitySpinner().setSelection(2);
        idle(200);
        click(d, "Add to bag");
        assertTrue(Screens.waitForText(d, "Added to your bag", 10000));
        // The quantity is read from the server's own bag state, not from the app's screen.
        assertEquals(3, quantity("1061"));

        HomeRootActivity shop = launch("accessories");
        assertTrue(Screens.waitForText(shop, "Canvas tote bag", 20000));
        // The tote bag has no options, so quick buy adds it straight away; the loop polls for up
        // to 5 seconds until the server's bag shows it.
        quickBuy(cell(shop, "Canvas tote bag"));
        for (int i = 0; i < 50 && quantity("1031") == 0; i++) idle(100);
        assertEquals(1, quantity("1031"));

        // The beanie has options, so quick buy opens a popup fragment instead of adding; the popup
        // is found by its tag.
        quickBuy(cell(shop, "Wool beanie"));
        idle(500);
        Fragment popup = shop.getSupportFragmentManager().findFragmentByTag("QuickBuyPopupFragment");
        assertNotNull(popup);
        assertTrue(Screens.texts(popup.getView()).toString(), Screens.texts(popup.getView()).contains("Wool beanie"));
        click(popup.getView(), "Add to bag");
        for (int i = 0; i < 50 && quantity("1041") == 0; i++) idle(100);
        assertEquals(1, quantity("1041"));
    }

    /** A rotated detail screen keeps one product page, whole, that still adds to the bag. */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void rotatedDetailKeepsOneProductPage() throws Exception {
        HomeRootActivity home = launch("new");
        assertTrue(Screens.waitForText(home, "Linen shirt", 20000));
        cell(home, "Linen shirt").performClick();
        ActivityController<CatalogProductDetailActivity> screen = Robolectric.buildActivity(CatalogProductDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        assertTrue(Screens.waitForText(screen.get(), "Add to bag", 20000));
        // Recreated with its "10+" dialog open, the screen restores that dialog first.
        first(screen.get(), CatalogProductQuantitySelectorView.class).getQuantitySpinner().setSelection(10);
        idle(300);
        // recreate destroys the activity and builds a new instance, as a rotation does;
        // screen.get() then returns that new instance.
        screen.recreate();
        CatalogProductDetailActivity d = screen.get();
        assertTrue(Screens.texts(d.getWindow().getDecorView()).toString(), Screens.waitForText(d, "Add to bag", 20000));
        // A single visible quantity selector means the recreated screen did not stack a second
        // product page.
        assertEquals(1, all(d, CatalogProductQuantitySelectorView.class).size());
        click(d, "Add to bag");
        assertTrue(Screens.waitForText(d, "Added to your bag", 10000));
        // The "10+" dialog was never confirmed, so the add uses quantity 1.
        assertEquals(1, quantity("1061"));
    }

    // ---- helpers

    static CatalogProductDetailActivity openDetail(String section, String title) throws Exception {
        // The same launch, tap cell and build-from-intent steps as in the grid test, ending once
        // the detail shows "Add to bag".
        HomeRootActivity home = launch(section);
        assertTrue(Screens.texts(home.getWindow().getDecorView()).toString(), Screens.waitForText(home, title, 20000));
        cell(home, title).performClick();
        CatalogProductDetailActivity d = Robolectric.buildActivity(CatalogProductDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(Screens.texts(d.getWindow().getDecorView()).toString(), Screens.waitForText(d, "Add to bag", 20000));
        return d;
    }

    /**
     * Reaches into the cell's quick-buy container field and clicks its buy button directly.
     */
    static void quickBuy(View cell) throws Exception {
        ((CatalogListItemView) cell).mQuickBuyContainer.buyButton.performClick();
        idle(200);
    }

    /**
     * Items are compared with equals, so the adapter must hold plain values equal to the string.
     * The 1500 ms idle covers the variant refetch a selection starts. A value not in the list
     * fails the test, and the message lists the adapter.
     */
    static void select(Spinner spinner, String value) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (value.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle(1500);
                return;
            }
        }
        throw new AssertionError(value + " not in " + spinner.getAdapter());
    }

    /**
     * Fails with the type's simple name when no visible view of that type exists.
     */
    static <T extends View> T first(Activity a, Class<T> type) {
        List<T> found = all(a, type);
        assertTrue(type.getSimpleName(), !found.isEmpty());
        return found.get(0);
    }

    /** The visible views of a type, in layout order. */
    static <T extends View> List<T> all(Activity a, Class<T> type) {
        // Walks from the decor view down, so views are kept in depth-first layout order.
        List<T> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Any view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    static void click(Activity a, String text) throws Exception {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the nearest clickable view around a visible text. */
    static void click(View root, String text) throws Exception {
        // If the text is missing, the failure message lists every text on the screen.
        View v = findText(root, text);
        assertNotNull(text + " in " + Screens.texts(root), v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // The climb stops at the first ancestor with a click listener. If none is found, it stops
        // at the top view of the tree and clicks that.
        v.performClick();
        idle(300);
    }

    /** The quantity of a variant in the server's bags. */
    static int quantity(String variantId) throws Exception {
        // Looks through every bag and returns the first item whose variant_id matches; it returns
        // 0 when no bag holds the variant.
        for (JsonNode bag : new ObjectMapper().readTree(http("GET", "/__test/state", null)).path("bags")) {
            for (JsonNode item : bag.path("items")) {
                if (variantId.equals(item.path("variant_id").asText())) return item.path("quantity").asInt();
            }
        }
        return 0;
    }

    /** The list cell (its clickable item view) showing a product title. */
    static View cell(Activity activity, String title) {
        View found = find(activity.getWindow().getDecorView(), title);
        assertNotNull(title, found);
        return found;
    }

    private static View find(View v, String title) {
        // contentEquals compares the CharSequence itself, so a styled title still matches the
        // plain string.
        if (v instanceof CatalogListItemView && title.contentEquals(((CatalogListItemView) v).mTVTitle.getText())) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), title);
            if (r != null) return r;
        }
        return null;
    }

    /** A finger pulling the list down from its top. */
    static void pull(View swipe) throws Exception {
        // Four events at 20 ms steps from y=100 to y=500 at x=100 make a 400 px downward drag:
        // down, two moves, then up.
        long t = SystemClock.uptimeMillis();
        int[] ys = {100, 200, 400, 500};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // obtain takes, in order, the down time, event time, action, x, y and meta state; each
            // event is recycled after it is dispatched.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            swipe.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(200);
    }
}
