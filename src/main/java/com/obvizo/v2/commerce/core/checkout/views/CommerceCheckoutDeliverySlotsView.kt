/*
 * A checkout section that lets the shopper pick a delivery day and time slot from two dropdowns,
 * or shows a bordered placeholder and an orange warning banner when no slot can be chosen. initUI
 * has to run first. It resolves the checkout view model shared under the section id, styles the
 * fields, wires the dropdown listeners and only then registers the observers. Each slot list from
 * the view model is regrouped into a day-keyed map held in mDeliverySlotsMap. The day dropdown
 * feeds updateTimeDeliverySlots, and the time dropdown feeds updateSelectedSlot, which passes the
 * chosen slot to the view model. Orders with shipping type TRANSPORT or UNKNOWN hide the whole
 * section.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommerceCheckoutActivity
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.utils.DeliverySlotsUtils
import com.obvizo.v2.core.common.banner_message.BannerMessageManager
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.commerce.models.GBShippingMethod
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.GBApiUserHelper
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

/**
 * Keeps the day and time dropdown positions aligned with the order of mDeliverySlotsMap's keys and
 * with each day's slot list.
 */
class CommerceCheckoutDeliverySlotsView : CommerceCheckoutBaseView {

    /**************************************************************************
     * UI
     *************************************************************************/

    lateinit var slotsContainer: GBLinearLayout

    /**
     * Its font follows the login state: one title font when logged in, another block-title font
     * otherwise.
     */
    lateinit var titleTextView: GBTextView
    /**
     * Hidden when the empty placeholder is shown, and shown again when slots exist.
     */
    lateinit var dropdownsContainer: LinearLayout
    /**
     * Positions match the key order of mDeliverySlotsMap at the moment the list was built.
     */
    lateinit var dayDropdownField: GBDeliverySlotDropdown
    /**
     * Positions match the indexes of the selected day's slot list.
     */
    lateinit var timeDropdownField: GBDeliverySlotDropdown

    /**
     * Outlined placeholder that swaps places with dropdownsContainer.
     */
    lateinit var emptySlotsContainer: FrameLayout
    lateinit var emptySlotsMessage: GBTextView

    /**************************************************************************
     * Variables
     *************************************************************************/

    var mIsRtl = false


    /**
     * Key into mDeliverySlotsMap for the day whose slots fill the time dropdown. It is set by the
     * day listener or by updateTimeDeliverySlots.
     */
    var mSelectedDay: String? = null
    /**
     * Replaced as a whole on every slots emission. Because dropdown positions are derived from its
     * key iteration order, the day list and the day listener stay consistent only while the same
     * map instance is in place.
     */
    var mDeliverySlotsMap: HashMap<String, List<GBDeliverySlots>>? = null

