/*
 * Shows the store's pickup details under a checkout radio option: a description text and a map
 * with a marker at the store's geocode. The constructor inflates the layout, starts the map and
 * hides the view. initUI then applies direction and font from the option's UI parameters.
 * setRadioSelected shows or hides this view and its parent together and recolours the description.
 */
package com.obvizo.v2.commerce.core.checkout.fastcheckout.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonBaseExtraView
import com.obvizo.v2.commerce.core.checkout.views.shared.CommerceCheckoutRadioButtonView
import com.obvizo.v2.commerce.core.data.CommerceRepository
import com.obvizo.v2.core.common.views.GBMapView
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class CommerceFastCheckoutPickupExtraView : CommerceCheckoutRadioButtonBaseExtraView {

    lateinit var pickupDescription: GBTextView
    lateinit var pickupMap: GBMapView

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_fastcheckout_shippingtype_pickup, this, true)

        pickupDescription = findViewById(R.id.view_pickup_description)
        pickupMap = findViewById(R.id.view_pickup_map)
        // The map view's onCreate is called, with no saved state, before getMapAsync asks for the
        // map.
        pickupMap.onCreate(null)
        pickupMap.getMapAsync { googleMap ->

            val commerceInfos = CommerceRepository.getInstance().commerceInfos.value as GBCommerceBaseInfos? ?: return@getMapAsync
            // The marker sits at the stored latitude and longitude, its title is the legal name
            // and its snippet is the address text.
            val marker = LatLng(commerceInfos.geo_code.lat, commerceInfos.geo_code.lng)
            val title = commerceInfos.commerce_address.toString()
            val commerceMarker=googleMap.addMarker(
                MarkerOptions()
                    .position(marker)
                    .title(commerceInfos.legal_name)
                    .snippet(title)
                    .flat(true)
            )
            // addMarker can return null, hence the safe call; showInfoWindow opens the title and
            // snippet bubble without a tap.
            commerceMarker?.showInfoWindow()

            //set camera position on map
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker, 16f))
        }
        // The view starts hidden and only setRadioSelected(true) shows it.
        visibility = View.GONE
    }

    override fun initUI(uiParams: CommerceCheckoutRadioButtonView.UIParams) {
        super.initUI(uiParams)
        // RTL direction and the subtitle font come from the same UIParams given to the base class.
        setIsRtl(uiParams.isRtl)
        pickupDescription.setGBSettingsFont(uiParams.subtitleFont)
    }

    override fun setRadioSelected(selected: Boolean) {
        visibility = if(selected) View.VISIBLE else View.GONE
        (parent as ViewGroup).visibility = this.visibility
        pickupDescription.useSelectedColor(selected)
    }
}
