/*
 * Turns a link into a screen. parseLink builds a GBLinkScheme against every form of the site's
 * base and mobile URLs. interpretInternalLink then switches on the type: it starts the login
 * screen, the dialer, a section screen or the not-found screen, or hands the bundle to the
 * commerce links manager. The commerce manager is looked up on each call and is null while the
 * commerce module is off, and commerce-only links then do nothing. The singleton holds no state,
 * so instance() just shares one object.
 */
package com.obvizo.v2.core.data.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.activities.NotFoundActivity;
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.users.activities.GBLoginActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows app links (see GBLinkScheme for the forms): opens sections, hands commerce items,
 * product pages, profile screens and policy pages to the commerce links manager, dials
 * click-to-call sections, and shows the not-found screen for items that do not exist.
 */
public class GBLinksManager {

    private static final String TAG = GBLinksManager.class.getSimpleName();
    /**
     * The request code passed to the login screen for LOGIN links.
     */
    private static final int LOGIN_REQUEST_CODE = 1000;
    /** The extra of a section's intent that holds the link that opened it. */
    public static final String EXTRA_LINK_SCHEME = "EXTRA_LINK_SCHEME";

    private static GBLinksManager mInstance;

    private GBLinksManager() {
    }

    /**
     * Synchronized so that two threads calling at once still create only one instance.
     */
    public static synchronized GBLinksManager instance() {
        if (mInstance == null) {
            mInstance = new GBLinksManager();
        }
        return mInstance;
    }

    //region Base URLs
    /**
     * The base URL given to the web views of the app, so relative links resolve to the app site.
     */
    public static String getAppBaseURL() {
        String baseUrl = Settings.getBaseUrl();
        // Falls back to "about:blank" when the setting is empty, so web views still get a base
        // URL.
        return Utils.isStringValid(baseUrl) ? baseUrl : "about:blank";
    }

    /**
     * The forms an address of the app site can take: http and https, with and without "www.",
     * each without a trailing slash. Empty for an invalid URL.
     */
    public static List<String> getAllVersionsOfBaseUrl(String baseUrl) {
        List<String> versions = new ArrayList<>();
        if (!Utils.isStringValid(baseUrl)) {
            return versions;
        }
        String host = baseUrl.trim().replaceFirst("(?i)^https?://", "").replaceFirst("(?i)^www\\.", "");
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        for (String scheme : new String[]{"https://", "http://"}) {
            versions.add(scheme + host);
            versions.add(scheme + "www." + host);
        }
        return versions;
    }

    private static List<String> getWebBaseUrls() {
        // Base-URL forms come before mobile-URL forms, so a URL that matches both is parsed
        // against the base URL. With neither setting valid the list is empty, and only custom and
        // tel: links parse.
        List<String> urls = new ArrayList<>(getAllVersionsOfBaseUrl(Settings.getBaseUrl()));
        urls.addAll(getAllVersionsOfBaseUrl(Settings.getMobileUrl()));
        return urls;
    }
    //endregion

    public GBLinkScheme parseLink(String url) {
        return GBLinkScheme.parse(url, getWebBaseUrls());
    }

    /**
     * Follows the URL when it is an app link; false (nothing done) for any other URL.
     */
    public boolean processInternalLink(String url, GBLinkContextBundle linkContextBundle) {
        GBLinkScheme scheme = parseLink(url);
        if (scheme.getType() == GBLinkScheme.GBLinkType.UNKNOWN) {
            return false;
        }
        // The bundle's scheme is replaced first because every handler below reads the link from
        // the bundle. Once the link has parsed, true is returned even if the handler then does
        // nothing, e.g. a product link while the commerce module is off.
        linkContextBundle.setGbLinkScheme(scheme);
        interpretInternalLink(linkContextBundle);
        return true;
    }

    /**
     * Opens what the scheme of the bundle names.
     */
    public void interpretInternalLink(GBLinkContextBundle linkContextBundle) {
        GBLinkScheme scheme = linkContextBundle.getGbLinkScheme();
        Context context = linkContextBundle.getContext();
        if (scheme == null || context == null) {
            return;
        }
        // Looked up once per link. It is null when the commerce module is off, and the privacy,
        // terms, product and type-link cases then do nothing.
        ICommerceLinksManagerModule commerceLinks = getCommerceLinksManager();
        switch (scheme.getType()) {
            case LOGIN:
                GBLoginActivity.startActivity(context, LOGIN_REQUEST_CODE);
                break;
            case CLICK_TO_CALL:
                dial(context, scheme.getPhoneNumber());
                break;
            case PRIVACY:
                if (commerceLinks != null) {
                    commerceLinks.processPrivacySection(context);
                }
                break;
            case TOS:
                if (commerceLinks != null) {
                    commerceLinks.processTosSection(context);
                }
                break;
            case PRODUCT_URL:
                if (commerceLinks != null) {
                    // The "variant" query parameter, if there is one, goes along with the slug,
                    // e.g. "/product/red-shoe?variant=7".
                    commerceLinks.processProductDetails(scheme.getProductSlug(), (String) scheme.getQparams().get("variant"), linkContextBundle);
                }
                break;
            case CUSTOM_TYPELINK:
                if (commerceLinks != null) {
                    commerceLinks.processSectionByTypeLink(linkContextBundle);
                }
                break;
            case ITEM_BY_ID:
                interpretItemLink(linkContextBundle, scheme, commerceLinks);
                break;
            case SECTION:
                // A section is known when its settings exist. For an unknown section, the
                // not-found screen gets the bundle's section id, which prefers the section showing
                // the link over the one the link names.
                if (isKnownSection(scheme.getSectionId())) {
                    openSection(context, scheme.getSectionId(), scheme);
                } else {
                    navigateToNotfound(context, linkContextBundle.getSectionId());
                }
                break;
            // Only UNKNOWN reaches here, since every other type has its own case. That happens
            // when a caller set the scheme on the bundle directly.
            default:
                GBLog.w(TAG, "Link not handled: " + scheme.getUrl());
                break;
        }
    }

