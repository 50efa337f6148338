/*
 * Builds a horizontal row of navbar buttons for one section. Callers first whitelist element ids;
 * createActionButtons then reads the section's elementsOrder and element settings through
 * NavbarSettings, parses each with GBNavbarElement and adds a view for whitelisted elements. Ids
 * must be whitelisted before createActionButtons runs, since each call reads the set as it stands
 * then.
 */
package com.obvizo.v2.core.common.navbar.toolbar;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The action buttons on the right of a navbar: the section's navbar elements whose ids were
 * whitelisted (the bag button opens the bag section).
 */
public class GBNavigationToolbar extends LinearLayout {

    private final String mSectionId;
    /**
     * Insertion-ordered set, so a repeated id is stored once; membership alone decides what is
     * shown, while the order comes from the settings.
     */
    private final Set<String> mWhitelist = new LinkedHashSet<>();

    public GBNavigationToolbar(Context context, String sectionId) {
        super(context);
        mSectionId = sectionId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
    }

    public void addWhitelistElement(String elementId) {
        if (elementId != null) mWhitelist.add(elementId);
    }

    /** Rebuilds the buttons of the whitelisted elements, in the section's navbar order. */
    public void createActionButtons() {
        // Clearing first lets this be called again without doubling the buttons.
        removeAllViews();
        String[] order = NavbarSettings.getGbsettingsSectionsNavbarElementsOrder(mSectionId);
        if (order == null) return;
        for (String id : order) {
            GBNavbarElement element = new GBNavbarElement(NavbarSettings.getGbsettingsSectionNavbarElements(mSectionId, id),
                    mSectionId, GBNavbarElement.ElementType.NAVBAR);
            // The check uses the id from the element's own settings, which can differ from the
            // order entry when the JSON carries its own "id"; elements whose JSON failed to parse
            // have a null id and are dropped.
            if (element.getId() == null || !mWhitelist.contains(element.getId())) continue;
            // Only the bag type produces a view; whitelisted search, share or unknown elements add
            // nothing.
            if (element.getType() == GBNavbarElement.NavbarElementType.NAVBAR_ELEMENT_BAG) {
                addView(createBagButton());
            }
        }
    }

    private View createBagButton() {
        CommonNavbarButton button = CommonNavbarButton.createBagButton(getContext(), mSectionId);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bag section is looked up on each tap, not when the button is built; with no
                // valid section id or no intent, the tap does nothing.
                String bagSectionId = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG);
                if (!Utils.isStringValid(bagSectionId)) return;
                Intent intent = NavigationAndDetailsFactory.getNavigationIntent(getContext(), bagSectionId);
                if (intent != null) getContext().startActivity(intent);
            }
        });
        return button;
    }
}
