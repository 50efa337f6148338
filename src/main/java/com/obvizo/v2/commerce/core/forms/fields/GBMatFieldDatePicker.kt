/*
 * Form field for a date chosen through the picker button inherited from GBMatFieldBasePicker, with
 * the chosen value held in mCurrentDate. The filled check reads the button's text while
 * getFieldData reads mCurrentDate, so the two must be kept in step; cleanField resets both
 * together.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet

import java.util.Calendar

class GBMatFieldDatePicker : GBMatFieldBasePicker {

    // Logic
    var mCurrentDate: Calendar? = null

    // Initialisation
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun isFieldFilled(): Boolean = !(pickerButton.editText.text.isNullOrEmpty())

    override fun getFieldData(): String {
        var value = ""
        mCurrentDate?.apply {
            // Calendar.MONTH is zero-based, hence the +1. Parts are not zero-padded, so month
            // index 0 and day 7 give YEAR-1-7. A null date yields an empty value.
            value = "${get(Calendar.YEAR)}-${get(Calendar.MONTH) + 1}-${get(Calendar.DAY_OF_MONTH)}"
        }

        return formatToJson(value)
    }

    protected fun formatToJson(data: String): String = "\"$mId\":\"$data\""

    override fun animateFieldError() {
        setErrorState()
        processErrorTranslateAnimationWithView(this)

        pickerButton.animateFieldError()

        // Colours return to mFieldTextColor and mFieldSubtitleColor after 2500 ms, on the calling
        // thread's looper.
        Handler().postDelayed({
            setNormalState()
        }, 2500)
    }

    override fun cleanField() {
        mCurrentDate = null
        pickerButton.getEditText().getText().clear()
    }

    private fun setErrorState() {
        super.topPlaceholderTextView.setTextColor(Color.RED)
        super.instructionsTextView.setTextColor(Color.RED)
    }

    private fun setNormalState() {
        super.topPlaceholderTextView.setTextColor(mFieldTextColor)
        super.instructionsTextView.setTextColor(mFieldSubtitleColor)
    }
}
