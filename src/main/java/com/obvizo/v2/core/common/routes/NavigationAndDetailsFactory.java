package com.obvizo.v2.core.common.routes;

import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.activities.HomeRootActivity;

/**
 * Builds the intents that open a section of the app: the home root activity showing that
 * section.
 */
public final class NavigationAndDetailsFactory {

    private NavigationAndDetailsFactory() {
    }

    public static Intent getNavigationIntent(Context context, String sectionId) {
        if (context == null || sectionId == null) {
            return null;
        }
        Intent intent = new Intent(context, HomeRootActivity.class);
        intent.putExtra("sectionId", sectionId);
        return intent;
    }
}
