/*
 * Supplies the checkout list with a customer-note cell and connects it to the checkout view
 * model's ready-to-pay state. The list framework gets a view from getViewCell and styling from
 * getUIParameters. It then passes that parameter object to initCell to build the UI, and to
 * refreshCell on each refresh. The first refreshCell registers one observer, stored in
 * obsReadyToPayState. That observer scrolls the list to the note field and shows its error when
 * the state reports an invalid note.
 */
package com.obvizo.v2.commerce.core.checkout.indicator

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.checkout.views.CommerceCheckoutCustomerNoteContainer
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.DesignSettings.DesignType
import com.obvizo.v2.data.Settings

class CommerceCheckoutCustomerNoteIndicator (data: LiveData<*>): GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(data) {

    /**
     * Null until the first refreshCell. Once set, it stops a second registration, so the observer
     * keeps the holder, view model and position captured on that first call.
     */
    private var obsReadyToPayState: Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?>? = null

    override fun getViewCell(context: Context?, viewGroup: ViewGroup?): View {
        return CommerceCheckoutCustomerNoteContainer(context!!)
    }

    override fun getUIParameters(sectionID: String?): BaseUIParameters {
        // The subtitle font and hint colour come from this section's commerce-bag design, and the
        // right-to-left flag from the section settings. sectionID must not be null, because of the
        // forced unwrap.
        return CommerceCheckoutCustomerNoteContainer.UIParams(
            sectionID!!,
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, DesignType.COMMERCE_BAG),
            Languages.getCommerceCheckoutCustomerNoteTitle(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionID, DesignType.COMMERCE_BAG),

            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionID, DesignType.COMMERCE_BAG),
            Languages.getCommerceCheckoutCustomerNotePlaceholder(),
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionID, DesignType.COMMERCE_BAG),
            Settings.getGbsettingsSectionsIsrtl(sectionID)
        )
    }

    override fun initCell(holder: GBRecyclerViewHolder<View>?, cellparameters: BaseUIParameters?) {
        // The cast to UIParams only succeeds for objects built by getUIParameters above; any other
        // BaseUIParameters type throws ClassCastException.
        initCell(holder, cellparameters as CommerceCheckoutCustomerNoteContainer.UIParams?)
    }

    fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: CommerceCheckoutCustomerNoteContainer.UIParams?) {
        (holder?.view as CommerceCheckoutCustomerNoteContainer?)?.initUI(parameters!!)
    }

    override fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, cellparameters: BaseUIParameters?, position: Int, viewType: Int) {
        refreshCell(holder, adapter, cellparameters as CommerceCheckoutCustomerNoteContainer.UIParams?, position, viewType)
    }

    fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, cellparameters: CommerceCheckoutCustomerNoteContainer.UIParams?, position: Int, viewType: Int) {
        // The view model is read once here, so the observer keeps using the view model of the
        // holder seen on this first refresh.
        if (obsReadyToPayState == null) {
            val viewModel = (holder?.view as CommerceCheckoutCustomerNoteContainer?)?.mViewModel
            obsReadyToPayState = Observer<CommerceCheckoutViewModel.Companion.ReadyToPayState?> { state ->
                if (state == CommerceCheckoutViewModel.Companion.ReadyToPayState.CUSTOMER_NOTE_NOT_VALID && viewModel?.viewListContainer != null) {
                    // top is the cell's offset within its parent. It is added to the error field's
                    // offset inside the cell to get how far to shift the list.
                    val top: Int = (holder!!.view as CommerceCheckoutCustomerNoteContainer?)?.top!!
                    val view: View? =
                        (holder.view as CommerceCheckoutCustomerNoteContainer?)?.getFieldViewWithError()
                    // If the container reports no field in error, nothing is scrolled and no error
                    // is displayed.
                    view?.let {
                        // For example, a cell top of 120 and a field offset of 40 give an offset
                        // of 160. Passing -160 places the item's start edge 160 pixels before the
                        // list's start.
                        val offsetInCell: Int = UiUtils.calculateTopOffsetChildToParent(view, holder.view)
                        val offset: Int = top + offsetInCell
                        (viewModel.viewListContainer!!.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, -offset)
                        (holder.view as CommerceCheckoutCustomerNoteContainer?)?.displayFieldError()
                    }
                }
            }
            // The holder's context must be a LifecycleOwner, or the cast throws. The observer
            // stops receiving updates when that owner is destroyed. Nothing is observed if the
            // view has no view model or no state LiveData.
            viewModel?.mReadyToPayStateLive?.observe((holder?.view as CommerceCheckoutCustomerNoteContainer).context as LifecycleOwner, obsReadyToPayState!!)
        }
    }

    override fun isViewAllowedReuse(): Boolean {
        return false
    }

}
