/*
 * Draws a promo banner cell made of a background image, a title, an optional styled action button
 * and an image effect overlay, all set up by initUI from a PromoCellUIparams built out of the
 * widget's settings. Each constructor inflates the layout into the base cell's content area and
 * registers a one-shot pre-draw listener. Through the heightBasedOnImage field, initUI decides
 * which sizing branch that listener takes once the views have been measured.
 * generateWidgetParameters must run before initUI, which dereferences its backgroundImage and
 * mGradient.
 */
package com.obvizo.v2.commerce.core.widgets.promo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBImageView;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon;
import com.obvizo.v2.core.data.models.settings.GBSettingsButton;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.data.models.settings.GBSettingsImage;
import com.obvizo.v2.core.data.settingsfocalpoint.SettingsFocalPointImagesManager;
import com.obvizo.v2.core.widgets.WidgetCommonBaseUIParameters;
import com.obvizo.v2.core.widgets.WidgetsSettings;
import com.obvizo.v2.core.widgets.common.views.WidgetCommonCell;
import com.obvizo.v2.data.SettingsConstants;

public class WPromoCell extends WidgetCommonCell {
    private static final int LAYOUT_ID = R.layout.widget_promo_banner;


    private ViewGroup viewContainerOverlay;
    private GBImageView mViewBackgroundImage;
    private GBTextView title;
    private GBButtonIcon mViewButton;


    private FrameLayout effectImageContainer;
    /**
     * Set by initUI and read by the pre-draw listener; it is true only when the setting is on and
     * both the background image and its focal point data are valid.
     */
    private boolean heightBasedOnImage;

    public WPromoCell(Context context) {
        super(context);
        inflateLayout();
    }

