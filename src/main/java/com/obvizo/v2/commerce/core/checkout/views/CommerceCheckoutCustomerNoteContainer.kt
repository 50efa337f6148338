/*
 * Lets the customer type a free-text note on the checkout page and writes it into the order held
 * by the shared view model. After construction, initUI must run: it passes the section id to the
 * base class, styles the container and field, registers the text watcher and preloads any existing
 * note. Each text change goes through updateOrderCustomerNoteOnServer, which cancels any pending
 * write and, after a one second pause, stores the note and calls updateOrder only when it differs
 * from the order's note. displayFieldError and getFieldViewWithError let the checkout page flag or
 * locate the note field when it fails validation.
 */
package com.obvizo.v2.commerce.core.checkout.views

import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.data.DesignSettings

/**
 * Part of checkout page where the customer can write a note attached to the order.
 */
class CommerceCheckoutCustomerNoteContainer : CommerceCheckoutBaseView {
    val TAG = "CommerceCheckoutCustomerNoteContainer"

    var titleContainer: GBLinearLayout
    var customerNoteTitleTextView: GBTextView
    var customerNoteField: GBProfileBasicField

    val mNoteTextWatcher = onNoteTextWatcher()

    /**
     * Holds the pending delayed write; it is built without a Looper argument, so it posts to the
     * looper of the thread that constructs the view.
     */
    val mUpdateOrderDelayHandler = Handler()

    companion object {
        // Debounce delay in milliseconds: typing again within one second restarts the wait.
        private const val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    private fun onNoteTextWatcher(): TextWatcher {
        return object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Not used
                }

                /**
                 * Sends the field's current data, not s, to a delayed write; when an order exists,
                 * that call sets the editing state back to false right away.
                 */
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    mViewModel?.changeEditingFormState(true)
                    updateOrderCustomerNoteOnServer(true, customerNoteField.getFieldData())
                }

