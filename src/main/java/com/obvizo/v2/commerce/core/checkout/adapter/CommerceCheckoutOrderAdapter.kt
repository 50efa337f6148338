/*
 * Builds the rows of a checkout screen from an order held in LiveData, one indicator per row in a
 * single-column linear layout. updateOrder chooses the rows and their order from the login state,
 * the commerce settings in CommerceRepository and the order's items, then hands the list to the
 * base adapter. After the first full build, later calls only refresh existing rows unless a
 * rebuild is forced.
 */
package com.obvizo.v2.commerce.core.checkout.adapter

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBListIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBVariantOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

open class CommerceCheckoutOrderAdapter : GBBaseRecyclerAdapter {
    /**
     * Once true, updateOrder only calls notifyDataSetChanged, so rows that a changed login state
     * or setting would add or remove appear only when forceRebuildIndicators is true.
     */
    var isIndicatorsInitialized = false

    /**
     * Read with !! while building rows for a logged-in user, so it must be assigned before such a
     * build; logged-out builds never read it.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? =
        null

    val fragmentManager : FragmentManager

    constructor(c: Context, sectionId: String?, fragmentManager: FragmentManager) : super(c,sectionId) {
        this.fragmentManager = fragmentManager
    }

    override fun getLayoutManagerType(): GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType? {
        return GBBaseRecyclerAdapter.GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    /**
     * Rows go in display order: logged out gets signup, user form and optional guest rows; logged
     * in gets recap, an information title and user details; both then get shipping, optional slots
     * and note, payment, promo code for logged out only, an order title, one row per item and the
     * total. Example: logged in, slots off, note hidden, two items gives recap, title, details,
     * shipping, payment, title, item, item, total, nine rows.
     */
    open fun updateOrder(order: LiveData<GBOrder?>, forceRebuildIndicators: Boolean = false) {
        if (isIndicatorsInitialized && !forceRebuildIndicators) {
            notifyDataSetChanged()
        } else {
            val commerceInfos: GBCommerceBaseInfos? =
                CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos?

            val list = ArrayList<GBListIndicator<*>>()
            // With no order value the empty list is still handed over below and the flag set, so
            // later unforced calls only notify.
            if (order.value != null) {
                //log out signup form
                if (!GBApiUserManager.instance().isLoggedIn) {
                    list.add(CommerceCheckoutSignupFormIndicator(order))
                    list.add(CommerceCheckoutUserFormIndicator(order))

                    //display guest account option if enabled
                    if (commerceInfos != null && commerceInfos.guest_order_enabled)
                        // Left out when commerceInfos is null, as are the slots, note and promo
                        // code rows below.
                        list.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                }

                // Is logged in
                if (GBApiUserManager.instance()
                        .isLoggedIn
                ) {
                    list.add(CommerceCheckoutOrderRecapIndicator(order))
                }

                //shipping informations
                //region User details
                if (GBApiUserManager.instance()
                        .isLoggedIn
                ) {

                    /** Client Detail*/
                    val clientInfoBackgroundColor = UiUtils.addOpacity(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(
                            mSectionId,
                            DesignSettings.DesignType.COMMERCE_BAG
                        ),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(
                            mSectionId,
                            DesignSettings.DesignType.COMMERCE_BAG
                        )
                    )

                    val clientInfoTitleFont =
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                            mSectionId,
                            DesignSettings.DesignType.COMMERCE_BAG
                        )

                    // Pairs the info-list background color, with its configured opacity applied,
                    // and the title font for the COMMERCE_BAG design with the localized
                    // informations title.
                    val clientInfoUIParams = CommerceCheckoutTitleIndicator.UIParams(
                        clientInfoBackgroundColor,
                        clientInfoTitleFont,
                        Languages.getCommerceCheckoutInformations(),
                        0
                    )

                    list.add(CommerceCheckoutTitleIndicator(clientInfoUIParams))
                    list.add(CommerceCheckoutUserDetailsIndicator(order, onModifyClickListener!!))

                }
                //endregion

                //region other informations
                list.add(CommerceCheckoutShippingMethodIndicator(order))

                if (commerceInfos != null && commerceInfos.delivery_slots_enabled)
                    list.add(CommerceCheckoutDeliverySlotsIndicator(order))

                // Shown for any visibility other than HIDDEN; a null visibility skips it.
                if (commerceInfos?.customer_note_visibility != null &&
                    commerceInfos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN
                )
                    list.add(CommerceCheckoutCustomerNoteIndicator(order))


                list.add(CommerceCheckoutPaymentMethodIndicator(order))


                //display promo code form if enabled
                if (!GBApiUserManager.instance()
                        .isLoggedIn && commerceInfos != null && commerceInfos.discountsCodeAvailable
                )
                    // Logged-in checkouts never list this row, whatever discountsCodeAvailable
                    // says.
                    list.add(CommerceCheckoutPromoCodeIndicator(order))

                //endregion

                //region order details
                val clientDetailBackgroundColor = UiUtils.addOpacity(
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(
                        mSectionId,
                        DesignSettings.DesignType.COMMERCE_BAG
                    ),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(
                        mSectionId,
                        DesignSettings.DesignType.COMMERCE_BAG
                    )

                )

                val clientDetailTitleFont =
                    DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(
                        mSectionId,
                        DesignSettings.DesignType.COMMERCE_BAG
                    )

                // Title text depends on login state: order detail when logged in, order otherwise.
                val clientDetailOptions = if (GBApiUserManager.instance().isLoggedIn)
                    Languages.getCommerceCheckoutOrderDetail()
                else
                    Languages.getCommerceCheckoutOrder()

                val clientDetailUIParams = CommerceCheckoutTitleIndicator.UIParams(
                    clientDetailBackgroundColor,
                    clientDetailTitleFont,
                    clientDetailOptions
                )

                list.add(CommerceCheckoutTitleIndicator(clientDetailUIParams))

                //order variants
                if (order.value?.items != null) {
                    // Item rows keep the list's order and get the variant object and section id,
                    // not the order LiveData.
                    for (variantOrder: GBVariantOrder in order.value!!.items) {
                        list.add(CommerceCheckoutOrderItemIndicator(variantOrder, mSectionId))
                    }
                }
                list.add(CommerceCheckoutOrderItemsTotalIndicator(order))
                //endregion
            }

            // The flag is set only after the list is handed to the base adapter.
            addGBListIndicators(list, true)
            isIndicatorsInitialized = true
        }
    }

    /**
     * Empty body, so any list handed to this method is ignored.
     */
    override fun addListData(pList: MutableList<*>?, clearOldData: Boolean) {
    }

    /**
     * Ids equal positions, so a row's id shifts when rows before it are added or removed.
     */
    override fun getItemId(pPosition: Int): Long {
        return pPosition.toLong()
    }

    /**
     * One column, matching the linear layout returned by getLayoutManagerType.
     */
    override fun getGBColumnsCount() = 1
}
