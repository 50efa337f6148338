/*
 * Exposes the commerce feature to the rest of the app through ICommerceModuleInterface. The
 * constructor builds one object for each sub-module, and the getters hand out those same objects
 * for the bridge's lifetime. The other methods forward to process-wide singletons such as
 * CommerceRepository, CommerceCacheManager, BagReminderManager and CommerceFormValidator, so the
 * bridge holds no commerce data itself. initCommerceModule creates the repository and starts
 * preloading, and resetCommerceModule clears repository and form state. onUserStateChanged and
 * onNetworkConnectivityChanged react to app events by reloading the bag or starting a service.
 */
package com.obvizo.v2.commerce.module;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity;
import com.obvizo.v2.commerce.core.common.bagreminder.BagReminderManager;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.services.CommerceOnConnectionService;
import com.obvizo.v2.commerce.core.services.CommercePreloadService;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity.ProfileScreenType;
import com.obvizo.v2.commerce.module.implementations.GBCommerceBagModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceFormFactory;
import com.obvizo.v2.commerce.module.implementations.GBCommerceFragmentFactoryModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceLinksManager;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserLoginV2;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUserModule;
import com.obvizo.v2.commerce.module.implementations.GBCommerceUtilsImplementation;
import com.obvizo.v2.commerce.module.implementations.GBCommerceWidgetsModule;
import com.obvizo.v2.core.common.music.GBTransversalPlayerManager;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.IFragmentFactoryModule;
import com.obvizo.v2.modules.IWidgetsFactoryModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserModule;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceWidgetsModule;

import org.jetbrains.annotations.NotNull;

public class GBCommerceModuleBridge implements ICommerceModuleInterface {

    private static final String TAG = GBCommerceModuleBridge.class.getSimpleName();
    private final ICommerceBagModule bagModule;
    /**
     * Kept as the concrete class because this one object is returned both as
     * ICommerceWidgetsModule and as IWidgetsFactoryModule.
     */
    private final GBCommerceWidgetsModule widgetsModule;
    private final ICommerceUtils commerceUtils;
    private final IFragmentFactoryModule fragmentFactory;
    private final ICommerceUserLoginV2 commerceUserLoginV2;
    private final ICommerceLinksManagerModule commerceLinksManagerModule;
    private final ICommerceFormFactory commerceFormFactory;
    private final ICommerceUserModule commerceUserModule;

    /**
     * Each sub-module is created exactly once here; the fields are final, so every getter call
     * returns the same instance.
     */
    public GBCommerceModuleBridge() {
        bagModule = new GBCommerceBagModule();
        widgetsModule = new GBCommerceWidgetsModule();
        commerceUtils = new GBCommerceUtilsImplementation();
        fragmentFactory = new GBCommerceFragmentFactoryModule();
        commerceUserLoginV2 = new GBCommerceUserLoginV2();
        commerceLinksManagerModule = new GBCommerceLinksManager();
        commerceFormFactory = new GBCommerceFormFactory();
        commerceUserModule = new GBCommerceUserModule();
    }

    @Override
    public void clearCache() {
        // Clears the shared CommerceCacheManager singleton, so the effect is process-wide and does
        // not depend on which bridge instance is called.
        CommerceCacheManager.getInstance().clearCache();
    }

    @Override
    public GBApiUserManager generateAPIUserManager() {
        // Builds a new commerce-aware user manager on every call and returns it through the base
        // GBApiUserManager type.
        return new GBApiCommerceUserManager();
    }

    @Override
    public GBLinkScheme generateCommerceProfileDetailsScheme(@Nullable GBLinkScheme scheme , @NotNull String sectionId) {
        // Only the first extra path param is inspected. A null scheme, or one with no extra
        // params, is returned untouched, so null stays null. When that param maps to a known
        // ProfileScreenType, the same scheme object is mutated in place to CUSTOM_TYPELINK with
        // that screen's value. For example, a param that resolves to ORDERS turns the link into a
        // type link for the orders screen, while an UNKNOWN result leaves the scheme as it was.
        if (scheme != null && !scheme.getExtraPathParams().isEmpty()) {
            ProfileScreenType screenType = ProfileScreenType.getTypeLinkFromUrl((String) scheme.getExtraPathParams().get(0));
            if (screenType != ProfileScreenType.UNKNOWN) {
                scheme.setType(GBLinkScheme.GBLinkType.CUSTOM_TYPELINK);
                scheme.setTypeLink(screenType.getValue());
            }
        }
        return scheme;
    }

