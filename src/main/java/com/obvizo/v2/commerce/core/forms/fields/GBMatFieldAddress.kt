/*
 * Builds a composite address form field and reports its contents as a JSON fragment. Each
 * constructor inflates the same layout into this view and binds street, second-line, city, state
 * and postal text inputs plus a country spinner. getFieldData reads every input and the spinner's
 * selected name, turns the name into a lowercase country code, and hands the six values to
 * formatToJson. The country lookup only works if mAdapter is set to the adapter behind
 * countrySpinner before getFieldData is called.
 */
package com.obvizo.v2.commerce.core.forms.fields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter
import com.obvizo.v2.core.common.views.material.edittext.GBMatEditText
import com.obvizo.v2.core.forms.utils.LocalizedCountries

class GBMatFieldAddress : GBMatFieldCommon {
    var TAG = "GBMatFieldAddress"
    var topPlaceholder: TextView
    var addressEditText: GBMatEditText
    var address2EditText: GBMatEditText
    var cityAndStateContainer: LinearLayout
    var cityEditText: GBMatEditText
    var stateEditText: GBMatEditText
    var postalAndCountryContainer: LinearLayout
    var postalEditText: GBMatEditText
    var countrySpinner: Spinner
    var instructionsTextView: TextView
    /**
     * Not assigned in this class; getFieldData reads the country name from it at the spinner's
     * selected position.
     */
    var mAdapter: FormsDrowpdownCustomAdapter? = null

    constructor(context: Context) : super(context) {
        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // resolve, and each cast throws if an id is missing or has another view type; all three
        // constructors repeat these steps.
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_address, this, true)
        topPlaceholder = findViewById<View>(R.id.view_field_top_placeholder) as TextView
        addressEditText = findViewById<View>(R.id.view_field_address_edittext) as GBMatEditText
        address2EditText = findViewById<View>(R.id.view_field_address2_edittext) as GBMatEditText
        cityAndStateContainer = findViewById<View>(R.id.view_field_city_and_state_container) as LinearLayout
        cityEditText = findViewById<View>(R.id.view_field_city_edittext) as GBMatEditText
        stateEditText = findViewById<View>(R.id.view_field_state_edittext) as GBMatEditText
        postalAndCountryContainer = findViewById<View>(R.id.view_field_postal_and_country_container) as LinearLayout
        postalEditText = findViewById<View>(R.id.view_field_postal_edittext) as GBMatEditText
        countrySpinner = findViewById<View>(R.id.view_field_country_spinner) as Spinner
        instructionsTextView = findViewById<View>(R.id.view_field_instructions) as TextView
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_address, this, true)
        topPlaceholder = findViewById<View>(R.id.view_field_top_placeholder) as TextView
        addressEditText = findViewById<View>(R.id.view_field_address_edittext) as GBMatEditText
        address2EditText = findViewById<View>(R.id.view_field_address2_edittext) as GBMatEditText
        cityAndStateContainer = findViewById<View>(R.id.view_field_city_and_state_container) as LinearLayout
        cityEditText = findViewById<View>(R.id.view_field_city_edittext) as GBMatEditText
        stateEditText = findViewById<View>(R.id.view_field_state_edittext) as GBMatEditText
        postalAndCountryContainer = findViewById<View>(R.id.view_field_postal_and_country_container) as LinearLayout
        postalEditText = findViewById<View>(R.id.view_field_postal_edittext) as GBMatEditText
        countrySpinner = findViewById<View>(R.id.view_field_country_spinner) as Spinner
        instructionsTextView = findViewById<View>(R.id.view_field_instructions) as TextView
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.gb_mat_field_address, this, true)
        topPlaceholder = findViewById<View>(R.id.view_field_top_placeholder) as TextView
        addressEditText = findViewById<View>(R.id.view_field_address_edittext) as GBMatEditText
        address2EditText = findViewById<View>(R.id.view_field_address2_edittext) as GBMatEditText
        cityAndStateContainer = findViewById<View>(R.id.view_field_city_and_state_container) as LinearLayout
        cityEditText = findViewById<View>(R.id.view_field_city_edittext) as GBMatEditText
        stateEditText = findViewById<View>(R.id.view_field_state_edittext) as GBMatEditText
        postalAndCountryContainer = findViewById<View>(R.id.view_field_postal_and_country_container) as LinearLayout
        postalEditText = findViewById<View>(R.id.view_field_postal_edittext) as GBMatEditText
        countrySpinner = findViewById<View>(R.id.view_field_country_spinner) as Spinner
        instructionsTextView = findViewById<View>(R.id.view_field_instructions) as TextView
    }

    /**
     * Only the five text inputs are cleared; the country spinner keeps its selection.
     */
    override fun cleanField() {
        addressEditText.clearText()
        address2EditText.clearText()
        cityEditText.clearText()
        stateEditText.clearText()
        postalEditText.clearText()
    }

    override fun animateFieldError() {
        // The error animation runs on the whole field, then every text input shows its own error
        // state, including address2, which isFieldFilled does not require.
        processErrorTranslateAnimationWithView(this)
        addressEditText.processFieldError()
        address2EditText.processFieldError()
        cityEditText.processFieldError()
        stateEditText.processFieldError()
        postalEditText.processFieldError()
    }

    override fun isRegexOK(): Boolean {
        // No pattern check is made, so this field's validity rests on isFieldFilled alone.
        return true
    }

    override fun isFieldFilled(): Boolean {
        // Address, city, state and postal code must each pass Utils.isStringValid, while address2
        // and country are not checked; for example, an empty state with the other three filled
        // gives false.
        return Utils.isStringValid(addressEditText.getText()) &&
            Utils.isStringValid(cityEditText.getText()) &&
            Utils.isStringValid(stateEditText.getText()) &&
            Utils.isStringValid(postalEditText.getText())
    }

    override fun getFieldData(): String {
        return formatToJson(addressEditText.getText(),
            address2EditText.getText(),
            cityEditText.getText(),
            stateEditText.getText(),
            postalEditText.getText(),
            countryCodeFromSelectedDropdown)
    }

    fun formatToJson(address: String, address2: String, city: String, state: String, zipCode: String, country: String): String {
        // Produces a key-value fragment rather than a whole object: mId is the key, mapped to an
        // object with keys address, address2, city, state, zipCode and country in that order, so
        // the caller must place it inside enclosing braces.
        return "\"$mId\":{${getKeyValueJsonFormatted("address", address)},${getKeyValueJsonFormatted("address2", address2)},${getKeyValueJsonFormatted("city", city)},${getKeyValueJsonFormatted("state", state)},${getKeyValueJsonFormatted("zipCode", zipCode)},${getKeyValueJsonFormatted("country", country)}}"
    }

    private val countryCodeFromSelectedDropdown: String
    private get() {
        // Takes the adapter item at the selected position as a country name, maps it to a code
        // through LocalizedCountries and lowercases the result; if mAdapter is null, the name
        // passed is null.
        return LocalizedCountries.getInstance().getCodeByCountryName(mAdapter?.getItem(countrySpinner.selectedItemPosition) as String?).lowercase()
    }

    fun getKeyValueJsonFormatted(key: String, value: String): String {
        // Only the value goes through cleanQuotes; the key is inserted unchanged, and in
        // formatToJson it is always a fixed literal.
        return "\"$key\":\"${cleanQuotes(value)}\""
    }
}
