// Stand-in for the Google Maps API (com.google.android.gms.maps): a source of the "my location"
// dot, activated by the map stand-in.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
