/*
 * Shows the bag subtotal as a label and a formatted price. The init block inflates the layout,
 * finds the three child views and sets side padding. initUI must then be called with a section id,
 * which applies that section's direction and fonts, and with a context that is a LifecycleOwner.
 * From then on, each bag the repository's live bag emits is formatted and written into the value
 * text.
 */
package com.obvizo.v2.commerce.core.common.bagreminder.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.commerce.core.data.CommerceUtils
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBBag
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

@SuppressLint("ObvizoViewConstructorsNotSupportedRegexRule")
class BagReminderSubtotalContainer : RelativeLayout {

    lateinit var subtotalContainer: GBRelativeLayout
    lateinit var labelTextView: GBTextView
    lateinit var valueTextView: GBTextView

    /**
     * The observer registered in initUI; each initUI call replaces it with a new one.
     */
    private var obsLiveBag: Observer<GBBag>? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Runs after whichever constructor was used, so all three constructors end up with the
     * inflated children and padding.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.bag_reminder_subtotal_layout, this, true)

        subtotalContainer = findViewById(R.id.subtotal_container)
        labelTextView = findViewById(R.id.view_tv_subtotal_label)
        valueTextView = findViewById(R.id.view_tv_subtotal_value)

        val paddingDefault = resources.getDimensionPixelSize(R.dimen.commerce_bag_item_padding)
        // The same padding dimension is used on the left and right, with none at the top or
        // bottom.
        this.setPadding(paddingDefault,0, paddingDefault,0)
    }

    fun initUI(sectionId: String, context : Context?) {

        // Direction comes from the section settings, so the row lays out right to left for
        // sections marked that way.
        subtotalContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(sectionId))

        labelTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignHeadertitlefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )
        valueTextView.setGBSettingsFont(
            DesignSettings.getGbsettingsSectionsDesignSubtotalpricefont(
                sectionId,
                DesignSettings.DesignType.COMMERCE_BAG
            )
        )

        labelTextView.text = Languages.getCommerceBagSubtotal()
        // The price stays left to right even in a right-to-left container, so its digits and
        // symbols keep their order.
        valueTextView.textDirection = View.TEXT_DIRECTION_LTR

        obsLiveBag = Observer<GBBag> {
            valueTextView.text = CommerceUtils.getFormattedPrice(it?.subtotalValue!!)
        }
        // Bound to the context's lifecycle, so updates arrive only while that owner is active and
        // stop when it is destroyed.
        CommerceRepository.getInstance().bagRepository.getGbBagLive().observe(context as LifecycleOwner, obsLiveBag!!)
    }
}
