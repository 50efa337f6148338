/*
 * Renders a labelled on/off switch row for checkout. The constructors inflate the row layout and
 * keep the switch, the container and the label. initUI then applies RTL, font and text, and tints
 * the switch so its thumb takes one colour when off and another when on, with the track using the
 * same pair at half opacity. setSwitchChecked and setSwitchListener then drive and observe the
 * switch.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.graphics.drawable.DrawableCompat
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.models.settings.GBSettingsFont

class CommerceCheckoutToggleLineView : RelativeLayout {

    var toggleSwitch : Switch
    var mainContainer : GBLinearLayout
    var labelTextView : GBTextView


    constructor(context: Context) : super(context) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_toggle_line, this, true)

        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_toggle_line, this, true)

        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_toggle_line, this, true)

        toggleSwitch = findViewById(R.id.view_toggle_switch)
        mainContainer = findViewById(R.id.view_toggle_main_container)
        labelTextView = findViewById(R.id.view_tv_label)
    }

    fun initUI(labelText: String, textFont: GBSettingsFont, colorDisabled: Int, colorEnabled: Int, isRtl: Boolean) {

        // Rtl
        mainContainer.setIsRtl(isRtl)

        // Label
        labelTextView.setGBSettingsFont(textFont)
        labelTextView.text = labelText

        // Switch
        val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
        )

        // A negative attribute matches views that lack that state, so row 0 of states means
        // unchecked and row 1 means checked. The colour arrays must keep the same index order,
        // with off at 0 and on at 1.
        val thumbColors = intArrayOf(
                colorDisabled,  // Off
                colorEnabled    // On
        )
        // Passed to UiUtils.addOpacity for both track colours, so the track shows each thumb
        // colour with the 0.5 factor.
        val trackColorAlpha = 0.5f
        val trackColors = intArrayOf(
                UiUtils.addOpacity(thumbColors[0],trackColorAlpha),
                UiUtils.addOpacity(thumbColors[1],trackColorAlpha)
        )

        run {
            // DrawableCompat.wrap gives a drawable that accepts tint lists. It must be set back on
            // the switch in the last step, or the tint lands on a drawable the switch never draws.
            val wrappedThumbDrawable = DrawableCompat.wrap(toggleSwitch.thumbDrawable)
            DrawableCompat.setTintList(
                    wrappedThumbDrawable,
                    ColorStateList(states, thumbColors)
            )
            toggleSwitch.thumbDrawable = wrappedThumbDrawable
        }

        run {
            val wrappedTrackDrawable = DrawableCompat.wrap(toggleSwitch.trackDrawable)
            DrawableCompat.setTintList(
                    wrappedTrackDrawable,
                    ColorStateList(states, trackColors)
            )
            toggleSwitch.trackDrawable = wrappedTrackDrawable
        }
    }

    fun setSwitchChecked(checked: Boolean){
        // Changing the checked state this way also calls any listener set through
        // setSwitchListener, since CompoundButton reports programmatic changes too.
        toggleSwitch.isChecked = checked
    }

    /**
     * The switch holds one listener, so a new call replaces the previous one.
     */
    fun setSwitchListener(listener: CompoundButton.OnCheckedChangeListener){
        toggleSwitch.setOnCheckedChangeListener(listener)
    }
}
