/*
 * Shows the items of one order in a recycler list, styled with the section's order design settings
 * and offset below the navbar. The order arrives as a parcelable under "order" in the arguments.
 * recoverBundle reads it into mOrder, onSaveInstanceState writes it back, and onCreateView hands
 * it to the list adapter. Bottom padding follows this screen's own inset state.
 */
package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.users.profile.adapters.ProfileCustomerOrdersDetailsListAdapter;
import com.obvizo.v2.core.common.activities.GBNavbarActivity;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.data.DesignSettings;

public class ProfileCustomerOrderDetailFragment extends ProfileCustomerDetailBaseFragment {

    private static final String TAG = ProfileCustomerOrderDetailFragment.class.getSimpleName();

    private static final int ID = R.layout.shop_profile_order_details;
    /**
     * Read from the bundle by recoverBundle. onCreateView dereferences it, so it must be present
     * before the view is created.
     */
    GBOrder mOrder;


    public static ProfileCustomerOrderDetailFragment newInstance(String sectionId, GBOrder order) {
        ProfileCustomerOrderDetailFragment fragment = new ProfileCustomerOrderDetailFragment();
        Bundle args = fragment.createOrGetBundle();
        args.putString("sectionId", sectionId);
        // The same "order" key is used by onSaveInstanceState and recoverBundle.
        args.putParcelable("order", order);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(ID, container, false);
        final GBRecyclerView recycler = v.findViewById(R.id.orders_recycler);

        // The adapter receives both the order and its item list.
        ProfileCustomerOrdersDetailsListAdapter mSectionDataAdapter = new ProfileCustomerOrdersDetailsListAdapter(container.getContext(), mSectionId);
        mSectionDataAdapter.setOrder(mOrder);
        mSectionDataAdapter.addListData(mOrder.getItems(), true);

        UiUtils.reinitRecyclerView(recycler);
        recycler.setAdapter(mSectionDataAdapter);
        // The recycler's top padding grows by the collapsed navbar height so the first item starts
        // below the navbar.
        recycler.setPadding(recycler.getPaddingLeft(), recycler.getPaddingTop() + NavbarUtils.getCollapsedNavbarHeight(mSectionId), recycler.getPaddingRight(), recycler.getPaddingBottom());

        if (getActivity() != null && getActivity() instanceof GBNavbarActivity) {
            new NavbarScrollHelper.Builder(((GBNavbarActivity) getActivity()).getNavbarView())
                    .setAnimThreshold(0)
                    .setRecycler(recycler)
                    .build();
        }

        v.setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE),
                DesignSettings.getGbsettingsSectionsDesignOrderListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_PROFILE)));

        // Appending "details" gives this screen an inset key separate from other screens in the
        // same section. Both the observer and getInsetValue must use the same key.
        final String insetId  = mSectionId + "details";
        InsetsManager.INSTANCE.getScreenState(insetId).observe(getViewLifecycleOwner(), new Observer<InsetsManager.OnScreenState>() {
            @Override
            public void onChanged(InsetsManager.OnScreenState onScreenState) {
                int bottomInset = InsetsManager.INSTANCE.getInsetValue(insetId);
                recycler.setPadding(recycler.getPaddingLeft(), recycler.getPaddingTop(), recycler.getPaddingRight(), bottomInset);
            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving mOrder lets recoverBundle restore the same order after the fragment is recreated.
        outState.putParcelable("order", mOrder);
    }

    @Override
    protected void recoverBundle(Bundle bundle) {
        super.recoverBundle(bundle);
        if (bundle != null) {
            // A failed read is only logged at debug level, and mOrder keeps its previous value.
            try {
                mOrder = bundle.getParcelable("order");
            } catch (Exception e) {
                GBLog.d(TAG, "Failed to retrieve bundle");
            }
        }
    }

}
