/*
 * Provides a base for form fields whose value is chosen through a picker rather than typed. Each
 * constructor inflates the same layout and binds two labels, a GBMatEditText that shows the
 * choice, and an overlay view. The field always reports valid and filled and has no error
 * animation, and clearing it empties the picker text. setOnClickListener sends clicks to the
 * overlay.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText

abstract class GBMatFieldBasePicker : GBMatFieldCommon {
    var topPlaceholderTextView: TextView
    var instructionsTextView: TextView
    var pickerButton: GBMatEditText
    var overlayView: View

    constructor(context: Context) : super(context) {
        // Attaching the layout to this view lets findViewById resolve the four views; all three
        // constructors repeat these steps.
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_base_picker, this, true)
        topPlaceholderTextView = findViewById<View>(R.id.view_field_top_placeholder) as TextView
        instructionsTextView = findViewById<View>(R.id.view_field_instructions) as TextView
        pickerButton = findViewById<View>(R.id.view_field_picker_button) as GBMatEditText
        overlayView = findViewById<View>(R.id.view_overlay)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_base_picker, this, true)
        topPlaceholderTextView = findViewById<View>(R.id.view_field_top_placeholder) as TextView
        instructionsTextView = findViewById<View>(R.id.view_field_instructions) as TextView
        pickerButton = findViewById<View>(R.id.view_field_picker_button) as GBMatEditText
        overlayView = findViewById<View>(R.id.view_overlay)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
        defStyle) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_base_picker, this, true)
        topPlaceholderTextView = findViewById<View>(R.id.view_field_top_placeholder) as TextView
        instructionsTextView = findViewById<View>(R.id.view_field_instructions) as TextView
        pickerButton = findViewById<View>(R.id.view_field_picker_button) as GBMatEditText
        overlayView = findViewById<View>(R.id.view_overlay)
    }

    override fun cleanField() {
        pickerButton.clearText()
    }

    override fun isRegexOK(): Boolean {
        return true
    }

    override fun isFieldFilled(): Boolean {
        // A picker with nothing chosen still counts as filled unless a subclass overrides this.
        return true
    }

    override fun animateFieldError() {}
    /**
     * The listener goes to the overlay and is not passed to super, so this view gets no click
     * handler of its own; the edit text is made unfocusable so taps do not start text entry, and a
     * null listener still applies these changes.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // Views may not be inflated yet when called during super construction
        if (pickerButton != null && overlayView != null) {
            pickerButton.getEditText().setFocusable(false)
            pickerButton.getEditText().setFocusableInTouchMode(false)
            overlayView.visibility = VISIBLE
            overlayView.setOnClickListener(listener)
        }
    }
}
