/*
 * Chooses and builds the commerce login screens. createLoginFragment reads the login template from
 * Settings on every call and logs it with the section id. It then builds one of three login
 * fragment variants, passing the section id, listener and black-cover flag through unchanged. The
 * forgot-password request launches an activity from the caller's context.
 * createForgotPasswordFragment hands the username and code to a change-password fragment.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.content.Context;

import com.obvizo.v2.commerce.core.users.login.activities.LoginForgotPasswordV2Activity;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ChangePasswordFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2LongFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2ShortFragment;
import com.obvizo.v2.commerce.core.users.login.fragment.UserLoginV2SocialFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserLoginV2;

public class GBCommerceUserLoginV2 implements ICommerceUserLoginV2 {

    private static final String TAG = "GBCommerceUserLoginV2";

    @Override
    public void showForgotPasswordDialog(final Context context) {
        LoginForgotPasswordV2Activity.startActivity(context);
    }

    @Override
    public SimpleNavbarFragment createLoginFragment(final String sectionId,
                                                    final UserLoginFragment.GBUserApiLoginListener listener,
                                                    final boolean isLoginFragmentForBlackCover) {
        // The template is read on every call, so a change in Settings takes effect the next time a
        // login fragment is created.
        final SettingsConstants.LoginTemplate templateType = Settings.getGbsettingsLoginTemplate();
        GBLog.i(TAG, "TemplateType " + templateType.toString() + " sectionId " + sectionId);

        // Returning this as a SimpleNavbarFragment relies on UserLoginFragment being a subtype of
        // it, so every variant below must extend UserLoginFragment.
        final UserLoginFragment fragment;
        switch (templateType) {
            case SOCIAL:
                fragment = UserLoginV2SocialFragment.newInstance(sectionId, listener, isLoginFragmentForBlackCover);
                break;
            case SHORT:
                fragment = UserLoginV2ShortFragment.newInstance(sectionId, listener, isLoginFragmentForBlackCover);
                break;
            // Any template other than SOCIAL or SHORT falls back to the long login form.
            default:
                fragment = UserLoginV2LongFragment.newInstance(sectionId, listener, isLoginFragmentForBlackCover);
                break;
        }

        return fragment;
    }

    @Override
    public SimpleNavbarFragment createForgotPasswordFragment(final String username,
                                                             final String code) {
        return UserLoginV2ChangePasswordFragment.newInstance(username, code);
    }
}
