/*
 * Binds the optional create-account cell of the checkout list: a toggle that turns account
 * creation on or off, and a password field shown only while it is on. getUIParameters builds the
 * cell's colors, font, hint color and text direction from the section's design settings, and
 * initCell hands them to the view and stores its view model. Each refreshCell syncs the toggle and
 * password container with the view model's create-account flag and reinstalls the toggle listener.
 * Once per indicator, it also registers an observer on the ready-to-pay state. Focus on the
 * password field passes through shouldRequestFocus: the listener sets it and requests a rebind,
 * and the next refreshCell consumes it.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutSignupOptionalFormView
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutSignupOptionalFormIndicator(data: LiveData<*>) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    override fun getViewCell(context: Context, parent: ViewGroup?) = CommerceCheckoutSignupOptionalFormView(context)

    /**
     * The list background combines the configured color and opacity through UiUtils.addOpacity,
     * and the text color is read from the same font setting passed just before it.
     */
    override fun getUIParameters(sectionId: String) = CommerceCheckoutSignupOptionalFormView.UIParams(
            sectionId,
            UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                    DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId, DesignSettings.DesignType.COMMERCE_BAG)),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG).color,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId, DesignSettings.DesignType.COMMERCE_BAG),
            Settings.getGbsettingsSectionsIsrtl(sectionId)
    )

    override fun initCell(holder: GBRecyclerViewHolder<View>?, params: BaseUIParameters?) {
        initCell(holder, params as CommerceCheckoutSignupOptionalFormView.UIParams?)
    }

    /**
     * params must not be null, because it is dereferenced with !! before the view is set up.
     */
    fun initCell(holder: GBRecyclerViewHolder<View>?, params: CommerceCheckoutSignupOptionalFormView.UIParams?) {
        holder?.let {
            (it.view as CommerceCheckoutSignupOptionalFormView?)?.initUI(params!!)
        }

        mViewModel = (holder?.view as CommerceCheckoutSignupOptionalFormView?)?.viewModel
    }

    override fun refreshCell(viewHolder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, baseUIParams: BaseUIParameters?, position: Int, offset: Int) {
        refreshCell(viewHolder, adapter, baseUIParams as CommerceCheckoutSignupOptionalFormView.UIParams?, position, offset)
    }

    fun refreshCell(viewHolder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, baseUIParams: CommerceCheckoutSignupOptionalFormView.UIParams?, position: Int, offset: Int) {

        mViewModel = (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.viewModel

        // The create-account LiveData must already hold a value; a null value throws
        // NullPointerException here.
        val isAccountActive = mViewModel?.getIsCreateAccountActive()?.value!!

        // update content
        (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.passwordToggle?.setSwitchChecked(mViewModel?.getIsCreateAccountActive()?.value!!)
        (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.passwordBaseContainer?.visibility = if (isAccountActive) View.VISIBLE else View.GONE

        // This is a one-shot flag: after the toggle is switched on, only the next refresh focuses
        // the password field.
        if (shouldRequestFocus) {
            shouldRequestFocus = false
            (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.passwordField?.editTextContainer?.askFocus()
        }

        (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.passwordToggle?.setSwitchListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                mViewModel?.setIsCreateAccountActive(isChecked)

                if (isChecked) {
                    (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.passwordBaseContainer?.visibility = View.VISIBLE
                    shouldRequestFocus = true
                    // For example, switching the toggle on in the cell at position 3 sets the flag
                    // and calls notifyItemChanged(3). The rebind runs refreshCell, which focuses
                    // the password field and clears the flag.
                    adapter?.notifyItemChanged(position)
                } else {
                    (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.passwordBaseContainer?.visibility = View.GONE
                }
            }
        })

        // Registered once, so the viewHolder, model and position used by the observer are those of
        // the first refresh.
        if (obsReadyToPayState == null) {
            val model = (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.mViewModel

            obsReadyToPayState = Observer {
                val isAccountActive = model?.getIsCreateAccountActive()?.value!!

                // A valid password while account creation is on ends the handling. With account
                // creation off, neither branch runs, so nothing happens for any state.
                if (isAccountActive && (viewHolder?.view as CommerceCheckoutSignupOptionalFormView).isPasswordValid()) {
                    return@Observer
                } else if (isAccountActive && it == CommerceCheckoutViewModel.Companion.ReadyToPayState.SIGNUP_FORM_NOT_VALID) {

                    (viewHolder?.view as CommerceCheckoutSignupOptionalFormView?)?.validateInputData(null)
                    model?.viewListContainer?.scrollToPosition(position)
                }
            }

            // The view's context must be a LifecycleOwner for this cast.
            model?.mReadyToPayStateLive?.observe((viewHolder?.view as CommerceCheckoutSignupOptionalFormView).context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    /**
     * Readable from outside but set only by initCell and refreshCell.
     */
    var mViewModel: CommerceCheckoutViewModel? = null
        private set

    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null
    /**
     * Set by the toggle listener and cleared by refreshCell.
     */
    var shouldRequestFocus = false
}
