/*
 * Shows a not-found message under the app navbar. The static starter passes the section id as the
 * "sectionId" extra. GBNavbarActivity reads that extra and builds mContent and mNavBar in its
 * onCreate, and this class then fills them in. The back button only finishes the screen, so the
 * user returns to whatever screen started it.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.core.common.navbar.views.CommonNavbarButton;
import com.obvizo.v2.core.data.languages.Languages;

/** Shown when a linked item can't be found: the section's navbar with a back button, and a message. */
public class NotFoundActivity extends GBNavbarActivity {

    public static void startActivity(Activity activity, String sectionId) {
        Intent intent = new Intent(activity, NotFoundActivity.class);
        intent.putExtra("sectionId", sectionId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which creates mContent, mNavBar and mSectionId, all of
        // which the lines below use.
        LayoutInflater.from(this).inflate(R.layout.activity_not_found, mContent, true);
        TextView text = findViewById(R.id.not_found_text);
        text.setText(Languages.getShopErrorItemNotFound());

        mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNavBar.removeClickOnNavbarLogo();
    }

    @Override
    public String getScreenTitleForAccessibility() {
        return Languages.getShopErrorItemNotFound();
    }
}
