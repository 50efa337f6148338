/*
 * Shows the shopping bag as a dimmed, title-less dialog with a list of bag variants, a subtotal
 * and action buttons, all styled from the commerce bag section's design settings. On resume it
 * clears the collected row heights and asks the repository to load the bag. The shared view
 * model's variant list then either fills the adapter or dismisses the dialog when it is empty. Row
 * heights arriving through the view model are collected until enough rows are measured, then the
 * recycler height is set and capped at a share of the usable screen. Tapping a row opens product
 * detail; the close icon, both buttons and stray taps on the root dismiss.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity
import com.obvizo.v2.commerce.core.common.bagreminder.adapters.BagReminderAdapter
import com.obvizo.v2.commerce.core.common.bagreminder.indicators.BagReminderItemIndicator
import com.obvizo.v2.commerce.core.common.bagreminder.interfaces.BagReminderListener
import com.obvizo.v2.commerce.core.common.bagreminder.viewmodels.BagReminderViewModel
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderButtonsContainer
import com.obvizo.v2.commerce.core.common.bagreminder.views.BagReminderSubtotalContainer
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.repository.CommerceBagRepositoryData
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBBagVariant
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class BagReminderFragment : DialogFragment(), GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener {

    companion object {
        /**
         * Number of rows whose heights set the recycler height; once this many are counted, the
         * last one adds only half its height.
         */
        private val mMaxItemsDisplayed = 3
        /**
         * Fraction of the screen height, after removing the status bar and bottom menu, that the
         * recycler may take.
         */
        private val mPercentageScreenHeight = 0.7
        val TAG: String = BagReminderFragment::class.java.simpleName

        fun newInstance(): BagReminderFragment {
            return BagReminderFragment()
        }
    }

    private var mBagReminderAdapter: BagReminderAdapter? = null
    private var mViewModel: BagReminderViewModel? = null
    /**
     * Filled by the itemCellHeight observer, read by updateRecyclerViewHeight and cleared on every
     * resume.
     */
    private val mItemsCellsHeight = arrayListOf<Int>()
    /**
     * Resolved once per instance; it keys the design settings, the adapter and the view model.
     */
    private var mSectionId: String = Settings.getSectionIdForModule(SettingsConstants.ModuleType.COMMERCE_BAG)

    //UI
    private lateinit var dialogContainer: RelativeLayout
    private lateinit var headerContainer: RelativeLayout
    private lateinit var titleSeparatorView: View
    private lateinit var closeButton: AppCompatImageView
    private lateinit var titleTextView: GBTextView

    private lateinit var recyclerContainer: RelativeLayout
    private lateinit var recyclerView: GBRecyclerView
    private lateinit var recyclerSeparatorView: View

    private lateinit var subTotalContainer: BagReminderSubtotalContainer

    private lateinit var buttonsContainer: BagReminderButtonsContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here so it already exists when onViewCreated attaches it to the recycler.
        mBagReminderAdapter = BagReminderAdapter(requireContext(), mSectionId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features can only be requested before content is added, so this stays in
        // onCreateDialog.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Clears the default window frame so only the rounded background of dialogContainer shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.bag_reminder_dialog_fragment, container, false) as ViewGroup
        // Taps on the root that no child view consumes dismiss the dialog.
        rootView.setOnClickListener { dismiss() }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Starts height counting from zero for this showing before the bag is reloaded.
        mItemsCellsHeight.clear()
        CommerceRepository.getInstance().loadCommerceBag()
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            // The height wraps content, and the width is overridden below with the screen width
            // minus twice the item padding. For example, 1080 px minus 2 × 16 px gives 1048 px.
            it.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val layoutParams = it.window?.attributes
            layoutParams?.let { lp ->
                lp.width = UiUtils.getScreenWidth(context) - resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding) * 2
            }
            // The edited attributes must be assigned back for the window to apply them.
            it.window?.attributes = layoutParams
            it.window?.setDimAmount(0.7F)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //UI
        dialogContainer = view.findViewById(R.id.view_dialog_container)

        headerContainer = view.findViewById(R.id.view_dialog_header_container)
        closeButton = view.findViewById(R.id.view_close_button)
        titleTextView = view.findViewById(R.id.view_tv_dialog_title)
        titleSeparatorView = view.findViewById(R.id.view_title_separator_bottom)

        recyclerContainer = view.findViewById(R.id.view_dialog_recycler_container)
        recyclerView = view.findViewById(R.id.view_recycler_view)
        recyclerSeparatorView = view.findViewById(R.id.view_recycler_view_separator_bottom)

        subTotalContainer = view.findViewById(R.id.view_dialog_subtotal)

        buttonsContainer = view.findViewById(R.id.view_dialog_buttons_view)

        //Init
        initViewModel()

        val designType = DesignSettings.DesignType.COMMERCE_BAG
        var backgroundColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolor(mSectionId, designType)
        // A transparent design colour means it is unset, so the global background colour is used.
        if (backgroundColor == Color.TRANSPARENT) backgroundColor = Settings.getGbsettingsBackgroundcolor()
        dialogContainer.background = UiUtils.createRectangleBackground(backgroundColor, DesignSettings.getGbsettingsSectionsDesignShape(mSectionId, designType).getRadiusBasedOnType(false))

        closeButton.setColorFilter(DesignSettings.getGbsettingsSectionsDesignClosePopupIconColor(mSectionId, designType), PorterDuff.Mode.SRC_IN)
        closeButton.setOnClickListener { dismiss() }

        val title = DesignSettings.getGbsettingsSectionsDesignPagetitle(mSectionId, designType)
        // An invalid design title falls back to the section title.
        titleTextView.text = if (!Utils.isStringValid(title)) Settings.getGbsettingsSectionsTitle(mSectionId) else title
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignPagetitlefont(mSectionId, designType))
        titleSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, designType))

        // The click listener is registered before the adapter is attached, so row taps reach
        // onItemClick.
        mBagReminderAdapter?.setOnClickRecyclerAdapterViewListener(this)
        recyclerView.setGBAdapter(mBagReminderAdapter)
        recyclerSeparatorView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignSeparatorcolor(mSectionId, designType))

        subTotalContainer.initUI(mSectionId, context)

        // Both buttons only close the dialog here.
        buttonsContainer.initUI(mSectionId, object : BagReminderListener {
            override fun onCheckoutButtonClick() {
                dismiss()
            }

            override fun onSeeBagButtonClick() {
                dismiss()
            }

        })

    }

    fun initViewModel() {
        // Scoped to the activity and keyed by section id, so holders in the same activity share
        // one instance. activity!! throws if the fragment is detached.
        mViewModel = ViewModelProviders.of(this.activity!!).get(mSectionId, BagReminderViewModel::class.java)
        mViewModel?.let {
            it.itemCellHeight.observe(viewLifecycleOwner, Observer { value ->
                val size = CommerceRepository.getInstance().getBagRepository().gbBagLive.value?.items?.size ?: 0
                // Zero heights and an empty bag are ignored.
                if (size > 0 && value > 0) {
                    mItemsCellsHeight.add(value)
                    // The target is the bag size when it is below 3, and 3 otherwise. A 2-item bag
                    // resizes after 2 heights and a 5-item bag after 3. Because this is an
                    // equality test, the resize fires once per count.
                    val check = if (mMaxItemsDisplayed > size) mItemsCellsHeight.size == size else mItemsCellsHeight.size == mMaxItemsDisplayed
                    if (check) {
                        updateRecyclerViewHeight()
                    }
                }
            })
        }

        // A null or empty list closes the dialog. Otherwise quantities are adjusted before the
        // rows are replaced, and checkout is disabled only when every item is out of stock.
        mViewModel?.mCommerceBagRepositoryData?.listBagVariants?.observe(viewLifecycleOwner, Observer { items ->
            if (items == null || items.isEmpty()) {
                dismiss()
            } else {
                CommerceBagRepositoryData.adjustBagQuantities(items)
                mBagReminderAdapter?.addListData(items, true)
                buttonsContainer.checkoutButton.isEnabled = !CommerceBagRepositoryData.isWholeBagOutOfStock(items)

            }
        })
    }

    override fun onItemClick(view: View?, indicator: GBRecyclerViewIndicator<*, *, *>?, position: Int) {
        if (indicator is BagReminderItemIndicator) {
            // The detail screen's section is derived from the product's first collection id, and
            // the adapter's whole variant list is passed along.
            val variant = indicator.objectData as GBBagVariant
            val params = CatalogProductDetailActivity.ProductDetailsDataExtra(variant.variant.id, variant.variant.product.id, Settings.getCommerceSectionId(variant.variant.product.getCollectionIdFromIndex(0).toString()))
                    .setVariants(mBagReminderAdapter!!.listVariants)
            CatalogProductDetailActivity.startActivity(view?.context, params, false, true)
            // The dialog closes after the detail screen is started.
            dismiss()
        }
    }

    fun updateRecyclerViewHeight() {
        val screenHeight = UiUtils.getScreenHeight(context)
        val statusBarHeight = UiUtils.getStatusBarHeight(context)
        // The !! makes this throw when the fragment has no context.
        val bottomMenuHeight = context?.resources?.getDimensionPixelOffset(com.obvizo.v2.R.dimen.browsing_tabbar_bottom_height)!!
        // With a 2000 px screen, an 80 px status bar and a 120 px menu, the cap is 1800 × 0.7 =
        // 1260 px.
        val maxRecyclerContainerHeight = ((screenHeight - statusBarHeight - bottomMenuHeight) * mPercentageScreenHeight)
        val layoutParams = recyclerView.layoutParams
        var recyclerHeight = 0

        for (i in 0 until mItemsCellsHeight.size) {
            // Heights of 200, 200 and 200 sum to 200 + 200 + 100 = 500. With fewer than 3 rows
            // every height counts in full, so 200 and 180 give 380.
            recyclerHeight += if (mItemsCellsHeight.size >= mMaxItemsDisplayed) if (i == mItemsCellsHeight.size - 1) mItemsCellsHeight[i] / 2 else mItemsCellsHeight[i] else mItemsCellsHeight[i]
        }

        // The cap is truncated to an int; otherwise the summed height is used, for example 500
        // under a 1260 cap.
        if (recyclerHeight > maxRecyclerContainerHeight) {
            layoutParams.height = maxRecyclerContainerHeight.toInt()
        } else {
            layoutParams.height = recyclerHeight
        }
        // Reassigning the layout params makes the view lay out again at the new height.
        recyclerView.layoutParams = layoutParams
    }

}
