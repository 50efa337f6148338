package com.obvizo.v2.core.data.links;

import android.content.Context;

/**
 * A link together with where it was opened: the context to start screens from, the section
 * showing it, and whether it came from another app.
 */
public class GBLinkContextBundle {

    private final Context mContext;
    private final String mSectionId;
    private final boolean mFromOtherApp;
    private GBLinkScheme mGbLinkScheme;

    public GBLinkContextBundle(Context context, GBLinkScheme scheme, String sectionId, boolean fromOtherApp) {
        mContext = context;
        mGbLinkScheme = scheme;
        mSectionId = sectionId;
        mFromOtherApp = fromOtherApp;
    }

    /**
     * A link tapped in a web page of the app.
     */
    public static GBLinkContextBundle createWebviewContext(Context context, String url, String sectionId) {
        return new GBLinkContextBundle(context, GBLinksManager.instance().parseLink(url), sectionId, false);
    }

    /**
     * A link received from another app (deep link).
     */
    public static GBLinkContextBundle createExternalContext(Context context, String url) {
        return new GBLinkContextBundle(context, GBLinksManager.instance().parseLink(url), null, true);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The section showing the link, or else the section the link names.
     */
    public String getSectionId() {
        if (mSectionId != null) {
            return mSectionId;
        }
        return mGbLinkScheme != null ? mGbLinkScheme.getSectionId() : null;
    }

    public boolean isFromOtherApp() {
        return mFromOtherApp;
    }

    public GBLinkScheme getGbLinkScheme() {
        return mGbLinkScheme;
    }

    public void setGbLinkScheme(GBLinkScheme gbLinkScheme) {
        mGbLinkScheme = gbLinkScheme;
    }
}
