package com.obvizo.v2.core.common.navbar.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.navbar.NavbarSettings;
import com.obvizo.v2.core.common.navbar.toolbar.GBNavigationToolbar;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * The bar at the top of a screen: left buttons (back, close), the title, and on the right the
 * added buttons and the navigation toolbar of the section. Styled from the navbar settings by
 * {@link #initUI(String)}. With a navbar effect set for the section, the background fades in as
 * the content scrolls ({@link #notifyScrollChanged(int, int, int)}).
 */
public class CommonNavbar extends FrameLayout {

    private final LinearLayout mLeftContainer;
    private final LinearLayout mRightContainer;
    private final LinearLayout mRightButtons;
    private final TextView mTitleView;
    private GBNavigationToolbar mNavigationToolbar;
    private String mSectionId = "";
    private int mBackgroundColor = Color.WHITE;
    private int mEffect;

    public CommonNavbar(Context context) {
        this(context, null);
    }

    public CommonNavbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = getNavBarHeight();
        setMinimumHeight(height);

        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setMaxLines(1);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        int titleMargin = UiUtils.convertDpToPixel(56);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        titleParams.leftMargin = titleMargin;
        titleParams.rightMargin = titleMargin;
        addView(mTitleView, titleParams);

        mLeftContainer = new LinearLayout(context);
        mLeftContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLeftContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.START));

        mRightContainer = new LinearLayout(context);
        mRightContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, height, Gravity.END));
        mRightButtons = new LinearLayout(context);
        mRightButtons.setGravity(Gravity.CENTER_VERTICAL);
        mRightContainer.addView(mRightButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setNavigationToolbar(new GBNavigationToolbar(context, mSectionId));
        setBackgroundColor(mBackgroundColor);
    }

    /** Applies the navbar settings of the section: colours, title font and alignment, effect. */
    public void initUI(String sectionId) {
        mSectionId = sectionId == null ? "" : sectionId;
        mBackgroundColor = NavbarSettings.getGbsettingsNavbarBackgroundcolor();
        setBackgroundColor(mBackgroundColor);
        GBSettingsFont titleFont = Settings.getGbsettingsNavbarTitlefont();
        if (titleFont != null) GBTextView.applyFont(mTitleView, titleFont);
        SettingsConstants.HorizontalAlign align = NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | (align == SettingsConstants.HorizontalAlign.CENTER || align == null
                ? Gravity.CENTER_HORIZONTAL : align.getGravityRTL()));
        mEffect = NavbarSettings.getGbsettingsSectionsNavbarEffect(mSectionId);
        boolean rtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        setNavigationToolbar(new GBNavigationToolbar(getContext(), mSectionId));
        if (mEffect != 0) getBackground().setAlpha(0);
    }

    private void setNavigationToolbar(GBNavigationToolbar toolbar) {
        if (mNavigationToolbar != null) mRightContainer.removeView(mNavigationToolbar);
        mNavigationToolbar = toolbar;
        mRightContainer.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param title   the title
     * @param centered centre the title (callers pass whether the section's navbar is centred; false keeps initUI's alignment)
     */
    public void setTitle(String title, boolean centered) {
        mTitleView.setText(title);
        mTitleView.setVisibility(title != null && !title.isEmpty() ? VISIBLE : INVISIBLE);
        if (centered) mTitleView.setGravity(Gravity.CENTER);
    }

    public void addLeftButton(CommonNavbarButton button, OnClickListener listener) {
        button.setOnClickListener(listener);
        mLeftContainer.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void addRightButton(CommonNavbarButton button, OnClickListener listener) {
        button.setOnClickListener(listener);
        mRightButtons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void removeRightButtons() {
        mRightButtons.removeAllViews();
    }

    /** The title no longer leads to the home screen when tapped. */
    public void removeClickOnNavbarLogo() {
        mTitleView.setOnClickListener(null);
        mTitleView.setClickable(false);
    }

    public GBNavigationToolbar getNavigationToolbar() {
        return mNavigationToolbar;
    }

    public int getNavBarHeight() {
        return NavbarUtils.getCollapsedNavbarHeight(mSectionId);
    }

    /**
     * The content below scrolled to scrollY: with a navbar effect the background goes from
     * transparent (top) to opaque once scrolled by the threshold (the navbar height when 0);
     * without, a shadow line appears as soon as the content is scrolled.
     */
    public void notifyScrollChanged(int scrollY, int oldScrollY, int threshold) {
        int limit = threshold > 0 ? threshold : getNavBarHeight();
        if (mEffect != 0) {
            float ratio = Math.max(0f, Math.min(1f, scrollY / (float) limit));
            if (getBackground() != null) getBackground().setAlpha(Math.round(255 * ratio));
        }
        setElevation(scrollY > 0 ? UiUtils.convertDpToPixel(4) : 0);
    }

}
