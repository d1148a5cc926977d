// Stand-in for the Google Maps API: a marker on the map stand-in.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions _options;
    private volatile boolean _visible = true;

    public Marker(MarkerOptions options) {
        _options = options;
    }

    public LatLng getPosition() {
        return _options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return _options.getIcon();
    }

    public void setVisible(boolean visible) {
        _visible = visible;
    }

    public boolean isVisible() {
        return _visible;
    }
}
