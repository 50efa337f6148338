/*
 * A full-screen loading dialog for checkout that cannot be cancelled by the user and shows an
 * optional title. It closes itself when a LiveData supplied by the caller becomes false.
 * newInstance puts the section ID, text and colour in the arguments and gives the LiveData
 * directly to a field. onCreate reads these values back and starts observing, so the caller
 * writing false is the only thing that dismisses it. The other lifecycle methods remove the title
 * bar, make the window transparent and full-screen, and style the title with the section's
 * checkout font.
 */
package com.obvizo.v2.commerce.core.checkout.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.Settings

class CommerceCheckoutLoadingDialogFragment : DialogFragment() {

    companion object {
        private val TAG = "CommerceCheckoutLoadingDialogFragment"
        val EXTRA_SECTIONID = "sectionID"

        val EXTRA_TEXT = "text"
        val EXTRA_TEXTCOLOR = "textColor"

        /**
         * The caller keeps ownership of loading and must set it to false to close the dialog,
         * because isCancelable false stops back presses and outside taps from dismissing it.
         */
        fun newInstance(aSectionID: String?, aText:String, aTextColor:Int, loading: MutableLiveData<Boolean> ): CommerceCheckoutLoadingDialogFragment {
            val dialog = CommerceCheckoutLoadingDialogFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_SECTIONID, aSectionID)
            bundle.putString(EXTRA_TEXT, aText)
            bundle.putInt(EXTRA_TEXTCOLOR, aTextColor)
            dialog.arguments = bundle
            dialog.isCancelable = false
            dialog.mIsLoading = loading
            return dialog
        }

    }

    private var sectionID: String? = null
    private var text: String? = null
    private var textColor: Int? = Color.WHITE

    /**
     * Defaults to true, so an instance built without newInstance stays open until something writes
     * false.
     */
    var mIsLoading = MutableLiveData<Boolean>().apply { value = true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionID = arguments?.getString(EXTRA_SECTIONID)
        text = arguments?.getString(EXTRA_TEXT)
        // A missing colour falls back to white, which keeps textColor non-null for the !! in
        // onViewCreated.
        textColor = arguments?.getInt(EXTRA_TEXTCOLOR, Color.WHITE)
        // A restored instance has no link to the caller's LiveData, so it closes itself.
        if (savedInstanceState != null) {
            mIsLoading.value = false
        }

        // With the fragment as owner, the value reaches the observer once the fragment is started,
        // so the false set on the restore path above also dismisses it.
        mIsLoading.observe(this, Observer {
            if (!it) {
                dismiss()
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.commerce_checkout_loading_dialog, container, false) as ViewGroup
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) //transparent dialog background
        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog window exists by then; it stretches the transparent
        // window over the whole screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<GBTextView>(R.id.view_tv_title).apply {
            this.text = this@CommerceCheckoutLoadingDialogFragment.text
            setGBSettingsFont(Settings.getGbsettingsSectionsCheckoutInfosTitlefont(sectionID))
            setTextColor(textColor!!)
            // A null or blank text hides the title view completely.
            this.visibility = if (Utils.isStringValid(this@CommerceCheckoutLoadingDialogFragment.text)) View.VISIBLE else View.GONE
        }

    }

}