    public WPromoCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public WPromoCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, mContent, true);
        // Sizes are known only after measuring, so sizing is deferred to the first pre-draw pass
        // of the content.
        mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!heightBasedOnImage) {
                    // Until both the cell and the overlay have a positive measured height,
                    // returning false skips this frame and keeps the listener registered, so it
                    // retries on the next pre-draw.
                    if (getMeasuredHeight() <= 0 || viewContainerOverlay.getMeasuredHeight() <= 0) {
                        return false;
                    }

                    // The background image takes the content's measured height; for example,
                    // content measured at 480 px gives the image a 480 px height, so the image
                    // fills the cell behind the text.
                    setHeightOnImage();
                } else {
                    setHeightOnContent();
                }

                // Removing itself makes the adjustment run once; returning false still cancels
                // this frame, so the next frame draws with the new sizes.
                getViewTreeObserver().removeOnPreDrawListener(this);

                return false;
            }
        });
    }


    /**
     * Used when the height follows the image: the overlay content is centred vertically over the
     * image instead of the image being resized.
     */
    private void setHeightOnContent() {
        ((RelativeLayout) viewContainerOverlay).setGravity(Gravity.CENTER_VERTICAL);
    }


    private void setHeightOnImage() {
        ViewGroup.LayoutParams params = mViewBackgroundImage.getLayoutParams();
        int imageHeight = mContent.getMeasuredHeight();
        params.height = imageHeight;

        mViewBackgroundImage.setLayoutParams(params);
    }

    @Override
    protected void findViews() {
        title = findViewById(R.id.title);
        mViewBackgroundImage = findViewById(R.id.view_background_image);
        mViewButton = findViewById(R.id.promo_button);
        effectImageContainer = findViewById(R.id.view_effect_container);
        viewContainerOverlay = findViewById(R.id.layoutWPromoCellOverlay);
    }

    public GBTextView getTitleTextView() {
        return title;
    }

    public GBImageView getViewBackgroundImage() {
        return mViewBackgroundImage;
    }

    public GBButtonIcon getViewButton() {
        return mViewButton;
    }


    public void initUI(PromoCellUIparams params) {
        super.initUI(params);

        // All three checks must pass; an invalid image or missing focal point data falls back to
        // sizing the image to the content.
        this.heightBasedOnImage = params.heightBasedOnImage
                && params.backgroundImage.isValid()
                && SettingsFocalPointImagesManager.getInstance().isImageDataValid(params.backgroundImage.getImageId());

        // Title
        title.setText(params.mTitle);
        title.setGBSettingsFont(params.mTitleFont);
        // The title gravity comes from the horizontal alignment resolved for RTL, and it also
        // positions the button below.
        int gravity = params.horizontalAlign.getGravityRTL();
        title.setGravity(gravity);
        title.setTextAlignment(params.mTextAlignment);

        // Background
        mContent.setBackgroundColor(Color.TRANSPARENT);
        if (params.actionButtonDisplay){
            mViewButton.setVisibility(View.VISIBLE);

            mViewButton.setText(params.actionButtonTitle);
            mViewButton.styleButtonWithLevel(2, params.actionButton);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewButton.getLayoutParams();
            // Only START, CENTER_HORIZONTAL and END add a rule; any other gravity leaves the
            // button's layout rules as they are.
            if (gravity == Gravity.START)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            else if (gravity == Gravity.CENTER_HORIZONTAL)
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            else if (gravity == Gravity.END)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            mViewButton.setLayoutParams(layoutParams);
        } else {
            mViewButton.setVisibility(View.GONE);
        }
        // The gradient overlay is drawn over the background image only when the gradient is
        // enabled and the effect value is exactly 1. Every other case, including an effect of 0
        // from an invalid image, goes to the plain overlay on the text container.
        if(params.mGradient.isEnabled() && params.mEffectImage == 1) {
            UiUtils.generateEffectImageOverlay(params.mEffectImage, effectImageContainer, mViewBackgroundImage, params.mOverlayOpacity, params.mGradient);

        } else {
            UiUtils.generateEffectImageOverlay(params.mEffectImage, viewContainerOverlay, false, params.mOverlayOpacity);
        }

        // This tests the raw setting rather than the computed field, so crop scaling and bounds
        // adjustment apply even when the image checks above failed.
        if (params.heightBasedOnImage) {
            mViewBackgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewBackgroundImage.setAdjustViewBounds(true);
        }
    }


    public static class PromoCellUIparams extends WidgetCommonBaseUIParameters {
        public GBSettingsGradient mGradient;
        public int mTextAlignment;
        /**
         * The 0.5 default holds only until generateWidgetParameters replaces it with the
         * configured opacity.
         */
        public float mOverlayOpacity = 0.5f;
        public GBSettingsButton actionButton;
        public String actionButtonTitle;
        public boolean actionButtonDisplay;
        public int mEffectImage;
        public GBSettingsImage backgroundImage;

        public SettingsConstants.HorizontalAlign horizontalAlign;

        public String mTitle;
        public boolean heightBasedOnImage = false;

        @Override
        public PromoCellUIparams generateWidgetParameters(String parentSectionWidgetId, String widgetId) {
            super.generateWidgetParameters(parentSectionWidgetId, widgetId);
            horizontalAlign = WidgetsSettings.getGbsettingsWidgetsHorizontalalign(widgetId);
            this.mTextAlignment = WidgetsSettings.getGbsettingsWidgetsTextHorizontalalign(widgetId, View.TEXT_ALIGNMENT_VIEW_START);
            this.mTitle = WidgetsSettings.getGbsettingsWidgetsPromobannertitle(widgetId);
            this.backgroundImage = WidgetsSettings.getGbsettingsWidgetsWidgetbackgroundimage(widgetId);
            this.actionButton = WidgetsSettings.getGbsettingsWidgetsActionbutton(widgetId);
            this.actionButtonTitle = WidgetsSettings.getGbsettingsWidgetsActionbuttonTitle(widgetId);
            this.actionButtonDisplay = WidgetsSettings.getGbsettingsWidgetsActionbuttonDisplay(widgetId);
            // Without a valid background image the effect is forced to 0, so initUI never takes
            // the gradient branch.
            this.mEffectImage = backgroundImage.isValid()? WidgetsSettings.getGbsettingsWidgetsEffectimage(widgetId): 0;
            this.mOverlayOpacity = WidgetsSettings.getGbsettingsWidgetsEffectimageopacity(widgetId);
            this.mGradient = WidgetsSettings.getGbsettingsWidgetsEffectimagebackgroundcolorgradient(widgetId);
            this.heightBasedOnImage = WidgetsSettings.getGbsettingsWidgetsheightBasedOnImage(widgetId);

            return this;
        }
    }
}
