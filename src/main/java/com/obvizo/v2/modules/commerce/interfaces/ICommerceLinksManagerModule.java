/*
 * Declares how the core hands link targets to the commerce module: three methods work from a
 * link's GBLinkContextBundle, and the others from a Context, plus a GBLinkNavigation for
 * processLinkNavigation.
 */
package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.models.GBLinkNavigation;

/** Opens the commerce screens that links point at. */
public interface ICommerceLinksManagerModule {

    void processItemByIdLink(@NonNull GBLinkContextBundle linkContextBundle);

    void processLinkNavigation(@NonNull Context context, @NonNull GBLinkNavigation linkNavigation);

    void processPrivacySection(@NonNull Context context);

    /**
     * The product is named by its URL, not an id; selectedVariantId may be null.
     */
    void processProductDetails(@NonNull String productURL, @Nullable String selectedVariantId, @NonNull GBLinkContextBundle linkContextBundle);

    void processSectionByTypeLink(@NonNull GBLinkContextBundle linkContextBundle);

    void processTosSection(@NonNull Context context);
}
