package com.obvizo.v2.bag;

import static com.obvizo.v2.Screens.idle;
import static com.obvizo.v2.bag.BagTest.add;
import static com.obvizo.v2.bag.BagTest.open;
import static com.obvizo.v2.bag.BagTest.quantity;
import static com.obvizo.v2.bag.BagTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.services.CommerceOnConnectionService;
import com.obvizo.v2.core.common.activities.HomeRootActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bag's offline changes, alone in its test JVM: the app registers its network callback once per
 * process, and Robolectric forgets the registered callbacks after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class BagOfflineTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    /** A quantity changed offline is queued, then sent by CommerceOnConnectionService when the connection returns, with no error shown. */
    @Test
    public void offlineChangeSentWhenConnectionReturns() throws Exception {
        new BagTest().reset();
        add("101", "1011", 1);
        HomeRootActivity shop = open("shop");  // the screen the bag was opened from
        HomeRootActivity activity = open("bag");
        assertTrue(Screens.waitForText(activity, "Classic T-shirt", 15000));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        row(activity, "Classic T-shirt").mBtnPlusView.performClick();
        for (int i = 0; i < 20 && !CommerceRepository.getInstance().getBagRepository().hasOfflineItems(); i++) idle(200);
        assertTrue(CommerceRepository.getInstance().getBagRepository().hasOfflineItems());
        assertEquals(1, quantity("1011"));

        // The connection returns: Android calls the app's registered network callback.
        shadowOf(cm).setActiveNetworkInfo(online);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(cm.getActiveNetwork());
        Intent service;
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!service.getComponent().getClassName().equals(CommerceOnConnectionService.class.getName()));
        Robolectric.buildService(CommerceOnConnectionService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 30 && quantity("1011") != 2; i++) idle(200);
        assertEquals(2, quantity("1011"));
        assertFalse(Screens.waitForText(shop, "Something went wrong", 1500));
    }
}
