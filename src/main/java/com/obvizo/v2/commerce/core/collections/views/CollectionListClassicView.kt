/*
 * Builds one classic row of the collection list: a rounded image, a title and a bottom separator,
 * all taken from the commerce_collection_list_classic_cell layout. Whichever constructor runs, it
 * inflates that layout into this view and binds the four child references. The caller then fills a
 * UIParams and passes it to initUI, which applies RTL direction, background and separator colors,
 * the title font and the image corner radius from it.
 */
package com.obvizo.v2.commerce.core.collections.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.RoundedImageView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.SettingsConstants

/**
 * ======================
 * Class CollectionListClassicView
 *
 * List collections classic cell UI
 * ======================
 */
class CollectionListClassicView : RelativeLayout {

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so the
     * findViewById calls below find them; all three constructors repeat these steps.
     */
    constructor(context: Context) :
            super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_collection_list_classic_cell, this, true)
        viewContainer = findViewById(R.id.view_container)
        imageView = findViewById(R.id.view_image)
        titleTextView = findViewById(R.id.view_title)
        separatorView = findViewById(R.id.view_separator_bottom)
    }

    /**
     * These lateinit references are only assigned by the constructors, and initUI reads them.
     */
    lateinit var viewContainer: GBLinearLayout             // Container which include all views
    lateinit var imageView: RoundedImageView               // Image
    lateinit var titleTextView: GBTextView                 // Category's title
    lateinit var separatorView: View                       // Separator

    /**
     * Initialize the UI params
     *
     * @param parameters : UI Params
     */
    fun initUI(parameters: UIParams) {

        // Is RTL
        viewContainer.setIsRtl(parameters.mIsRtl)

        // List Background Color
        this.setBackgroundColor(parameters.listBackgroundColor)

        // Set title settings
        titleTextView.setGBSettingsFont(parameters.titleFont)

        // Separator color
        separatorView.setBackgroundColor(parameters.separatorColor)

        // Image corner radius
        when(parameters.thumbFormat) {
            // CIRCLE passes a radius of 1.0 to RoundedImageView. SQUARE, the default, and any
            // other format pass 0.0.
            SettingsConstants.ThumbFormat.CIRCLE -> imageView.setImageRadius(1.0F)
            else -> imageView.setImageRadius(0.0F)
        }
    }

    /**
     * Class UIParams :
     * - Is RTL
     * - List background color
     * - Separator Color
     * - Title Font
     * - Thumb format
     */
    class UIParams: BaseUIParameters() {
        var mIsRtl: Boolean = false
        /**
         * The setter is private, so only UIParams itself can assign this value; left unset, initUI
         * paints the cell with 0, which Android reads as a fully transparent color.
         */
        var listBackgroundColor: Int = 0
            private set
        var separatorColor: Int = Color.WHITE
        /**
         * This must be assigned before initUI reads it, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var titleFont: GBSettingsFont
        var thumbFormat: SettingsConstants.ThumbFormat = SettingsConstants.ThumbFormat.SQUARE

    }

}
