/*
 * A checkout view that shows, for a single order, a toggle for a different billing address, a
 * shipping and a billing address block, and two mandatory-form views. Each constructor inflates
 * the same layout into this view and binds the child fields. initUI then styles the children from
 * the COMMERCE_BAG design settings and passes them the modify listener. It also watches the view
 * model's order LiveData so that orders flagged for the server are sent through updateOrder.
 * updateContent pushes an order's addresses, VAT number and the order itself into the children,
 * and should be called only after initUI.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutBaseView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserAddressView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserDetailsAddressView : CommerceCheckoutBaseView {

    lateinit var infosContainer: LinearLayout
    lateinit var differentInvoiceToggle: CommerceCheckoutToggleLineView
    lateinit var shippingAddressContainer: CommerceCheckoutUserAddressView
    lateinit var billingAddress: CommerceCheckoutUserAddressView
    lateinit var billingMandatoryForm: CommerceFastCheckoutMandatoryFormView
    lateinit var shippingMandatoryForm: CommerceFastCheckoutMandatoryFormView
    /**
     * initUI copies this reference into both address blocks, so set it before initUI is called.
     * Assigning it afterwards does not reach the children.
     */
    var onModifyClickListener: CommerceCheckoutUserAddressView.OnModifyClickListener? = null

    var fragmentManager: FragmentManager? = null


    /**
     * The layout is inflated with attachToRoot set to true, which makes its views children of this
     * layout. That is why findViewById on this view can bind them right away.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)

    }

    /**
     * defStyleAttr goes only to the superclass; inflation and binding here are the same as in the
     * other constructors.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.commerce_fast_checkout_userdetails_address_view, this, true)
        infosContainer = findViewById(R.id.view_infos_container)
        differentInvoiceToggle = findViewById(R.id.view_toggle_different_invoice)
        shippingAddressContainer = findViewById(R.id.view_shipping_address_container)
        billingAddress = findViewById(R.id.view_billing_address)
        billingMandatoryForm = findViewById(R.id.view_billing_mandatory_form)
        shippingMandatoryForm = findViewById(R.id.view_shipping_mandatory_form)
    }

    override fun initUI(componentID : String?) {
        super.initUI(componentID)

        // The background is built from two settings: the list background colour, and its opacity
        // merged in by UiUtils.addOpacity.
        setBackgroundColor(
            UiUtils.addOpacity(
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(componentID, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(componentID, DesignSettings.DesignType.COMMERCE_BAG)
            )
        )
        // The toggle gets its label from Languages, and its font and both toggle colours from the
        // same design section. The RTL flag comes from Settings for this component.
        differentInvoiceToggle.initUI(
            Languages.getCommerceCheckoutBillDifferent(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(componentID, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(componentID, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(componentID, DesignSettings.DesignType.COMMERCE_BAG),
            Settings.getGbsettingsSectionsIsrtl(componentID)
        )

        // The mandatory forms take the nullable componentID as it is, so they are styled before
        // the non-null check below.
        shippingMandatoryForm.initUI(componentID)
        billingMandatoryForm.initUI(componentID)

        // The !! throws if componentID is null. By that point the background, toggle and forms
        // have already been styled. The true and false flags are the only difference between the
        // shipping and billing blocks here.
        shippingAddressContainer.initUI(componentID!!, Languages.getCommerceOrderShippinggAdress(), true)
        shippingAddressContainer.onModifyClickListener = onModifyClickListener
        billingAddress.initUI(componentID, Languages.getCommerceOrderBillingAdress(), false)
        billingAddress.onModifyClickListener = onModifyClickListener

        // The context must be a LifecycleOwner, or this cast throws. If mViewModel is null, no
        // observer is added. Each call to initUI adds another observer.
        mViewModel?.mOrderLiveData?.observe(context as LifecycleOwner) {
            // A null order or a false flag does nothing. Only toUpdateOnServer == true triggers
            // the server update.
            if (it?.toUpdateOnServer == true) {
                mViewModel?.updateOrder()
            }
        }
    }

    /**
     * Addresses are passed only when the app user's customer has an address and the order is
     * non-null. The VAT number comes from the order either way. For example, a customer without an
     * address and an order with a VAT number gives both blocks a null address, but they still get
     * that VAT number.
     */
    fun updateContent(order: GBOrder?) {
        shippingAddressContainer.updateContent(
            if (GBAppUser.instance().customer.hasAddress() && order != null) order.shippingAddress else null,
            order?.vatNumber,
        )
        billingAddress.updateContent(
            if (GBAppUser.instance().customer.hasAddress() && order != null) order.billingAddress else null,
            order?.vatNumber,
        )

        // Both forms get the order even when it is null, so they must handle null themselves.
        shippingMandatoryForm.updateOrder(order)
        billingMandatoryForm.updateOrder(order)
    }
}
