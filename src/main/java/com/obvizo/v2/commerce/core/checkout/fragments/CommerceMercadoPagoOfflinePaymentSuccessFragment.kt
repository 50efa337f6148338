/*
 * The confirmation screen shown after an offline payment, which fills in the order number and
 * email from a serialized payment response. newInstance packs the section ID and response into the
 * arguments, and onCreate unpacks them into lateinit fields. onViewCreated then binds the views
 * and styles them from the section's checkout-confirm design settings. The home button goes back
 * to the first section when a root browsing activity hosts it; otherwise it navigates to root and
 * finishes the host. The host must be CommercePaymentSuccessActivity, whose navbar height is added
 * as top padding.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.activities.CommercePaymentSuccessActivity
import com.obvizo.v2.core.common.accessibility.IAccessibilityInterface
import com.obvizo.v2.core.common.navbar.views.CommonNavbar
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.commerce.models.GBPaymentResponse
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.core.roots.BrowsingMenuControllerHelper
import com.obvizo.v2.core.roots.activities.AbsRootBrowsingActivity
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants.HorizontalAlign

class CommerceMercadoPagoOfflinePaymentSuccessFragment: Fragment(), IAccessibilityInterface {

    private val TAG: String = CommerceMercadoPagoOfflinePaymentSuccessFragment::class.java.simpleName

    companion object{
        private val LAYOUT_ID = R.layout.commerce_offline_payment_success
        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        fun newInstance(sectionID: String, paymentResponse: GBPaymentResponse):CommerceMercadoPagoOfflinePaymentSuccessFragment{
            val fragment = CommerceMercadoPagoOfflinePaymentSuccessFragment()

            val bundle = Bundle()
            bundle.putString(EXTRA_SECTIONID, sectionID)
            bundle.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = bundle

            return fragment
        }
    }

    lateinit var sectionId: String
    lateinit var paymentResponse: GBPaymentResponse

    lateinit var viewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var textTextView: GBTextView
    lateinit var homeButton: GBButtonIcon
    lateinit var mNavbar: CommonNavbar

    /**
     * Reads the subtitle view, so it works only after onViewCreated has assigned subtitleTextView;
     * any earlier call throws UninitializedPropertyAccessException.
     */
    override fun getScreenTitleForAccessibility(): String = subtitleTextView.text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments, both lateinit fields stay unset and onViewCreated fails the first
        // time it reads sectionId; a missing section ID throws at the !!.
        arguments?.let {
            sectionId = it.getString(EXTRA_SECTIONID)!!
            paymentResponse = it.getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Because the parent is null, the layout root's own layout_width and layout_height are not
        // applied as layout params.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)

        // Every design lookup below uses the commerce bag design type together with this section's
        // ID.
        val designType = DesignSettings.DesignType.COMMERCE_BAG

        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, designType))

        // Alignment sets both the container's child gravity and the text gravity in each label;
        // any other value keeps the gravity from the layout.
        when(Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)){
            HorizontalAlign.CENTER->{
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.gravity = Gravity.CENTER
                subtitleTextView.gravity = Gravity.CENTER
                textTextView.gravity = Gravity.CENTER
            }
            HorizontalAlign.LEFT-> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.gravity = Gravity.LEFT
                subtitleTextView.gravity = Gravity.LEFT
                textTextView.gravity = Gravity.LEFT
            }
            HorizontalAlign.RIGHT-> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.gravity = Gravity.RIGHT
                subtitleTextView.gravity = Gravity.RIGHT
                textTextView.gravity = Gravity.RIGHT
            }
            else -> {}
        }

        titleTextView.apply {
            setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, designType))
            text = Languages.getCommerceCheckoutPaymentConfirmTitle()
        }

        subtitleTextView.apply {
            setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, designType))
            // The [X] placeholder in the localized subtitle becomes the order number, so "Order
            // [X]" with orderNum 1042 reads "Order 1042".
            text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)
        }

        textTextView.apply {
            setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, designType))
            // The same substitution puts the response email in place of [EMAIL]; text without the
            // placeholder is shown unchanged.
            text = Languages.getCommerceCheckoutOfllinePaymentConfirmText().replace("[EMAIL]", paymentResponse.email)
        }

        homeButton.apply {
            styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, designType))
            text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()

            setOnClickListener {
                // Inside a root browsing activity, the menu switches to its first section in
                // place; from any other host, the app navigates to root and closes this activity.
                if (this.context is AbsRootBrowsingActivity) {
                    BrowsingMenuControllerHelper.sendOpenFirstSectionAction(this.context)
                } else {
                    GBLinksManager.instance().navigateToRoot(this.context)
                    activity?.finish()
                }
            }
        }

        // set padding on top of container for navbar
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Adding navBarHeight to the layout's own top padding pushes the content below the navbar;
        // the cast above throws ClassCastException if the host is not
        // CommercePaymentSuccessActivity.
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar.navBarHeight, viewContainer.paddingRight, viewContainer.paddingBottom)

        // Turns off nested scrolling on the container so it does not pass scroll events up to a
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }
}
