/*
 * Builds the ordered rows of the fast checkout screen from the order LiveData, the user's login
 * state and the commerce settings held by CommerceRepository. The row list is created once and
 * given to addGBListIndicators; later calls only redraw unless forceRefresh is set. Rows get the
 * LiveData rather than a snapshot, so a redraw shows the current order. The set of rows does not
 * change until forceRefresh, for example after a login change.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData

import com.obvizo.v2.commerce.core.checkout.adapter.CommerceCheckoutOrderAdapter
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPaymentMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutPickupMandatoryFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingMethodIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutShippingTypeIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsAddressIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsFormIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserDetailsIndicator
import com.obvizo.v2.commerce.core.checkout.fastcheckout.indicators.CommerceFastCheckoutUserFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutCustomerNoteIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutDeliverySlotsIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderItemsTotalIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutOrderRecapIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutPromoCodeIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutSignupOptionalFormIndicator
import com.obvizo.v2.commerce.core.checkout.indicator.CommerceCheckoutTitleIndicator
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings

class CommerceFastCheckoutOrderAdapter(c: Context, s: String?, fragmentManager: FragmentManager) :
        CommerceCheckoutOrderAdapter(c, s, fragmentManager) {

    override fun updateOrder(order: LiveData<GBOrder?>, forceRefresh: Boolean) {
        // isIndicatorsInitialized stays true once set, so only the first call and forced calls
        // rebuild the list.
        if (!isIndicatorsInitialized || forceRefresh) {
            val sectionId = mSectionId
            val sectionType = DesignSettings.DesignType.COMMERCE_BAG
            // The color with opacity applied is used as the background of the information title
            // rows in both branches.
            val backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, sectionType),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(mSectionId, sectionType))
            // When the settings are not loaded, infos is null and every row that depends on it is
            // left out.
            val infos = CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos?
            val indicators = ArrayList<Any>()
            val userManager = GBApiUserManager.instance()
            // With no order value, an empty list is sent and the flag is still set, so the rows
            // only appear later through a forceRefresh call.
            if(order.value != null) {
                // Guest users get, in order, the signup form, a details title, the details form,
                // the optional signup, the shipping type picker and the user form.
                if(!userManager.isLoggedIn) {
                    indicators.add(CommerceCheckoutSignupFormIndicator(order))
                    indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(backgroundColor,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, sectionType),
                            Languages.getCommerceCheckoutDetails(), 0)))
                    indicators.add(CommerceFastCheckoutUserDetailsFormIndicator(order))
                    // guest_order_enabled is nullable, so null and false both leave out the
                    // optional signup row.
                    if (infos?.guest_order_enabled != null && infos.guest_order_enabled) {
                        indicators.add(CommerceCheckoutSignupOptionalFormIndicator(order))
                    }
                    indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))
                    indicators.add(CommerceFastCheckoutUserFormIndicator(order))
                }
                if(userManager.isLoggedIn){
                    indicators.add(CommerceCheckoutOrderRecapIndicator(order))
                    indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(backgroundColor,
                            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(mSectionId, sectionType),
                            Languages.getCommerceCheckoutInformations(), 0)))
                    indicators.add(CommerceFastCheckoutUserDetailsIndicator(mSectionId))
                    indicators.add(CommerceFastCheckoutShippingTypeIndicator(order))
                    // onModifyClickListener!! throws if the listener was not set before a
                    // logged-in user reaches this point.
                    indicators.add(CommerceFastCheckoutUserDetailsAddressIndicator(order, onModifyClickListener!!))
                }

                // Both branches are followed by the same rows: pickup form, shipping method,
                // optional delivery slots, optional note, then payment.
                indicators.add(CommerceFastCheckoutPickupMandatoryFormIndicator(order))
                indicators.add(CommerceFastCheckoutShippingMethodIndicator(order))
                if (infos?.delivery_slots_enabled != null && infos.delivery_slots_enabled) {
                    indicators.add(CommerceCheckoutDeliverySlotsIndicator(order))
                }
                // The note row is shown for any visibility except HIDDEN, but never when the
                // setting is missing.
                if (infos?.customer_note_visibility != null && infos.customer_note_visibility != GBCommerceBaseInfos.FieldVisibility.HIDDEN) {
                    indicators.add(CommerceCheckoutCustomerNoteIndicator(order))
                }
                indicators.add(CommerceFastCheckoutPaymentMethodIndicator(order))
                // The promo code row appears only for guest users, and only when discount codes
                // are available.
                if(!userManager.isLoggedIn()) {
                    if (infos != null && infos.discountsCodeAvailable) {
                        indicators.add(CommerceCheckoutPromoCodeIndicator(order))
                    }
                }
                // The order block uses its own list color and title font; its title reads order
                // detail for logged-in users and order otherwise.
                indicators.add(CommerceCheckoutTitleIndicator(CommerceCheckoutTitleIndicator.UIParams(
                        UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundcolor(mSectionId, sectionType),DesignSettings.getGbsettingsSectionsDesignCheckoutOrderListbackgroundopacity(mSectionId, sectionType)),
                        DesignSettings.getGbsettingsSectionsDesignCheckoutOrderBlocktitlefont(mSectionId, sectionType),
                        if(userManager.isLoggedIn) Languages.getCommerceCheckoutOrderDetail() else Languages.getCommerceCheckoutOrder())))

                (order.value as GBOrder?)?.let{ value ->
                    value.items?.let { items ->
                        items.forEach { item ->
                            indicators.add(CommerceCheckoutOrderItemIndicator(item, mSectionId))
                        }
                    }
                }
                // The total comes after one row per item, so an order with 3 items adds 3 item
                // rows followed by this total.
                indicators.add(CommerceCheckoutOrderItemsTotalIndicator(order))
            }
            addGBListIndicators(indicators, true)
            isIndicatorsInitialized = true
        }else{
            // When the rows already exist, they are redrawn from the current LiveData values
            // without being rebuilt.
            notifyDataSetChanged()
        }
    }


}
