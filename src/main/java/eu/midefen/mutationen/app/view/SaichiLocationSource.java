/*
 * Feeds positions from the app's own lat/long model into a Google Maps location layer. The map
 * hands over a listener on activate and clears it on deactivate. updateLocation converts each
 * reading, with its accuracy, to an Android Location and pushes it only while a listener is
 * attached.
 */
package eu.midefen.mutationen.app.view;

import android.location.Location;

import com.google.android.gms.maps.LocationSource;

import eu.midefen.mutationen.app.model.ReadonlyLatLng;

public class SaichiLocationSource implements LocationSource {

	private OnLocationChangedListener _listener;

	@Override
	public final void activate(final OnLocationChangedListener listener) {
		_listener = listener;
	}

	@Override
	public final void deactivate() {
		_listener = null;
	}

	public final void updateLocation(final ReadonlyLatLng latlng) {
		if (_listener != null && latlng != null) {
			final Location androidLocation = new Location("gps");
			androidLocation.setLatitude(latlng.getLatitude());
			androidLocation.setLongitude(latlng.getLongitude());
			androidLocation.setAccuracy((float) latlng.getAccuracy());
			_listener.onLocationChanged(androidLocation);
		}
	}
}
