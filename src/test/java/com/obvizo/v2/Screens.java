package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens and reads screens, letting the app's background requests and the main looper run. */
public final class Screens {

    private Screens() {
    }

    /** The launcher opened on a section (as on a device, what the main thread has queued is handled first). */
    public static HomeRootActivity launch(String sectionId) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class).putExtra("sectionId", sectionId);
        return Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
    }

    /** The launcher started as Android starts it from its icon (what the main thread has queued handled first). */
    public static ActivityController<HomeRootActivity> launcher() {
        shadowOf(Looper.getMainLooper()).idle();
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(HomeRootActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** Taps the launcher's root menu entry of the section. */
    public static void tapTab(HomeRootActivity launcher, String sectionId) {
        launcher.findViewById(R.id.home_root_activity_tabbar).findViewWithTag(sectionId).performClick();
    }

    /** Delivers the link as Android does (the activity that resolves it, started with it); returns the screen it opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T link(String url, Class<T> type) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull(url, target);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        return next(Robolectric.buildActivity(started, view).setup().get(), type);
    }

    /** The screen the activity starts next, which must be of the given class, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue("expected " + type.getSimpleName(), waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Runs the main looper in 50 ms steps for the given time, the background requests running meanwhile. */
    public static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
    }

    /** Runs the main looper (the background requests run meanwhile) until the condition holds, or the time runs out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the main looper until a text containing the given one shows, or the time runs out. */
    public static boolean waitForText(Activity activity, String text, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String shown : texts(activity.getWindow().getDecorView())) {
                if (shown.contains(text)) return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The visible text view showing exactly the text, or null. */
    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = findText(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** A finger tapping the text view on a part of its text (e.g. a link in it), where its layout places that part. */
    public static void tapText(TextView view, String part) {
        int start = view.getText().toString().indexOf(part);
        if (start < 0) throw new AssertionError(part + " not in " + view.getText());
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(start);
        int x = (int) layout.getLineLeft(line);
        for (int off; x < layout.getLineRight(line) && ((off = layout.getOffsetForHorizontal(line, x)) <= start || off >= start + part.length()); ) x++;
        x += view.getTotalPaddingLeft();
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // A web view shows the text of the page it was given (Robolectric draws none).
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            out.add(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<(style|script).*?</\\1>|<[^>]*>", " ")
                    .replaceAll("\\s+", " ").trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
