/*
 * Shows the order's shipping methods for the shipping type currently selected in the view model,
 * one radio button per method, or a placeholder message when none match. The constructor inflates
 * the layout and makes this view the listener of a radio group handler. initUI builds the shared
 * button styling. updateContent is called with the order, rebuilds buttons through
 * updateShippingMethods only when the method ids change, and then restores the selection. Taps
 * come back through onSelectionChange, which passes the chosen id to the view model.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutShippingMethodView : CommerceFastCheckoutBaseView,
    GBRadioGroupHandler.RadioGroupListener {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating with attachToRoot set to true puts the layout inside this view, so the
        // findViewById calls below can find it; the lateinit fields must be set here before any
        // other method uses them.
        LayoutInflater.from(getContext())
            .inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        titleTextView = findViewById(R.id.view_tv_title)

        val rdContainer: ViewGroup = findViewById(R.id.view_rd_btn_container)
        // Registering this view as the listener is what sends every selection change to
        // onSelectionChange.
        radioGroupHandler = GBRadioGroupHandler(rdContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    lateinit var viewContainer: GBLinearLayout
    lateinit var emptyContainer: GBFrameLayout
    lateinit var emptyMessageTextView: GBTextView
    lateinit var titleTextView: GBTextView
    lateinit var radioGroupHandler: GBRadioGroupHandler
    /**
     * Stays null until initUI runs; buttons built while it is null get no initUI call, so they are
     * unstyled.
     */
    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null

    // isUnfilled: no shipping address has been entered yet
    private fun showEmptyMessageContainer(show: Boolean, isUnfilled: Boolean) {
        // The message depends on isUnfilled: the unfilled text when true, otherwise the
        // unavailable text.
        if (show) {
            emptyContainer.visibility = VISIBLE
            emptyMessageTextView.text =
                if (isUnfilled) Languages.getCommerceCheckoutShippingPlaceholderUnfilled() else Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
        } else {
            emptyContainer.visibility = GONE
        }
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        // Every design lookup in this method uses the COMMERCE_BAG design type.
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        // Some lookups here use the sectionId argument and others use mSectionID from the base
        // class, so both must point to the same section for the styling to match.
        viewContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))
        emptyContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        this.setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId, designType
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId, designType
                )
            )
        )

        val titleFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                mSectionID, designType
            )
        // Both the normal and selected colors go into UIParams, so each radio button gets its own
        // color for each selection state.
        titleFont.color =
            (DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, designType))
        titleFont.selectedColor =
            (DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                mSectionID, designType
            ))

        val contentFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType)
        contentFont.color =
            (DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                mSectionID, designType
            ))
        contentFont.selectedColor =
            (DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextoptionselectedColor(
                mSectionID, designType
            ))

        val shapeSettings =
            DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, designType)
        // The !! requires mSectionID to be non-null by this point; otherwise building the params
        // throws.
        uiParams = CommerceCheckoutRadioButtonView.UIParams(
            mSectionID!!,
            titleFont = titleFont,
            subtitleFont = contentFont,
            borderColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID, designType
            ),
            backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                mSectionID, designType
            ),
            selectedBackgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                mSectionID, designType
            ),
            radioButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                mSectionID, designType
            ),
            selectedRadioButtonColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                mSectionID, designType
            ),
            borderRadioButtonColor = Color.parseColor("#E0E0E0"),
            isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId),
            viewShape = shapeSettings
        )

        emptyMessageTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionId, designType
            )
        )
        // A transparent fill with the option border color and the shape's radius gives the
        // placeholder the same outline as an option row.
        emptyContainer.background = UiUtils.createRectangleBackground(
            Color.TRANSPARENT,
            shapeSettings.getRadiusBasedOnType(true),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID, designType
            )
        )
    }

    override fun onSelectionChange(rbi: GBRadioGroupHandler.RadioButtonInterface?) {
        // Passes the id on only when it differs from the order's stored id, so selecting the
        // stored id again from code, as updateContent does, sends nothing back to the view model.
        if (rbi != null && rbi.getRadioButtonID() != mViewModel?.getOrderShippingMethodId())
            mViewModel?.changeShippingMethodSelection(rbi.getRadioButtonID())
    }

    fun updateContent(order: GBOrder?) {
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        titleTextView.setGBSettingsFont(titleFont)
        titleTextView.text = Languages.getCommerceCheckoutShippingSubtitle()

        if (order != null) {
            // Filters the order's methods by the selected shipping type; the view model's value is
            // cast to a nullable ShippingType.
            val shippingAvalaiable = order.getShippingMethodsWithShippingType(
                mViewModel?.mShippingTypeSelected?.value as GBShippingMethod.ShippingType?
            )
            if (!shippingAvalaiable.isNullOrEmpty()) {
                emptyContainer.visibility = GONE
                // Rebuilds only when the filtered ids differ from the handler's data. For example,
                // filtered ids [a, b] matching stored [a, b] keep the existing buttons and their
                // selection.
                if (!radioGroupHandler.isNewDataEquals(shippingAvalaiable.map { it.id })) {
                    radioGroupHandler.reset()
                    updateShippingMethods(order)
                }

                // A stored shipping method id wins. Otherwise, when nothing is selected yet and
                // the order lists any method ids, the first filtered method becomes the default.
                if (Utils.isStringNonNull(order.shippingMethodId)) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
                } else if (radioGroupHandler.currentSelection == null) {
                    if (order.listShippingMethodIDS.isNotEmpty())
                        radioGroupHandler.selectRadioButtonById(shippingAvalaiable[0].id)
                }
            } else {
                // No method matches the type, so the buttons are cleared and the placeholder shows
                // the unfilled text when the order has no shipping address.
                radioGroupHandler.reset()
                showEmptyMessageContainer(
                    true,
                    order.shippingAddress == null
                )
            }
        } else {
            // A null order only clears the buttons; the placeholder keeps whatever visibility it
            // had before.
            radioGroupHandler.reset()
        }
    }

    /**
     * Adds a button only for a method whose shippingType equals the selected type. The button's
     * tag holds that type, and its content is the method id, the title with price and the
     * description with delivery.
     */
    fun updateShippingMethods(order: GBOrder) {
        radioGroupHandler.reset()
        order.availableShippingMethods.forEach { sm ->
            if (mViewModel?.mShippingTypeSelected?.value == sm.shippingType) {
                val rdBtn = CommerceCheckoutRadioButtonView(context)
                uiParams?.let { rdBtn.initUI(radioGroupHandler, it) }
                rdBtn.tag = sm.shippingType
                rdBtn.setContent(
                    sm.id,
                    sm.titleWithPrice,
                    sm.descriptionWithDelivery,
                    null
                )
                radioGroupHandler.addRadioButton(rdBtn)
            }
        }
        // Stores the order's full list of method ids in the handler.
        radioGroupHandler.setListData(order.listShippingMethodIDS)
        // The placeholder shows only when no button was added. The unfilled text needs both a
        // missing shipping address and a selected type other than PICKUP, so PICKUP always gets
        // the unavailable text.
        showEmptyMessageContainer(
            radioGroupHandler.listRadioButtons.isEmpty(),
            order.shippingAddress == null && mViewModel?.mShippingTypeSelected?.value != GBShippingMethod.ShippingType.PICKUP
        )
    }
}
