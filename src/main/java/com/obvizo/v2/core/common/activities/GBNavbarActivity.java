package com.obvizo.v2.core.common.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.R;
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface;
import com.obvizo.v2.core.common.navbar.views.CommonNavbar;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

/**
 * A screen with the app navbar on top of a content area. Subclasses inflate their layout into
 * mContent and set up mNavBar (title, buttons). The section shown comes from the "sectionId"
 * extra. When the navbar is collapsed it lies over the content, which then pads itself by the
 * navbar height; otherwise the content starts under it.
 */
public class GBNavbarActivity extends AppCompatActivity implements IAccessibilityInterface {

    protected ViewGroup mContent;
    protected CommonNavbar mNavBar;
    protected String mSectionId;

    /** Subclasses set it before super.onCreate to show the navbar's action buttons (bag...). */
    protected boolean showNavigationToolBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionId = getIntent().getStringExtra("sectionId");

        setContentView(R.layout.gb_navbar_activity);
        mContent = findViewById(R.id.gb_navbar_activity_content);

        mNavBar = new CommonNavbar(this);
        ViewGroup navbarContainer = findViewById(R.id.gb_navbar_activity_navbar_container);
        navbarContainer.addView(mNavBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!showNavigationToolBar) {
            mNavBar.getNavigationToolbar().setVisibility(View.GONE);
        }

        if (!isNavbarCollapsed()) {
            // The content starts under the navbar, whatever height the navbar takes.
            mNavBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int navbarBottom = mNavBar.getVisibility() == View.GONE ? 0 : bottom;
                    if (mContent.getPaddingTop() != navbarBottom) {
                        mContent.setPadding(mContent.getPaddingLeft(), navbarBottom, mContent.getPaddingRight(), mContent.getPaddingBottom());
                    }
                }
            });
        }

        InsetsManager.INSTANCE.attach(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Accessibility services announce the activity title when the screen opens.
        String title = getScreenTitleForAccessibility();
        if (Utils.isStringValid(title)) {
            setTitle(title);
        }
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

    public CommonNavbar getNavbarView() {
        return mNavBar;
    }

    /** True when the navbar lies over the content instead of above it. */
    public boolean isNavbarCollapsed() {
        return false;
    }

    /** The section's title by default. */
    @Override
    public String getScreenTitleForAccessibility() {
        String title = mSectionId != null ? Settings.getGbsettingsSectionsTitle(mSectionId) : null;
        return title != null ? title : "";
    }
}
