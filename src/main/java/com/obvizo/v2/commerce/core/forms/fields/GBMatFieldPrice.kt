/*
 * Holds a price input as a form field that checks its text parses as a number and serializes it
 * under mId. Each constructor inflates the price layout and binds the same three views. Unlike the
 * basic field's NUMBER type, commas are replaced with dots only during validation. getFieldData
 * sends the raw text, and it does not pass through cleanQuotes, so "9,99" is sent as typed.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText

class GBMatFieldPrice : GBMatFieldCommon {

    // UI
    lateinit var topPlaceholderTextView: TextView
    lateinit var priceEditText: GBMatEditText
    lateinit var instructionsTextView: TextView

    // Initialisation
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_price, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_price, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)

    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_price, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        priceEditText = findViewById(R.id.view_field_price_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    /**
     * Not trimmed, so a value made only of spaces counts as filled yet fails isRegexOK.
     */
    override fun isFieldFilled(): Boolean = Utils.isStringValid(priceEditText.getText())

    override fun isRegexOK(): Boolean {
        try {
            val withoutCommasDecimals = priceEditText.getText().replace(",", ".")
            // Example: "9,99" parses as 9.99 and passes. "" fails, and so does "9,999.00", which
            // becomes "9.999.00". mIsRequired is not consulted, so an empty price is rejected even
            // when the field is optional.
            withoutCommasDecimals.toFloat() // this tries to convert the string to a Float
            return true
        } catch (e: Exception) {
            return false
        }
    }

    // Json
    private fun formatToJson(data: String) = "\"" + mId + "\":\"" + data + "\""

    // Fields
    override fun getFieldData(): String = formatToJson(priceEditText.getText())

    override fun cleanField() {
        priceEditText.clearText()
    }

    /**
     * Error display is left entirely to the input view, with no colour change on the placeholder
     * or instructions.
     */
    override fun animateFieldError() = priceEditText.animateFieldError()
}
