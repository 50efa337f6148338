/*
 * Robolectric tests of the app's start, run against the shop server that ShopStandIn starts before
 * the class. One test drives the launcher's home and then each root tab, checking what each
 * section shows and that its tab entry is marked. The other clears the cache, runs the preload
 * service twice and counts ShadowLog messages: the first run must load every catalog section and
 * the second must load nothing. Started services are read from the shadow application's queue, not
 * started by the test itself.
 */
package com.obvizo.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.services.CommercePreloadService;
import com.obvizo.v2.commerce.core.users.login.activities.LoginOrSignupV2Activity;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once per JVM; a later test class finds it answering on port 443 and reuses that
        // process.
        ShopStandIn.start();
    }

    /**
     * The launcher, started as Android starts it, shows the home with the shop's data and price
     * format; a tap on each entry of its root menu shows that section, its entry marked.
     */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void launcherShowsTheHomeThenEachRootSectionByItsTab() throws Exception {
        HomeRootActivity activity = Screens.launcher().get();
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(),
                Screens.waitForText(activity, "Denim jacket", 20000) && Screens.waitForText(activity, "119,00 €", 1000));
        // Pairs of a tab tag and a text that tab's section must show; ending on home checks that
        // the launcher comes back to its first section.
        String[][] shows = {{"shop", "Add to bag"}, {"collections", "Accessories"}, {"search", Languages.getSearchSomething()},
                {"bag", "Your bag is empty"}, {"profile", Languages.getShopConnect()}, {"home", "Denim jacket"}};
        for (String[] section : shows) {
            Screens.tapTab(activity, section[0]);
            // The entry is looked up in the tab bar by the same tag that was tapped, then must be
            // the selected one.
            View entry = activity.findViewById(R.id.home_root_activity_tabbar).findViewWithTag(section[0]);
            assertTrue(section[0], entry.isSelected());
            assertTrue(section[0] + ": " + Screens.texts(activity.getWindow().getDecorView()), Screens.waitForText(activity, section[1], 10000));
            // The profile section's login button must open LoginOrSignupV2Activity; the loop then
            // carries on with the same launcher activity.
            if (section[0].equals("profile")) {
                activity.findViewById(com.obvizo.v2.commerce.R.id.login_login_button).performClick();
                Screens.next(activity, LoginOrSignupV2Activity.class);
            }
        }
    }

    /** With no catalog kept, the app's start preloads the first pages; the next start, within the hour, finds them fresh and asks for none. */
    @Test
    public void startPreloadsTheCatalogOncePerHour() throws Exception {
        CommerceCacheManager.getInstance().clearCache();
        Intent service;
        // Services the app started queue up on the shadow application; entries are skipped until
        // the preload service's intent turns up. If the queue runs out first,
        // getNextStartedService returns null and the loop throws.
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(CommercePreloadService.class.getName()));
        Robolectric.buildService(CommercePreloadService.class, service).create();
        // Done when the number of preload log lines equals the number of catalog section ids in
        // Settings, polled for up to 20 s.
        assertTrue(Screens.waitFor(() -> preloaded() == Settings.getCommerceCatalogSectionIds().size(), 20000));
        // Clearing the log makes the second run's count start from zero.
        ShadowLog.clear();
        Robolectric.buildService(CommercePreloadService.class, service).create();
        // The second run gets two seconds to log; zero lines means every kept page was judged
        // fresh.
        Screens.idle(2000);
        assertEquals(0, preloaded());
    }

    /**
     * Counts preload log lines since the last ShadowLog.clear.
     */
    static long preloaded() {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Preloaded Commerce Products")).count();
    }
}
