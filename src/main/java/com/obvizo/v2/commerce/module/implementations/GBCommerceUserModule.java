/*
 * Exposes the commerce user manager singleton through the commerce user module interface. Both
 * token refreshes call that same singleton and return its boolean result unchanged.
 */
package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserModule;

public final class GBCommerceUserModule implements ICommerceUserModule {
    @Override
    public GBApiUserManager getCommerceApiUserManagerInstance() {
        return GBApiCommerceUserManager.instance();
    }

    @Override
    public boolean refreshTokenSync() {
        return GBApiCommerceUserManager.instance().doRefreshTokenSync();
    }

    @Override
    public boolean refreshAnonymJWToken() {
        return GBApiCommerceUserManager.instance().doRefreshAnonymJWToken();
    }
}
