/*
 * Visual-template collection list. It builds its views through the base class, then fills the
 * view_container frame with the section's visual list background colour, combined with its
 * configured opacity. newInstance creates the fragment and records the section id and index
 * through createBundle.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings

class CollectionListVisualFragment : CollectionListBaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(sectionId: String, index: Int): SimpleNavbarFragment {
            val fragment = CollectionListVisualFragment()
            fragment.createBundle(sectionId, index)
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val templateType = DesignSettings.DesignType.COMMERCE_COLLECTIONLIST
        // Both the colour and the opacity are read from the visual design settings for the
        // collection list design type.
        val bakcgroundcolor = UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(
                mSectionId,
                templateType
            ),
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(
                mSectionId,
                templateType
            )
        )

        // This depends on the super call above having inflated mViewMainContainer; if the frame is
        // not found, nothing is tinted.
        val container = mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container)
        container?.setBackgroundColor(bakcgroundcolor)

        return view
    }
}
