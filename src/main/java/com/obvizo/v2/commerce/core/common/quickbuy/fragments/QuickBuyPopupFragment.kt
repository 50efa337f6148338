/*
 * Shows a quick-buy popup for one product variant as a full-screen dialog with a transparent
 * background. It takes section, product and variant ids as arguments and gets a
 * ProductDetailsViewModel that belongs to the host activity and is keyed by product id. It then
 * binds a QuickBuyPopupView to that view model. onCreate must fill the view model and section id
 * before onCreateView, which dismisses the dialog if either is missing. onViewCreated registers
 * LiveData observers that redraw the name, image, prices, options, quantity choices and
 * add-to-cart state. Quantity picks flow back into the view model, and picking "10+" opens a
 * separate quantity dialog instead.
 */
package com.obvizo.v2.commerce.core.common.quickbuy.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.gbuikit.components.dropdown.GBUIDropdownItem
import com.obvizo.gbuikit.material.dropdown.GBUIMatDropdown
import com.obvizo.v2.CommonConstants
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogQuantityCustomDialogFragment
import com.obvizo.v2.commerce.core.catalog.detail.views.CatalogProductHeaderDescriptionView
import com.obvizo.v2.commerce.core.common.quickbuy.views.QuickBuyPopupView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel
import com.obvizo.v2.core.data.commerce.models.GBVariant
import com.obvizo.v2.core.data.images.GBImageLoader
import com.obvizo.v2.core.data.images.plugins.FocalPointImagePlugin
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.SettingsConstants

class QuickBuyPopupFragment : DialogFragment(), GBUIMatDropdown.OnDropdownEventListener {

    /**
     * Read from the arguments in onCreate. It is passed to the view and the options adapter, and
     * onCreateView dismisses the popup if it is still null.
     */
    private var mSectionId: String? = null
    /**
     * Readable from outside but only assigned here, in onCreate, from the activity-scoped
     * provider.
     */
    var mViewModel: ProductDetailsViewModel? = null
        private set
    /**
     * Reused between calls. setListValues clears and refills it each time the variant is redrawn.
     */
    private val mDropdownItemList = arrayListOf<GBUIDropdownItem>()
    /**
     * Created lazily on the first options update, so the RecyclerView gets its adapter only once.
     */
    private var mOptionsAdapter: CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter? = null
    /**
     * Becomes true only after the view model reports an add in progress. A later false then means
     * the add finished, not just that the initial value is false.
     */
    private var mIsAddingToCart: Boolean = false

    /**
     * Assigned in onViewCreated. Every refresh method reads it, so observers must not fire before
     * that point.
     */
    private lateinit var quickBuyPopupView: QuickBuyPopupView

    companion object {
        private val TAG: String? = QuickBuyPopupFragment::class.simpleName
        fun getTAG(): String? {
            return TAG
        }

        /**
         * The keys written here must match the ones onCreate reads back from the arguments.
         */
        fun newInstance(
            sectionId: String,
            productId: String,
            variantId: String
        ): QuickBuyPopupFragment {
            val fragment = QuickBuyPopupFragment()
            val extras = Bundle()
            extras.putString("SECTION_ID", sectionId)
            extras.putString("EXTRA_PRODUCT_ID", productId)
            extras.putString("EXTRA_VARIANT_ID", variantId)
            fragment.setArguments(extras)
            return fragment
        }
    }