    @Override
    @NotNull
    public ICommerceBagModule getBagModule() {
        return bagModule;
    }

    @Nullable
    @Override
    public GBCommerceBaseInfos getCommerceBaseInfos() {
        // Returns whatever the repository's LiveData holds right now without starting a load, so
        // it is null until a value has been posted.
        return CommerceRepository.getInstance().getCommerceInfos().getValue();
    }


    @NonNull
    public ICommerceFormFactory getCommerceFormFactory() {
        return commerceFormFactory;
    }

    @Override
    @NotNull
    public ICommerceLinksManagerModule getCommerceLinksManager() {
        return commerceLinksManagerModule;
    }

    @Override
    @NotNull
    public ICommerceUserLoginV2 getCommerceUserLoginV2() {
        return commerceUserLoginV2;
    }

    @Override
    @NotNull
    public ICommerceUserModule getCommerceUserModule() {
        return commerceUserModule;
    }

    @Override
    @NotNull
    public ICommerceUtils getCommerceUtils() {
        return commerceUtils;
    }

    @Override
    @NotNull
    public ICommerceWidgetsModule getCommerceWidgetsModule() {
        return widgetsModule;
    }

    @Override
    @NotNull
    public IFragmentFactoryModule getFragmentFactory() {
        return fragmentFactory;
    }

    @Override
    @NotNull
    public IWidgetsFactoryModule getWidgetsFactoryModule() {
        // Same object as getCommerceWidgetsModule returns, seen through the factory interface.
        return widgetsModule;
    }

    @Override
    public void initBagReminder(@NonNull Activity activity) {
        BagReminderManager.INSTANCE.initializeReminder(activity);
    }

    @Override
    public void initCommerceModule() {
        // The returned instance is discarded; the call only ensures the repository singleton
        // exists before the preload service starts.
        CommerceRepository.getInstance();
        CommercePreloadService.startService();
        // Registers the checkout screen in GBTransversalPlayerManager's blacklist of activities.
        GBTransversalPlayerManager.INSTANCE.getBlackListActivities().add(CommerceCheckoutActivity.class);
    }

    /**
     * The result arrives asynchronously and is delivered with postValue, so observers receive it
     * on the main thread. A failed or null response posts null, so observers see the same value
     * for an error as for missing data. The cast assumes a successful response carries
     * GBCommerceBaseInfos.
     */
    public void loadCommerceInfos(@NonNull String sectionId , @NonNull final MutableLiveData commerceInfosLive) {
        CatalogAPIManager.getCommerceInfos(sectionId , new CommerceAPIManagerListener() {
            @Override
            public void onRequestResponse(CommerceAPIResponse response) {
                if (response != null && response.isSuccess()) {
                    commerceInfosLive.postValue((GBCommerceBaseInfos) response.getDataResponse());
                } else {
                    commerceInfosLive.postValue(null);
                }
            }
        });
    }

    @Override
    public void loadPaymentServices() {
        CommerceRepository.getInstance().loadPaymentServices();
    }

    @Override
    public void onNetworkConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            // Uses the application context to start CommerceOnConnectionService each time
            // connectivity comes back; losing connectivity does nothing.
            GBApplication.getAppContext().startService(new Intent(GBApplication.getAppContext() , CommerceOnConnectionService.class));
        }

    }

    @Override
    public void onUserStateChanged() {
        // The bag is reloaded only when a bag repository exists and has no pending order;
        // otherwise the current bag is left as it is.
        if (CommerceRepository.getInstance().getBagRepository() != null && !CommerceRepository.getInstance().getBagRepository().hasPendingOrder()) {
            CommerceRepository.getInstance().loadCommerceBag();
        }
    }

    @Override
    public void resetCommerceModule() {
        // Clears repository data first, then the form validator's state.
        CommerceRepository.getInstance().resetData();
        CommerceFormValidator.INSTANCE.resetData();
    }
}
