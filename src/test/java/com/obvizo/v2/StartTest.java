package com.obvizo.v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.NotFoundActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void launcherShowsCatalogSectionFromServer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeRootActivity.class).putExtra("sectionId", "shop");
        HomeRootActivity activity = Robolectric.buildActivity(HomeRootActivity.class, intent).setup().get();
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(),
                Screens.waitForText(activity, "Classic T-shirt", 20000));
    }

    @Test
    public void notFoundScreenOpens() {
        NotFoundActivity activity = Robolectric.buildActivity(NotFoundActivity.class).setup().get();
        assertNotNull(activity.getWindow().getDecorView());
    }
}
