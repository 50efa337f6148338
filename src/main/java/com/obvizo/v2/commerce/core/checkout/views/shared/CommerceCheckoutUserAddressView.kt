/*
 * Shows one customer address block in checkout, for shipping or not, with a header title, the
 * address text and a modify button. initUI must run first: it stores the section id that
 * updateContent later reads, and it styles the header, text and button from the section's design
 * settings. updateContent then fills the text from an address or shows a no-address message. A
 * click on the button reports through onModifyClickListener whether this block is for shipping.
 */
package com.obvizo.v2.commerce.core.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.users.data.AddressFormatter
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CommerceCheckoutUserAddressView: RelativeLayout {

    var infosContainer : GBLinearLayout
    var headerContainer: RelativeLayout
    var headerTitleTextView: GBTextView
    var modityButton: GBButtonIcon
    var infosTextView: GBTextView

    /**
     * Optional; while it is null, clicks on the modify button do nothing.
     */
    var onModifyClickListener : OnModifyClickListener? = null
    /**
     * Read when the button is clicked, not when the click handler is set, so a later setShipping
     * call changes the value the listener receives.
     */
    private var isShipping = true
    /**
     * Set only by initUI, so calling updateContent before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSectionId : String

    interface OnModifyClickListener {
        fun onClickListener(shipping: Boolean)
    }

    constructor(context: Context) : super(context) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(getContext()).inflate(R.layout.commerce_checkout_useraddress_layout, this, true)

        infosContainer = findViewById(R.id.view_infos_container)
        headerContainer = findViewById(R.id.view_header_container)
        headerTitleTextView = findViewById(R.id.view_tv_header_title)
        modityButton = findViewById(R.id.view_btn_modify)
        infosTextView = findViewById(R.id.view_tv_infos)
    }

    fun setShipping(isShipping: Boolean) {
        this.isShipping = isShipping
    }

    fun initUI(sectionId: String, title: String, isShipping: Boolean) {

        mSectionId = sectionId
        this.isShipping = isShipping

        infosContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId))

        headerTitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        headerTitleTextView.text = title

        modityButton.styleButtonWithLevel(2,DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(sectionId, DesignSettings.DesignType.COMMERCE_BAG))
        modityButton.text = Languages.getModify()

        infosTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId, DesignSettings.DesignType.COMMERCE_BAG))

        // Each initUI call replaces the button's click handler. The handler looks up
        // onModifyClickListener at click time, so the listener may be assigned before or after
        // initUI.
        modityButton.setOnClickListener{
            onModifyClickListener?.onClickListener(isShipping)
        }

    }

    fun updateContent(address: GBCustomerAddress?, formattedAdd: String?){
        // Both branches restyle the button at level 2 from the stored section. With an address,
        // AddressFormatter builds the text from the address and formattedAdd, and the button reads
        // as modify. With null, the view shows the no-address message and a new-address label.
        if(address != null) {

            modityButton.styleButtonWithLevel(2,DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            infosTextView.text = AddressFormatter.getFormattedAddress(address, formattedAdd)
            modityButton.text = Languages.getModify()
        }
        else{

            modityButton.styleButtonWithLevel(2,DesignSettings.getGbsettingsSectionsDesignCheckoutInfosModifybutton(mSectionId, DesignSettings.DesignType.COMMERCE_BAG))
            infosTextView.text = Languages.getShopProfileNoAddress()
            modityButton.text = Languages.getProfileNewAddress()
        }
    }




}