    /**
     * Only sets the window animation style. Without a dialog or window, params stays null and
     * nothing changes.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val dialog = dialog
        val window = dialog?.window
        val params: WindowManager.LayoutParams? = if (dialog != null && window != null) {
            window.attributes
        } else null

        params?.windowAnimations = R.style.QuickBuyDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null && arguments != null) {
            val productId =
                arguments!!.getString("EXTRA_PRODUCT_ID")

            val variantId =
                arguments!!.getString("EXTRA_VARIANT_ID")

            // Keying by productId within the activity lets every fragment that uses the same
            // product id in this activity share one view model. productId!! throws if the argument
            // is absent.
            mViewModel = ViewModelProviders.of(activity!!)
                .get(productId!!, ProductDetailsViewModel::class.java)
            mViewModel!!.initializeViewModel(productId, variantId)

            mSectionId = arguments!!.getString("SECTION_ID")
        }
    }

    /**
     * The title feature is removed and the background made transparent so only the custom view is
     * drawn. requestFeature has to run before the dialog's content is set, which is why it happens
     * here.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is built in code rather than inflated, so the inflater and container are not
        // used.
        val view = QuickBuyPopupView(requireContext())

        if (mSectionId != null && mViewModel != null) {
            view.initUI(mSectionId!!, mViewModel!!)
        } else {
            dismiss()
        }

        view.dismissLayer.setOnClickListener {
            dismiss()
        }

        view.quantityDropdown.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.quantityDropdown.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            }
        )

        return view
    }

    /**
     * Stretches the dialog window to the full screen in both directions. It runs in onStart
     * because the dialog window exists by then.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.quickBuyPopupView = view as QuickBuyPopupView
        quickBuyPopupView.titleTextView.text = Languages.getCommerceQuickBuyLayerTitle()
        quickBuyPopupView.closeButtonContainer.setOnClickListener { dismiss() }

        quickBuyPopupView.closeButtonContainer.contentDescription =
            Languages.getAccessibilityCommerceClosePopupButton()

        // Automatic item selection is turned off, so a tap only reaches onItemSelected. The shown
        // selection then changes through the productQuantity observer.
        quickBuyPopupView.quantityDropdown.let { quantityDropdown ->
            quantityDropdown.setDropdownEventListener(this)
            quantityDropdown.setAutoItemSelectionEnabled(false)
        }

        // Nested scrolling is disabled so the options list does not scroll on its own inside the
        // popup.
        quickBuyPopupView.optionsList.isNestedScrollingEnabled = false

        // The observers below do nothing until the view model's isUIInitialized reports true.
        // setIsUIInitialized(true) is called at the end of this method.
        mViewModel?.variantDetailsLiveData?.observe(
            viewLifecycleOwner, Observer<GBVariant?> { value: GBVariant? ->
                if (mViewModel!!.isUIInitialized) {
                    refreshVariant(value)
                }
            })

        mViewModel?.displayedOptions?.observe(
            viewLifecycleOwner,
            Observer<List<*>?> { gbOptions ->
                if (mViewModel!!.isUIInitialized) {
                    refreshDisplayedOptions(gbOptions)
                }
            })


        // A true value only arms the flag. A false value closes the popup only if an add was seen
        // first.
        mViewModel?.isAddingToCart?.observe(viewLifecycleOwner, Observer<Boolean?> { adding ->
            if (adding != null) {
                when {
                    adding -> {
                        mIsAddingToCart = true
                    }
                    !adding && mIsAddingToCart -> {
                        dismiss()
                    }
                }
            }
        })

        mViewModel?.productQuantity?.observe(viewLifecycleOwner, Observer<Int?> { quantity: Int? ->
            if (mViewModel!!.isUIInitialized && quantity != null) {
                // The list holds only 1–10 plus "10+", so larger amounts are shown as text.
                // Otherwise the index is quantity − 1; for example, 3 selects index 2, which holds
                // "3", and 10 selects index 9, which holds "10".
                if (quantity > 10) {
                    quickBuyPopupView.quantityDropdown.setSelectedValue(quantity.toString())
                } else {
                    quickBuyPopupView.quantityDropdown.selectItem(quantity - 1)
                }
            }
        })

        // The button is enabled only when no option change is pending, the current variant has
        // stock and the bag reports it can take more of that variant. Any null among these
        // disables it.
        mViewModel?.optionsChangePending?.observe(viewLifecycleOwner, Observer<Boolean?> { change ->
            if (change != null) {
                val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
                val variant = mViewModel?.run {
                    if (variantDetailsLiveData != null) variantDetailsLiveData.value else null
                }

                val hasAvailableStock = (variant != null
                        && variant.hasStock()
                        && bag != null
                        && bag.hasVariantMoreStock(variant.id))
                val activionAllowed = !change && hasAvailableStock

                quickBuyPopupView.addtocartButton.isEnabled = activionAllowed
            }
        })
        mViewModel?.setIsUIInitialized(true)
    }

    /**
     * An empty or null options list hides the list view instead of clearing the adapter.
     */
    private fun refreshDisplayedOptions(options: List<*>?) {
        if (mOptionsAdapter == null) {
            mOptionsAdapter =
                CatalogProductHeaderDescriptionView.CatalogVariantOptionsAdapter(context!!, mSectionId, mViewModel)
            quickBuyPopupView.optionsList.adapter = mOptionsAdapter
        }
        if (options != null && options.isNotEmpty()) {
            quickBuyPopupView.optionsList.visibility = View.VISIBLE
            mOptionsAdapter?.addListData(options, true)
        } else {
            quickBuyPopupView.optionsList.visibility = View.GONE
        }
    }

