package com.obvizo.v2.core.roots;

import android.content.Context;
import android.content.ContextWrapper;

import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity;

/** Sends actions to the root browsing screen from views and fragments shown in it. */
public final class BrowsingMenuControllerHelper {

    private BrowsingMenuControllerHelper() {
    }

    /** Asks the root browsing activity behind this context to show the first section. */
    public static void sendOpenFirstSectionAction(Context context) {
        AbsRootBrowsingActivity activity = findRootBrowsingActivity(context);
        if (activity != null) {
            activity.openFirstSection();
        }
    }

    private static AbsRootBrowsingActivity findRootBrowsingActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof AbsRootBrowsingActivity) {
                return (AbsRootBrowsingActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
