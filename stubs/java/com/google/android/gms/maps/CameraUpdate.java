// Stand-in for the Google Maps API: a camera move, applied by GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition _position;

    CameraUpdate(CameraPosition position) {
        _position = position;
    }
}
