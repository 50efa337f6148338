package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.data.models.settings.GBSettingsShape

/**
 * Radio button view used in the commerce checkout, with title, subtitle, icon and an extra container.
 */
open class CommerceCheckoutRadioButtonView : RelativeLayout, GBRadioGroupHandler.RadioButtonInterface, View.OnClickListener {
    // region UI______________________________________________________________________________________
    /**
     * UI params button view.
     *
     * @property sectionId section ID.
     * @property titleFont style params for title text view.
     * @property subtitleFont style params for subtitle title view.
     * @property borderColor Border color for view.
     * @property backgroundColor Background color for view.
     * @property selectedBackgroundColor Selected background color for view.
     * @property radioButtonColor Default radio button color.
     * @property selectedRadioButtonColor Selected radio button color.
     * @property borderRadioButtonColor Border radio button color.
     * @property isRtl true for RTL, false instead.
     * @property hasIcon true for button with specific icon, false instead.
     * @property hasRadioButton radio button flag.
     * @property viewShape style params for view.
     */
    data class UIParams(val sectionId : String,
                        val titleFont: GBSettingsFont,
                        val subtitleFont: GBSettingsFont,
                        val borderColor : Int = Color.GRAY,
                        val backgroundColor : Int = Color.WHITE,
                        val selectedBackgroundColor: Int = Color.WHITE,
                        val radioButtonColor: Int = Color.TRANSPARENT,
                        val selectedRadioButtonColor: Int = Color.BLACK,
                        val borderRadioButtonColor: Int = Color.BLACK,
                        val isRtl : Boolean = false,
                        var hasIcon : Boolean = true,
                        var hasRadioButton : Boolean = true,
                        val viewShape : GBSettingsShape = GBSettingsShape())
    // endregion

    // region ATTRIBUTES______________________________________________________________________________
    lateinit var viewContainer: GBRelativeLayout
    lateinit var radioButtonImageView: ImageView
    lateinit var textViewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var iconImageView: AppCompatImageView
    lateinit var extraContainer: CommerceCheckoutRadioButtonExtraContainer

    var groupHandler: GBRadioGroupHandler? = null
    var itemID: String? = null
    var uiParams: UIParams? = null
    // endregion

