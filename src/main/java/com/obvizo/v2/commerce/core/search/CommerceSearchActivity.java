package com.obvizo.v2.commerce.core.search;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchSectionFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.stats.StatsManager;

/**
 * Search screen opened from the search widget: the commerce search section of the "sectionId"
 * extra, searching the "keyword" extra at once when it is not empty.
 */
public class CommerceSearchActivity extends FragmentActivity {

    private static final String EXTRA_KEYWORD = "keyword";
    private static final String EXTRA_SECTION_ID = "sectionId";
    private static final String FRAGMENT_TAG = "CommerceSearchSectionFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        // After a re-creation the fragment manager restores the section fragment itself.
        if (savedInstanceState == null) {
            String sectionId = getIntent().getStringExtra(EXTRA_SECTION_ID);
            String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

            SimpleNavbarFragment fragment = CommerceSearchSectionFragment.newInstance(sectionId, 0);
            if (Utils.isStringValid(keyword)) {
                fragment.getArguments().putString(EXTRA_KEYWORD, keyword);
            }
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, FRAGMENT_TAG)
                    .commit();
        }
    }

    /**
     * The app counter counts started activities and must stay paired with the decrement in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GBApplication.incrementCounter();
        if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
            StatsManager.getInstance().startTracking();
        }
    }

    @Override
    protected void onStop() {
        GBApplication.decrementCounter();
        if (GBApplication.getCounterStateForBackground() == 0) {
            StatsManager.getInstance().stopTracking();
        }
        super.onStop();
    }
}
