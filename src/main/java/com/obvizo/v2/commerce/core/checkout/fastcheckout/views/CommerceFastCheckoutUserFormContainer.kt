/*
 * Shows a shipping address form, a billing form and a toggle that chooses whether billing differs
 * from shipping, all bound to the view model held in mViewModel. The init block inflates the
 * layout and binds the child views. initUI must run after mViewModel is set, since it forces the
 * view model's form and order live data to be non-null. Address changes flagged toUpdateOnServer
 * go from the two form live data to the view model's update methods, and toggle changes go through
 * onCheckedChanged. Observers use the Context as LifecycleOwner, so the view must be created with
 * a lifecycle-owning context.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.fastcheckout.FastCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceFastCheckoutUserFormContainer : CommerceFastCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    lateinit var viewContainer: LinearLayout
    lateinit var shippingUserForm: CommerceFastCheckoutUserFormView
    lateinit var billingFormContainer: FrameLayout
    lateinit var billingUserForm: CommerceFastCheckoutUserDifferentBillingFormView
    lateinit var shippingToggle: CommerceCheckoutToggleLineView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        // Inflating with attachToRoot set to true adds the children to this view, which the
        // findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.commerce_fast_checkout_userform_container,this,true)

        viewContainer = findViewById(R.id.view_container)
        shippingUserForm = findViewById(R.id.view_userform_shipping)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        billingUserForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
    }

    override fun initUI(parentUuid: String?) {
        super.initUI(parentUuid)

        val margin = resources.getDimensionPixelSize(R.dimen.commerce_checkout_side_margins)
        // Sides and bottom use the checkout side margin; the top padding stays zero.
        setPadding(margin,0,margin, margin)
        // The background is the configured list background color with the configured opacity
        // applied.
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(parentUuid, DesignSettings.DesignType.COMMERCE_BAG),DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(parentUuid,DesignSettings.DesignType.COMMERCE_BAG)))

        // The !! operators throw a NullPointerException if mViewModel or its live data are null,
        // so this call needs the view model to be assigned first.
        shippingUserForm.initUI(parentUuid, mViewModel?.mShippingUserForm!!, mViewModel?.mOrderLiveData!!)
        billingUserForm.initUI(parentUuid, mViewModel?.mBillingUserForm!!, mViewModel?.mOrderLiveData!!)

        // observe billing address changes
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner) {
            // Null values and addresses without toUpdateOnServer are ignored, so only flagged
            // billing addresses are sent to the view model.
            val address = it as GBCustomerAddress?
            if (address != null && address.toUpdateOnServer) {
                mViewModel?.updateBillingAddress(address)
            }
        }

        // observe shipping address changes
        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner) {
            // Same filtering as for billing: only a non-null address flagged toUpdateOnServer
            // reaches updateShippingAddress.
            val address = it as GBCustomerAddress?
            if (address != null && address.toUpdateOnServer) {
                mViewModel?.updateShippingAddress(address)
            }
        }

        shippingToggle.initUI(
                Languages.getCommerceCheckoutBillDifferent(),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(parentUuid, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(parentUuid, DesignSettings.DesignType.COMMERCE_BAG),
                DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(parentUuid, DesignSettings.DesignType.COMMERCE_BAG),
                Settings.getGbsettingsSectionsIsrtl(parentUuid)
        )
        // Switch changes are routed to onCheckedChanged on this container.
        shippingToggle.setSwitchListener(this)
    }

    override fun onCheckedChanged(button: CompoundButton?, value: Boolean) {
        // Repeated callbacks with the stored value are skipped. For example, a true that arrives
        // while the flag is already true neither changes the form nor calls refreshFormAddresses.
        if (mViewModel?.mShippingFormDiffersFromBilling?.value != value) {
            if (value) {
                // When the toggle turns on, the billing form is prefilled with the current
                // shipping address.
                billingUserForm.updateViewContent(shippingUserForm.mUserFormDataLiveData.value as GBCustomerAddress?)
            }
            // The flag is stored before refreshFormAddresses runs, so that call sees the new
            // choice.
            mViewModel?.mShippingFormDiffersFromBilling?.value = value
            mViewModel?.refreshFormAddresses()
        }
    }

    /**
     * The observer follows the context's lifecycle. If mViewModel is null, nothing is registered.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Boolean?>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }
}
