/*
 * Shows the confirmation screen after a checkout payment, built from a section id and a serialized
 * payment response passed as fragment arguments. newInstance packs them, onCreate unpacks them,
 * and onViewCreated binds the views, applies the section's checkout colours, fonts and alignment,
 * and fills the texts with the order number and email. The home button either returns to the app
 * root or asks the root browsing activity to open its first section.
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

open class CommercePaymentSuccessFragment : Fragment(), IAccessibilityInterface {

    // ---------------------------------------------------------------------------------------------
    //region Attributs & Constants
    // ---------------------------------------------------------------------------------------------
    lateinit var sectionId: String
    /**
     * Set only in onCreate from the arguments; reading it or sectionId earlier throws because both
     * are lateinit.
     */
    lateinit var paymentResponse: GBPaymentResponse

    lateinit var mNavbar: CommonNavbar

    /**
     * Bound in onViewCreated, so a subclass may change them only after calling
     * super.onViewCreated, which also sets their text.
     */
    lateinit var viewContainer: LinearLayout
    lateinit var titleTextView: GBTextView
    lateinit var subtitleTextView: GBTextView
    lateinit var textTextView: GBTextView
    lateinit var homeButton: GBButtonIcon

    companion object {
        private val LAYOUT_ID = R.layout.commerce_payment_success

        private const val EXTRA_SECTIONID = "EXTRA_SECTIONID"
        private const val EXTRA_PAYMENTRESPONSE = "EXTRA_PAYMENTRESPONSE"

        /**
         * Builds the fragment with the two arguments that onCreate reads back under the same keys.
         */
        fun newInstance(sectionId: String, paymentResponse: GBPaymentResponse): CommercePaymentSuccessFragment {
            val fragment = CommercePaymentSuccessFragment()

            val b = Bundle()
            b.putString(EXTRA_SECTIONID, sectionId)
            b.putSerializable(EXTRA_PAYMENTRESPONSE, paymentResponse)
            fragment.arguments = b
            return fragment
        }
    }

    //endregion


    // ---------------------------------------------------------------------------------------------
    //region Init
    // ---------------------------------------------------------------------------------------------
    override fun getScreenTitleForAccessibility(): String {
        // Reads the subtitle, which holds the order number line and is only filled in
        // onViewCreated.
        return subtitleTextView.text.toString()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments this block is skipped and the lateinit fields stay unset, so
        // onViewCreated would throw; a missing section id fails at the !! and a payload of another
        // type fails at the cast.
        arguments?.apply {
            sectionId = getString(EXTRA_SECTIONID)!!
            paymentResponse = getSerializable(EXTRA_PAYMENTRESPONSE) as GBPaymentResponse
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(LAYOUT_ID, null, false) as ViewGroup
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewContainer = view.findViewById(R.id.view_container)
        titleTextView = view.findViewById(R.id.view_tv_title)
        subtitleTextView = view.findViewById(R.id.view_tv_subtitle)
        textTextView = view.findViewById(R.id.view_tv_text)
        homeButton = view.findViewById(R.id.view_btn_home)


        // Every design lookup below uses the commerce bag design type together with the section
        // id.
        val designType = DesignSettings.DesignType.COMMERCE_BAG
        // Style
        view.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmListbackgroundcolor(sectionId, designType))

        // Alignment
        val align = Settings.getGbsettingsSectionsCheckoutConfirmHorizontalalign(sectionId)
        // The container's horizontal gravity places its children and each text view's gravity
        // aligns its own lines; any other value keeps the layout's defaults.
        when (align) {
            HorizontalAlign.LEFT -> {
                viewContainer.setHorizontalGravity(Gravity.LEFT)
                titleTextView.gravity = Gravity.LEFT
                subtitleTextView.gravity = Gravity.LEFT
                textTextView.gravity = Gravity.LEFT
            }
            HorizontalAlign.CENTER -> {
                viewContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL)
                titleTextView.gravity = Gravity.CENTER
                subtitleTextView.gravity = Gravity.CENTER
                textTextView.gravity = Gravity.CENTER
            }
            HorizontalAlign.RIGHT -> {
                viewContainer.setHorizontalGravity(Gravity.RIGHT)
                titleTextView.gravity = Gravity.RIGHT
                subtitleTextView.gravity = Gravity.RIGHT
                textTextView.gravity = Gravity.RIGHT
            }
            else -> {}
        }

        // Layout
        titleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTitlefont(sectionId, designType))
        titleTextView.text = Languages.getCommerceCheckoutPaymentConfirmTitle()

        subtitleTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmSubtitlefont(sectionId, designType))
        // Replaces each [X] with the order number, so a template of Order [X] and an orderNum of
        // 1042 gives Order 1042.
        subtitleTextView.text = Languages.getCommerceCheckoutPaymentConfirmSubtitle().replace("[X]", paymentResponse.orderNum)

        textTextView.setGBSettingsFont(DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmTextfont(sectionId, designType))
        textTextView.text = Languages.getCommerceCheckoutPaymentConfirmText().replace("[EMAIL]", paymentResponse.email)

        homeButton.styleButtonWithLevel(1, DesignSettings.getGbsettingsSectionsDesignCheckoutConfirmHomebutton(sectionId, designType))
        homeButton.text = Languages.getCommerceCheckoutPaymentConfirmReturnHomeButton()
        homeButton.setOnClickListener {
            // Outside a root browsing activity the app goes back to its root and this activity
            // finishes; inside one, the root is asked to open its first section instead.
            if (homeButton.context !is AbsRootBrowsingActivity) {
                GBLinksManager.instance().navigateToRoot(homeButton.context)
                activity?.finish()
            } else {
                BrowsingMenuControllerHelper.sendOpenFirstSectionAction(homeButton.context)
            }
        }


        // Navbar
        mNavbar = (activity as CommercePaymentSuccessActivity).navbar
        // Padding
        viewContainer.setPadding(viewContainer.paddingLeft, viewContainer.paddingTop + mNavbar.navBarHeight, viewContainer.paddingRight, viewContainer.paddingBottom)
        // Keeps the container out of nested scrolling with any scrolling parent.
        ViewCompat.setNestedScrollingEnabled(viewContainer, false)
    }
    //endregion
}
