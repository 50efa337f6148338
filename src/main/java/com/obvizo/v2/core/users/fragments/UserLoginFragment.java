package com.obvizo.v2.core.users.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Base of the login landing screens: a full-screen background image (id main_background) under
 * the content, the listener told when the user is logged in (or skipped), and the login itself.
 * Whether its navbar shows is decided by the screen that opens it (mShowFragmentNavbar).
 */
public class UserLoginFragment extends SimpleNavbarFragment {

    /** Told when the user has logged in, or chose to skip the login. */
    public interface GBUserApiLoginListener {
        void loginSuccessful();
    }

    protected View mRootView;
    protected boolean mShowFragmentNavbar = false;
    protected GBUserApiLoginListener mGBUserApiLoginListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        // The background lies under everything else of the screen.
        ((ViewGroup) mRootView).addView(inflater.inflate(R.layout.user_login_fragment_background, (ViewGroup) mRootView, false), 0);
        return mRootView;
    }

    /** A login made on any screen (the login or sign-up form over this one) tells the listener. */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GBApiUserManager.instance().getUserEventLiveData().observe(getViewLifecycleOwner(), event -> {
            if (event == GBApiUserHelper.UserEventType.LOGGEDIN && mGBUserApiLoginListener != null) {
                mGBUserApiLoginListener.loginSuccessful();
            }
        });
    }

    /** The login screen lies over the whole screen, navbar included. */
    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    /**
     * A profile section can't be used without an account, so its login can't be skipped; a login
     * shown over any other section can.
     */
    protected boolean showSkipButton(SettingsConstants.ModuleType sectionType) {
        return sectionType != SettingsConstants.ModuleType.PROFILE_COMMERCE;
    }

    /** Logs in with an email and a password; the listener is told on success. */
    protected void doLogin(String login, String password) {
        UiUtils.hideSoftKeyboard(getActivity());
        GBApiUserManager.instance().doInternLogin(getContext(), login, password, mLoginListener);
    }

    /** Kept by the fragment: the login request holds its listener weakly. */
    private final GBApiUserManager.GBApiUserListener mLoginListener = new GBApiUserManager.GBApiUserListener() {
        @Override
        public void onRequestSuccess() {
            // The login event (onViewCreated) tells the listener.
        }

        @Override
        public void onRequestFailed(String error) {
            // The user manager has already shown the error.
        }
    };
}
