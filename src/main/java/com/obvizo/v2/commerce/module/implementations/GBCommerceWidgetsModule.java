/*
 * Turns configured integer codes into commerce widget loaders and indicator views, and routes
 * aggregated product data back to the loaders. createWidgetLoader reads a widget type and a
 * template id for a section and dispatches to a per-type helper; any unknown combination returns
 * null. startLoadWidgets stores the caller's loader map and collects the non-standalone
 * WidgetLoaderContentCommerce loaders. It then asks the WidgetsRequestCommerceManager singleton to
 * fetch their content, with this object as the listener. itemsRetrieved depends on that stored map
 * to give each widget's product list to its loader, so results are only handled after
 * startLoadWidgets has run.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.content.Context;

import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.interfaces.ProductsAggregatListener;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetLoaderContentCommerce;
import com.obvizo.v2.commerce.core.widgets.catalog.WidgetsRequestCommerceManager;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogButtonIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogCardIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogGridBannerIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogGridIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetCatalogSlideshowIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.indicators.GBWidgetEmptyIndicator;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogCard;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGrid;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogGridBanner;
import com.obvizo.v2.commerce.core.widgets.catalog.loaders.WidgetLoaderCatalogSlideshow;
import com.obvizo.v2.commerce.core.widgets.legal.GBWidgetCommerceLegalIndicator;
import com.obvizo.v2.commerce.core.widgets.legal.WidgetLoaderCommerceLegal;
import com.obvizo.v2.commerce.core.widgets.navigation.indicators.GBWidgetCommerceBannerNavigationSlideshowIndicator;
import com.obvizo.v2.commerce.core.widgets.navigation.loaders.WidgetLoaderCommerceBannerNavigationBigSlideshow;
import com.obvizo.v2.commerce.core.widgets.promo.indicator.GBWidgetPromoBannerIndicator;
import com.obvizo.v2.commerce.core.widgets.promo.loader.WidgetLoaderPromo;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetCommerceSearchClassicIndicator;
import com.obvizo.v2.commerce.core.widgets.search.GBWidgetLoaderCommerceSearchClassic;
import com.obvizo.v2.core.widgets.GBWidgetItem;
import com.obvizo.v2.core.widgets.WidgetBaseIndicator;
import com.obvizo.v2.core.widgets.WidgetLoader;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceWidgetsModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GBCommerceWidgetsModule implements ICommerceWidgetsModule, ProductsAggregatListener, IWidgetsFactoryModule {


    /**
     * Loaders whose content is requested as one batch; the list is rebuilt on every
     * startLoadWidgets call and handed to the request manager.
     */
    private List mAggregatedWidgetLoadersCommerce = new ArrayList<>();
    /**
     * Holds the caller's map itself, not a copy, so itemsRetrieved can look up loaders by widget
     * id; it is null until startLoadWidgets runs, and results that arrive before then are ignored.
     */
    private Map mWidgetLoaders;

    @Override
    public WidgetLoader createWidgetLoader(final Context context, final String widgetSectionId, final WidgetLoader.WidgetLoaderListener listener) {
        // The type selects the widget family and the template id selects the variant within it;
        // both are read from WidgetsSettings for this section.
        final int type = WidgetsSettings.getGbsettingsWidgetsType(widgetSectionId);
        final int templateId = WidgetsSettings.getGbsettingsWidgetsTemplate(widgetSectionId);

        // Stays null for any type outside 12 to 16, so callers must handle a null loader; for
        // example, type 14 with template 8 gives the catalog grid loader.
        WidgetLoader widgetLoader = null;

        switch (type) {
            case 12:
                widgetLoader = createLegalWidget(context, widgetSectionId, listener);
                break;
            case 13:
                widgetLoader = createCommerceSearchWidget(context, widgetSectionId, listener, templateId);
                break;
            case 14:
                widgetLoader = createCatalogWidget(context, widgetSectionId, listener, templateId);
                break;
            case 15:
                widgetLoader = createCommercePromoWIdget(context, widgetSectionId, listener, templateId);
                break;
            case 16:
                widgetLoader = createCommerceNavigationWidget(context, widgetSectionId, listener, templateId);
                break;
        }

        return widgetLoader;
    }

    /**
     * Only templates 8, 23, 4 and 11 map to a loader; for example, template 23 gives the grid
     * banner loader, while template 5 falls through and returns null.
     */
    private WidgetLoader createCatalogWidget(final Context context, final String sectionId, final WidgetLoader.WidgetLoaderListener listener, final int templateId) {
        WidgetLoader widgetLoader = null;

        switch (templateId) {
            case 8:
                widgetLoader = new WidgetLoaderCatalogGrid(context, sectionId, listener);
                break;
            case 23:
                widgetLoader = new WidgetLoaderCatalogGridBanner(context, sectionId, listener);
                break;
            case 4:
                widgetLoader = new WidgetLoaderCatalogCard(context, sectionId, listener);
                break;
            case 11:
                widgetLoader = new WidgetLoaderCatalogSlideshow(context, sectionId, listener);
                break;
        }

        return widgetLoader;
    }

    /**
     * Only template 2 yields the promo loader; every other template id returns null.
     */
    private static WidgetLoader createCommercePromoWIdget(final Context context, final String sectionId, final WidgetLoader.WidgetLoaderListener listener, final int templateId) {
        WidgetLoader widgetLoader = null;
        switch (templateId) {
            case 2:
                widgetLoader = new WidgetLoaderPromo(context, sectionId, listener);
                break;
        }

        return widgetLoader;
    }

    /**
     * Legal widgets have a single loader, so the template id is not consulted.
     */
    private WidgetLoader createLegalWidget(final Context context, final String sectionId, final WidgetLoader.WidgetLoaderListener listener) {
        return new WidgetLoaderCommerceLegal(context, sectionId, listener);
    }

    /**
     * Both branches build the same classic search loader, so any template id gets a loader and
     * this helper never returns null.
     */
    private WidgetLoader createCommerceSearchWidget(final Context context, final String sectionId, final WidgetLoader.WidgetLoaderListener listener, final int templateId) {
        WidgetLoader widgetLoader;
        switch (templateId) {
            case 2:
                widgetLoader = new GBWidgetLoaderCommerceSearchClassic(context, sectionId, listener);
                break;
            default:
                widgetLoader = new GBWidgetLoaderCommerceSearchClassic(context, sectionId, listener);
        }

        return widgetLoader;
    }

    /**
     * Only template 15 builds the big slideshow navigation loader; any other template id returns
     * null.
     */
    private WidgetLoader createCommerceNavigationWidget(final Context context, final String widgetSectionId, final WidgetLoader.WidgetLoaderListener listener, final int templateId) {
        WidgetLoader widgetLoader = null;

        switch (templateId) {
            case 15:
                widgetLoader = new WidgetLoaderCommerceBannerNavigationBigSlideshow(context, widgetSectionId, listener);
                break;
        }

        return widgetLoader;
    }

    @Override
    public WidgetBaseIndicator getWidgetIndicator(final GBWidgetItem widgetItem) {
        // A null item, or a type code with no case below, returns null.
        if (widgetItem != null) {
            final int wiType = widgetItem.getWidgetItemType();
            switch (wiType) {
                case 80: {
                    return new GBWidgetCatalogGridIndicator(widgetItem);
                }

                case 78: {
                    return new GBWidgetCatalogCardIndicator(widgetItem);
                }

                case 79: {
                    return new GBWidgetCatalogButtonIndicator(widgetItem);
                }

                case 85: {
                    return new GBWidgetCatalogSlideshowIndicator(widgetItem);
                }

                // Codes 83, 81 and 82 all use GBWidgetEmptyIndicator and differ only in the
                // TypeView they pass.
                case 83: {
                    return new GBWidgetEmptyIndicator(widgetItem, GBWidgetEmptyIndicator.TypeView.EMPTY);
                }

                case 81: {
                    return new GBWidgetEmptyIndicator(widgetItem, GBWidgetEmptyIndicator.TypeView.SEPARATOR_BOTTOM);
                }

                case 82: {
                    return new GBWidgetEmptyIndicator(widgetItem, GBWidgetEmptyIndicator.TypeView.SEPARATOR_TOP);
                }

                case 84: {
                    return new GBWidgetCatalogGridBannerIndicator(widgetItem);
                }

                case 77: {
                    return new GBWidgetCommerceLegalIndicator(widgetItem);
                }

                case 88: {
                    return new GBWidgetPromoBannerIndicator(widgetItem);
                }

                case 86: {
                    return new GBWidgetCommerceSearchClassicIndicator(widgetItem);
                }

                // The banner navigation indicator is built only for code 94, and always with the
                // BIG_SLIDE view.
                case 94: {
                    return new GBWidgetCommerceBannerNavigationSlideshowIndicator(widgetItem, GBWidgetCommerceBannerNavigationSlideshowIndicator.TypeView.BIG_SLIDE);
                }
            }
        }
        return null;
    }

    @Override
    public void startLoadWidgets(final String menuSectionId, final boolean force, final boolean aggregateWidgets, final Map widgetLoaders) {
        // Clearing first keeps loaders from an earlier call out of this batch; after the clear,
        // the emptiness check below always passes.
        mAggregatedWidgetLoadersCommerce.clear();
        // The map is stored before the request is sent, so that itemsRetrieved sees this call's
        // loaders.
        mWidgetLoaders = widgetLoaders;
        if (mAggregatedWidgetLoadersCommerce.isEmpty()) {
            for (Object o : widgetLoaders.values()) {
                // Standalone loaders and loaders of other classes are left out; widgetLoaders must
                // not be null, or values() throws.
                if (o instanceof WidgetLoaderContentCommerce && !((WidgetLoader) o).isStandalone()) {
                    mAggregatedWidgetLoadersCommerce.add((WidgetLoaderContentCommerce) o);
                }
            }
        }

        // This object is registered as the ProductsAggregatListener, so results come back through
        // itemsRetrieved or itemsNotRetrieved.
        WidgetsRequestCommerceManager.getInstance().retrieveAggregatedContentDataCommerce(
                mAggregatedWidgetLoadersCommerce,
                this,
                aggregateWidgets);
    }

    @Override
    public void itemsRetrieved(final CatalogAPIManager.ProductsAggregatedContainer container) {
        // The keys are looked up directly in the stored loader map, so they share its widget-id
        // keys.
        final Map productsById = container.productsByIdMap;
        // Nothing happens when the product map is null or empty, or when no loader map has been
        // stored yet.
        if (productsById != null && !productsById.isEmpty() && mWidgetLoaders != null) {
            for (final Object wId : productsById.keySet()) {
                WidgetLoader loader = (WidgetLoader) mWidgetLoaders.get(wId);
                // Ids with no loader, or whose loader is not a content loader, are skipped without
                // error.
                if (loader != null && loader instanceof WidgetLoaderContentCommerce) {
                    final List productsList = (List) productsById.get(wId);
                    // A missing or empty product list leaves that loader untouched, so no widget
                    // items are created for it.
                    if (productsList != null && !productsList.isEmpty()) {
                        ((WidgetLoaderContentCommerce) loader).createGBWidgetItemsFromDataList(productsList);
                    }
                }
            }
        }
    }

    /**
     * A failed fetch is ignored; loaders keep their current items and the stored map is unchanged.
     */
    @Override
    public void itemsNotRetrieved() {
        //Nothing to do here
    }

}
