package com.obvizo.v2.core.common.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A root screen of the app: it shows a section, and what it shows may depend on whether the user
 * is logged in (a profile section shows the login screen to a logged-out user).
 */
public abstract class RootActivity extends AppCompatActivity {

    /** Shows again what fits the current login state (called after a login or a logout). */
    public abstract void refreshLoginState();
}
