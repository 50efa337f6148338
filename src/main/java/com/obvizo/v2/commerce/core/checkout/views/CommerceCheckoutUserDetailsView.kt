/*
 * Shows the checkout user details: a shipping address block, a billing address block, a mandatory
 * form under each, and a toggle for billing to a different address. Each constructor inflates the
 * layout into this view and then looks up the children, so the lateinit fields are set before any
 * other method runs. initUI styles everything from the section's design settings and localized
 * labels and starts watching the view model's order. updateContent then feeds an order's data to
 * the children.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutMandatoryFormView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserDetailsView : CommerceCheckoutBaseView {

    /**
     * Copied into both address views only inside initUI, so it must be assigned before initUI;
     * setting it later does not reach them.
     */
    var onModifyClickListener : CommerceCheckoutUserAddressView.OnModifyClickListener? = null
    var fragmentManager : FragmentManager? = null

    lateinit var infosContainer : LinearLayout
    lateinit var shippingAddressView : CommerceCheckoutUserAddressView
    lateinit var shippingMandatoryForm : CommerceCheckoutMandatoryFormView
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var billingAddressContainer : LinearLayout
    lateinit var billingAddressView : CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm : CommerceCheckoutMandatoryFormView

    constructor(context: Context?) : super(context){
        // Attaching to this view places the layout's children under it, which lets initViews find
        // them next.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout,this, true)
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout,this, true)
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_userdetails_layout,this, true)
        initViews()
    }

    /**
     * Each lookup must match a view type in the inflated layout; an id missing from it leaves the
     * field null and fails when first used.
     */
    private fun initViews() {
        infosContainer = findViewById(R.id.view_infos_container)
        shippingAddressView = findViewById(R.id.view_shipping_address_container)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        billingAddressContainer = findViewById(R.id.view_billing_address_container)
        billingAddressView = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        // The background is the checkout list color with the section's list opacity applied
        // through UiUtils.addOpacity.
        setBackgroundColor(UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)
        ))

        differentInvoiceToggle.initUI(
            Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, designType),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, designType),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
        )

        // A null sectionId throws NullPointerException here, and the calls after it reuse the same
        // non-null value.
        shippingAddressView.initUI(sectionId!!, Languages.getCommerceOrderShippinggAdress(), true)
        shippingAddressView.onModifyClickListener = onModifyClickListener

        billingAddressView.initUI(sectionId, Languages.getCommerceOrderBillingAdress(), false)
        billingAddressView.onModifyClickListener = onModifyClickListener

        shippingMandatoryForm.initUI(sectionId)
        billingMandatoryForm.initUI(sectionId)

        // Push the order to the server whenever it is flagged as needing an update
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner) {
            // A null order is skipped. Only an order with toUpdateOnServer set triggers
            // updateOrder. The observer is registered only when mViewModel and its live data
            // exist, and the cast on the line above throws ClassCastException if this view's
            // context is not a LifecycleOwner.
            it?.let { order ->
                if(order.toUpdateOnServer) mViewModel?.updateOrder()
            }
        }
    }

    /**
     * With a null order, every child receives null values. Both address views receive the same
     * vatNumber alongside their own address.
     */
    fun updateContent(order: GBOrder?) {
        shippingAddressView.updateContent(order?.shippingAddress, order?.vatNumber)
        billingAddressView.updateContent(order?.billingAddress, order?.vatNumber)
        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }

}
