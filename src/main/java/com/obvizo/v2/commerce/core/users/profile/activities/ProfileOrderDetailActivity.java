/*
 * Shows the details of one order in a fragment placed in the navbar activity's content area, with
 * the order number as the title. The order comes either as a Parcelable extra, used at once, or as
 * an order ID, which is fetched through the commerce repository into a one-shot LiveData observer
 * before the fragment is built. With neither, or when the fetch delivers null, a retry toast is
 * shown and the activity finishes. Two startActivity overloads build the matching intents, and
 * onStart and onStop keep the shared application counter and stats tracking paired.
 */
package com.obvizo.v2.commerce.core.users.profile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerOrderDetailFragment;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;

/**
 *
 * Commerce : Profile : Orders : Activity that displays a detail of an order
 *
 */
public class ProfileOrderDetailActivity extends GBNavbarActivity {
    private static final String TAG = "ProfileOrderDetailActivity";

    /**
     * Set from the "order" extra or by loadOrder; initFragment reads its order number, so it must
     * be non-null before that call.
     */
    private GBOrder mOrder;
    /**
     * Used only when no order object was passed in the intent.
     */
    private String mOrderId;

    /**
     * Example: an order numbered 1042 gives the title "N°#1042". Replace swaps out any fragment
     * already in the content view.
     */
    private void initFragment() {
        ProfileCustomerOrderDetailFragment fragment = ProfileCustomerOrderDetailFragment.newInstance(mSectionId, mOrder);
        mNavBar.setTitle("N°#" + mOrder.getOrderNumber(), false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(mContent.getId(), fragment);
        transaction.commit();
    }

    /**
     * Built once in onCreate, before any fragment exists, using the section ID already read from
     * the intent.
     */
    private void initNavbar() {
        CommonNavbarButton btnBack = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavBar.addLeftButton(btnBack, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNavBar.removeClickOnNavbarLogo();
    }

    /**
     * A new LiveData per call; because the observer is bound to this activity's lifecycle, it
     * receives the value only while the activity is started.
     */
    private void loadOrder(String sectionId, String orderId) {
        MutableLiveData<GBOrder> orderMutableLiveData = new MutableLiveData<>();

        orderMutableLiveData.observe(this, new Observer<GBOrder>() {
            @Override
            public void onChanged(GBOrder gbOrder) {
                //If there are errors in parsing orders, we will receive null from the API
                if (gbOrder != null) {
                    mOrder = gbOrder;
                    initFragment();
                } else {
                    GBLog.e(TAG, "Couldn't open the Order Details due to an error getting the Order Details from API");
                    // Posting to the main looper runs the toast and finish after onChanged has
                    // returned.
                    Handler mHandler = new Handler(getBaseContext().getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), Languages.getShopErrorRetry(), Toast.LENGTH_SHORT).show();
                            ProfileOrderDetailActivity.this.finish();
                        }
                    });
                }

                // Removed after the first value, so any later value posted to this LiveData does
                // not rebuild the fragment.
                orderMutableLiveData.removeObserver(this);
            }
        });

        // The repository fills the LiveData, and the observer above handles both the success case
        // and the null case.
        CommerceRepository.getInstance().loadOrderDetails(orderMutableLiveData, sectionId, orderId);
    }

    /**
     * Starts the activity for the given section
     *
     * @param ctx       Context
     * @param sectionId Starting Section ID
     */
    public static void startActivity(Context ctx, String sectionId, GBOrder order) {
        Intent intent = new Intent(ctx, ProfileOrderDetailActivity.class);
        intent.putExtra("sectionId", sectionId);
        // The cast selects the Parcelable overload of putExtra; it throws ClassCastException if
        // the GBOrder object is not Parcelable.
        intent.putExtra("order", (Parcelable) order);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    /**
     * Passes only the ID, so onCreate loads the order through loadOrder.
     */
    public static void startActivity(Context ctx, String sectionId, String orderId, boolean isExternalDeepLink) {
        Intent intent = new Intent(ctx, ProfileOrderDetailActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("orderid", orderId);
        intent.putExtra("isExternalDeepLink", isExternalDeepLink);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.activity_forward_enter_lateral_animation, R.anim.activity_forward_exit_lateral_animation);
        }
    }

    @Override
    public boolean isNavbarCollapsed() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_back_enter_lateral_animation, R.anim.activity_back_exit_lateral_animation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both startActivity overloads always put extras, so the Bundle is present when started
        // through them.
        Bundle extras = getIntent().getExtras();

        mSectionId = extras.getString("sectionId");
        mOrder = (GBOrder) extras.getParcelable("order");
        mOrderId = extras.getString("orderid");

        initNavbar();

        // The order object wins over the ID: an intent carrying both shows the parceled order and
        // never fetches.
        if (mOrder != null) {
            initFragment();
        } else if (Utils.isStringValid(mOrderId)) {
            loadOrder(mSectionId, mOrderId);
        } else {
            // Neither extra is usable: a retry toast is shown and the activity finishes without a
            // fragment.
            Toast.makeText(getBaseContext(), Languages.getShopErrorRetry(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // One per started screen, balanced by the decrement in onStop.
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking())
            StatsManager.getInstance().startTracking();
        StatsManager.getInstance().startTrackingExternStats(this);
    }

    @Override
    public void onStop() {
        // Decremented before the check, so 0 means no counted screen remains started.
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0)
            StatsManager.getInstance().stopTracking();
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
}
