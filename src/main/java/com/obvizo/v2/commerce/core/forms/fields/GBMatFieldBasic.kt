/*
 * Wraps a single-line text input in a form field that reports whether it is filled, validates
 * itself and serializes itself as a JSON key-value fragment keyed by mId. Each constructor
 * inflates the same layout and binds the placeholder, input and instructions views, which every
 * other method reads. isRegexOK trims the text and branches on mIsRequired: required fields use
 * the input's attached validators, and optional ones pick a validator by mFieldType. For NUMBER
 * fields, commas become dots both in validation and in getFieldData, so a comma decimal is
 * accepted and sent with a dot.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.common.views.material.edittext.validators.GBEmailInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBNotEmptyInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBPhoneNumberInputValidator
import com.obvizo.v2.core.common.views.material.edittext.validators.GBWebsiteInputValidator
import com.obvizo.v2.data.SettingsConstants.FormsFieldType

class GBMatFieldBasic : GBMatFieldCommon {

    // UI

    lateinit var topPlaceholderTextView: TextView
    lateinit var editText: GBMatEditText
    lateinit var instructionsTextView: TextView

    // Logic

    var childViewId: Int = 0

    // Initialisation

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_basic, this, true)

        topPlaceholderTextView = findViewById(R.id.view_field_top_placeholder)
        editText = findViewById(R.id.view_field_edittext)
        instructionsTextView = findViewById(R.id.view_field_instructions)
    }

    /**
     * Trims before checking, so input made only of spaces does not count as filled.
     */
    override fun isFieldFilled(): Boolean = Utils.isStringValid(editText.getText().trim())

    // Json

    private fun formatToJson(data: String): String {
        val data = cleanQuotes(data)
        // Produces a fragment such as "key":"value", not a complete object, after passing the
        // value through cleanQuotes.
        return "\"" + mId + "\":\"" + data + "\""
    }

    // Fields

    fun setChildId(id: Int) {
        // Example: setChildId(10) gives the inner EditText id 10 and stores 11 in childViewId.
        childViewId = id + 1

        editText?.editText?.id = id
    }

    /**
     * For NUMBER, "3,5" is sent as "3.5". The text is not trimmed here, unlike in isRegexOK.
     */
    override fun getFieldData() = formatToJson(if (mFieldType == FormsFieldType.NUMBER) editText.editText.text.toString().replace(",", ".") else editText.editText.text.toString())

    override fun isRegexOK(): Boolean {
        val stringToValidate = editText.getText().trim()

        return if (mIsRequired) isRequiredFieldValid(stringToValidate) else isOptionalFieldValid(stringToValidate)
    }

    override fun cleanField() {
        editText.clearText()
    }

    override fun animateFieldError() = editText.animateFieldError()

    private fun isOptionalFieldValid(stringToValidate: String): Boolean = when (mFieldType) {
        FormsFieldType.MAIL -> GBEmailInputValidator().isInputValid(stringToValidate)
        FormsFieldType.NUMBER -> {
            val withoutCommasDecimals = stringToValidate.replace(",", ".")
            try {
                // Parsing runs after the comma swap. "12,50" becomes "12.50" and passes, while
                // "1,234.5" becomes "1.234.5" and fails. An empty string also fails here, so an
                // optional empty NUMBER field is rejected.
                withoutCommasDecimals.toFloat() // this tries to convert the string to a Float
                GBNotEmptyInputValidator().isInputValid(withoutCommasDecimals)
            } catch (e: Exception) {
                false
            }
        }
        FormsFieldType.PHONE -> GBPhoneNumberInputValidator().isInputValid(stringToValidate)
        FormsFieldType.WEBSITE -> GBWebsiteInputValidator().isInputValid(stringToValidate)
        else -> GBNotEmptyInputValidator().isInputValid(stringToValidate)
    }

    private fun isRequiredFieldValid(stringToValidate: String): Boolean {
        if (mFieldType == FormsFieldType.NUMBER) {
            val withoutCommasDecimals = stringToValidate.replace(",", ".")
            try {
                withoutCommasDecimals.toFloat() // this tries to convert the string to a Float
            } catch (e: Exception) {
                return false
            }
        }
        // Required non-NUMBER fields rely only on the validators already attached to the
        // GBMatEditText. The type-based validators used for optional fields are not applied here.
        return !editText.getInputValidators().hasError(stringToValidate)
    }

    fun getBasicEditText() : EditText = editText.editText

    fun setText(text: String) {
        editText.text = text
    }
}
