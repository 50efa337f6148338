// Stand-in for Google Maps (com.google.android.gms.maps; play-services-base is not served): model.Marker.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    /** Nothing is drawn: the plain map view shows no info window. */
    public void showInfoWindow() {
    }
}
