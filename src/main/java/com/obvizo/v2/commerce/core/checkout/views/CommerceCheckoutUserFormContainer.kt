/*
 * Builds the checkout details section: it inflates a layout holding a title, a billing form, a
 * toggle for a differing shipping address and a shipping form, then styles them from section
 * design settings and wires them to the view model. After initUI, billing or shipping form values
 * flagged toUpdateOnServer send an address update. A true error flag makes both forms show field
 * errors and is then reset. A signup flagged updateToServer refreshes the addresses. The toggle
 * reports back through onCheckedChanged, which writes the shipping-differs flag and refreshes the
 * addresses.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutToggleLineView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutUserFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserFormContainer : CommerceCheckoutBaseView, CompoundButton.OnCheckedChangeListener {

    /**
     * Every constructor assigns each of these views from the inflated layout, so they are set
     * before any other method can run.
     */
    lateinit var viewContainer: LinearLayout

    lateinit var titleContainer: GBLinearLayout

    lateinit var titleTextView: GBTextView

    lateinit var billingForm: CommerceCheckoutUserFormView

    lateinit var shippingToggle: CommerceCheckoutToggleLineView

    lateinit var billingFormContainer: FrameLayout

    lateinit var shippingForm: CommerceCheckoutUserFormView

    /**
     * Stays false until initUI reads the section setting; both the title container and the toggle
     * are given this value.
     */
    private var mIsRtl = false

    constructor(context: Context) : super(context) {
        // Passing true attaches the layout's root to this container, which is why the findViewById
        // lookups below can reach its views.
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    /**
     * Same inflation and lookups as the single-argument constructor; this form is the one Android
     * uses when the view is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_container, this, true)
        viewContainer = findViewById(R.id.view_container)
        titleContainer = findViewById(R.id.view_title_container)
        titleTextView = findViewById(R.id.view_tv_title)
        billingForm = findViewById(R.id.view_userform_billing)
        shippingToggle = findViewById(R.id.view_userform_shipping_toggle)
        billingFormContainer = findViewById(R.id.view_userform_billing_container)
        shippingForm = findViewById(R.id.view_userform_shipping)
    }

    /**
     * Both forms get the same error type; the observer in initUI calls this with no argument, so
     * it passes -1.
     */
    fun displayFieldError(errorType: Int = -1) {
        billingForm.displayFieldError(errorType)
        shippingForm.displayFieldError(errorType)
    }

    override fun initUI(sectionId: String?) {
        super.initUI(sectionId)

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        titleContainer.setIsRtl(mIsRtl)

        val designType = DesignSettings.DesignType.COMMERCE_BAG

        /* BACKGROUND */
        var backgroundColor = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, designType)
        val backgroundOpacity = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, designType)
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity)
        this.setBackgroundColor(backgroundColor)

        //CHECKOUT USER DETAILS
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId, designType)
        with(titleTextView) {
            setGBSettingsFont(textFont)
            text = Languages.getCommerceCheckoutDetails()
        }

        // The email field and signup binding are used only when guest orders are explicitly true;
        // null or false hides the email field.
        if (mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled != null
                && mViewModel?.mCommerceBaseInfosLiveData?.value?.guest_order_enabled == true) {
            billingForm.setHasEmailField(true)
            // Forced non-null, so this throws if guest orders are on but signupLiveData is null.
            billingForm.setSignupLiveData(mViewModel?.signupLiveData!!)
        } else {
            billingForm.setHasEmailField(false)
        }


        //BILLING FORM
        billingForm.initUI(sectionId, mViewModel?.mBillingUserForm!!, mViewModel?.mOrderLiveData!!)

        //SHIPPING FORM
        shippingForm.initUI(sectionId, mViewModel?.mShippingUserForm!!, mViewModel?.mOrderLiveData!!)


        // Every observer here casts context to LifecycleOwner, so the view must be created with
        // such a context or the cast throws.
        mViewModel?.mBillingUserForm?.observe(context as LifecycleOwner) {
            // Only values flagged toUpdateOnServer reach the server; other form changes stay
            // local.
            if (it!=null && it.toUpdateOnServer){
                mViewModel?.updateBillingAddress(it)
            }
        }

        mViewModel?.mShippingUserForm?.observe(context as LifecycleOwner) {
            if (it!=null && it.toUpdateOnServer){
                mViewModel?.updateShippingAddress(it)
            }
        }

        mViewModel?.mDisplayFormErrors?.observe(context as LifecycleOwner) {
            if (it){
                displayFieldError()
                // Resetting keeps the errors from being shown again; the posted false arrives
                // later and this observer ignores it.
                mViewModel?.mDisplayFormErrors?.postValue(false)
            }
        }

        // A signup flagged updateToServer triggers an address refresh, because the addresses may
        // change after signup.
        mViewModel?.signupLiveData?.observe(context as LifecycleOwner) {
            if (it!=null && it.updateToServer){
                mViewModel?.refreshFormAddresses()
            }
        }

        with(shippingToggle) {
            initUI(Languages.getCommerceCheckoutShippingifferent(),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, designType),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, designType),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, designType),
                    mIsRtl)
            // Switch changes come back to this container through onCheckedChanged.
            setSwitchListener(this@CommerceCheckoutUserFormContainer)
        }

    }

    override fun onCheckedChanged(switch: CompoundButton?, isChecked: Boolean) {
        val previousValue = mViewModel?.mShippingFormDiffersFromBilling?.value
        // Acts only on a real change: with no previous value any state passes. For example,
        // previous false and checked true copies billing data, sets true and refreshes, while
        // previous true and checked true does nothing.
        if (previousValue == null || isChecked != previousValue) {

            // If we check, we copy the billing address to the shipping form.
            if (isChecked) {
                shippingForm.updateViewContent(billingForm.mUserFormDataLiveData.value)
            }

            // We update the mShippingFormDiffersFromBilling ViewModel data.
            mViewModel?.mShippingFormDiffersFromBilling?.value = isChecked
            // The value is set synchronously above, so the refresh already sees the new flag.
            mViewModel?.refreshFormAddresses()
        }

    }

    /**
     * Registers nothing if mViewModel is null; it also needs context to be a LifecycleOwner.
     */
    fun setObserverOnIsDifferentShipping(observer: Observer<Any?>) {
        mViewModel?.mShippingFormDiffersFromBilling?.observe(context as LifecycleOwner, observer)
    }

}