    /**
     * A null variant leaves every view as it was.
     */
    private fun refreshVariant(variant: GBVariant?) {
        if (variant != null) {
            quickBuyPopupView.productNameTextView.text = variant.product.title

            if (variant.media != null) {
                quickBuyPopupView.productImageView.visibility = View.VISIBLE

                GBImageLoader.init()
                    .displayInto(quickBuyPopupView.productImageView)
                    .url(
                        variant.media.getMediaUrl(
                            SettingsConstants.ThumbFormat.SQUARE,
                            CommonConstants.ImageSize.ORIGINAL
                        )
                    )
                    .addImagePlugin(FocalPointImagePlugin())
                    .loadImage()
            } else {
                quickBuyPopupView.productImageView.visibility = View.GONE
            }

            quickBuyPopupView.priceTextView.text = CommerceUtils.getFormattedPrice(
                variant.price
            )

            // The struck-through compare-at price shows only when compareAt is above zero. The
            // strike flag is OR-ed in so the other paint flags are kept.
            if (variant.compareAt > 0) {
                quickBuyPopupView.strikePriceTextView.visibility = View.VISIBLE
                quickBuyPopupView.strikePriceTextView.text = CommerceUtils.getFormattedPrice(
                    variant.compareAt
                )
                quickBuyPopupView.strikePriceTextView.paintFlags = quickBuyPopupView
                    .strikePriceTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                quickBuyPopupView.strikePriceTextView.visibility = View.GONE
            }


            val bag = CommerceRepository.getInstance().bagRepository.gbBagLive.value
            // The view model's availableStock sets how many quantity entries setListValues builds.
            val variantQuantity = mViewModel!!.availableStock

            setListValues(variantQuantity)

            // Resets the dropdown to "1" after the items are rebuilt.
            quickBuyPopupView.quantityDropdown.selectItem(0)
            // If the bag is not loaded, the dropdown keeps its previous enabled state.
            bag?.let {
                // Customize the quantity dropdown view based on available stock
                quickBuyPopupView.quantityDropdown.isEnabled =
                    (variant.hasStock() && it.hasVariantMoreStock(variant.id))
            }

            // Customize the views associated with the variant stock
            quickBuyPopupView.outOfStockTextView.visibility =
                if (!variant.hasStock()) View.VISIBLE else View.GONE
            quickBuyPopupView.priceContainer.visibility =
                if (variant.hasStock()) View.VISIBLE else View.GONE
            // Uses the same rule as the optionsChangePending observer, except that pending option
            // changes are not checked here.
            quickBuyPopupView.addtocartButton.isEnabled =
                (variant.hasStock() && bag != null && bag.hasVariantMoreStock(
                    variant.id
                ))
        }
    }

    /**
     * Builds the quantity entries from a maximum, where −1 is treated like an unlimited amount.
     * For example, 4 gives 1–4, 10 gives 1–10, and 15 or −1 gives 1–10 plus "10+". 0 gives only
     * "1", and null leaves the list and dropdown unchanged.
     */
    private fun setListValues(gBMaxQty: Int?) {
        if (gBMaxQty != null) {
            mDropdownItemList.clear()
            mDropdownItemList.add(GBUIDropdownItem("1"))

            var countValue: Int = gBMaxQty
            if (gBMaxQty >= 10 || gBMaxQty == -1) {
                countValue = 10
            }

            for (i in 1 until countValue) {
                val countItem = GBUIDropdownItem((i + 1).toString())
                mDropdownItemList.add(countItem)
            }

            if (gBMaxQty > 10 || gBMaxQty == -1) {
                mDropdownItemList.add(GBUIDropdownItem("10+"))
            }

            quickBuyPopupView.quantityDropdown.setDropdownItems(mDropdownItemList)
        }
    }

    /**
     * Every entry except "10+" is numeric, so toInt succeeds on them.
     */
    override fun onItemSelected(position: Int, dropdownItem: GBUIDropdownItem) {
        if (dropdownItem.value.contentEquals("10+")) {
            displayQuantityDialog()
        } else {
            mViewModel?.productQuantity?.value = dropdownItem.value.toInt()
        }
    }

    /**
     * The custom quantity dialog gets the product id and is shown on the activity's fragment
     * manager. It needs an attached activity, because fm!! throws otherwise.
     */
    private fun displayQuantityDialog() {
        val dialog: DialogFragment = CatalogQuantityCustomDialogFragment(mViewModel?.productId)
        val fm = activity?.supportFragmentManager
        dialog.show(fm!!, CatalogQuantityCustomDialogFragment.TAG)
    }
}
