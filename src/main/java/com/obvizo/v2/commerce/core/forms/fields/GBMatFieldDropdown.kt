/*
 * Presents a Spinner choice as a form field whose selected item is serialized as a JSON key-value
 * fragment keyed by mId. Position 0 acts as the empty choice: a required field counts as filled
 * only above it, and cleanField resets to it. mAdapter must be assigned before getFieldData runs,
 * since that method dereferences it with !!, and its items must be Strings to pass the cast.
 * isRegexOK always passes, so being required is enforced only through isFieldFilled.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Spinner
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter

class GBMatFieldDropdown : GBMatFieldCommon {

    // UI
    lateinit var topPlaceholderTextView: TextView
    lateinit var instructionsTextView: TextView
    lateinit var spinner: Spinner

    // Adapter
    var mAdapter: FormsDrowpdownCustomAdapter? = null

    // Initialisation
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_dropdown, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        instructionsTextView = findViewById(R.id.view_field_instructions)
        spinner = findViewById(R.id.view_field_spinner)
    }

    override fun isFieldFilled(): Boolean {
        if (mIsRequired) {
            // Elvis binds tighter than >, so this reads (position ?: 0) > 0. Position 0 gives
            // false and position 2 gives true.
            return spinner?.selectedItemPosition ?: 0 > 0
        }

        // Optional dropdowns always count as filled.
        return true
    }

    override fun getFieldData(): String {
        // -1 stands for no selection, matching the Spinner's invalid position.
        val selectedItem = spinner?.selectedItemPosition ?: -1

        if (selectedItem >= 0 && mAdapter!!.count > 0) {
            return formatToJson(mAdapter!!.getItem(spinner.selectedItemPosition) as String?)
        }
        // With no selection or an empty adapter, an empty string is returned rather than a
        // key-value pair.
        return ""
    }

    // Json
    private fun formatToJson(data: String?):String {
        var data = data
        data = cleanQuotes(data)
        return "\"" + mId + "\":\"" + data + "\""
    }

    override fun isRegexOK(): Boolean = true

    override fun animateFieldError() {
        setErrorState()

        // Unlike the date picker, no child view gets its own error animation; only the colours and
        // this view's translation change.
        processErrorTranslateAnimationWithView(this)

        // Restores the normal colours 2500 ms later, on the looper of the calling thread.
        Handler().postDelayed({
            setNormalState()
        }, 2500)
    }

    override fun cleanField() {
        spinner?.setSelection(0)
    }

    private fun setErrorState() {
        topPlaceholderTextView?.setTextColor(Color.RED)
        instructionsTextView?.setTextColor(Color.RED)
    }

    private fun setNormalState() {
        topPlaceholderTextView?.setTextColor(mFieldTextColor)
        instructionsTextView?.setTextColor(mFieldSubtitleColor)
    }
}