    // region CONSTRUCTOR_____________________________________________________________________________
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Every constructor runs init, so the child views exist before any public method is
        // called.
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?) : super(context) {
        init()
    }
    // endregion

    // region PUBLIC__________________________________________________________________________________
    /**
     * Set radio group handler to current button.
     *
     * @param radioGroupHandler RadioGroupHandler instance.
     */
    open fun setRadioGroupHandler(radioGroupHandler: GBRadioGroupHandler) {
        this.groupHandler = radioGroupHandler
    }

    /**
     * Init layout for current button.
     *
     * @param groupHandler RadioGroupHandler instance.
     * @param uiParams UIParams params for this button.
     */
    open fun initUI(groupHandler: GBRadioGroupHandler, uiParams: UIParams) {
        this.groupHandler = groupHandler
        this.uiParams = uiParams

        // Starts with the unselected fill. setSelected later replaces this background with one of
        // the same shape.
        background = UiUtils.createRectangleBackground(uiParams.backgroundColor, uiParams.viewShape.getRadiusBasedOnType(true), uiParams.borderColor)
        viewContainer.setIsRtl(uiParams.isRtl)
        radioButtonImageView.setImageDrawable(UiUtils.generateRadioButtonStyle(uiParams.radioButtonColor, uiParams.selectedRadioButtonColor, uiParams.borderRadioButtonColor))

        // Fonts.
        titleTextView.setGBSettingsFont(uiParams.titleFont)
        subtitleTextView.setGBSettingsFont(uiParams.subtitleFont)

        // Init extra option container.
        extraContainer.initUI(uiParams)
    }

    /**
     * Set button content.
     *
     * @param id Item ID.
     * @param titleText Title for button.
     * @param subtitle Subtitle for button.
     * @param iconUrl Icon for button.
     */
    open fun setContent(id : String,
                        titleText: String,
                        subtitle : String?,
                        iconUrl : String?) {
        // getRadioButtonID throws until this id has been set.
        this.itemID = id
        titleTextView.text = titleText
        // A null or invalid subtitle hides the text view, which then takes no space. Its text is
        // still assigned.
        subtitleTextView.visibility = if (Utils.isStringValid(subtitle)) View.VISIBLE else View.GONE
        subtitleTextView.text = subtitle
        iconImageView.apply {
            if (Utils.isStringValid(iconUrl)){
                visibility = View.VISIBLE
                // Only a valid URL is loaded. Otherwise the icon is hidden.
                DataManager.instance().loadItemImage(iconUrl, iconImageView, null)
            }
            else{
                visibility = View.GONE
            }
        }
    }

    /**
     * Set icon drawable object.
     *
     * @param drawable Drawable object.
     */
    fun setIconDrawable(drawable: Drawable?) {
        if (drawable != null) {
            // Throws if initUI has not run, because uiParams is read with !!. A null drawable
            // leaves the icon's visibility and image as they were.
            iconImageView.visibility = if (uiParams?.hasIcon!!) View.VISIBLE else View.GONE
            iconImageView.setImageDrawable(drawable)
        }
    }

    /**
     * Dispatch the click of this button to the radio group handler.
     */
    fun selectRadioButton(){
        // Throws unless initUI or setRadioGroupHandler has set a handler. Selection is left to the
        // handler rather than applied to this view directly.
        groupHandler!!.dispatchRadioButtonClick(this)
    }
    // endregion

    // region OVERRIDE________________________________________________________________________________
    /*
     * Change select state.
     */
    override fun changeSelectState(isSelected: Boolean) {
        // Goes through setSelected so the background, text colors and extra container follow the
        // selected state.
        setSelected(isSelected)
    }

    /*
     * Get radio button ID.
     */
    override fun getRadioButtonID(): String = itemID!!

    /*
     * On item click listener.
     */
    override fun onClick(view: View?) {
        selectRadioButton()
    }

    override fun setSelected(selected: Boolean) {
        // super.setSelected also passes the selected state down to every child view in the
        // inflated layout. Its own state must be set before the explicit updates below.
        super.setSelected(selected)

        iconImageView.isSelected = selected
        titleTextView.useSelectedColor(selected)
        subtitleTextView.useSelectedColor(selected)

        // Throws if called before initUI, because uiParams is read with !!. The background is
        // rebuilt on every change, keeping the radius and border from initUI and swapping only the
        // fill color.
        background = UiUtils.createRectangleBackground(if (selected) uiParams!!.selectedBackgroundColor else uiParams!!.backgroundColor, uiParams!!.viewShape.getRadiusBasedOnType(true), uiParams!!.borderColor)
        extraContainer.isSelected = selected
    }
    // endregion

    // region PRIVATE_________________________________________________________________________________
    private fun init(){
        // Attaches the layout to this view. It must run before the findViewById calls below, which
        // fill the lateinit fields.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_radiobutton_layout, this, true)

        viewContainer = findViewById(R.id.view_container)
        radioButtonImageView = findViewById(R.id.view_iv_radio_button)
        textViewContainer = findViewById(R.id.view_text_container)
        titleTextView = findViewById(R.id.view_tv_title)
        subtitleTextView = findViewById(R.id.view_tv_subtitle)
        iconImageView = findViewById(R.id.view_iv_icon)
        extraContainer = findViewById(R.id.view_extra_container)

        // Keeps the row at least 50 dp tall, converted to pixels for the current screen density.
        minimumHeight = UiUtils.convertDpToPixel(50f)

        // The whole row is the click target, so a tap anywhere dispatches the selection.
        setOnClickListener(this)
    }
    // endregion

}
