// Stand-in for the Google Maps API: what a new marker shows and where.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng _position;
    private BitmapDescriptor _icon;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }

    public BitmapDescriptor getIcon() {
        return _icon;
    }
}
