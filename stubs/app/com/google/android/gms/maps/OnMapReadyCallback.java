// Stand-in for Google Maps (com.google.android.gms.maps; play-services-base is not served): OnMapReadyCallback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