    /**
     * Inflates with attachToRoot true so the children become part of this view and findViewById
     * can reach them. All three constructors repeat the same lookups, so a change to a layout id
     * must be made in each.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context)
            .inflate(R.layout.commerce_checkout_delivery_slots_layout, this, true)
        slotsContainer = findViewById(R.id.view_delivery_slots_container)

        titleTextView = findViewById(R.id.view_tv_title)
        dropdownsContainer = findViewById(R.id.view_delivery_slots_dropdowns_container)
        dayDropdownField = findViewById(R.id.view_dropdown_day_field)
        timeDropdownField = findViewById(R.id.view_dropdown_time_field)

        emptySlotsContainer = findViewById(R.id.view_slots_empty_container)
        emptySlotsMessage = findViewById(R.id.view_slots_tv_empty_message)
    }

    /**
     * Same inflation and view lookups as the single-argument constructor.
     */
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_delivery_slots_layout, this, true
        )
        slotsContainer = findViewById<GBLinearLayout>(R.id.view_delivery_slots_container)

        titleTextView = findViewById(R.id.view_tv_title)
        dropdownsContainer = findViewById(R.id.view_delivery_slots_dropdowns_container)
        dayDropdownField = findViewById(R.id.view_dropdown_day_field)
        timeDropdownField = findViewById(R.id.view_dropdown_time_field)

        emptySlotsContainer = findViewById(R.id.view_slots_empty_container)
        emptySlotsMessage = findViewById(R.id.view_slots_tv_empty_message)
    }

    /**
     * Same inflation and view lookups as the single-argument constructor.
     */
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(
            R.layout.commerce_checkout_delivery_slots_layout, this, true
        )
        slotsContainer = findViewById<GBLinearLayout>(R.id.view_delivery_slots_container)

        titleTextView = findViewById(R.id.view_tv_title)
        dropdownsContainer = findViewById(R.id.view_delivery_slots_dropdowns_container)
        dayDropdownField = findViewById(R.id.view_dropdown_day_field)
        timeDropdownField = findViewById(R.id.view_dropdown_time_field)

        emptySlotsContainer = findViewById(R.id.view_slots_empty_container)
        emptySlotsMessage = findViewById(R.id.view_slots_tv_empty_message)
    }

    /**
     * Scans days in map iteration order and each day's list in order, and returns the first slot
     * flagged available. It returns null when the map is null or holds no available slot. Every
     * visited slot needs a non-null available flag, or !! throws.
     */
    private fun getFirstAvailableSlot() : GBDeliverySlots? {
        val deliverySlotsMap = mDeliverySlotsMap
        if( deliverySlotsMap != null) {
            for (deliverySlots in deliverySlotsMap) {
                for (slot in deliverySlots.value) {
                    if(slot.available!!) {
                        return slot
                    }
                }
            }
        }

        return null
    }

    /**
     * Same scan as getFirstAvailableSlot, but only over the list for mSelectedDay. It returns null
     * if the day or its list is missing.
     */
    private fun getFirstAvailableSlotOfDay() : GBDeliverySlots? {
        val deliverySlots = mDeliverySlotsMap
        val selectedDay = mSelectedDay
        if ( deliverySlots != null && selectedDay != null) {
            if (deliverySlots[selectedDay] != null) {
                for (slot in deliverySlots[selectedDay]!!) {
                    if(slot.available!!) {
                        return slot
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the key positions of days that the utility does not report as available. For
     * example, keys [A, B, C] with A and C available give [1]. If the utility reports no day at
     * all, nothing is disabled and the list stays empty.
     */
    private fun getNotAvailableDayIndexes() : ArrayList<Int> {
        val disabledIndex = ArrayList<Int>()

        val daysAvailable = DeliverySlotsUtils.getDeliverySlotsDaysAvailable(mDeliverySlotsMap)
        if (daysAvailable.isNotEmpty()) {
            mDeliverySlotsMap?.let {
                for ((index,day) in it.keys.withIndex()) {
                    if(!daysAvailable.contains(day)) {
                        disabledIndex.add(index)
                    }
                }
            }
        }
        return disabledIndex
    }

    /**
     * Returns the positions of the day's slots whose available flag is false. For example, slots
     * flagged [true, false, false] give [1, 2]. An invalid day string or a missing day gives an
     * empty list.
     */
    private fun getNotAvailableSlotsIndexes(day: String) : ArrayList<Int> {
        val disabledIndex = ArrayList<Int>()

        if (Utils.isStringValid(day)) {
            mDeliverySlotsMap?.let {
                if (it[day] != null) {
                    for ((index,deliverySlot) in it[day]!!.withIndex()) {
                        if(!deliverySlot.available!!) {
                            disabledIndex.add(index)
                        }
                    }
                }
            }
        }
        return disabledIndex
    }

    /**
     * True as soon as the utility finds available slots for any day. A null or empty map gives
     * false.
     */
    private fun hasDeliverySlotsAvailable() : Boolean {
        mDeliverySlotsMap?.let {
            if(it.isNotEmpty()) {
                for (day in it.keys) {
                    if(DeliverySlotsUtils.hasDeliverySlotsAvailable(it[day])) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**************************************************************************
     * Util functions
     *************************************************************************/
    fun displayEmptyContainer() {
        // Posts the no-slots warning to the checkout activity's banner before swapping the
        // dropdowns for the placeholder.
        BannerMessageManager.getInstance().displayMessage(
            CommerceCheckoutActivity.getCheckoutBannerId(),
            BannerMessageManager.BannerMessageData(
                Languages.getShopErrorNoDeliverySlotsAvailable(),
                BannerMessageManager.InfoBannerType.ORANGE_WARNING))

        dropdownsContainer.visibility = View.GONE
        emptySlotsContainer.visibility = View.VISIBLE
    }

    /**
     * Only flips the two containers; it does not clear the banner posted by displayEmptyContainer.
     */
    fun hideEmptyContainer() {
        dropdownsContainer.visibility = View.VISIBLE
        emptySlotsContainer.visibility = View.GONE
    }

    /**
     * Every observer is tied to the view's context cast to LifecycleOwner, so the view must live
     * in such a host. The slot observers register only if mViewModel is already set, which is why
     * initUI calls this last.
     */
    fun initObservers() {

        GBApiUserManager.instance().userEventLiveData.observe(context as LifecycleOwner,
            Observer<GBApiUserHelper.UserEventType?> { userEvent ->
                when (userEvent) {
                    // Re-applies the title font on each user event, so logging in or out restyles
                    // the title.
                    GBApiUserHelper.UserEventType.LOGGEDIN -> titleTextView.setGBSettingsFont(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG
                        )
                    )
                    else -> titleTextView.setGBSettingsFont(
                        DesignSettings.getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(
                            mSectionID,
                            DesignSettings.DesignType.COMMERCE_BAG
                        )
                    )
                }
            })

        // On each emission the grouped map is rebuilt with the false flag passed to the utility,
        // then the shipping type decides what to show.
        mViewModel?.orderDeliverySlotsLiveData?.observe(
            context as LifecycleOwner,
            Observer<List<GBDeliverySlots>> { deliverySlots ->
                mDeliverySlotsMap = DeliverySlotsUtils.getDeliverySlotsMap(deliverySlots, false) as HashMap<String, List<GBDeliverySlots>>
                // A null order gives a null shipping type, which falls through to the else branch
                // and keeps the section visible.
                when ((mViewModel?.mOrderLiveData?.value as GBOrder?)?.shippingType) {
                    GBShippingMethod.ShippingType.TRANSPORT, GBShippingMethod.ShippingType.UNKNOWN -> {
                        slotsContainer.visibility = View.GONE
                    }

                    else -> {
                        slotsContainer.visibility = View.VISIBLE

                        // When no slot is selected yet and some exist, the first available slot is
                        // pushed to the view model. This pass then returns without rebuilding the
                        // dropdowns.
                        if (shouldUpdateDefaultSelection()) {
                            val firstSlot = getFirstAvailableSlot()
                            if (firstSlot != null) {
                                mViewModel?.updateDeliverySlotSelection(firstSlot)
                            }
                            return@Observer
                        }

                        updateDeliverySlotsDropdowns()
                    }
                }
            })

        // The method id itself is ignored. A method change only matters when the current map is
        // null or empty, and then the empty placeholder and banner are shown.
        mViewModel?.orderShippingMethodIdLiveData?.observe(
            context as LifecycleOwner,
            Observer<String?> { methodId ->
                when ((mViewModel?.mOrderLiveData?.value as GBOrder?)?.shippingType) {
                    GBShippingMethod.ShippingType.TRANSPORT,
                    GBShippingMethod.ShippingType.UNKNOWN -> Unit
                    else -> {
                        // A non-empty map means slots are shown, so the empty state is left alone.
                        mDeliverySlotsMap?.let { deliveryMap ->
                            if (deliveryMap.isNotEmpty()) {
                                return@Observer
                            }
                        }

                        displayEmptyContainer()
                    }
                }
            }
        )

    }

    /**************************************************************************
     * Overrided functions
     *************************************************************************/

    override fun initUI(sectionID: String?) {
        // super.initUI runs first so the base state is in place before the view model lookup and
        // styling.
        super.initUI(sectionID)

        if (sectionID != null) {
            // Scoped to the hosting FragmentActivity and keyed by section id, so views of the same
            // section share one view model. With a null id, mViewModel is left untouched.
            mViewModel = ViewModelProviders.of(context as FragmentActivity).get(
                sectionID,
                CommerceCheckoutViewModel::class.java
            )
        }

        // The RTL flag is applied to the container and passed to the dropdown styling through
        // uiParams.
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionID)
        slotsContainer.setIsRtl(mIsRtl)

        //Design
        val uiParams = GBAbsField.UIParams()

        // The subtitle font becomes the dropdowns' field text font, while the text font only
        // supplies the label and border colour.
        val titleFont =
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                sectionID,
                DesignSettings.DesignType.COMMERCE_BAG
            )

        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(
            sectionID,
            DesignSettings.DesignType.COMMERCE_BAG
        )

        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = titleFont
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color
        uiParams.mIsRtl = mIsRtl

        titleTextView.text = Languages.getCommerceCheckoutDeliverySlotsSubtitle()

        // Setup empty placeholder
        setupEmptyView()

        // The day dropdown's listener turns a position into a day key and refreshes the time
        // dropdown for that day.
        dayDropdownField.apply {
            initFieldMaterialStyle(uiParams, false)
            setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectDay())
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Position maps to the key list of the current map, so it only lines up if the
                    // map has not been replaced since the day list was built.
                    if (mDeliverySlotsMap != null &&
                        (mDeliverySlotsMap?.isNotEmpty() == true)
                    ) {
                        mSelectedDay = mDeliverySlotsMap?.keys?.toList()?.get(position)
                        mSelectedDay?.let {
                            updateTimeDeliverySlots(selectedDay = it)
                        }
                    }
                }

                // Deselection is ignored; the previous day and time lists stay.
                override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            })
        }



        // The time dropdown's listener passes the position straight to updateSelectedSlot, which
        // checks it against the selected day's slots.
        timeDropdownField.apply {
            initFieldMaterialStyle(uiParams, false)
            setLabel(Languages.getCommerceCheckoutDeliverySlotsSelectTimeSlot())
            setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position is an index into mDeliverySlotsMap[mSelectedDay].
                    updateSelectedSlot(slotIndex = position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit

            })
        }

        //Observers
        initObservers()
    }

    /**
     * Styles the placeholder with mSectionID rather than the initUI parameter, using the subtitle
     * font and the localized unavailable text.
     */
    fun setupEmptyView() {
        emptySlotsMessage.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(
                mSectionID,
                DesignSettings.DesignType.COMMERCE_BAG
            ))

        emptySlotsMessage.setText(Languages.getCommerceCheckoutDeliverySlotsUnavailablePlaceholder())

        // A 1dp stroke-only shape in the option border colour, which draws an outline around the
        // placeholder.
        val drawable = ShapeDrawable().apply {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = UiUtils.convertDpToPixel(1f).toFloat()
            paint.color = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosOptionbordercolor(
                mSectionID,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        }

        emptySlotsContainer.background = drawable
    }

    /**************************************************************************
     * Controller functions
     *************************************************************************/
    fun shouldUpdateDefaultSelection() : Boolean {
        // True only when the view model holds no selected slot and at least one day has available
        // slots.
        return (mViewModel?.mSelectedDeliverySlot?.value == null &&
                hasDeliverySlotsAvailable())
    }

    /**
     * Rebuilds the day dropdown, or the time dropdown directly, from the current map. The map must
     * be non-null here, which hasDeliverySlotsAvailable guarantees before the !! below.
     */
    fun updateDeliverySlotsDropdowns() {

        if (hasDeliverySlotsAvailable()) {

            val days = ArrayList<String>()

            // The order's saved delivery slot; its date picks which day is preselected.
            val selectedDay = (mViewModel?.mOrderLiveData?.value as GBOrder?)?.shippingMethod?.selectedDeliverySlot

            //Day field dropdown
            for(day in mDeliverySlotsMap!!.keys) {
                // Day keys are collected in map iteration order, the same order the day listener
                // relies on.
                days.add(day as String)
            }

            // When the only day is TODAY, the day dropdown is hidden and the time list is filled
            // for today directly.
            if (days.size == 1 && days.contains(DeliverySlotsUtils.DayOfWeek.TODAY.value)) {
                dayDropdownField.visibility = View.GONE
                updateTimeDeliverySlots(DeliverySlotsUtils.DayOfWeek.TODAY.value!!)
            } else {
                dayDropdownField.visibility = View.VISIBLE

                // The preselected day defaults to position 0 unless the saved slot's weekday is in
                // the list. For example, days [X, Y, Z] with a saved slot on Z give index 2.
                var index = 0
                if (selectedDay != null) {
                    val dayOfWeek = DeliverySlotsUtils.getDayOfWeekFromDate(selectedDay.date)
                    if(days.contains(dayOfWeek)) {
                        index = days.indexOf(dayOfWeek)
                    }
                }

                // Disabled positions come from the same key order as days, so greyed entries match
                // the labels.
                dayDropdownField.apply {
                    setDisabledIndexList(getNotAvailableDayIndexes())
                        .refreshSpinnerElements(days, index)
                }
            }

            hideEmptyContainer()
        } else {
            // The visibility check keeps repeated empty emissions from posting the banner again
            // while the placeholder is already shown.
            if (emptySlotsContainer.visibility != View.VISIBLE) {
                displayEmptyContainer()
            }
        }
    }

    /**
     * Resolves a time dropdown position to a slot of mSelectedDay and pushes it only when it
     * differs from the order's current slot.
     */
    fun updateSelectedSlot(slotIndex: Int) {

        mDeliverySlotsMap?.let {
            if (it.isNotEmpty()) {
                mSelectedDay?.let { day ->
                    val daySlots = it[day]
                    // Guards against a position beyond the day's list, for example after the list
                    // shrank.
                    if(daySlots != null && daySlots.size > slotIndex) {
                        val selectedSlot = daySlots[slotIndex]
                        val currentSlot = (mViewModel?.mOrderLiveData?.value as GBOrder?)?.shippingMethod?.selectedDeliverySlot
                        // Skips reselecting the slot the order already has, so refreshing the
                        // dropdown to that position does not push it again.
                        if (!DeliverySlotsUtils.compareDeliverySlots(selectedSlot,currentSlot)) {
                            // Available slots go straight to the view model. Otherwise the
                            // dropdown is moved to the day's first available slot, and the view
                            // model is not updated in this call.
                            if (selectedSlot.available!!) {
                                mViewModel?.updateDeliverySlotSelection(selectedSlot)
                            } else {
                                //selected slot is not available, try to find the first available one
                                val firstSlot = getFirstAvailableSlotOfDay()
                                if (firstSlot != null) {
                                    // When the day has no available slot, the dropdown stays on
                                    // the unavailable entry.
                                    timeDropdownField.setSelection(it[day]!!.indexOf(firstSlot))
                                }
                            }
                        }

                    }

                }
            }
        }
    }

    /**
     * Stores the day first so that later calls to updateSelectedSlot read the same day. It then
     * fills the time dropdown with that day's slot labels.
     */
    fun updateTimeDeliverySlots(selectedDay: String) {

        // Set even when the day has no slots, so later selections look up this day.
        mSelectedDay = selectedDay

        mDeliverySlotsMap?.let {
            if (it.isNotEmpty()) {
                if (it[selectedDay] != null) {
                    // Preselects the slot matching the order's current selection, or position 0
                    // when there is no match.
                    var index = 0
                    val slots = ArrayList<String>()

                    val currentSlot = (mViewModel?.mOrderLiveData?.value as GBOrder?)?.shippingMethod?.selectedDeliverySlot
                    for (slot in it[selectedDay]!!) {
                        slots.add(DeliverySlotsUtils.getTimeSlotString(slot))

                        if (currentSlot != null) {
                            if(DeliverySlotsUtils.compareDeliverySlots(slot,currentSlot)) {
                                // indexOf returns the first equal slot in the day's list.
                                index = mDeliverySlotsMap!![selectedDay]!!.indexOf(slot)
                            }
                        }
                    }

                    // Unavailable slots are disabled by position, in the same order as the labels
                    // in slots.
                    timeDropdownField.apply {
                        setDisabledIndexList(getNotAvailableSlotsIndexes(selectedDay))
                            .refreshSpinnerElements(slots, index)
                    }
                }
            }
        }
    }

}
