// Stand-in for the Google Maps API: the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean _scrollGestures = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        _scrollGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        _scrollGestures = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return _scrollGestures;
    }
}
