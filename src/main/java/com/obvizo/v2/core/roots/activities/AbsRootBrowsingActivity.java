package com.obvizo.v2.core.roots.activities;

import com.obvizo.v2.core.common.activities.RootActivity;
import com.obvizo.v2.core.roots.BrowsingUtils;

/**
 * A root screen that browses the sections of the app: it shows one section at a time and can be
 * asked to switch to another one (BrowsingMenuControllerHelper).
 */
public abstract class AbsRootBrowsingActivity extends RootActivity {

    /** Replaces the shown section with this one. */
    public abstract void openSection(String sectionId);

    /** Shows the first section of the app (its home). */
    public void openFirstSection() {
        String firstSectionId = BrowsingUtils.getFirstSectionId();
        if (firstSectionId != null) {
            openSection(firstSectionId);
        }
    }
}