    private void interpretItemLink(GBLinkContextBundle linkContextBundle, GBLinkScheme scheme, ICommerceLinksManagerModule commerceLinks) {
        String sectionId = scheme.getSectionId();
        // An unknown section, or a missing commerce module, shows the not-found screen, even for
        // section kinds that need no commerce module.
        if (!isKnownSection(sectionId) || commerceLinks == null) {
            processItemNotFound(linkContextBundle);
            return;
        }
        List extra = scheme.getExtraPathParams();
        switch (Settings.getGbsettingsSectionsType(sectionId)) {
            case PROFILE_COMMERCE:
                // "/profile/orders/42": the screen, then the item; "/profile/orders": the screen.
                if (extra.size() >= 2) {
                    // An item id from the custom form is kept. For "/profile/orders/42" the extras
                    // are [orders, 42], and the id becomes "42".
                    if (scheme.getItemId() == null) {
                        scheme.setItemId((String) extra.get(1));
                    }
                    commerceLinks.processItemByIdLink(linkContextBundle);
                } else {
                    ICommerceModuleInterface bridge = getCommerceBridge();
                    // With fewer than two extras, the bridge builds a profile-details scheme. A
                    // CUSTOM_TYPELINK result routes the bundle by type link; any other result
                    // opens the section with the original scheme.
                    GBLinkScheme profileScheme = bridge != null ? bridge.generateCommerceProfileDetailsScheme(scheme, sectionId) : scheme;
                    if (profileScheme.getType() == GBLinkScheme.GBLinkType.CUSTOM_TYPELINK) {
                        commerceLinks.processSectionByTypeLink(linkContextBundle);
                    } else {
                        openSection(linkContextBundle.getContext(), sectionId, scheme);
                    }
                }
                break;
            case COMMERCE:
                // "/shop/42[/7]": product 42 [variant 7].
                if (scheme.getItemId() == null && !extra.isEmpty()) {
                    scheme.setItemId((String) extra.get(0));
                }
                commerceLinks.processItemByIdLink(linkContextBundle);
                break;
            default:
                openSection(linkContextBundle.getContext(), sectionId, scheme);
                break;
        }
    }

    public void processItemNotFound(GBLinkContextBundle linkContextBundle) {
        navigateToNotfound(linkContextBundle.getContext(), linkContextBundle.getSectionId());
    }

    public void navigateToNotfound(Context context, String sectionId) {
        // An Activity uses NotFoundActivity's own starter. Any other context gets an explicit
        // intent with the "sectionId" extra and FLAG_ACTIVITY_NEW_TASK, which Android needs
        // outside an Activity. A null context does nothing.
        if (context instanceof Activity) {
            NotFoundActivity.startActivity((Activity) context, sectionId);
        } else if (context != null) {
            Intent intent = new Intent(context, NotFoundActivity.class);
            intent.putExtra("sectionId", sectionId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Back to the home screen, closing the screens above it.
     */
    public void navigateToRoot(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HomeRootActivity.class);
        // CLEAR_TOP finishes the screens above an existing home screen, and SINGLE_TOP reuses that
        // home instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A click-to-call section: opens the dialer with the section's "phoneNumber".
     */
    public void manageClickToCallLink(Context context, String sectionId) {
        // A section without "phoneNumber" yields "", which dial logs and ignores.
        String phoneNumber = Settings.getString(Settings.getGbsettingsSections(sectionId), "phoneNumber", "");
        dial(context, phoneNumber);
    }

    private void dial(Context context, String phoneNumber) {
        if (context == null || !Utils.isStringValid(phoneNumber)) {
            GBLog.w(TAG, "No phone number to call");
            return;
        }
        // ACTION_DIAL only fills in the dialer with the trimmed number and the user still places
        // the call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Devices with no app for ACTION_DIAL throw here; the error is logged instead of ending
        // the app.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            GBLog.e(TAG, "No dialer", e);
        }
    }

    /** The section's screen, with the link that opened it (a bag link's "order_id", say). */
    private void openSection(Context context, String sectionId, GBLinkScheme scheme) {
        Intent intent = NavigationAndDetailsFactory.getNavigationIntent(context, sectionId);
        // A section that gets no screen from the factory is skipped silently. Otherwise the scheme
        // goes along as a Serializable extra under EXTRA_LINK_SCHEME.
        if (intent != null) {
            intent.putExtra(EXTRA_LINK_SCHEME, scheme);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private static boolean isKnownSection(String sectionId) {
        // Known means a non-empty id whose section settings exist; the section's type is not
        // checked.
        return Utils.isStringValid(sectionId) && Settings.getGbsettingsSections(sectionId) != null;
    }

    private static ICommerceModuleInterface getCommerceBridge() {
        // The bridge is cast only while the module is activated, and callers read null as having
        // no commerce module.
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            return (ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation();
        }
        return null;
    }

    private static ICommerceLinksManagerModule getCommerceLinksManager() {
        ICommerceModuleInterface bridge = getCommerceBridge();
        return bridge != null ? bridge.getCommerceLinksManager() : null;
    }
}
