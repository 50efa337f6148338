/*
 * Shows the company and VAT-number fields of the fast checkout form and keeps them in step with
 * the current order. updateOrder pushes an order's values into the visible fields and stores that
 * order. Text typed into a focused field is written back into the stored order, which is then
 * republished through the view model's order LiveData with toUpdateOnServer set, debounced by one
 * second on a Handler. initUI must run before edits arrive, since it binds mOrderLiveData and
 * attaches the text watchers. displayFieldError and getFieldViewWithError flag or return the first
 * visible field not ready to be sent.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.IdRes
import androidx.lifecycle.MutableLiveData

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.users.profile.views.GBAbsField
import com.obvizo.v2.commerce.core.users.profile.views.GBProfileBasicField
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

open class CommerceFastCheckoutMandatoryFormView : CommerceFastCheckoutBaseView {
    companion object {
        /**
         * Debounce delay in milliseconds for delayed order updates. Each change restarts it, so
         * the order is published one second after the last edit.
         */
        val TIME_TO_UPDATE_MULTIPLE = 1000L
    }

    var mMandatoryContainer: LinearLayout
    var mCompanyMandatoryTextField: GBProfileBasicField
    var mVatMandatoryTextField: GBProfileBasicField

    // view model live data
    lateinit var mOrderLiveData: MutableLiveData<GBOrder?>
    /**
     * Order last given to updateOrder. The text watchers change it in place, and
     * updateOrderOnServer publishes it.
     */
    open var mCurrentOrder: GBOrder? = null

    /**
     * Built during property initialization, before the constructor bodies run. The watchers read
     * the field views only when text changes, and by then the fields are assigned.
     */
    val mVatTextWatcher = onVatTextWatch()
    val mCompanyTextWatcher = onCompanyTextWatch()

    /**
     * The no-arg Handler binds to the Looper of the thread that builds the view, so delayed jobs
     * run there. All delayed updates share it, so one removal cancels any pending job.
     */
    val mUpdateOrderDelayHandler = Handler()

    // ==============================================================================================
    // LIFE CYCLE METHODES
    // ==============================================================================================

    constructor(context: Context) : super(context) {
        // Each constructor inflates the layout into this view before looking up children. The
        // non-null field views rely on these ids existing in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.commerce_fast_checkout_mandatory_form_layout, this, true)
        mMandatoryContainer = findViewById(R.id.view_mandatory_container)
        mCompanyMandatoryTextField = findViewById(R.id.view_tv_company_mandatory_field)
        mVatMandatoryTextField = findViewById(R.id.view_tv_vat_number_mandatory_field)
    }

    // ==============================================================================================
    // BASE METHODES
    // ==============================================================================================

    override fun initUI(sectionId: String?) {
        // Base setup runs before the view model is read below.
        super.initUI(sectionId)
        //view model
        if (mViewModel?.mOrderLiveData != null) {
            mOrderLiveData = mViewModel!!.mOrderLiveData!!
        }
        setPadding(0, 0, 0, 0)

        val uiParams = GBAbsField.UIParams()
        val subTitleFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)
        val textFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId, DesignSettings.DesignType.COMMERCE_BAG)

        // The fields use the subtitle font for input text and the text font's color for both
        // labels and borders, on a transparent background.
        uiParams.mFieldBackgroundColor = Color.TRANSPARENT
        uiParams.mFieldTextFont = subTitleFont
        uiParams.mLabelColor = textFont.color
        uiParams.mFieldBorderColor = textFont.color
        uiParams.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)

        initCompanyField(uiParams)
        initVatField(uiParams)
    }

    private fun initCompanyField(params: GBAbsField.UIParams) {
        // Starts hidden, and initField receives the configured company visibility. Base infos must
        // already be loaded, because the !! throws on null.
        mCompanyMandatoryTextField.visibility = View.GONE
        val commerceBaseInfos = mViewModel?.mCommerceBaseInfosLiveData?.value
        mCompanyMandatoryTextField.initField(params, commerceBaseInfos!!.company_visibility)

        //UI Configuration
        mCompanyMandatoryTextField.setLabel(Languages.getShopCompany())
        mCompanyMandatoryTextField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        //Listener
        mCompanyMandatoryTextField.editTextContainer.textWatcherQueue.add(mCompanyTextWatcher)
        // Drops the horizontal padding of the field background while keeping its top and bottom
        // padding.
        mCompanyMandatoryTextField.editTextContainer.backgroundView.setPadding(0, mCompanyMandatoryTextField.editTextContainer.backgroundView.paddingTop, 0, mCompanyMandatoryTextField.editTextContainer.backgroundView.paddingBottom)
    }

    private fun initVatField(params: GBAbsField.UIParams) {
        // Unlike the company field, VAT falls back to OPTIONAL when base infos are not loaded yet.
        var vatNumberVisibility = GBCommerceBaseInfos.FieldVisibility.OPTIONAL
        if (mViewModel?.mCommerceBaseInfosLiveData?.value != null) {
            vatNumberVisibility = mViewModel?.mCommerceBaseInfosLiveData?.value!!.vat_number_visibility
        }
        mVatMandatoryTextField.initField(params, vatNumberVisibility)

        //UI Configuration
        mVatMandatoryTextField.setLabel(Languages.getShopVatNumber())
        // Replaces any existing filters on the EditText with a 50-character cap.
        mVatMandatoryTextField.editText.filters = arrayOf<InputFilter.LengthFilter>(
                InputFilter.LengthFilter(50)
        )
        mVatMandatoryTextField.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        //Listener
        mVatMandatoryTextField.editTextContainer.textWatcherQueue.add(mVatTextWatcher)
        mVatMandatoryTextField.editTextContainer.backgroundView.setPadding(0, mVatMandatoryTextField.editTextContainer.backgroundView.paddingTop, 0, mVatMandatoryTextField.editTextContainer.backgroundView.paddingBottom)
    }

    // ==============================================================================================
    // PUBLIC METHODES
    // ==============================================================================================

    fun updateOrder(order: GBOrder?) {
        // Only visible fields are written: a valid value is shown and an invalid one clears the
        // field. These programmatic changes do not reach the order, because the watchers act only
        // while the field has focus.
        if (order != null) {
            val hasCompanyRegisteredInAPI = Utils.isStringValid(order.company)
            if (hasCompanyRegisteredInAPI && mCompanyMandatoryTextField.visibility == View.VISIBLE) {
                mCompanyMandatoryTextField.setText(order.company)
            } else if (!Utils.isStringValid(order.company) && mCompanyMandatoryTextField.visibility == View.VISIBLE) {
                mCompanyMandatoryTextField.editTextContainer.clearText()
            }

            if (Utils.isStringValid(order.vatNumber) && mVatMandatoryTextField.visibility == View.VISIBLE) {
                mVatMandatoryTextField.setText(order.vatNumber)
            } else if (!Utils.isStringValid(order.vatNumber) && mVatMandatoryTextField.visibility == View.VISIBLE) {
                mVatMandatoryTextField.editTextContainer.clearText()
            }
        }
        // Stored even when null. In that case the watchers stop writing edits into an order.
        mCurrentOrder = order
    }

    open fun updateOrderOnServer(delay: Boolean) {
        // Cancels any pending delayed update first, even when the view is hidden and nothing new
        // gets scheduled.
        mUpdateOrderDelayHandler.removeCallbacksAndMessages(null)

        if (visibility != View.VISIBLE) {
            return
        }

        // Clears the editing flag that the watchers set while typing.
        mViewModel?.changeEditingFormState(false)

        if (delay) {
            // Visibility is checked again when the job runs, one second later. A field hidden in
            // the meantime suppresses the update.
            val handlerJob = Runnable {
                if (mCompanyMandatoryTextField.visibility == View.VISIBLE || mVatMandatoryTextField.visibility == View.VISIBLE) {
                    mCurrentOrder?.toUpdateOnServer = true
                    // The job runs on the handler's thread, so setValue is used directly. If
                    // mCurrentOrder is null, null is published without any flag.
                    mOrderLiveData.value = mCurrentOrder
                }
            }
            mUpdateOrderDelayHandler.postDelayed(handlerJob, TIME_TO_UPDATE_MULTIPLE)
        } else {
            // The immediate path uses postValue, which delivers on the main thread later. So it
            // can be called from any thread.
            mCurrentOrder?.toUpdateOnServer = true
            mOrderLiveData.postValue(mCurrentOrder)
        }
    }

    fun displayFieldError(@IdRes fieldId: Int = -1) {
        // Checks company before VAT and animates at most one field per call, and fieldId -1
        // matches both. Example: both fields visible and unready with -1 passed, so only the
        // company field shows the error.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && mCompanyMandatoryTextField.visibility == View.VISIBLE && !mCompanyMandatoryTextField.isFieldReadyToBeSent) {
            mCompanyMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && mVatMandatoryTextField.visibility == View.VISIBLE && !mVatMandatoryTextField.isFieldReadyToBeSent) {
            mVatMandatoryTextField.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    fun getFieldViewWithError(@IdRes fieldId: Int = -1): View? {
        // Same priority as displayFieldError. Returns null when no visible, unready field matches
        // fieldId.
        if ((fieldId == R.id.view_tv_company_mandatory_field || fieldId == -1) && mCompanyMandatoryTextField.visibility == View.VISIBLE && !mCompanyMandatoryTextField.isFieldReadyToBeSent) {
            return mCompanyMandatoryTextField
        } else if ((fieldId == R.id.view_tv_vat_number_mandatory_field || fieldId == -1) && mVatMandatoryTextField.visibility == View.VISIBLE && !mVatMandatoryTextField.isFieldReadyToBeSent) {
            return mVatMandatoryTextField
        }

        return null
    }

    // ==============================================================================================
    // PRIVATE METHODES
    // ==============================================================================================

    private fun onCompanyTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The focus check keeps programmatic setText from updateOrder from counting as a
                // user edit.
                if (mCompanyMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null) {
                        return
                    }

                    // Compares first, so only a real change alters the order and restarts the
                    // one-second debounce.
                    if (mCurrentOrder!!.company != mCompanyMandatoryTextField.fieldData) {
                        mCurrentOrder!!.company = mCompanyMandatoryTextField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }

    private fun onVatTextWatch(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (mVatMandatoryTextField.hasFocus()) {
                    mViewModel?.changeEditingFormState(true)

                    if (mCurrentOrder == null) {
                        return
                    }

                    // Same flow as the company watcher, applied to vatNumber.
                    if (mCurrentOrder!!.vatNumber != mVatMandatoryTextField.fieldData) {
                        mCurrentOrder!!.vatNumber = mVatMandatoryTextField.fieldData
                        updateOrderOnServer(true)
                    }
                }
            }
        }
    }
}
