/*
 * Builds one visual row of the collection list: a picture under an optional overlay or band, with
 * a title, taken from the commerce_collection_list_visual_cell layout. Each constructor inflates
 * that layout and binds the six child references. initUI then reads a UIParams, sets the title
 * font and shows at most one effect view. It also fixes the background container color and hands
 * the shape to manageShape. manageShape clips the container, background and overlay to the same
 * outline.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.gbuikit.styles.GBUIShape
import com.obvizo.gbuikit.utils.GBUiUtils
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBImageView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient
import com.obvizo.v2.core.data.models.settings.GBSettingsShape
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper
import com.obvizo.v2.data.SettingsConstants

/**
 * ======================
 * Class CollectionListVisualView
 *
 * List collections visual view
 *
 * ======================
 */
class CollectionListVisualView : RelativeLayout {

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * findViewById calls below find them; each lateinit field must be bound here before initUI
     * runs.
     */
    constructor(context: Context) :
        super(context) {
            LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
            backgroundContainer = findViewById(R.id.view_background_container)
            pictureImageView = findViewById(R.id.view_picture)
            overlayEffect = findViewById(R.id.view_overlay_effect)
            containerView = findViewById(R.id.view_container)
            bandView = findViewById(R.id.view_band)
            titleTextView = findViewById(R.id.view_title)
        }

    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_visual_cell, this, true)
        backgroundContainer = findViewById(R.id.view_background_container)
        pictureImageView = findViewById(R.id.view_picture)
        overlayEffect = findViewById(R.id.view_overlay_effect)
        containerView = findViewById(R.id.view_container)
        bandView = findViewById(R.id.view_band)
        titleTextView = findViewById(R.id.view_title)
    }

    lateinit var backgroundContainer: RelativeLayout
    lateinit var pictureImageView: GBImageView                  // Image view
    lateinit var overlayEffect: View                            // Overlay effect view
    lateinit var containerView: RelativeLayout                  // Container which include all views
    lateinit var bandView: View                                 // Band
    lateinit var titleTextView: GBTextView                      // Category's title

    /**
     * Manage the shape layout
     *
     * @param shape : GBSettingsShape
     */
    private fun manageShape(shape: GBSettingsShape) {
        // A SHARP shape returns without touching clipping or outline providers, so these views
        // keep whatever settings they already had.
        if (shape.getType() != GBUIShape.ShapeType.SHARP) {
            containerView.clipToOutline = true
            backgroundContainer.clipToOutline = true
            overlayEffect.clipToOutline = true
            // One provider is built and then shared with the other two views, so the container,
            // background and overlay all clip to the same outline.
            containerView.outlineProvider = GBUiUtils.createShapeOutlineProvider(context, GBUISettingsHelper.buildGBUIShape(shape), true, true, true, true)
            backgroundContainer.outlineProvider = containerView.outlineProvider
            overlayEffect.outlineProvider = containerView.outlineProvider
        }
    }

    /**
     * Initialize the UI params
     *
     * @param parameters : UI Params
     */
    fun initUI(parameters: UIParams) {

        titleTextView.setGBSettingsFont(parameters.titleFont)
        // Each call hides both effect views first, so only the branch below shows the one it
        // needs. An unlisted effect falls to the empty else branch and leaves both hidden.
        overlayEffect.visibility = View.GONE
        bandView.visibility = View.GONE

        when(parameters.effectImage) {

            // Blur
            SettingsConstants.EffectImage.BLUR -> {
                // The blur effect shows only the band, filled with white at 0.2 opacity; the
                // overlay stays hidden.
                bandView.setBackgroundColor(UiUtils.addOpacity(Color.WHITE, 0.2f))
                bandView.visibility = View.VISIBLE
            }

            // Gradient
            SettingsConstants.EffectImage.GRADIENT -> {
                overlayEffect.alpha = 0.6f
                // The elvis binds before the comparison, so a null color list counts as 0. A
                // gradient is drawn only with two or more colors. With fewer, the overlay keeps
                // its previous background but is still shown at 0.6 alpha.
                if(parameters.effectImageGradient.colors?.size ?: 0 >= 2) {
                    overlayEffect.background = parameters.effectImageGradient.generateDrawable()
                }
                overlayEffect.visibility = View.VISIBLE
            }

            // Opacity
            SettingsConstants.EffectImage.OPACITY -> {
                overlayEffect.alpha = 1.0f
                // The color comes from the core module's resources, not from this module's R, and
                // is drawn at full alpha.
                overlayEffect.setBackgroundColor(overlayEffect.resources.getColor(com.obvizo.v2.R.color.overlay_effect_opacity_color))
                overlayEffect.visibility = View.VISIBLE
            }

            // None
            SettingsConstants.EffectImage.NONE -> {
                overlayEffect.alpha = 1.0f
                overlayEffect.visibility = View.GONE
            }

            else -> {}
        }

        // This fixed color is applied on every call whatever UIParams holds, so
        // listBackgroundColor does not reach this container.
        backgroundContainer.setBackgroundColor(Color.parseColor("#F1F1F1"))

        // Manage the shape
        manageShape(parameters.shape)
    }

    /**
     * Class UIParams :
     * - Shape
     * - List background color
     * - Effect Image
     * - Effect Image Gradient
     * - Title Font
     */
    class UIParams: BaseUIParameters() {
        var listBackgroundColor: Int = Color.WHITE
        var effectImage: SettingsConstants.EffectImage = SettingsConstants.EffectImage.NONE
        /**
         * titleFont, effectImageGradient and shape are lateinit: initUI reads titleFont and shape
         * on every call, and the gradient only for GRADIENT, so those must be assigned first.
         */
        lateinit var titleFont: GBSettingsFont
        lateinit var effectImageGradient: GBSettingsGradient
        lateinit var shape: GBSettingsShape
    }

}
