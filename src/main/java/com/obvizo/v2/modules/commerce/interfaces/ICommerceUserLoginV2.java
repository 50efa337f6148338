package com.obvizo.v2.modules.commerce.interfaces;

import android.content.Context;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;

/** The login screens of the commerce user API. */
public interface ICommerceUserLoginV2 {

    void showForgotPasswordDialog(Context context);

    /**
     * The login landing screen chosen by the login template.
     *
     * @param isLoginFragmentForBlackCover true to show the fragment's own navbar
     */
    SimpleNavbarFragment createLoginFragment(String sectionId, UserLoginFragment.GBUserApiLoginListener listener,
                                             boolean isLoginFragmentForBlackCover);

    /** The screen setting a new password from a reset mail's code. */
    SimpleNavbarFragment createForgotPasswordFragment(String username, String code);
}