                override fun afterTextChanged(s: Editable?) {
                    // Not used
                }
        }
    }


    /**
     * An id of -1 checks the note field whatever asked; any other id acts only when it is the note
     * field's id. Only a visible field that is not ready to be sent shows the required-field
     * error.
     */
    fun displayFieldError(pId: Int = -1) {
        if ((pId == R.id.view_tv_customer_note_field || pId == -1) && customerNoteField.visibility == View.VISIBLE) {
            if (!customerNoteField.isFieldReadyToBeSent()) customerNoteField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    /**
     * Uses the same rule as displayFieldError but returns the failing field. It returns null when
     * the id does not match, the field is hidden or its data is ready.
     */
    fun getFieldViewWithError(pId: Int = -1): View? {
        if ((pId == R.id.view_tv_customer_note_field || pId == -1) && customerNoteField.visibility == View.VISIBLE) {
            if (!customerNoteField.isFieldReadyToBeSent()) {
                return customerNoteField
            }
        }
        return null
    }

    /**
     * Each constructor inflates the layout into this view with attach set to true and only then
     * looks up the children, since their ids exist only in the inflated layout.
     */
    constructor(pContext: Context) : super(pContext) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)

        titleContainer = findViewById(R.id.customer_note_title_container)
        customerNoteTitleTextView = findViewById(R.id.tv_customer_note_title)
        customerNoteField = findViewById(R.id.view_tv_customer_note_field)
    }

    constructor(pContext: Context, pAttrs: AttributeSet) : super(pContext, pAttrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)

        titleContainer = findViewById(R.id.customer_note_title_container)
        customerNoteTitleTextView = findViewById(R.id.tv_customer_note_title)
        customerNoteField = findViewById(R.id.view_tv_customer_note_field)
    }

    constructor(pContext: Context, pAttrs: AttributeSet, pDefStyle: Int) : super(pContext, pAttrs, pDefStyle) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_customer_note_container, this, true)

        titleContainer = findViewById(R.id.customer_note_title_container)
        customerNoteTitleTextView = findViewById(R.id.tv_customer_note_title)
        customerNoteField = findViewById(R.id.view_tv_customer_note_field)
    }

    /**
     * placeHolderColor is private and is not read in this class.
     */
    data class UIParams(val sectionId: String,
                   val titleFont: GBSettingsFont,
                   val titleText: String,
                   val textFont: GBSettingsFont,
                   private val placeHolderColor: Int,
                   val placeHolderText: String,
                   val borderColor: Int,
                   val isRtl: Boolean) : BaseUIParameters()

    public fun initUI(uiParams: UIParams) {

        super.initUI(uiParams.sectionId)

        titleContainer.setIsRtl(uiParams.isRtl)

        /**
         * Combines the section's checkout list background color with its configured opacity, both
         * read for the COMMERCE_BAG design type.
         */
        setBackgroundColor(UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG),
                                              DesignSettings.getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(uiParams.sectionId, DesignSettings.DesignType.COMMERCE_BAG)))

        // Common
        customerNoteTitleTextView.setGBSettingsFont(uiParams.titleFont)
        customerNoteTitleTextView.text = uiParams.titleText


        val fieldParams = GBAbsField.UIParams().apply {
            mFieldBorderColor = uiParams.borderColor
            // The label takes the border color.
            mLabelColor = uiParams.borderColor
            mFieldTextFont = uiParams.textFont
            mIsRtl = uiParams.isRtl
        }

        var placeHolderText : String? = uiParams.placeHolderText

        /**
         * When Utils.isStringNonNull rejects the configured text, a fixed English prompt is used.
         */
        if(!Utils.isStringNonNull(placeHolderText)){
            placeHolderText = "Enter your message"
        }


        // Note
        customerNoteField.initField(fieldParams, mViewModel?.mCommerceBaseInfosLiveData?.value?.customer_note_visibility)
        customerNoteField.setLabel(placeHolderText)
        customerNoteField.setInputType(8289)
        customerNoteField.editText.isSingleLine = false
        /**
         * With this flag the Enter key inserts a new line in the multi-line note instead of firing
         * an editor action.
         */
        customerNoteField.editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        customerNoteField.editTextContainer.editText.maxLines = 4
        /**
         * The note is capped at 200 characters and 4 visible lines.
         */
        customerNoteField.editTextContainer.setMaxLength(200)
        customerNoteField.editTextContainer.textWatcherQueue.add(onNoteTextWatcher())
        customerNoteField.editTextContainer.enableNestedScroll()
        customerNoteField.editTextContainer.setLeftMargin(0)
        customerNoteField.editTextContainer.setRightMargin(0)
        /**
         * Clears only the horizontal padding and keeps the existing top and bottom padding.
         */
        customerNoteField.editTextContainer.backgroundView.setPadding(0, customerNoteField.editTextContainer.backgroundView.paddingTop, 0, customerNoteField.editTextContainer.backgroundView.paddingBottom)

        // Set up previous order note data
        mViewModel?.mOrderLiveData?.value?.customerNote.let {
            // The safe-call chain gives let a null when there is no order or note, which this
            // check filters out.
            if(Utils.isStringNonNull(it)) customerNoteField.setText(it)
        }
    }

    /**
     * Update order customer note on server, optionally delayed.
     */
    fun updateOrderCustomerNoteOnServer(pExecuteDelayed: Boolean, customerNote: String?) {

        // Runs before the order check, so even a call that returns early cancels any earlier
        // pending write.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        // Can't update if there is no order selected
        if (mViewModel?.mOrderLiveData?.value == null) {
            return
        }

        mViewModel?.changeEditingFormState(false)

        // The comparison runs when the runnable fires. For example, typing "a" then "ab" within
        // one second removes the first runnable, and only "ab" is compared and sent 1000 ms after
        // the last change.
        if (pExecuteDelayed) {
            val lOrderRunnable = Runnable {
                if (customerNote != mViewModel?.mOrderLiveData?.value?.customerNote) {
                    // The flag and the note are set on the order object before updateOrder is
                    // called.
                    mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
                    mViewModel?.mOrderLiveData?.value?.customerNote = customerNote
                    mViewModel?.updateOrder()
                }
            }
            mUpdateOrderDelayHandler.postDelayed(lOrderRunnable, TIME_TO_UPDATE_MULTIPLE)
        } else {
            // The immediate path does the same check without delay, and an unchanged note triggers
            // nothing.
            if (customerNote != mViewModel?.mOrderLiveData?.value?.customerNote) {
                mViewModel?.mOrderLiveData?.value?.toUpdateOnServer = true
                mViewModel?.mOrderLiveData?.value?.customerNote = customerNote
                mViewModel?.updateOrder()
            }
        }
    }
}
