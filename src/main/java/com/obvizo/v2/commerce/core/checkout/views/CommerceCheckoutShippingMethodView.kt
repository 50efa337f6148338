/*
 * Shows the checkout section where the shopper picks a shipping method, as a group of radio-button
 * views built from the order. Each constructor inflates the same layout, binds the child views and
 * sets up a GBRadioGroupHandler over the buttons container, with this view as its listener. initUI
 * styles the section, and updateContent rebuilds the buttons only when the order's shipping method
 * IDs change, then sets the selection. A user's pick goes back through onSelectionChange to the
 * view model.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView.UIParams
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler.RadioButtonInterface
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler.RadioGroupListener
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBFrameLayout
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

class CommerceCheckoutShippingMethodView : CommerceCheckoutBaseView, RadioGroupListener {
    lateinit var viewContainer: GBLinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var buttonsContainer: LinearLayout
    lateinit var emptyContainer: GBFrameLayout
    lateinit var emptyMessageTextView: GBTextView
    /**
     * Owns the radio buttons in buttonsContainer and the ID list given to setListData, which
     * isNewDataEquals compares new data against.
     */
    lateinit var radioGroupHandler: GBRadioGroupHandler

    /**
     * All three constructors run the same inflate-and-bind steps, so a change to the layout or its
     * view IDs must be made in each of them.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        // The handler is built over buttonsContainer, so it has to be created after that view is
        // found. Registering this view as listener routes selection changes to onSelectionChange.
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_shippingmethod_layout, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleTextView = findViewById(R.id.view_tv_title)
        buttonsContainer = findViewById(R.id.view_rd_btn_container)
        emptyContainer = findViewById(R.id.view_empty_container)
        emptyMessageTextView = findViewById(R.id.view_tv_emptymessage)
        radioGroupHandler = GBRadioGroupHandler(buttonsContainer)
        radioGroupHandler.setRadioGroupListener(this)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        // The content container and the empty-state box both follow the section's right-to-left
        // setting.
        viewContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        emptyContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        // The section background is the configured list color with the configured opacity applied
        // through UiUtils.addOpacity.
        setBackgroundColor(UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignType.COMMERCE_BAG)))

        emptyMessageTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignType.COMMERCE_BAG))

        val checkoutShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, DesignType.COMMERCE_BAG)
        // The empty-state box gets a transparent fill with only a border, using the checkout
        // shape's radius and the option border color.
        emptyContainer.background = UiUtils.createRectangleBackground(
                Color.TRANSPARENT,
                checkoutShape.getRadiusBasedOnType(true),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG))
    }

    /**
     * Null selections are ignored. A selection whose ID matches the view model's current shipping
     * method sends no change request, so re-selecting the method the order already has does not
     * trigger another update.
     */
    override fun onSelectionChange(rbi: RadioButtonInterface?) {
        if (rbi != null && !rbi.radioButtonID.equals(mViewModel?.getOrderShippingMethodId())) {
            mViewModel?.changeShippingMethodSelection(rbi.radioButtonID)
        }
    }

    /**
     * Refreshes the title on every call, then syncs the buttons and empty state with the order. A
     * null order only clears the buttons and leaves the empty box as it was.
     */
    fun updateContent(order: GBOrder?) {
        // Logged-in users get the title font, and everyone else gets the block title font.
        titleTextView.setGBSettingsFont(if (GBApiUserManager.instance().isLoggedIn) {
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(mSectionID, DesignType.COMMERCE_BAG)
        } else {
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionID, DesignType.COMMERCE_BAG)
        })
        titleTextView.text = Languages.getCommerceCheckoutShippingSubtitle()

        if (order != null) {
            if (order.hasShippingMethods()) {
                emptyContainer.visibility = GONE
                // Buttons are rebuilt only when the ID list differs. For example, a refresh with
                // the same IDs [a, b] keeps the existing buttons, while a change to [a, c] resets
                // them and rebuilds both.
                if (!radioGroupHandler.isNewDataEquals(order.listShippingMethodIDS)) {
                    radioGroupHandler.reset()

                    // The title and description fonts each take their own option color, but both
                    // use the title option's selected color.
                    var titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(mSectionID, DesignType.COMMERCE_BAG)
                    titleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(mSectionID, DesignType.COMMERCE_BAG)
                    titleFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignType.COMMERCE_BAG)

                    var descriptionFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, DesignType.COMMERCE_BAG)
                    descriptionFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(mSectionID, DesignType.COMMERCE_BAG)
                    descriptionFont.selectedColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(mSectionID, DesignType.COMMERCE_BAG)

                    // One UIParams is shared by every button built below. mSectionID!! throws if
                    // the section ID was never set.
                    val uiParams = UIParams(
                            mSectionID!!,
                            titleFont,
                            descriptionFont,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(mSectionID, DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(mSectionID, DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(mSectionID, DesignType.COMMERCE_BAG),
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(mSectionID, DesignType.COMMERCE_BAG),
                            Color.parseColor("#E0E0E0"),
                            Settings.getGbsettingsSectionsIsrtl(mSectionID),
                            viewShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, DesignType.COMMERCE_BAG))

                    // Each button is tagged with its method's shipping type and shows the title
                    // with price and the description with delivery. It is then added to the
                    // handler under the method's ID.
                    order.availableShippingMethods.forEach {
                        CommerceCheckoutRadioButtonView(context).apply {
                            initUI(radioGroupHandler, uiParams)
                            tag = it.shippingType
                            setContent(it.id, it.getTitleWithPrice(), it.getDescriptionWithDelivery(), null)
                            radioGroupHandler.addRadioButton(this)
                        }
                    }
                    // Stores the IDs the buttons were built from, so the next call can skip an
                    // unchanged list.
                    radioGroupHandler.setListData(order.listShippingMethodIDS)
                }
                // If the order already has a shipping method ID, that method is selected.
                // Otherwise the first listed method is selected, but only when nothing is selected
                // yet. For example, an order with no method and IDs [x, y] selects x on first
                // display.
                if (Utils.isStringNonNull(order.getShippingMethodId())) {
                    radioGroupHandler.selectRadioButtonById(order.shippingMethod.id)
                } else if (radioGroupHandler.currentSelection == null) {
                    radioGroupHandler.selectRadioButtonById(order.listShippingMethodIDS[0])
                }
            } else {
                // With no methods, the buttons are cleared and the empty box is shown instead.
                radioGroupHandler.reset()
                emptyContainer.visibility = VISIBLE
                // The message tells apart a missing shipping address from an address that has no
                // methods available.
                emptyMessageTextView.text = if (order.shippingAddress == null) {
                    Languages.getCommerceCheckoutShippingPlaceholderUnfilled()
                } else {
                    Languages.getCommerceCheckoutShippingPlaceholderUnavailable()
                }
            }
        } else {
            radioGroupHandler.reset()
        }
    }
}
