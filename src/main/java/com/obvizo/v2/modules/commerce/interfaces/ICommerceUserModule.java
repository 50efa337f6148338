package com.obvizo.v2.modules.commerce.interfaces;

import com.obvizo.v2.core.users.data.GBApiUserManager;

/** The commerce user manager and its tokens. */
public interface ICommerceUserModule {

    GBApiUserManager getCommerceApiUserManagerInstance();

    /** Refreshes the user's token now; false on failure. */
    boolean refreshTokenSync();

    /** Refreshes the token of the anonymous user; false on failure. */
    boolean refreshAnonymJWToken();
}
