package com.obvizo.v2;

import static org.junit.Assert.assertTrue;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    /** J1: the launcher, started as Android starts it, shows the first section with the shop's data and price format. */
    @Test
    @Config(qualifiers = "w411dp-h1400dp")
    public void launcherShowsTheHomeWithTheShopPrices() throws Exception {
        HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class).setup().get();
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(),
                Screens.waitForText(activity, "Denim jacket", 20000) && Screens.waitForText(activity, "119,00 €", 1000));
    }
}
