/*
 * A time form field that keeps the chosen time in mCurrentDate and reports it as a quoted JSON
 * key/value pair keyed by mId. On error it turns both labels red, animates itself and its picker
 * button, then restores the normal colours later. cleanField resets both the stored Calendar and
 * the button's text.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet

import java.util.Calendar

class GBMatFieldTimePicker : GBMatFieldBasePicker {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    var mCurrentDate: Calendar? = null

    private fun setErrorState() {
        topPlaceholderTextView.setTextColor(Color.RED)
        instructionsTextView.setTextColor(Color.RED)
    }

    private fun setNormalState() {
        topPlaceholderTextView.setTextColor(mFieldTextColor)
        instructionsTextView.setTextColor(mFieldSubtitleColor)
    }

    override fun animateFieldError() {
        setErrorState()
        processErrorTranslateAnimationWithView(this)
        pickerButton.animateFieldError()

        // The Handler binds to the calling thread's looper, so the colours revert on that thread
        // 2500 ms later.
        Handler().postDelayed({
            setNormalState()
        }, 2500)
    }

    override fun cleanField() {
        mCurrentDate = null
        pickerButton.editText.text.clear()
    }

    protected fun formatToJson(value: String?): String {
        // Yields a fragment without braces, for example mId "start" and "9:05" give
        // "start":"9:05".
        return "\"" + mId + "\":" + "\"" + value + "\""
    }

    override fun getFieldData(): String? {
        // Only the minute is zero-padded, so 9:05 becomes "9:05" and 14:30 becomes "14:30". A null
        // date gives "".
        val time = if (mCurrentDate != null) mCurrentDate!![Calendar.HOUR_OF_DAY].toString() + ":" + mCurrentDate!![Calendar.MINUTE].toString().padStart(2, '0') else ""
        return formatToJson(time)
    }

    override fun isFieldFilled(): Boolean {
        // This checks the button's text rather than mCurrentDate, so the two can disagree if only
        // one is set.
        val value = pickerButton.editText.text
        return !value.isNullOrEmpty()
    }
}
