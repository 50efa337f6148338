package com.obvizo.v2.modules.commerce.interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.IFragmentFactoryModule;
import com.obvizo.v2.modules.IWidgetsFactoryModule;

/** What the commerce module offers the core (implemented by its bridge). */
public interface ICommerceModuleInterface {

    void clearCache();

    /** A new user manager for the commerce user API. */
    GBApiUserManager generateAPIUserManager();

    GBLinkScheme generateCommerceProfileDetailsScheme(@Nullable GBLinkScheme scheme, @NonNull String sectionId);

    @NonNull
    ICommerceBagModule getBagModule();

    @Nullable
    GBCommerceBaseInfos getCommerceBaseInfos();

    @NonNull
    ICommerceLinksManagerModule getCommerceLinksManager();

    @NonNull
    ICommerceUserLoginV2 getCommerceUserLoginV2();

    @NonNull
    ICommerceUserModule getCommerceUserModule();

    @NonNull
    ICommerceUtils getCommerceUtils();

    @NonNull
    ICommerceWidgetsModule getCommerceWidgetsModule();

    @NonNull
    IFragmentFactoryModule getFragmentFactory();

    @NonNull
    IWidgetsFactoryModule getWidgetsFactoryModule();

    void initBagReminder(@NonNull Activity activity);

    /** Creates the commerce data and starts the preload; called once at the app start. */
    void initCommerceModule();

    void loadPaymentServices();

    void onNetworkConnectivityChanged(boolean isConnected);

    void onUserStateChanged();

    void resetCommerceModule();
}
