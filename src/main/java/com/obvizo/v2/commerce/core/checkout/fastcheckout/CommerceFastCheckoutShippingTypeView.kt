/*
 * Builds the fast-checkout shipping section as a radio list with one option per shipping type in
 * the order, where the pickup option can also show the commerce address or an unavailable message.
 * initUI must run before updateContent, because it builds the uiParams that style every option.
 * updateContent rebuilds the options through radioGroupHandler only when the order's shipping
 * types change, then selects the view model's current type or else the first option. When the user
 * picks an option, onSelectionChange posts the matching ShippingType to the view model's
 * mShippingTypeSelected.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutPickupExtraView
import com.obvizo.v2.commerce.core.checkout.fastcheckout.views.CommerceFastCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.handlers.GBRadioGroupHandler
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Manage shipping type container.
 * Generate shipping types selection list.
 */

class CommerceFastCheckoutShippingTypeView :

    CommerceFastCheckoutBaseView,
    GBRadioGroupHandler.RadioGroupListener {

    /**
     * Owns the option views inside view_rd_btn_container and their selection, and reports each
     * change back through onSelectionChange because this view registers itself as listener.
     */
    val radioGroupHandler: GBRadioGroupHandler
    /**
     * Stays null until initUI runs; while it is null, options are created without initUI styling
     * and the hasRadioButton assignments are skipped.
     */
    var uiParams: CommerceCheckoutRadioButtonView.UIParams? = null
    /**
     * Shipping type names that were available at the last rebuild; updateContent compares them
     * with new order data to decide whether to rebuild.
     */
    var availableShippingMethods = ArrayList<String>()


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        // Inflating attaches the layout to this view, so it must come before findViewById looks up
        // the container for the handler.
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_layout, this, true)

        radioGroupHandler = GBRadioGroupHandler(findViewById<ViewGroup>(R.id.view_rd_btn_container))
        radioGroupHandler.setRadioGroupListener(this)
    }
    /**
     * Returns null for UNKNOWN so the caller adds no option for it; any other type gets a button,
     * with an empty title and icon 0 if the when has no branch for it.
     */
    private fun generateRadioButton(
        context: Context,
        uiParams: CommerceCheckoutRadioButtonView.UIParams?,
        shippingMethod: GBShippingMethod.ShippingType,
        isAvailable : Boolean
    ): CommerceFastCheckoutRadioButtonView? {

        val radioButton = CommerceFastCheckoutRadioButtonView(context)
        uiParams?.let {
            radioButton.initUI(
                radioGroupHandler,
                it
            )
        }
        // The tag is the type name with a prefix, e.g. PICKUP becomes "TYPE_PICKUP".
        radioButton.tag = "TYPE_" + shippingMethod.name

        var title = ""
        var iconRes = 0

        when (shippingMethod) {

            GBShippingMethod.ShippingType.PICKUP -> {
                title = getInStorePickupName()
                iconRes = R.drawable.ic_shipping_pickup
                // The address block is added only when commerce infos are already loaded;
                // otherwise the pickup option shows just its title and icon.
                val commerce = CommerceRepository.getInstance().getCommerceInfos().value
                commerce?.let {
                    val commerceAddress = commerce.commerce_address
                    // Address text is the legal name with the free label, then the street, then
                    // the zipcode and city, each on its own line.
                    val addressStr = StringBuilder(
                        "${commerce.legal_name} (${Languages.getCommerceCheckoutFree()})\n" +
                                "${commerceAddress.street}\n${commerceAddress.zipcode} ${commerceAddress.city}"
                    )

                    val pickupExtraView =
                        CommerceFastCheckoutPickupExtraView(context)
                    uiParams?.let { pickupExtraView.initUI(it) }

                    // An unavailable pickup stays listed, but it shows the unavailable message in
                    // place of the address and hides the map.
                    pickupExtraView.pickupDescription.text = if (isAvailable) addressStr else Languages.getCommerceCheckoutPickupUnavailable()
                    pickupExtraView.pickupMap.visibility = if (isAvailable) View.VISIBLE else View.GONE

                    radioButton.extraContainer.addView(pickupExtraView)
                }
            }

            GBShippingMethod.ShippingType.TRANSPORT -> {
                title = Languages.getCommerceCheckoutShippingTypeShipping()
                iconRes = R.drawable.ic_shipping_transport
            }

            GBShippingMethod.ShippingType.ZIPCODE -> {
                title =  Languages.getCommerceCheckoutShippingTypeZipcode()
                iconRes = R.drawable.ic_shipping_zipcode
            }
            GBShippingMethod.ShippingType.UNKNOWN -> return null

            else -> {}
        }

        // The option's id is the enum name, e.g. "PICKUP"; onSelectionChange maps that id back to
        // a ShippingType, and the subtitle is left empty.
        radioButton.setContent(shippingMethod.name, title, "", null)
        radioButton.setIconDrawable(
            DataManager.getVectorDrawableFromResource(iconRes)
        )

        return radioButton
    }

    /**
     * Uses the name of the order's first PICKUP shipping method. It falls back to the generic
     * store-pickup label when there is no view model or order, no such method, or the method has
     * no name.
     */
    private fun getInStorePickupName(): String {

        val viewModel = mViewModel
        val orderInfos = viewModel?.mOrderLiveData

        val shippingMethodsByType =
            if (viewModel != null && orderInfos != null && orderInfos.value != null) {
                orderInfos.value!!.getShippingMethodsWithShippingType(
                    GBShippingMethod.ShippingType.PICKUP
                )
            } else {
                null
            }

        return if (shippingMethodsByType.isNullOrEmpty() || shippingMethodsByType[0] == null || shippingMethodsByType[0].name.isNullOrEmpty()) {
            Languages.getCommerceCheckoutShippingTypeStorePickup()
        } else {
            shippingMethodsByType[0].name.toString()
        }
    }

    /**
     * Applies RTL and the background colour from the section's design settings, then builds the
     * uiParams that generateRadioButton passes to each option.
     */
    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        val isRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        findViewById<GBRelativeLayout>(R.id.fastcheckout_shippingtype_container).setIsRtl(isRtl)

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                    sectionId,
                    designType
                ),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                    sectionId,
                    designType
                )
            )
        )
        // The title font gets a normal colour and a selected colour, so an option's title can
        // change colour when it is selected.
        val titleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
            mSectionID,
            designType
        )
        titleFont.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleOptionColor(
            mSectionID,
            designType
        )
        titleFont.selectedColor =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                mSectionID,
                designType
            )

        val subTitleFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(mSectionID, designType)
        subTitleFont.color =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextOptionColor(
                mSectionID,
                designType
            )
        subTitleFont.selectedColor =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitleoptionselectedColor(
                mSectionID,
                designType
            )

        // The !! throws if mSectionID is still null here. The fixed grey colour and the RTL flag
        // are passed along with the design colours.
        uiParams = CommerceCheckoutRadioButtonView.UIParams(
            mSectionID!!,
            titleFont,
            subTitleFont,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID,
                designType
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbackgroundcolor(
                mSectionID,
                designType
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionselectedbackgroundcolor(
                mSectionID,
                designType
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionradiocolor(
                mSectionID,
                designType
            ),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(
                mSectionID,
                designType
            ),
            Color.parseColor("#E0E0E0"),
            Settings.getGbsettingsSectionsIsrtl(sectionId),
            viewShape = DesignSettings.getGbsettingsSectionsDesignCheckoutShape(mSectionID, designType)
        )
    }

    /**
     * The button id is the enum name set in generateRadioButton, so getType turns it back into a
     * ShippingType. postValue delivers it to observers on a later main-thread pass.
     */
    override fun onSelectionChange(radioButton: GBRadioGroupHandler.RadioButtonInterface?) {
        mViewModel?.mShippingTypeSelected?.postValue(
            GBShippingMethod.ShippingType.getType(
                radioButton?.getRadioButtonID()
            )
        )
    }

    /**
     * Sets the block title and font on every call. The option list is rebuilt only when the data's
     * shipping types differ from the last rebuild.
     */
    fun updateContent(data: GBOrder?) {

        val shippingBlockTitle = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
            mSectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )
        findViewById<GBTextView>(R.id.view_tv_title).apply {
            setGBSettingsFont(shippingBlockTitle)
            text = Languages.getCommerceCheckoutOrderShipping()
        }

        // Test if available shipping methods have been changed (used to show/hide extra views)
        if (data != null && data.hasShippingTypes()) {
            val newAvailableShippingMethods =
                data.availableShippingMethods.map { it.shippingType.name }

            // A rebuild runs if the handler's stored list differs or the available type names
            // differ; otherwise the existing options and the user's selection are kept.
            if (!radioGroupHandler.isNewDataEquals(data.availableShippingTypes) || availableShippingMethods != newAvailableShippingMethods) {
                availableShippingMethods.clear()
                availableShippingMethods.addAll(newAvailableShippingMethods)

                radioGroupHandler.reset()

                /* Do not display radio button if pickup is the only option */
                if (data.listShippingTypes.size == 1 && data.listShippingTypes[0] == GBShippingMethod.ShippingType.PICKUP) {
                    // When pickup is the only listed type, options are built without a radio
                    // circle because there is nothing to choose.
                    uiParams?.hasRadioButton = false
                } else {
                    uiParams?.hasRadioButton = true
                }

                // Every listed type gets an option, including unavailable ones. Availability is a
                // case-insensitive name match against availableShippingMethods, and only the
                // pickup branch uses it.
                data.listShippingTypes.forEach { shippingType ->
                    val isAvailable = data.availableShippingMethods
                        .firstOrNull { it.shippingType.name.equals(shippingType.name, true) } != null
                    generateRadioButton(context, uiParams, shippingType, isAvailable)
                        ?.let { radioGroupHandler.addRadioButton(it) }
                }

                // Stores the types so the next isNewDataEquals call compares against this rebuild.
                radioGroupHandler.setListData(data.availableShippingTypes)

                val selectedMethod = mViewModel?.mShippingTypeSelected?.value

                // Reselects the type already held by the view model, or else the first option's
                // id; if there are no options, the method returns without selecting.
                radioGroupHandler.selectRadioButtonById(
                    selectedMethod?.name ?: radioGroupHandler.listRadioButtons.firstOrNull()?.getRadioButtonID()
                        ?: return
                )
            }
        } else {
            // Null data or data without shipping types clears all options, but
            // availableShippingMethods keeps its old names.
            radioGroupHandler.reset()
        }
    }
}
