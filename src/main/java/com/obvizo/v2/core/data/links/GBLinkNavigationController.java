/*
 * Routes a navigation element by the kind of section it names. Profile-commerce sections go to the
 * commerce module's links manager and click-to-call sections to GBLinksManager's dialer. Every
 * other kind opens the section's own screen through openSectionNavigation. Both entry points
 * return quietly on null input.
 */
package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * Opens the target of a navigation element (menus, widgets, banners): a profile screen through
 * the commerce module, a click-to-call number, or else the section itself.
 */
public final class GBLinkNavigationController {

    private GBLinkNavigationController() {
    }

    public static void openSectionNavigation(Context context, String sectionId) {
        if (context == null || sectionId == null) {
            return;
        }
        // A null intent means the factory has no screen for the section, and the call then does
        // nothing.
        Intent intent = NavigationAndDetailsFactory.getNavigationIntent(context, sectionId);
        if (intent == null) {
            return;
        }
        // On Android, startActivity from a context that is not an Activity (an application or
        // service context) needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * @param fromOtherApp whether the navigation comes from outside the app (a notification)
     */
    public static void openLinkNavigation(Context context, GBLinkNavigation linkNavigation, boolean fromOtherApp) {
        if (context == null || linkNavigation == null || linkNavigation.getSectionid() == null) {
            return;
        }
        String sectionId = linkNavigation.getSectionid();
        SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
        // A profile-commerce section falls to the last branch while the commerce module is off,
        // and then opens as a plain section.
        if (type == SettingsConstants.ModuleType.PROFILE_COMMERCE && GBCommerceModuleManager.getInstance().isModuleActivated()) {
            ((ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation())
                    .getCommerceLinksManager().processLinkNavigation(context, linkNavigation);
        } else if (type == SettingsConstants.ModuleType.CLICKTO) {
            GBLinksManager.instance().manageClickToCallLink(context, sectionId);
        } else {
            openSectionNavigation(context, sectionId);
        }
    }
}
