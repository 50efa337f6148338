/*
 * Provides the slide view for the commerce navigation slideshow and the settings that style it.
 * Each constructor inflates the slide layout into mContent, and findViews binds the background
 * image, overlay, title, description, button and effect container. The getters expose these views
 * to whatever fills the slide. The nested parameter class reads the widget's button, effect image,
 * opacity, gradient and alignment settings, and initUI applies them along with a width derived
 * from the screen. initStandardMode and initUnderNavbarMode differ only in the overlay's top
 * padding.
 */
package com.obvizo.v2.commerce.core.widgets.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetUnderNavbarCommonCell;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class WCommerceBannerNavigationSlideshowCell extends WidgetUnderNavbarCommonCell {

    private static final int LAYOUT_ID = R.layout.widget_banner_navigation_commerce_slideshow_layout;

    private GBImageView viewImageBackground;
    private GBButtonIcon viewButton;
    private GBTextView viewTextTitle;
    private GBTextView viewTextDescription;
    private FrameLayout effectImageContainer;

    private ViewGroup viewContainerOverlay;

    public WCommerceBannerNavigationSlideshowCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attaching to mContent rather than to the cell itself keeps the slide inside the base
        // cell's content container, whose width initUI later overrides.
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCommerceBannerNavigationSlideshowCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    public WCommerceBannerNavigationSlideshowCell(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, mContent, true);
    }

    @Override
    protected void findViews() {
        viewImageBackground = (GBImageView) findViewById(R.id.ivWListNavigationCellBackgroundImage);
        viewContainerOverlay = (ViewGroup) findViewById(R.id.layoutWListNavigationCellOverlay);
        viewTextTitle = (GBTextView) findViewById(R.id.tvWListNavigationCellTitle);
        viewTextDescription = (GBTextView) findViewById(R.id.tvWListNavigationCellDescription);
        viewButton = (GBButtonIcon) findViewById(R.id.tvWListNavigationCellButton);
        effectImageContainer = (FrameLayout) findViewById(R.id.view_effect_container);
    }

    public GBButtonIcon getViewButton() {
        return viewButton;
    }

    public ViewGroup getViewContainerOverlay() {
        return viewContainerOverlay;
    }

    public ViewGroup getViewContent() {
        return mContent;
    }

    public GBImageView getViewImageBackground() {
        return viewImageBackground;
    }

    public GBTextView getViewTextDescription() {
        return viewTextDescription;
    }

    public GBTextView getViewTextTitle() {
        return viewTextTitle;
    }

    @Override
    public void initStandardMode() {
        int padding = getResources().getDimensionPixelOffset(R.dimen.widget_common_padding);
        viewContainerOverlay.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void initUnderNavbarMode() {
        int padding = getResources().getDimensionPixelOffset(R.dimen.widget_common_padding);
        // Adding the collapsed navbar height keeps the text and button below a navbar drawn over
        // the slide. With 16px padding and a 56px navbar, the top padding becomes 72px while the
        // other sides stay at 16px.
        int paddingTop = padding + NavbarUtils.getCollapsedNavbarHeight(mSectionId);
        viewContainerOverlay.setPadding(padding, paddingTop, padding, padding);
    }

    @Override
    public void initUI(WidgetCommonBaseUIParameters params) {
        super.initUI(params);
        // The cast requires callers to pass WCommerceBannerNavigationSlideshowUIParameters; any
        // other parameter type throws ClassCastException here.
        WCommerceBannerNavigationSlideshowUIParameters settings = (WCommerceBannerNavigationSlideshowUIParameters) params;
        // Override the width
        FrameLayout.LayoutParams mContentParams = (FrameLayout.LayoutParams) mContent.getLayoutParams();
        // Each slide spans the screen minus the side margins, for example 1080 - 24 - 24 = 1008
        // pixels, whatever width the layout asked for.
        mContentParams.width = UiUtils.getScreenWidth(getContext()) - params.mMarginLeft - params.mMarginRight;
        mContent.setLayoutParams(mContentParams);
        invalidate();

        viewTextTitle.setGBSettingsFont(settings.mTitleFont);
        viewTextDescription.setGBSettingsFont(settings.mSubtitleFont);
        viewButton.styleButtonWithLevel(1, settings.mActionButtonSettings);

        // The gradient overload, which also receives the background image, is used only when a
        // gradient is enabled and the effect image setting equals 1. Every other combination takes
        // the plain overlay path with the configured opacity.
        if (settings.mGradient.isEnabled() && settings.mEffectImage == 1){
            UiUtils.generateEffectImageOverlay(settings.mEffectImage, effectImageContainer, viewImageBackground, settings.mOverlayOpacity, settings.mGradient);
        } else {
            UiUtils.generateEffectImageOverlay(settings.mEffectImage, effectImageContainer, false, settings.mOverlayOpacity);
        }

        // Only the centered case changes gravity here. The overlay cast requires the inflated
        // overlay view to be a LinearLayout.
        if (settings.horizontalAlign.getGravityRTL() == Gravity.CENTER_HORIZONTAL){
            viewTextTitle.setGravity(Gravity.CENTER);
            viewTextDescription.setGravity(Gravity.CENTER);
            viewButton.setGravity(Gravity.CENTER);
            ((LinearLayout) viewContainerOverlay).setGravity(Gravity.CENTER);
        }

        // Text alignment is applied in every case, independently of the gravity branch above.
        viewTextTitle.setTextAlignment(settings.mTextAlignment);
        viewTextDescription.setTextAlignment(settings.mTextAlignment);

    }

    /**
     * Filled by generateWidgetParameters, which returns this so that construction and loading can
     * be chained in one expression, as getUIParameters-style callers do.
     */
    public static class WCommerceBannerNavigationSlideshowUIParameters extends WidgetCommonBaseUIParameters {

        public GBSettingsButton mActionButtonSettings;
        public int mEffectImage;
        /**
         * The 0.5 only holds until generateWidgetParameters overwrites it with the stored opacity.
         */
        public float mOverlayOpacity = 0.5f;
        public GBSettingsGradient mGradient;
        public SettingsConstants.HorizontalAlign horizontalAlign;
        public int mTextAlignment;

        @Override
        public WCommerceBannerNavigationSlideshowUIParameters generateWidgetParameters(String sectionId, String widgetId){
            super.generateWidgetParameters(sectionId, widgetId);
            mActionButtonSettings = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId);
            mEffectImage = WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId);
            mOverlayOpacity = WidgetsSettings.getGbsettingsWidgetsEffectimageopacity(widgetId);
            mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId);

            // CENTER is passed as the default alignment for this lookup, and TEXT_ALIGNMENT_CENTER
            // plays the same role for the text alignment below.
            this.horizontalAlign = Settings.getHorizontalAlign(WidgetsSettings.getGbsettingsWidgets(widgetId), "horizontalAlign", SettingsConstants.HorizontalAlign.CENTER);

            mTextAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_CENTER);
            return this;
        }
    }

}
