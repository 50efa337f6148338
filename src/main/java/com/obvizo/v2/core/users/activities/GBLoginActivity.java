package com.obvizo.v2.core.users.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.users.fragments.UserLoginFragment;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

/**
 * The login screen opened from a screen that needs an account. It shows the commerce login
 * landing for the profile section and closes with RESULT_OK once the user is logged in.
 * Opened by the link of the password mail (".../reset-password?user_id=..&jwt=.."), it shows the
 * new-password screen of that user instead.
 */
public class GBLoginActivity extends AppCompatActivity implements UserLoginFragment.GBUserApiLoginListener {

    /** Opens the login screen; an activity context gets the result under requestCode. */
    public static void startActivity(Context context, int requestCode) {
        Intent intent = new Intent(context, GBLoginActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gb_login_activity);
        InsetsManager.INSTANCE.attach(this);

        if (!GBCommerceModuleManager.getInstance().isModuleActivated()) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            ICommerceModuleInterface bridge = (ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation();
            Uri link = getIntent().getData();
            String userId = link != null ? link.getQueryParameter("user_id") : null;
            String jwt = link != null ? link.getQueryParameter("jwt") : null;
            Fragment fragment = userId != null && jwt != null
                    ? bridge.getCommerceUserLoginV2().createForgotPasswordFragment(userId, jwt)
                    : bridge.getCommerceUserLoginV2().createLoginFragment(Settings.getProfileSectionId(), this, true);
            getSupportFragmentManager().beginTransaction().add(R.id.gb_login_activity_container, fragment).commit();
        }
    }

    @Override
    public void loginSuccessful() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GBApplication.incrementCounter();
    }

    @Override
    protected void onStop() {
        GBApplication.decrementCounter();
        super.onStop();
    }
}
